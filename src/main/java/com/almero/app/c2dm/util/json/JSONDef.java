/*
 * Holds the shared string constants of the message format: JSON key names, method value strings,
 * result code strings and JSON-RPC key names. It also has one helper that replaces each ampersand
 * in a text with its URL-encoded form. Both serializers and both parsers take their key names from
 * here, so changing a key's text changes what is written and what is expected on reading at the
 * same time.
 */
package com.almero.app.c2dm.util.json;

import java.net.URLEncoder;

public class JSONDef {

	/**
	 * Key under which C2DMJsonSerializer writes and C2DMJsonParser reads the parameter object; it
	 * has the same text as JSONRPC_PARAMS_NAME.
	 */
	public final static String C2DM_PARAMS_NAME = "params";
	public final static String C2DM_REGID_NAME = "regid";
	
	public final static String C2DM_METHOD_NAME = "methodName";
	
	public final static String C2DM_SENDER_NAME = "sender";
	public final static String C2DM_SERVICE_NAME = "service";
	public final static String C2DM_APP_NAME = "app";
	
	public final static String C2DM_UID_NAME = "uid";

	public final static String C2DM_RECEIVER_NAME = "receiver";
	public final static String C2DM_MIN_NAME = "min";
	public final static String C2DM_NOTITYPE_NAME = "notiType";
	public final static String C2DM_MODEL = "model";
	public final static String C2DM_PLATFORM_NAME = "platform";
	
	public final static String C2DM_NEW_NAME = "new";
	public final static String C2DM_OLD_NAME = "old";	

	public final static String C2DM_RESULT_NAME = "result";

	public final static String C2DM_SUCCESS_NAME = "success";
	public final static String C2DM_FAIL_NAME = "fail";	
	
	public final static String C2DM_ERRMSG_NAME = "err_msg";
	
	public final static String C2DM_SENDERID_NAME = "senderid";
	public final static String C2DM_RECEIVERID_NAME = "receiverid";	

	public final static String C2DM_TIMESTAMP_NAME = "timestamp";	
	
	public final static String C2DM_P2P_NAME = "p2p";
	public final static String C2DM_GOOGLE_UPDATE = "googleupdate";
	public final static String C2DM_VERSION = "ver";
	public final static String C2DM_SERVICE_TYPE = "servicetype";
	
	public final static String C2DM_METHOD_VALUE_PUSH_GET_TARGET = "c2dm.push.getTargetList";
	public final static String C2DM_METHOD_VALUE_PUSH_MANAGER = "push_mgr";	
	public final static String C2DM_METHOD_VALUE_PUSH = "c2dm.push";
	public final static String C2DM_METHOD_VALUE_PUSH_REPLY = "c2dm.push.reply";
	public final static String C2DM_METHOD_VALUE_PUSH_CHECK = "c2dm.push.check";
	public final static String C2DM_METHOD_VALUE_REGID = "regid_reg";	
	public final static String C2DM_METHOD_VALUE_UPDATEID = "regid_update";	
	public final static String C2DM_METHOD_VALUE_DELID = "regid_del";

	/**
	 * Two codes use an E_ prefix rather than ERR_, so match codes against these constants, not by
	 * prefix.
	 */
	public final static String RESULT_OK = "OK";	
	public final static String RESULT_OK_EXIST = "E_DB_EXIST";
	public final static String RESULT_ERR_EXIST_REGID = "ERR_EXIST_REGID"; 
	public final static String RESULT_ERR_CURL = "ERR_CURL";                      
	public final static String RESULT_ERR_NO_MSG = "ERR_NO_MSG";   
	public final static String RESULT_ERR_INVALID_QUERY = "ERR_INVALID_QUERY";
	public final static String RESULT_ERR_NULL_PARAM = "ERR_NULL_PARAM"; 
	public final static String RESULT_ERR_INVALID_MIN = "ERR_INVALID_MIN" ;  
	public final static String RESULT_ERR_TOO_MANY_REGI = "E_TOO_MANY_REGI";           
	public final static String RESULT_ERR_DB_SEL = "ERR_DB_SEL"; 
	public final static String RESULT_ERR_DB_CON = "ERR_DB_CON";
	public final static String RESULT_ERR_RESPONSE_FORMAT = "ERR_RESPONSE_FORMAT";
	public final static String RESULT_ERR_PARSER = "ERR_PARSER";
	public final static String RESULT_ERR_AUTH = "ERR_AUTH";
	public final static String RESULT_ERR_UNKNOWN = "ERR_UNKNOWN";
	
	public final static String  C2DM_AMPERSAND = "&";
	/**
	 * JSONRpcSerializer writes only the params and method keys; the jsonrpc, version and id keys
	 * here are not added by it.
	 */
	public final static String  JSONRPC_NAME = "jsonrpc";
	public final static String  JSONRPC_VALUE = "2.0";

	public final static String  JSONRPC_ID_NAME = "id";
	public final static String  JSONRPC_METHOD_NAME = "method";
	public final static String  JSONRPC_PARAMS_NAME = "params";
	
	/**
	 * Applied to whole JSON text after the object is built, so it also rewrites ampersands inside
	 * string values; the one-argument URLEncoder.encode turns & into %26. Example: {"q":"a&b"}
	 * becomes {"q":"a%26b"}. A null input throws NullPointerException from contains.
	 */
	public static String encodeAmpersandString(String input) {

		String newInput = input;
		
		// JSON data 중 & 가 존재하는 경우 인코딩 처리
		if(input.contains(C2DM_AMPERSAND)) {
			
			// The contains check only skips the replace when there is nothing to change; the
			// result is the same either way.
			newInput = newInput.replace(C2DM_AMPERSAND, URLEncoder.encode(C2DM_AMPERSAND));
		}
		
		return newInput;
		
	}
}
