// Stand-in for the Facebook Audience Network SDK: rewarded video; show plays it through.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
	public RewardedVideoAd(Context context, String placementId) {
		super(placementId);
	}

	void play(RewardedVideoAdListener listener) {
		listener.onLoggingImpression(this);
		listener.onRewardedVideoCompleted();
		listener.onRewardedVideoClosed();
	}
}
