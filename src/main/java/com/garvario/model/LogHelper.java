/*
 * Lazily created shared instance; the Class argument is ignored, so every caller gets the same
 * object.
 */
package com.garvario.model;

public class LogHelper {
	
	private static String tag = "Logger";
	
	private static LogHelper instance = null;
	
	public static LogHelper getInstance(Class cls) {
        if(instance == null){
        	instance = new LogHelper();
        }
        return instance;
    }
	
}
