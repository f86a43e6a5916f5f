// Stand-in for the Facebook Audience Network SDK: banner view; a non-empty placement id loads, an empty one fails.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
	private final String placementId;
	private AdListener listener;

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		this.placementId = placementId;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		Log.i("AudienceNetwork", "AdView.loadAd " + placementId);
		final boolean ok = placementId != null && placementId.length() > 0;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			if (ok) listener.onAdLoaded(this);
			else listener.onError(this, new AdError(1002, "empty placement id"));
		});
	}

	public void destroy() {
		Log.i("AudienceNetwork", "AdView.destroy " + placementId);
		listener = null;
	}
}
