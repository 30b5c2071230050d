/*
 * Small Gson helpers for reading a string value or a list from a top-level JSON object. Both
 * methods use the static parser and Gson fields, which only getInstance creates. Every failure
 * collapses to an empty result: getValue returns "" and getList returns an empty list.
 */
package com.garvario.util;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
	private static JsonUtil instance = null;
	public static com.google.gson.Gson gson = null;
	public static com.google.gson.JsonParser jsonParser = null;

	public String getValue(String jsons,String key) {
		String ret = "";
		try{
			// Bad JSON, a missing key or a non-primitive value all end in the empty string.
			ret = jsonParser.parse(jsons).getAsJsonObject().get(key).getAsString();		
		}catch(Exception e){;}
		return ret;
	}
	
	public List getList(String jsons,String key,List list){
		ArrayList template = new ArrayList();
		List ret = null;
		try{
			// Elements are converted without a type, so objects arrive as maps and numbers as
			// Double.
			ret = (List) gson.fromJson(jsonParser.parse(jsons).getAsJsonObject().get(key), template.getClass());		
		}catch(Exception e){;}
		if(ret == null){
			ret = new ArrayList();
		}
		return ret;
	}
	
	public static JsonUtil getInstance() {
		if (instance == null) {
			instance = new JsonUtil();
			gson = new com.google.gson.Gson();
			jsonParser = new com.google.gson.JsonParser();
		}
		return instance;
	}
}
