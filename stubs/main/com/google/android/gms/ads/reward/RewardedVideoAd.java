// Stand-in for the Google Mobile Ads SDK: rewarded video; a non-empty unit id loads, show plays it through and rewards.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private RewardedVideoAdListener listener;
	private String unitId;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(String unitId, AdRequest request) {
		Log.i("MobileAds", "RewardedVideoAd.loadAd " + unitId);
		this.unitId = unitId;
		final boolean ok = unitId != null && unitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = ok;
			if (listener == null) return;
			if (ok) listener.onRewardedVideoAdLoaded();
			else listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		});
	}

	public void show() {
		Log.i("MobileAds", "RewardedVideoAd.show " + unitId + " loaded=" + loaded);
		if (!loaded) return;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			listener.onRewardedVideoAdOpened();
			listener.onRewardedVideoStarted();
			listener.onRewardedVideoCompleted();
			listener.onRewarded(new RewardItem() {
				public String getType() { return unitId; }
				public int getAmount() { return 1; }
			});
			listener.onRewardedVideoAdClosed();
		});
	}
}
