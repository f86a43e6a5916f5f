package com.ads.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks the stored ad log at an interval: onFlush when entries wait, onEmpty when none.
 */
public class LogFlushTimer {
	private static final long INTERVAL = 30 * 1000L;
	private SharedPreferences prefs = null;
	private FlushListener listener = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable check = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				if ("".equals(prefs.getString("log_key", ""))) {
					listener.onEmpty();
				} else {
					listener.onFlush();
				}
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public interface FlushListener {
		void onEmpty();
		void onFlush();
	}

	public LogFlushTimer(Context context) {
		prefs = context.getSharedPreferences("log_file", Context.MODE_PRIVATE);
	}

	public void setListener(FlushListener l) {
		listener = l;
	}

	public void start() {
		handler.removeCallbacks(check);
		handler.postDelayed(check, INTERVAL);
	}
}
