/*
 * Stores the given context and hands one timing record to the shared LogSender, which uploads it
 * on a background thread.
 */
package com.adsdk.lib.core.ads.log;

import android.content.Context;

import com.adsdk.lib.core.AdLog;

/**
 * 日志管理器 
 */
public class LogManager {

	private static Context context = null;
	
	public static void initLog(Context c,LogEntry log){
		AdLog.log("initLog");
		context=c;
		LogSender sender=LogSender.getInstance(context);
		sender.sendTimeLog(log);
	}
}
