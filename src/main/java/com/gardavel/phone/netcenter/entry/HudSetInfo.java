/*
 * Holds one response whose data arrives as a loosely typed map, with typed reads from it. Each
 * getter converts a value by its runtime type and falls back to the caller's default. The values
 * map must be set first, or values.get throws NullPointerException.
 */
package com.gardavel.phone.netcenter.entry;

import java.util.HashMap;

public class HudSetInfo {
	public int retCode = -1;
	public String page;
	public String message;
	public HashMap<String, Object> values;//data对应的value
	public String sn;
	public String source;
	public String createTime;
	public String updateTime;
	
	/**
	 * Fractions are truncated toward zero, so Double 2.9 gives 2 and -2.9 gives -2. A Long keeps
	 * only its low 32 bits. A String such as "3.5" makes parseInt throw NumberFormatException,
	 * which is not caught here.
	 */
	public int getValueInt(String key, int defaultValue){
		Object obj = values.get(key);
		if (obj != null) {
			if (obj instanceof Integer) {
				defaultValue = (Integer) obj;
			}else if(obj instanceof Float){
				defaultValue = ((Float) obj).intValue();
			}else if(obj instanceof Double){
				defaultValue = ((Double) obj).intValue();
			}else if(obj instanceof Long){
				defaultValue = ((Long) obj).intValue();
			}else if(obj instanceof String){
				defaultValue = Integer.parseInt((String) obj);
			}
		}
		return defaultValue;
	}
	
	public float getValueFloat(String key, float defaultValue){
		Object obj = values.get(key);
		if (obj != null) {
			if (obj instanceof Integer) {
				defaultValue = ((Integer) obj).floatValue();
			}else if(obj instanceof Float){
				defaultValue = ((Float) obj).floatValue();
			}else if(obj instanceof Double){
				defaultValue = ((Double) obj).floatValue();
			}else if(obj instanceof Long){
				defaultValue = ((Long) obj).floatValue();
			}else if(obj instanceof String){
				defaultValue = Float.parseFloat((String) obj);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Only String values are returned, so an Integer 5 yields the default, not "5".
	 */
	public String getValueString(String key, String defaultValue){
		Object obj = values.get(key);
		String ret = defaultValue;
		if (obj != null && obj instanceof String) {
			ret = (String) obj;
		}
		return ret;
	}
}
