// Stand-in for the Mintegral SDK: interstitial; a non-empty "unit_id" loads, show displays then closes.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class MTGInterstitialHandler {
	private final Object unitId;
	private InterstitialListener listener;
	private boolean ready;

	public MTGInterstitialHandler(Context context, Map<String, Object> properties) {
		unitId = properties.get("unit_id");
	}

	public void setInterstitialListener(InterstitialListener listener) {
		this.listener = listener;
	}

	public void preload() {
		Log.i("Mintegral", "interstitial preload " + unitId);
		final boolean ok = unitId != null && unitId.toString().length() > 0;
		post(() -> {
			ready = ok;
			if (ok) listener.onInterstitialLoadSuccess();
			else listener.onInterstitialLoadFail("empty unit id");
		});
	}

	public void show() {
		Log.i("Mintegral", "interstitial show " + unitId + " ready=" + ready);
		final boolean ok = ready;
		ready = false;
		post(() -> {
			if (!ok) {
				listener.onInterstitialShowFail("not ready");
				return;
			}
			listener.onInterstitialShowSuccess();
			listener.onInterstitialClosed();
		});
	}

	private void post(Runnable r) {
		if (listener != null) new Handler(Looper.getMainLooper()).post(r);
	}
}
