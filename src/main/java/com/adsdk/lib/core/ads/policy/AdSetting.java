/*
 * Holds an ad platform, an enabled flag, a cache, an ad type and a position together; platform
 * starts as Null and enabled as false.
 */
package com.adsdk.lib.core.ads.policy;

import com.adsdk.core.common.ads.channel.ChannelType;
import com.ads.listener.AdCache;

public class AdSetting {
	public ChannelType platform=ChannelType.Null;
	public boolean enabled=false;
	public AdCache cache;
	public AdPolicy.AdType adType;
	public int position;
}
