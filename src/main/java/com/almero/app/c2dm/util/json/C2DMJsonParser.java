/*
 * Reads an incoming message that is a JSON object holding a "methodName" string and a "params"
 * object, and gives out the method name, the parameter names and count, and each parameter value.
 * The constructor parses once and keeps the top object and its params value. Every getter works
 * from that state, prints the stack trace of any JSONException and answers null or zero, so
 * callers must test for null. Nested arrays and objects inside a parameter are converted by
 * JSONParser.executeParser into ArrayList and HashMap trees.
 */
package com.almero.app.c2dm.util.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2DMJsonParser {

	private JSONObject mainObject = null;
	private Object paramsObject = null;
	/**
	 * Raw value of the last getParamsValue lookup; it is replaced on every call and read nowhere
	 * else here.
	 */
	private Object valueObject = null;
	
	public String getMethod() {
		
		String methodName = null;
		
		try {
			
			// A missing key makes getString throw, which lands in the catch and leaves null.
			methodName = mainObject == null ? null : mainObject.getString(JSONDef.C2DM_METHOD_NAME);
		
		} catch (JSONException jsone) {
			
			jsone.printStackTrace();
			
		}
		
		return methodName;
	}
	
	public ArrayList<String> getParamsName() {
		
		ArrayList<String> tempArList = null;

		try {
			
			// Params that are a JSON array, or absent, skip this block and the method returns
			// null, not an empty list; an empty params object also gives null.
			if(paramsObject != null && paramsObject instanceof JSONObject) {
			
				JSONArray tempJsonArray = ((JSONObject) paramsObject).names();
				
				int paramsSize = tempJsonArray == null ? 0 : tempJsonArray.length();
				
				if(paramsSize > 0) {
					
					tempArList = new ArrayList<String>();
					
					for(int i = 0 ; i < tempJsonArray.length() ; i++) {
					
						tempArList.add((String) tempJsonArray.get(i));
						
					}
				}
			}
		} catch (JSONException jsone) {
			
			jsone.printStackTrace();
			
		}
		
		return tempArList;
		
	}
	
	public int getParamsSize() {
		
		int paramsSize = 0;

		if(paramsObject != null && paramsObject instanceof JSONObject) {
		
			JSONArray tempJsonArray = ((JSONObject) paramsObject).names();
			
			paramsSize = tempJsonArray == null ? 0 : tempJsonArray.length();
		}
		
		return paramsSize;
		
	}	
	
	public Object getParamsValue(String name) {
		
		Object retValue = null;

		try {
			
			if(paramsObject != null && paramsObject instanceof JSONObject) {
			
				// get throws for an absent name, so an unknown parameter ends in the catch and
				// returns null; a JSON null comes back as JSONObject.NULL.
				valueObject = ((JSONObject) paramsObject).get(name);

				if (valueObject instanceof JSONArray) {
					
					String arStr = ((JSONArray)valueObject).toString();

					// Example: params {"ids":[1,[2]]} gives an ArrayList holding 1 and an inner
					// ArrayList holding 2.
					retValue = JSONParser.executeParser(arStr);
			
			    } else if (valueObject instanceof JSONObject) {
			    	
					String arStr = ((JSONObject)valueObject).toString();

					retValue = JSONParser.executeParser(arStr);
			    	
			    } else {
					// 나머지는 그대로 return
			    	retValue = valueObject;
			    }
			}
		
		} catch (JSONException jsone) {
			
			jsone.printStackTrace();
			
		}

		return retValue;
		
	}		
	
	public C2DMJsonParser(String message) {
		
		try {
			
			mainObject = new JSONObject(message);
			
			// If "params" is missing, get throws after mainObject is already set, so getMethod
			// still works while every params getter reports nothing.
			paramsObject = mainObject.get(JSONDef.C2DM_PARAMS_NAME);
			
		} catch (JSONException jsone) {
			
			jsone.printStackTrace();
			
		}
	}
}
