// Stand-in for the Facebook core SDK: app-event logger; each event is written to the log with its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";

	public static void activateApp(Context context) {
		Log.i(TAG, "activateApp " + context.getPackageName());
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		StringBuilder sb = new StringBuilder("logEvent " + eventName + " {");
		if (parameters != null)
			for (String key : parameters.keySet()) sb.append(' ').append(key).append('=').append(parameters.get(key));
		Log.i(TAG, sb.append(" }").toString());
	}
}
