/*
 * Callback contract whose methods all take one integer: progress, retry, timeout, completion and
 * cancel events carry a percentage, count or result, and the play and availability events carry an
 * ad type.
 */
package com.ads.listener;

public interface AdCache {

	public void onProgress(int pct);

	public void onRetry(int count);

	public void onTimeout(int count);

	public void onComplete(int result);

	public void onCancel(int count);

	public void onNoAd(int adType);
	public void onPlayFailed(int adType);
	public void onPlaySucceeded(int adType);
	public void onAdClosed(int adType);
	public void onAdFinished(int adType);
	public void onAdUnavailable(int adType);
	public void onLimitReached(int adType);
}
