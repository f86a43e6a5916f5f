// Stand-in for the Google Mobile Ads SDK: interstitial; a non-empty unit id loads, show opens then closes.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private String unitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String unitId) {
		this.unitId = unitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		Log.i("MobileAds", "InterstitialAd.loadAd " + unitId);
		final boolean ok = unitId != null && unitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = ok;
			if (listener == null) return;
			if (ok) listener.onAdLoaded();
			else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		});
	}

	public void show() {
		Log.i("MobileAds", "InterstitialAd.show " + unitId + " loaded=" + loaded);
		if (!loaded) return;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			listener.onAdOpened();
			listener.onAdClosed();
		});
	}
}
