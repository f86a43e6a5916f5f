// Stand-in for the Mintegral SDK: interstitial-video listener.
package com.mintegral.msdk.interstitialvideo.out;

public interface InterstitialVideoListenr {
	void onVideoLoadSuccess(String unitId);
	void onVideoLoadFail(String errorMsg);
	void onAdShow();
	void onAdClose(boolean completed);
	void onShowFail(String errorMsg);
	void onVideoAdClicked(String unitId);
}
