/*
 * Callback contract for ad events keyed by channel and ad type; played, error and finished events
 * also carry an integer position, and error events add a message string.
 */
package com.ads.listener;

import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ads.policy.AdPolicy;

public interface AdListener2 {

	public void onAdLoaded(ChannelType type, AdPolicy.AdType adType);

	public void onAdPlayed(ChannelType type, AdPolicy.AdType adType, int position);
	
	public void onAdError(ChannelType type, AdPolicy.AdType adType, String error, int position);

	public void onAdClosed(ChannelType type, AdPolicy.AdType adType);

	public void onAdFinished(ChannelType type, AdPolicy.AdType adType, int position);
}
