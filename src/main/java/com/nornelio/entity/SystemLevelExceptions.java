/*
 * Static table of codes 10001 to 10004 with Chinese texts; getStatus returns true only for those
 * four, so 20001 gives false.
 */
package com.nornelio.entity;

import java.util.HashMap;
import java.util.Map;

public class SystemLevelExceptions {
	
private static Map<Integer, String> systemMap = new HashMap<Integer, String>();

	static {
		systemMap.put(10001, "系统异常");
		systemMap.put(10002, "系统维护中");
		systemMap.put(10003, "接口不存在");
		systemMap.put(10004, "接口参数错误");
	}

	public static boolean getStatus(int statusId) {
		return systemMap.containsKey(statusId);
	}
	
}
