/*
 * Uploads log records over HTTP on short-lived background threads through one shared instance.
 * sendTimeLog posts a single record. sendAdLog and sendMessage each append a record to their own
 * JSON array and post the whole array, so records from failed uploads go out again with the next
 * call. After a success, the worker thread trims the array under the instance lock using unsent,
 * keeping only records added after the one it carried. The send methods and the trimming blocks
 * all lock the same instance, so appending and trimming never interleave.
 */
package com.adsdk.lib.core.ads.log;

import android.content.Context;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ads.AdController;
import com.adsdk.lib.core.ad.util.HttpClient;
import com.adsdk.lib.core.ad.util.SdkParams;
import com.ixnenix.ConfigSep;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日志发送官
 */
public class LogSender {
	public static LogSender instance = null;
	private Context context = null;
	private boolean ready = false;
	private JSONArray adLogs;
	private JSONArray messageLogs;

	private LogSender(Context c) {
		this.context = c;
	}

	/**
	 * Creates the instance on first use. Later calls ignore their context argument and return that
	 * first instance.
	 */
	public static LogSender getInstance(Context c) {
		if (instance == null) {
			instance = new LogSender(c);
		}
		return instance;
	}

	public synchronized void sendTimeLog(LogEntry log) {
		try {
			// The body is built before the thread starts, so a failure here is caught and printed
			// rather than ending a worker thread.
			String reqContent = SdkParams.buildParamsInto(log.toJson(), AdController.getActivity());
			AdLog.log("sendLogToSer " + reqContent);
			new Thread() {
				@Override
				public void run() {
					String text = HttpClient.post(ConfigSep.getInstance().getURL_SEND_TIME_LOG(),
							reqContent);
					// Only the exact response text {"status":1} counts as success. Any other body,
					// including null, is logged as a failure, and time logs are not kept for a
					// retry.
					if ("{\"status\":1}".equals(text)) {//上传成功
						AdLog.log("上传发送类型成功" + text);
					} else {
						AdLog.log("上传发送类型失败" + text);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void sendAdLog(JSONObject param) {
		try {
			//上传成功后重置日志内容
			String reqContent = SdkParams.buildParamsInto(param, AdController.getActivity());
			// The parsed object is kept so that the success handler can find this exact instance
			// in adLogs.
			JSONObject object = new JSONObject(reqContent);
			if (adLogs == null) {
				adLogs = new JSONArray();
			}
			adLogs.put(object);
			// The text is captured while the lock is held. The worker posts this text even if more
			// records are added meanwhile.
			final String reqs = adLogs.toString();
			AdLog.log("sendLogToSer " + reqContent);
			new Thread() {
				@Override
				public void run() {
					String text = HttpClient.post(ConfigSep.getInstance().getURL_SHOW_AD_LOG(), reqs);
					if ("{\"status\":1}".equals(text)) {//上传成功
						AdLog.log("上传日志成功" + reqs);
						// 上传成功: drop what this upload carried (up to its own entry); entries queued since stay for the next one
						synchronized (LogSender.this) {
							adLogs = unsent(adLogs, object);
						}
					} else {
						AdLog.log("上传日志失败" + reqs);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void sendMessage(final String url, JSONObject param) {
		try {
			//上传成功后重置日志内容
			String reqContent = SdkParams.buildParamsInto(param, AdController.getActivity());
			JSONObject object = new JSONObject(reqContent);
			if (messageLogs == null) {
				messageLogs = new JSONArray();
			}
			messageLogs.put(object);
			final String reqs = messageLogs.toString();
			AdLog.log("sendLogToSer " + reqContent);
			new Thread() {
				@Override
				public void run() {
					String text = HttpClient.post(url, reqs);
					if ("{\"status\":1}".equals(text)) {//上传成功
						AdLog.log("上传新信息成功" + reqs);
						// 上传成功: drop what this upload carried (up to its own entry); entries queued since stay for the next one
						synchronized (LogSender.this) {
							messageLogs = unsent(messageLogs, object);
						}
					} else {
						AdLog.log("上传新信息失败" + reqs);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** What is left of a list once the upload that carried it up to {@code sent} succeeded. */
	private static JSONArray unsent(JSONArray list, Object sent) {
		int i = list.length();
		while (i > 0 && list.opt(i - 1) != sent) i--;
		JSONArray rest = new JSONArray();
		for (; i < list.length(); i++) rest.put(list.opt(i));
		return rest;
	}
}
