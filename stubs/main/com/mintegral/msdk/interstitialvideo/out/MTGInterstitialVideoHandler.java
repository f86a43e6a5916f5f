// Stand-in for the Mintegral SDK: interstitial video; a non-empty unit id loads, show plays it through.
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MTGInterstitialVideoHandler {
	private final String unitId;
	private InterstitialVideoListenr listener;
	private boolean ready;

	public MTGInterstitialVideoHandler(Context context, String unitId) {
		this.unitId = unitId;
	}

	public void setRewardVideoListener(InterstitialVideoListenr listener) {
		this.listener = listener;
	}

	public void load() {
		Log.i("Mintegral", "interstitial video load " + unitId);
		final boolean ok = unitId != null && unitId.length() > 0;
		post(() -> {
			ready = ok;
			if (ok) listener.onVideoLoadSuccess(unitId);
			else listener.onVideoLoadFail("empty unit id");
		});
	}

	public void show() {
		Log.i("Mintegral", "interstitial video show " + unitId + " ready=" + ready);
		final boolean ok = ready;
		ready = false;
		post(() -> {
			if (!ok) {
				listener.onShowFail("not ready");
				return;
			}
			listener.onAdShow();
			listener.onAdClose(true);
		});
	}

	private void post(Runnable r) {
		if (listener != null) new Handler(Looper.getMainLooper()).post(r);
	}
}
