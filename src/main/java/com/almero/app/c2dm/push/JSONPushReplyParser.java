/*
 * Turns a push reply, given either as JSON text or as an already parsed object, into typed fields
 * that callers read through getters after calling executeParser. The text is first handed to
 * JSONParser.executeParser. A String result is taken as an error message and rethrown, and a
 * HashMap result is read key by key. receiverPackage, service, sender and notiType are read
 * without a null check. Title, intent type, categories, data, extras and timestamp are optional
 * and are left unset when absent or JSON null. Each value present must have the expected Java
 * type, otherwise IllegalArgumentException is thrown, and fields set before the failure keep their
 * values.
 */
package com.almero.app.c2dm.push;

import android.net.Uri;

import com.almero.app.c2dm.Global;
import com.almero.app.c2dm.util.json.JSONParser;
import com.almero.util.log.SLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONPushReplyParser {
	/**
	 * Raw text, used only when no jsonObject was supplied.
	 */
	private String jsonString;
	/**
	 * Holds either the object passed in or the result of parsing jsonString, so a second
	 * executeParser call reuses the parsed value instead of parsing again.
	 */
	private Object jsonObject;
	
	/** Key for JSON */
	private static String KEY_RECEIVER_PACKAGE  = "receiverPackage";
	private static String KEY_SERVICE           = "service";
	private static String KEY_SENDER            = "sender";
	private static String KEY_TIMESTAMP         = "timestamp";
	private static String KEY_NOTI_TYPE         = "notiType";
	private static String KEY_TITLE             = "title";
	private static String KEY_INTENT_TYPE       = "intentType";
	private static String KEY_INTENT_DATA       = "intentData";
	private static String KEY_INTENT_CATEGORIES = "intentCategories";
	private static String KEY_INTENT_EXTRAS     = "intentExtras";
	
	/**
	 * These are filled only by executeParser; before it runs, each getter returns null, or 0 for
	 * notiType.
	 */
	private String              receiverPackage;
	private String              service;
	private String              sender;
	private String              title;
	private String              intentType;
	private ArrayList<String>   intentCategories;
	private Uri                 intentData;
	private HashMap<String,Object>  intentExtras;
	private Long                timestamp;
	private int                 notiType;
	
	public JSONPushReplyParser(String jsonString) {
		this.jsonString = jsonString;
	}
	public JSONPushReplyParser(Object jsonObject) {
		this.jsonObject = jsonObject;
	}
	/**
	 * Must be called before the getters. It throws RuntimeException when neither input was given,
	 * or when the text fails to parse, after logging the JSONException.
	 */
	public void executeParser() {
		if (jsonObject == null) {
			if (jsonString == null) {
				throw new RuntimeException("JSON Parser Exception");
			} else {
				try {
					jsonObject = JSONParser.executeParser(jsonString);
				} catch (JSONException e1) {
					SLog.e(Global.PUSH_LOG_TAG, e1);
					throw new RuntimeException("JSON Parser Exception");
				}
			}
		}
		
		// A String result from the parser is treated as error text whose content becomes the
		// exception message, not as data.
		if (jsonObject instanceof String) {
			throw new RuntimeException((String)jsonObject);
		} else {
			if (jsonObject instanceof HashMap) {
				////* Apply to Variables
				
				receiverPackage = ((HashMap<String,Object>)jsonObject).get(KEY_RECEIVER_PACKAGE).toString();
				
				// Details of Push Data
				service         = ((HashMap<String,Object>)jsonObject).get(KEY_SERVICE).toString();
				sender          = ((HashMap<String,Object>)jsonObject).get(KEY_SENDER).toString();
				
				Object o;
				o = ((HashMap<String,Object>)jsonObject).get(KEY_TITLE);
				// Java null (key missing) and JSONObject.NULL (key present with a null value) both
				// mean absent, so the field keeps its previous value.
				if(o != null && o != JSONObject.NULL){
					if(o instanceof String){
						title = o.toString();
					}else{
						throw new IllegalArgumentException("Unknown type exception");
					}
				}
				o = ((HashMap<String,Object>)jsonObject).get(KEY_INTENT_TYPE);
				if(o != null && o != JSONObject.NULL){
					if(o instanceof String){
						intentType = o.toString();
					}else{
						throw new IllegalArgumentException("Unknown type exception");
					}
				}
				o = ((HashMap<String,Object>)jsonObject).get(KEY_INTENT_CATEGORIES);
				if(o != null && o != JSONObject.NULL){
					if(o instanceof ArrayList){
						// The list is stored as given; its elements are cast to String but never
						// checked.
						intentCategories = ((ArrayList<String>)o);
					}else{
						throw new IllegalArgumentException("Unknown type exception");
					}
				}
				o = ((HashMap<String,Object>)jsonObject).get(KEY_INTENT_DATA);
				if(o != null && o != JSONObject.NULL){
					if(o instanceof String){
						intentData = Uri.parse(o.toString());
					}else{
						throw new IllegalArgumentException("Unknown type exception");
					}
				}
				o = ((HashMap<String,Object>)jsonObject).get(KEY_INTENT_EXTRAS);
				if(o != null && o != JSONObject.NULL){
					if(o instanceof HashMap){
						intentExtras = ((HashMap<String,Object>)o);
					}else{
						throw new IllegalArgumentException("Unknown type exception");
					}
				}
				o = ((HashMap<String,Object>)jsonObject).get(KEY_TIMESTAMP);
				if(o != null && o != JSONObject.NULL){
					// Only a Long is accepted; a timestamp the parser delivers as another number
					// type, such as Integer, throws.
					if(o instanceof Long){
						timestamp = (Long)o;
					}else{
						throw new IllegalArgumentException("Unknown type exception");
					}
				}
				// Accepts a number or a numeric string: 2 and "2" both give 2 through toString and
				// Integer.valueOf, while a non-numeric value throws NumberFormatException.
				notiType     = Integer.valueOf(((HashMap<String,Object>)jsonObject).get(KEY_NOTI_TYPE).toString());
			} else {
				throw new IllegalArgumentException("Unknown type exception");
			}
		}
	}
	public String getReceiverPackage() {
		return receiverPackage;
	}
	public String getService() {
		return service;
	}
	public String getSender() {
		return sender;
	}
	public String getTitle() {
		return title;
	}
	public String getIntentType() {
		return intentType;
	}
	public ArrayList<String> getIntentCategories() {
		return intentCategories;
	}
	public Uri getIntentData() {
		return intentData;
	}
	public HashMap<String,Object> getIntentExtras() {
		return intentExtras;
	}
	public Long getTimestamp() {
		return timestamp;
	}
	public int getNotiType() {
		return notiType;
	}
}
