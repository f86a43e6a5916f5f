// Stand-in for the Facebook Audience Network SDK: what its interstitial and rewarded video share; a non-empty placement id loads.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

abstract class FullScreenAd<L extends AdListener> implements Ad {
	private final String placementId;
	L listener;
	private boolean loaded;

	FullScreenAd(String placementId) {
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(L listener) {
		this.listener = listener;
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void loadAd() {
		Log.i("AudienceNetwork", getClass().getSimpleName() + ".loadAd " + placementId);
		final boolean ok = placementId != null && placementId.length() > 0;
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = ok;
			if (listener == null) return;
			if (ok) listener.onAdLoaded(this);
			else listener.onError(this, new AdError(1002, "empty placement id"));
		});
	}

	public void show() {
		Log.i("AudienceNetwork", getClass().getSimpleName() + ".show " + placementId + " loaded=" + loaded);
		if (!loaded) return;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) play(listener);
		});
	}

	abstract void play(L listener);
}
