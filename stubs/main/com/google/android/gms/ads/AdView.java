// Stand-in for the Google Mobile Ads SDK: banner view; a non-empty unit id loads, an empty one fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String unitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String unitId) {
		this.unitId = unitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setAdSize(AdSize size) {
		Log.i("MobileAds", "AdView.setAdSize " + size.width + "x" + size.height);
	}

	public void loadAd(AdRequest request) {
		Log.i("MobileAds", "AdView.loadAd " + unitId);
		final boolean ok = unitId != null && unitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			if (ok) listener.onAdLoaded();
			else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		});
	}

	public void destroy() {
		Log.i("MobileAds", "AdView.destroy " + unitId);
		listener = null;
	}
}
