/*
 * Maps "A.BC" keys to integer status codes, filled when the class loads. Request.failure reads
 * 9.01 and 9.02 from here; a key absent from the table gives null, which string concatenation
 * turns into "null".
 */
package com.nornelio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 状态码表："A.BC" 对应服务器状态码 A*10000+BC，"0.00" 为成功。
 * 9.01、9.02 是客户端自己的超时和网络失败状态，服务器不会返回。
 */
public class StatusUtil {

	public static Map<String, Integer> status = new HashMap<String, Integer>();

	static {
		status.put("0.00", 0);
		status.put("1.01", 10001);
		status.put("1.02", 10002);
		status.put("1.03", 10003);
		status.put("1.04", 10004);
		status.put("2.01", 20001);
		status.put("2.02", 20002);
		status.put("2.03", 20003);
		status.put("2.04", 20004);
		status.put("2.05", 20005);
		status.put("2.06", 20006);
		status.put("2.07", 20007);
		status.put("2.10", 20010);
		// For example "2.19" gives 20019.
		status.put("2.19", 20019);
		status.put("2.21", 20021);
		status.put("2.22", 20022);
		status.put("2.27", 20027);
		status.put("2.29", 20029);
		status.put("2.40", 20040);
		status.put("2.41", 20041);
		status.put("9.01", 90001);
		status.put("9.02", 90002);
	}

}
