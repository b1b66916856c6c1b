/*
 * Collects named parameters and a method name, then builds them into one JSON object text with the
 * parameters under "params" and the name under "methodName". setParams only queues values, and
 * nothing is converted until getString. getString walks the queue in insertion order and converts
 * lists and maps through JSONSerializer. It then encodes every ampersand in the final text.
 */
package com.almero.app.c2dm.util.json;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2DMJsonSerializer {
	
	private JSONObject mainObject = null;
	private JSONObject paramsObject = null;
	/**
	 * Parameters in the order setParams received them; a repeated name is queued twice and the
	 * later put wins.
	 */
	private ArrayList<Param> paramsInfo = null;
	private String methodName = null;
	
	private class Param {

		private final String name;  
		private final Object value;

		private Param(String name, Object value) {
		    this.name = name;  
		    this.value = value;
		}
	}
	
	/**
	 * Example: setMethod("c2dm.push") and setParams("msg","a&b") give params {"msg":"a%26b"} with
	 * methodName c2dm.push; a second call puts the same entries into the same objects and gives
	 * the same text.
	 */
	public String getString() throws JSONException {
		
		int paramsNum = 0;

		paramsNum = paramsInfo.size(); 
		
		for (int i = 0; i < paramsNum; i++) {

			String paramName = paramsInfo.get(i).name;
			Object paramValue = paramsInfo.get(i).value; 

			// Lists and maps become JSON text in JSONSerializer and are parsed back, so they reach
			// the output as JSONArray or JSONObject, with their ampersands already turned into %26
			// by that step.
			if(paramValue instanceof ArrayList) {
				
				String jsonString = JSONSerializer.executeSerializer(paramValue);

				JSONArray jsonArray = new JSONArray(jsonString);
				
			  	paramsObject.put(paramName, jsonArray);
			  	
			} else if (paramValue instanceof HashMap) {
				
				String jsonString = JSONSerializer.executeSerializer(paramValue);

				JSONObject jsonObject = new JSONObject(jsonString);
				
			  	paramsObject.put(paramName, jsonObject);				
				
			}
			else if (   paramValue instanceof String                
					|| paramValue instanceof Integer
					|| paramValue instanceof Double
					|| paramValue instanceof Long
					|| paramValue instanceof Boolean) {
				
			  	paramsObject.put(paramName, paramValue);
			  	
			} else if (paramValue == JSONObject.NULL) {
				
				paramsObject.put(paramName, paramValue);
					
			} else if (paramValue == null) {
				
				// org.json put with a Java null removes the key, so a null parameter is left out
				// of the output, while JSONObject.NULL is written as null.
				paramsObject.put(paramName, paramValue);
					
			} else {

				// Any other type, such as Float or a custom object, aborts the whole build;
				// entries put before it stay in paramsObject.
				throw new JSONException("Value type is wrong");
				
			}
		}
		
		mainObject.put(JSONDef.C2DM_PARAMS_NAME, paramsObject);
		// With no method set, the null name makes put drop the "methodName" key.
		mainObject.put(JSONDef.C2DM_METHOD_NAME, methodName);
		
		// JSON data 중 & 가 존재하는 경우 인코딩 처리
		String resultString = JSONDef.encodeAmpersandString(mainObject.toString());
		
		return resultString;
	}

	public void setMethod(String methodName) {
		this.methodName = methodName;
	}

	public void setParams(String name, Object value) {
				
		Param newParam = new Param(name, value);
		
		paramsInfo.add(newParam);
		
	}
	
	public C2DMJsonSerializer(String methodName) {
		
		mainObject = new JSONObject();
		paramsObject = new JSONObject();
		paramsInfo = new ArrayList<Param>();

		this.methodName = methodName;
	}
	
	public C2DMJsonSerializer() {
		
		mainObject = new JSONObject();
		paramsObject = new JSONObject();
		paramsInfo = new ArrayList<Param>();
	}
}
