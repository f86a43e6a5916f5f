// Stand-in for the Flurry Analytics SDK: the agent writes its sessions and events to the log.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static class Builder {
		private boolean logEnabled;
		private FlurryAgentListener listener;

		public Builder withLogEnabled(boolean enabled) {
			logEnabled = enabled;
			return this;
		}

		public Builder withListener(FlurryAgentListener listener) {
			this.listener = listener;
			return this;
		}

		public void build(Context context, String apiKey) {
			Log.i(TAG, "build apiKey=" + apiKey + " logEnabled=" + logEnabled);
			if (apiKey == null || apiKey.length() == 0) {
				Log.e(TAG, "no api key, no session");
				return;
			}
			final FlurryAgentListener l = listener;
			if (l != null) new Handler(Looper.getMainLooper()).post(l::onSessionStarted);
		}
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String event) {
		Log.i(TAG, "logEvent " + event);
	}

	public static void logEvent(String event, Map<String, String> parameters, boolean timed) {
		Log.i(TAG, "logEvent " + event + " " + parameters + " timed=" + timed);
	}
}
