/*
 * Converts between objects and JSON with one shared Gson instance, which can be used from several
 * threads at once.
 */
package com.nornelio.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson 工具。字段名即 JSON 键名。
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	/**
	 * 解析失败或内容为空时返回 null。
	 */
	public static <T> T jsonToBean(String json, Class<T> type) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			// Syntax errors surface as JsonSyntaxException, a subclass of JsonParseException, so
			// they also yield null.
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String create(Object o) {
		return gson.toJson(o);
	}

	/**
	 * 嵌套对象为 Map，数字为 Double。也接受 Map.toString() 的形式，如 {UnreadCount=3.0}。
	 */
	public static Map<String, Object> jsonToMap2(String json) {
		// Unlike jsonToBean, parse errors are not caught here and reach the caller.
		return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
	}

}
