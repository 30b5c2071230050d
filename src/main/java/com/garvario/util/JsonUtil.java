package com.garvario.util;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
	private static JsonUtil instance = null;
	public static com.a.a.p gson = null;
	public static com.a.a.n jsonParser = null;

	/**
	 * Any parse error or missing key gives "" instead of an exception.
	 */
	public String getJsonString(String jsons,String key) {
		String ret = "";
		try{
			ret = jsonParser.a(jsons).o().a(key).g();		
		}catch(Exception e){;}
		return ret;
	}
	
	public List getJsonList(String jsons,String key,List list){
		ArrayList template = new ArrayList();
		List ret = null;
		try{
			ret = (List) gson.a(jsonParser.a(jsons).o().a(key), template.getClass());		
		}catch(Exception e){;}
		// Never returns null: any failure gives a new empty list.
		if(ret == null){
			ret = new ArrayList();
		}
		return ret;
	}
	
	/**
	 * gson and jsonParser are set only here, so getInstance must be called before the instance
	 * methods are used.
	 */
	public static JsonUtil getInstance() {
		if (instance == null) {
			instance = new JsonUtil();
			gson = new com.a.a.p();
			jsonParser = new com.a.a.n();
		}
		return instance;
	}
}
