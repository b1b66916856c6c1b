/*
 * Turns JSON text into plain Java values and searches JSON text for a key by name. executeParser
 * maps arrays to ArrayList and objects to HashMap at every depth and leaves scalars as the
 * tokenizer returns them. getValue(name) searches the text given to the constructor. At each
 * object level it checks that object's own keys first, then descends into nested arrays and
 * objects, and it returns the first match converted through executeParser. The two-argument
 * getValue does the same descent on a sub-text and is what the search recurses into; it answers
 * null where the one-argument form throws.
 */
package com.almero.app.c2dm.util.json;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {
	/**
	 * Set once by the constructor; getValue(name) tokenizes it again on every call.
	 */
	private String inputJson;
	
	/**
	 * Reads only the first JSON value in the text and ignores anything after it; nested containers
	 * are rendered back to text and parsed by a recursive call. Example: [1,{"a":[2]}] gives an
	 * ArrayList of 1 and a HashMap whose "a" maps to an ArrayList of 2; [] gives an empty
	 * ArrayList and {} an empty HashMap, never null.
	 */
	public static Object executeParser(String inputJson) throws JSONException {

	    JSONTokener tkn;
	    Object retObject = null;
	    
		tkn = new JSONTokener(inputJson);
		Object value = tkn.nextValue();

		if (value instanceof JSONArray) {
			
			retObject = new ArrayList<Object>();
			JSONArray memberArray = (JSONArray)value;

			if(memberArray.length() > 0) {

				for (int i = 0; i < memberArray.length(); i++) {
					Object tempObj = memberArray.get(i);
					
					if (tempObj instanceof JSONArray) {
						
						String arStr = ((JSONArray)tempObj).toString();
						
						tempObj = executeParser(arStr);
					
				    } else if (tempObj instanceof JSONObject) {
				    	
						String arStr = ((JSONObject)tempObj).toString();
						
						tempObj = executeParser(arStr);
						
				    }
					((ArrayList<Object>) retObject).add(tempObj);
				}	
			} 
		} else if (value instanceof JSONObject) {

			retObject = new HashMap<String, Object>();
			JSONObject memberObject = (JSONObject) value;

			if(memberObject.length() > 0) {

				JSONArray nameJSONAr = memberObject.names();

				for (int i = 0; i < nameJSONAr.length(); i++) {
					
					String strKey;
					Object objValue;
					
					strKey = (String)nameJSONAr.get(i);
					objValue = memberObject.get(strKey);

					if (objValue instanceof JSONArray) {
						
						String arStr = ((JSONArray)objValue).toString();

						objValue = executeParser(arStr);
				    } else if (objValue instanceof JSONObject) {
				    	
						String arStr = ((JSONObject)objValue).toString();

						objValue = executeParser(arStr);
				    	
				    }
					
					((HashMap<String, Object>) retObject).put(strKey, objValue);
				}	
			} 
		} else {
			// A scalar at the top, such as 5 or "x", is returned as the tokenizer gave it; JSON
			// null comes back as JSONObject.NULL.
			retObject = value;
		}
		
		return retObject;
	}
	
	/**
	 * Returns the first match in a depth-first walk, or null when the key is nowhere. It throws
	 * when there is no input text, when the text is an empty array or object, or when it is a
	 * scalar. A key whose value is JSON null counts as found and returns JSONObject.NULL.
	 */
	public Object getValue(String name) throws JSONException {
		
		Object retObject = null;
		
		if(inputJson == null)
			throw new JSONException("Input is null");
		
	    JSONTokener tkn = new JSONTokener(inputJson);
		Object value = tkn.nextValue();

		if (value instanceof JSONArray) {

			JSONArray memberArray = (JSONArray)value;
			
			if(memberArray.length() > 0) {
				for (int i = 0; i < memberArray.length(); i++) {
					
					Object tempObj = memberArray.get(i);
					
					// Reset for each element so a miss in one element is not taken for a hit;
					// scalar elements are skipped and leave it null.
					retObject = null;
					
					// 배열, 객체가 아닌 값은 찾지 않는다.
					if (tempObj instanceof JSONArray) {
						
						retObject = getValue(name, ((JSONArray)tempObj).toString());
					
				    } else if (tempObj instanceof JSONObject) {

				    	retObject = getValue(name, ((JSONObject)tempObj).toString());

				    }
					
					// 상위 리턴되는 값들을 찾아주도록 한다.
					if(retObject != null) 
						return retObject;

				}		
				// No element held the key.
				return null;
			} else {
				
				throw new JSONException("Input Json string is wrong");
			}	
		} else if (value instanceof JSONObject) {

			JSONObject memberObject = (JSONObject) value;

			if(memberObject.length() > 0) {

				// Example: {"x":[{"y":5}],"y":7} returns 7 because own keys are checked before
				// nesting; {"x":[{"y":5}]} returns Integer 5, reached through x, its array, then
				// the inner object.
				JSONArray nameJSONAr = memberObject.names();

				// 첫번째 depth에서 먼저 찾아본다.
				for (int i = 0; i < nameJSONAr.length(); i++) {
					
					String strKey;
					Object objValue;
					
					strKey = (String)nameJSONAr.get(i);
					objValue = memberObject.get(strKey);

					if(strKey.equals(name)) {

						if (objValue instanceof JSONArray) {
							
							String arStr = ((JSONArray)objValue).toString();

							// A matching container is converted in full by executeParser, so the
							// caller gets ArrayList or HashMap, not org.json types.
							retObject = executeParser(arStr);
					    } else if (objValue instanceof JSONObject) {
					    	
							String arStr = ((JSONObject)objValue).toString();

							retObject = executeParser(arStr);
					    	
					    } else {
					    	
					    	retObject = objValue;
					    }
						
						return retObject;
						
					} 
				}
				// Second pass: only now descend, in names() order, so when the key sits under two
				// sibling branches the branch listed first wins.
				for (int i = 0; i < nameJSONAr.length(); i++) {
					
					String strKey;
					Object objValue;
					
					strKey = (String)nameJSONAr.get(i);
					objValue = memberObject.get(strKey);

					retObject = null;
					
					// 배열, 객체가 아닌 값은 찾지 않는다.
					if (objValue instanceof JSONArray) {
						
						retObject = getValue(name, ((JSONArray)objValue).toString());
				    } else if (objValue instanceof JSONObject) {

				    	retObject = getValue(name, ((JSONObject)objValue).toString());

				    }
					
					// 상위 리턴되는 값들을 찾아주도록 한다.
					if(retObject != null) 
						return retObject;
				}	
			} else { 
				throw new JSONException("Input Json string is wrong");
			}
		} else {
			throw new JSONException("Input Json string is wrong");
		}
		// Reached when a non-empty object has no match at any depth; retObject is null here.
		return retObject;
	}

	/**
	 * Recursive step of the search: null text, an empty container or a scalar text all give null,
	 * so the caller moves on to the next sibling instead of failing.
	 */
	public Object getValue(String name, String inputSubJson) throws JSONException {
		
		if(inputSubJson == null) {
			return null;
		}
		
	    JSONTokener tkn = new JSONTokener(inputSubJson);
		Object value = tkn.nextValue();
		Object retObject = null;

		if (value instanceof JSONArray) {

			JSONArray memberArray = (JSONArray)value;
			
			if(memberArray.length() > 0) {
				for (int i = 0; i < memberArray.length(); i++) {
					
					Object tempObj = memberArray.get(i);
					
					retObject = null;
					
					// 배열, 객체가 아닌 값은 찾지 않는다.
					if (tempObj instanceof JSONArray) {

						retObject = getValue(name, ((JSONArray)tempObj).toString());

				    } else if (tempObj instanceof JSONObject) {

				    	retObject = getValue(name, ((JSONObject)tempObj).toString());

				    }
					// 상위 리턴되는 값들을 찾아주도록 한다.
					if(retObject != null) 
						return retObject;

				}		
				return null;
			} else {
				
				// An empty nested array is a miss, not an error as it is at the top.
				return null;
			}	
		} else if (value instanceof JSONObject) {

			JSONObject memberObject = (JSONObject) value;

			if(memberObject.length() > 0) {

				JSONArray nameJSONAr = memberObject.names();

				// 첫번째 depth에서 먼저 찾아본다.
				for (int i = 0; i < nameJSONAr.length(); i++) {
					
					String strKey;
					Object objValue;
					
					strKey = (String)nameJSONAr.get(i);
					objValue = memberObject.get(strKey);

					if(strKey.equals(name)) {

						if (objValue instanceof JSONArray) {
							
							String arStr = ((JSONArray)objValue).toString();

							retObject = executeParser(arStr);
					    } else if (objValue instanceof JSONObject) {
					    	
							String arStr = ((JSONObject)objValue).toString();

							retObject = executeParser(arStr);
					    	
					    } else {
					    	
					    	retObject = objValue;
					    }
						
						return retObject;
					
					} 
				}
				for (int i = 0; i < nameJSONAr.length(); i++) {
					
					String strKey;
					Object objValue;
					
					strKey = (String)nameJSONAr.get(i);
					objValue = memberObject.get(strKey);

					retObject = null;
					
					// 배열, 객체가 아닌 값은 찾지 않는다.
					if (objValue instanceof JSONArray) {

						retObject = getValue(name, ((JSONArray)objValue).toString());

				    } else if (objValue instanceof JSONObject) {

				    	retObject = getValue(name, ((JSONObject)objValue).toString());

				    }
					
					// 상위 리턴되는 값들을 찾아주도록 한다.
					if(retObject != null) 
						return retObject;
				}	
			} else { 
				return null;
			}
		}		
		// A scalar sub-text matches neither branch and ends here with null.
		return retObject;
	}	
	public JSONParser(String message) {
		
		this.inputJson = message;
	
	}

}
