// Stand-in for the Google Mobile Ads SDK: SDK entry (initialisation, the rewarded-video instance).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
	private static RewardedVideoAd rewardedVideoAd;

	public static void initialize(Context context, String appId) {
		Log.i("MobileAds", "initialize " + appId);
	}

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null) rewardedVideoAd = new RewardedVideoAd();
		return rewardedVideoAd;
	}
}
