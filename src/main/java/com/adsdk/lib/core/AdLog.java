package com.adsdk.lib.core;

import android.util.Log;

public class AdLog {
	private static final String TAG = "AdSdk";
	public static boolean a = false;

	private static void p(int level, Object msg) {
		Log.println(level, TAG, msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
	}

	public static void log(Object msg) { p(Log.DEBUG, msg); }
	public static void debug(Object msg) { p(Log.DEBUG, msg); }
	public static void logDebug(Object msg) { p(Log.DEBUG, msg); }
	public static void c(Object msg) { p(Log.DEBUG, msg); }
	public static void info(Object msg) { p(Log.INFO, msg); }
	public static void logInfo(Object msg) { p(Log.INFO, msg); }
	public static void warn(Object msg) { p(Log.WARN, msg); }
	public static void logWarning(Object msg) { p(Log.WARN, msg); }
	public static void error(Object msg) { p(Log.ERROR, msg); }
	public static void logError(Object msg) { p(Log.ERROR, msg); }
	public static void logException(Object msg) { p(Log.ERROR, msg); }
	public static void printException(Object msg) { p(Log.ERROR, msg); }
	public static void a(Object msg) { p(Log.ERROR, msg); }
}
