// Stand-in for the Facebook Audience Network SDK: interstitial; a non-empty placement id loads, show displays then dismisses.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void loadAd() {
		Log.i("AudienceNetwork", "InterstitialAd.loadAd " + placementId);
		final boolean ok = placementId != null && placementId.length() > 0;
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = ok;
			if (listener == null) return;
			if (ok) listener.onAdLoaded(this);
			else listener.onError(this, new AdError(1002, "empty placement id"));
		});
	}

	public void show() {
		Log.i("AudienceNetwork", "InterstitialAd.show " + placementId + " loaded=" + loaded);
		if (!loaded) return;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			listener.onInterstitialDisplayed(this);
			listener.onLoggingImpression(this);
			listener.onInterstitialDismissed(this);
		});
	}
}
