/*
 * Reads a JSON-RPC style request text holding a "method" string and a "params" object, and gives
 * out the method, the parameter names and count, and each parameter value. The constructor parses
 * once into mObject and mParamsObject, and each getter works from those. Each getter prints and
 * swallows any JSONException and answers null or zero. Unlike C2DMJsonParser, getParamsValue
 * unwraps a container value by one level only.
 */
package com.almero.app.c2dm.util.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONRpcParser {

	private JSONObject mObject = null;
	private Object mParamsObject = null;
	/**
	 * Raw value of the last getParamsValue lookup, replaced on each call.
	 */
	private Object mValueObject = null;
	
	/**
	 * Reads "method" (JSONRPC_METHOD_NAME), where JSONRpcSerializer writes it.
	 */
	public String getMethod() {
		
		String method = null;
		
		try {
			
			// A missing "method" key or a failed parse gives null.
			method = mObject == null ? null : mObject.getString(JSONDef.JSONRPC_METHOD_NAME);
		
		} catch (JSONException jsone) {
			
			jsone.printStackTrace();
			
		}
		
		return method;
	}
	
	public ArrayList<String> getParamsName() {
		
		ArrayList<String> paramsNameList = null;

		try {
			
			// instanceof is false for null, so missing params, like params given as an array, give
			// null here and 0 from getParamsSize.
			if(mParamsObject instanceof JSONObject) {
			
				JSONArray paramsNameArray = ((JSONObject) mParamsObject).names();
				
				int paramsSize = paramsNameArray == null ? 0 : paramsNameArray.length();
				
				if(paramsSize > 0) {
					
					paramsNameList = new ArrayList<String>();
					
					for(int i = 0 ; i < paramsNameArray.length() ; i++) {
					
						paramsNameList.add((String) paramsNameArray.get(i));
						
					}
				}
			}
		} catch (JSONException jsone) {
			
			jsone.printStackTrace();
			
		}
		
		return paramsNameList;
		
	}
	
	public int getParamsSize() {
		
		int paramsSize = 0;

		if(mParamsObject instanceof JSONObject) {
		
			JSONArray paramsNameArray = ((JSONObject) mParamsObject).names();
			
			paramsSize = paramsNameArray == null ? 0 : paramsNameArray.length();
		}
		
		return paramsSize;		
	}	
	
	public Object getParamsValue(String name) {
		
		Object retValue = null;

		try {
			
			if(mParamsObject instanceof JSONObject) {
			
				// An unknown name throws inside get, and the method returns null through the
				// catch.
				mValueObject = ((JSONObject) mParamsObject).get(name);

				if (mValueObject instanceof JSONArray) {
					
					// An empty array or empty object gives null, not an empty collection.
					if(((JSONArray) mValueObject).length() > 0) {
						
						retValue = new ArrayList<Object>();
						
						// Elements are copied as they are, so nested arrays and objects stay
						// JSONArray and JSONObject. Example: params {"ids":[1,[2]]} gives an
						// ArrayList of 1 and a JSONArray [2].
						for(int i = 0 ; i < ((JSONArray) mValueObject).length() ; i++) {
							
					        ((ArrayList<Object>) retValue).add(((JSONArray) mValueObject).get(i));
							
						}	
					} else {
						
						retValue = null;
					}
			    } else if (mValueObject instanceof JSONObject) {
			    	
						if(((JSONObject) mValueObject).length() > 0) {

							retValue = new HashMap<String, Object>();
							
					        // Values are copied raw here too, so an object nested under a key
					        // stays a JSONObject.
					        Iterator<?> keys = ((JSONObject) mValueObject).keys();

					        while( keys.hasNext() ){

					            String key = (String)keys.next();
					            
					            ((HashMap<String, Object>) retValue).put( key, ((JSONObject) mValueObject).get(key));

					        }
							
						} else {
								retValue = null;
						}
			    	
			    } else {
					// 나머지는 그대로 return
			    	retValue = mValueObject;
			    }
			}
		
		} catch (JSONException jsone) {
			
			jsone.printStackTrace();
			
		}

		return retValue;
		
	}		
	
	public JSONRpcParser(String message) {
		
		try {
			
			mObject = new JSONObject(message);
			
			// If "params" is missing, get throws after mObject is set, so getMethod still works.
			mParamsObject = mObject.get(JSONDef.JSONRPC_PARAMS_NAME);
			
		} catch (JSONException jsone) {
			
			jsone.printStackTrace();
			
		}
	}
}
