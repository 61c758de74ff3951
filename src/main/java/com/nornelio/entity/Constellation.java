/*
 * Maps three-letter keys such as "leo" to Chinese display names and back, using two static tables
 * filled once when the class loads. getValue looks up a name by key and getKey a key by name, so
 * adding an entry means putting it in both maps.
 */
package com.nornelio.entity;

import java.util.HashMap;
import java.util.Map;

public class Constellation {
	private static Map<String,String> map = null;

	private static Map<String,String> mapvalue = null;

	

	static {
		map = new HashMap<String, String>();
		map.put("aqu", "水瓶座");
		map.put("pis", "双鱼座");
		map.put("ari", "白羊座");
		map.put("tau", "金牛座");
		map.put("gem", "双子座");
		map.put("can", "巨蟹座");
		map.put("leo", "狮子座");
		map.put("vir", "处女座");
		map.put("lib", "天秤座");
		map.put("sco", "天蝎座");
		map.put("sag", "射手座");
		map.put("cap", "魔蝎座");
		
		mapvalue = new HashMap<String, String>();
		mapvalue.put("水瓶座", "aqu");
		mapvalue.put("双鱼座", "pis");
		mapvalue.put("白羊座", "ari");
		mapvalue.put("金牛座", "tau");
		mapvalue.put("双子座", "gem");
		mapvalue.put("巨蟹座", "can");
		mapvalue.put("狮子座", "leo");
		mapvalue.put("处女座", "vir");
		mapvalue.put("天秤座", "lib");
		mapvalue.put("天蝎座", "sco");
		mapvalue.put("射手座", "sag");
		mapvalue.put("魔蝎座", "cap");

	}

	public static String getKey(String value) {
		return mapvalue.get(value);
	}
	
	public static String getValue(String key) {
		if (map.containsKey(key)) {
			return map.get(key);
		}
		// Unknown or null keys get this fixed text instead of null, while getKey returns null for
		// a name it does not hold.
		return "星座";
	}
	
	
}
