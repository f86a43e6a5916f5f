/*
 * Static front for ad logging: init stores the application context and uploads pending logs, and
 * later log and flush calls reuse that context to reach the ChannelUtil singleton, so init must
 * run first.
 */
package com.ads.log;

import android.content.Context;

import com.adsdk.lib.core.AdLog;

public class AdLogWriter {
	private static Context appContext = null;
	public static void init(Context context){
		AdLog.debug("initLog");
		appContext = context;
		ChannelUtil.getInstance(context).uploadLogs();
	}
	public static void flush(){
		ChannelUtil.getInstance(appContext).uploadLogs();
	}
	public static void log(AdLogEntry row){
		AdLog.error(row.toJson());
		ChannelUtil.getInstance(appContext).addLog(row);
	}
}
