// Stand-in for the Facebook Audience Network SDK: interstitial; show displays then dismisses.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
	public InterstitialAd(Context context, String placementId) {
		super(placementId);
	}

	void play(InterstitialAdListener listener) {
		listener.onInterstitialDisplayed(this);
		listener.onLoggingImpression(this);
		listener.onInterstitialDismissed(this);
	}
}
