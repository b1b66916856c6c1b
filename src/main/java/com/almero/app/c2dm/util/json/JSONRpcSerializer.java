/*
 * Queues named parameters and a method name, and on getString builds the request object and
 * returns its text with every ampersand encoded as %26. Lists and maps go through JSONSerializer
 * and are parsed back into JSONArray and JSONObject. Every other value is handed to org.json put
 * unchecked, whereas C2DMJsonSerializer rejects unknown types.
 */
package com.almero.app.c2dm.util.json;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds {"params":{...},"method":...}, the layout that JSONRpcParser reads.
 */
public class JSONRpcSerializer {

	private JSONObject mObject = null;
	private JSONObject mParamsObject = null;
	/**
	 * Parameters in call order; a repeated name is queued twice and the later put wins.
	 */
	private ArrayList<Param> ParamsInfo = null;
	private String mMethod = null;
	
	private class Param {

		private final String name;  
		private final Object value;

		private Param(String name, Object value) {
		    this.name = name;  
		    this.value = value;
		}
	}
	
	/**
	 * Entries are put into the same mParamsObject on each call, so calling again rewrites the same
	 * keys and gives the same text.
	 */
	public String getString() throws Exception {
		
		int paramsNum = 0;

		paramsNum = ParamsInfo.size(); 
		
		for (int i = 0; i < paramsNum; i++) {

			String paramName = ParamsInfo.get(i).name;
			Object paramValue = ParamsInfo.get(i).value; 

			if(paramValue instanceof ArrayList) {
				
				String jsonString = JSONSerializer.executeSerializer(paramValue);

				JSONArray jsonArray = new JSONArray(jsonString);
				
			  	mParamsObject.put(paramName, jsonArray);
			  	
			} else if (paramValue instanceof HashMap) {
				
				String jsonString = JSONSerializer.executeSerializer(paramValue);

				JSONObject jsonObject = new JSONObject(jsonString);
				
			  	mParamsObject.put(paramName, jsonObject);				
				
			}
			else   {
				// 나머지는 그대로 파라미터로 들어간다.
				
			  	mParamsObject.put(paramName, paramValue);
			  	
			} 
		}
		
		mObject.put(JSONDef.JSONRPC_PARAMS_NAME, mParamsObject);
		// A null method, as after the no-argument constructor without setMethod, drops the
		// "method" key the same way.
		mObject.put(JSONDef.JSONRPC_METHOD_NAME, mMethod);
		
		// JSON data 중 & 가 존재하는 경우 인코딩 처리
		String resultString = JSONDef.encodeAmpersandString(mObject.toString());
		
		return resultString;
	}

	public void setMethod(String input) {
		this.mMethod = input;
	}

	public void setParams(String name, Object value) {

		Param newParam = new Param(name, value);

		ParamsInfo.add(newParam);
	
	}
	
	public JSONRpcSerializer(String input) {
		
		mObject = new JSONObject();
		mParamsObject = new JSONObject();
		ParamsInfo = new ArrayList<Param>();

		this.mMethod = input;
	}
	
	public JSONRpcSerializer() {
		
		mObject = new JSONObject();
		mParamsObject = new JSONObject();
		ParamsInfo = new ArrayList<Param>();
	}
}
