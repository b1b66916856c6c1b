/*
 * Converts Java values into JSON text: an ArrayList becomes an array, a HashMap an object, and
 * String, Integer, Double, Long and Boolean their JSON scalar form. Containers are handled
 * recursively. Each nested list or map is serialized to text and parsed back into a JSONArray or
 * JSONObject before it is added. Every returned text, nested or top-level, has its ampersands
 * replaced by %26, so nested strings arrive already encoded and the final pass finds none left in
 * them.
 */
package com.almero.app.c2dm.util.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSerializer {
	
	public static String executeSerializer(Object input) throws JSONException {
		
		String jsonString = null;
		
		// Null is an error only at the top; null elements and null map values are accepted below.
		if(input == null) {
			throw new JSONException("Input cannot be null");
		}

		// Only ArrayList and HashMap, or their subclasses, count as containers; any other List or
		// Map falls through to the type error at the end.
		if(input instanceof ArrayList) {

			JSONArray jsonArray = new JSONArray();
			
			int arraySize = 0;
			
	    	ArrayList<Object> al = (ArrayList<Object>) input;
	    	
	    	arraySize = al.size();

			for (int i = 0; i < arraySize; i++) {
			    
			    Object tempObject = al.get(i);
			    
			    if (tempObject instanceof ArrayList) {
			           
			    	String jsonString2 = executeSerializer(tempObject);
			    	
			    	JSONArray jsonArray2 = new JSONArray(jsonString2);
			    	
			    	tempObject = jsonArray2;
			               
			    }
			    else if (tempObject instanceof HashMap) {
		           
			    	String jsonString2 = executeSerializer(tempObject);
			    	
			    	JSONObject jsonObject = new JSONObject(jsonString2);
			    	
			    	tempObject = jsonObject;
			    	
			    	
			    } else if   (   tempObject instanceof String                
								|| tempObject instanceof Integer
								|| tempObject instanceof Double
								|| tempObject instanceof Long
								|| tempObject instanceof Boolean) {
			    	
					
			    } else if (tempObject == JSONObject.NULL) {
							
				} else if (tempObject == null) {
							
				} else {

						throw new JSONException("ArrayList value type is wrong");
		       }
			    // Order is kept: index i of the list becomes index i of the array.
			    jsonArray.put(tempObject); 
			} 
			
			jsonString = jsonArray.toString();

		} else if(input instanceof HashMap) {
			
			JSONObject jsonObject = new JSONObject();

			Object key;
			Object value;

			HashMap<Object, Object> hs = (HashMap<Object, Object>) input;

			for (Map.Entry<?, ?>e:hs.entrySet()) {
			    
				key = e.getKey();
				value = e.getValue();
			    
			    // Example: a HashMap mapping "a" to an ArrayList of 1 and "a&b" gives
			    // {"a":[1,"a%26b"]}.
			    if(key instanceof String) {
			    
				    if (value instanceof ArrayList) {
				           
				    	String jsonString3 = executeSerializer(value);
				    	
				    	JSONArray jsonArray3 = new JSONArray(jsonString3);

				    	value = jsonArray3;
				               
				    }
				    else if (value instanceof HashMap) {
					
				    	String jsonString4 = executeSerializer(value);
		    	
				    	JSONObject jsonObject4 = new JSONObject(jsonString4);

				    	value = jsonObject4;
				    	
				    } else if   (   value instanceof String                
									|| value instanceof Integer
									|| value instanceof Double
									|| value instanceof Long
									|| value instanceof Boolean) {
						
						
				    } else if (value == JSONObject.NULL) {
							
					} else if (value == null) {
								
					}else {
						
						throw new JSONException("HashMap value type is wrong" + value.getClass().getName());
				    }
				    // A Java null value makes put remove the key, so that entry is left out of the
				    // object.
				    jsonObject.put((String) key, value);
			    } else {
			    	 
			    	// A non-string key aborts the whole conversion.
			    	throw new JSONException("Names must be strings");
			    }		    				
			} 
			jsonString = jsonObject.toString();
			
		} else if (input instanceof String) {
			
			// quote adds the surrounding double quotes and escapes special characters, so the
			// string x yields "x" with quotes.
			jsonString = JSONObject.quote((String)input);
			
		} else if (input instanceof Integer) {
			
			jsonString = Integer.toString((Integer)input);
			
		} else if (input instanceof Double) {
			
			jsonString = Double.toString((Double)input);
			
		} else if (input instanceof Long) {
			
			jsonString = Long.toString((Long)input);
			
		} else if (input instanceof Boolean) {
			
			jsonString = Boolean.toString((Boolean)input);
			
		} else {
			
			
			throw new JSONException("Input data type is wrong");
		}

		// JSON data 중 & 가 존재하는 경우 인코딩 처리
		jsonString = JSONDef.encodeAmpersandString(jsonString);
		
		return jsonString;
	}
	
}
