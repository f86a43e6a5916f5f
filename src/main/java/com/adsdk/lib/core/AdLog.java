package com.adsdk.lib.core;

import android.util.Log;

public class AdLog {
	private static final String TAG = "AdSdk";
	public static boolean a = false;

	private static void print(int level, Object msg) {
		Log.println(level, TAG, msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg));
	}

	public static void log(Object msg) { print(Log.DEBUG, msg); }
	public static void debug(Object msg) { print(Log.DEBUG, msg); }
	public static void logDebug(Object msg) { print(Log.DEBUG, msg); }
	public static void info(Object msg) { print(Log.INFO, msg); }
	public static void logInfo(Object msg) { print(Log.INFO, msg); }
	public static void warn(Object msg) { print(Log.WARN, msg); }
	public static void logWarning(Object msg) { print(Log.WARN, msg); }
	public static void error(Object msg) { print(Log.ERROR, msg); }
	public static void logError(Object msg) { print(Log.ERROR, msg); }
	public static void logException(Object msg) { print(Log.ERROR, msg); }
	public static void printException(Object msg) { print(Log.ERROR, msg); }
}
