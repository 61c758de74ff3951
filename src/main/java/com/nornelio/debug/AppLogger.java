package com.nornelio.debug;

import android.util.Log;

/**
 * Application logger
 *
 */
public class AppLogger {
	/**
	 * Every message is logged under this one tag, so filtering on it shows all output from these
	 * methods.
	 */
	protected final static String TAG = "yami";
	private AppLogger()
	{
	}
	public static void v(String msg)
	{
		Log.v(TAG, buildMessage(msg));
	}
	public static void v(String msg, Throwable thr)
	{
		Log.v(TAG, buildMessage(msg), thr);
	}
	public static void d(String msg)
	{
		Log.d(TAG, buildMessage(msg));
	}
	public static void d(String msg, Throwable thr)
	{
		Log.d(TAG, buildMessage(msg),thr);
	}
	public static void i(String msg)
	{
		Log.i(TAG, buildMessage(msg));
	}
	public static void i(String msg, Throwable thr)
	{
		Log.i(TAG, buildMessage(msg),thr);
	}
	public static void e(String msg)
	{
		Log.e(TAG, buildMessage(msg));
	}
	public static void w(String msg)
	{
		Log.w(TAG, buildMessage(msg));
	}
	public static void w(String msg, Throwable thr)
	{
		Log.w(TAG, buildMessage(msg),thr);
	}
	public static void w(Throwable thr)
	{
		// Logs only the caller prefix, such as "com.nornelio.Foo.bar(): ", with the throwable's stack
		// trace after it.
		Log.w(TAG, buildMessage(""),thr);
	}
	public static void e(String msg, Throwable thr)
	{
		Log.e(TAG, buildMessage(msg),thr);
	}
	/**
	 * Prefixes the message with the class and method of the logger's caller.
	 */
    protected static String buildMessage(String msg) {
        // Frame 0 is buildMessage and frame 1 is the wrapper that called it, so index 2 is that
        // wrapper's caller. If buildMessage is called directly, this names the caller's caller
        // instead.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];

        return new StringBuilder().append(caller.getClassName()).append(".")
        .append(caller.getMethodName()).append("(): ").append(msg).toString();
    }
}
