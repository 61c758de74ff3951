/*
 * The timestamps are static and shared by every screen, so a tap on one screen blocks taps on any
 * other for the interval.
 */
package com.nornelio.util;

/**
 * 防止重复点击。按钮点击和输入节流各自记录时间，互不影响。
 */
public class OnclickUtil {

	private static final long CLICK_INTERVAL = 500;

	private static long lastClickTime = 0;

	private static long lastTime = 0;

	/**
	 * 距上次接受的点击不足 500 毫秒时返回 true，调用方应忽略这次点击。
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// A rejected click does not move the timestamp: clicks at 1000, 1300 and 1500 ms give
		// accepted, rejected, accepted.
		if (now - lastClickTime < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * 同上，时间间隔由调用方给出。
	 */
	public static synchronized boolean isFastDoubleClick(long ms) {
		long now = System.currentTimeMillis();
		if (now - lastTime < ms) {
			return true;
		}
		lastTime = now;
		return false;
	}

}
