/*
 * Fallback AdController for platforms without an adapter: it reports the Null platform, refuses
 * every load and show, and its init and show overrides only defer to the base class and log.
 */
package com.adsdk.core.common.ads.channel;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ads.policy.AdPolicy;

public class DefaultChannel extends AdController 
{
	/**
	 * Created eagerly, so getInstance always returns the same object.
	 */
	private static DefaultChannel instance = new DefaultChannel();
	public static DefaultChannel getInstance()
	{
		return instance;
	}

	@Override
	public ChannelType getPlatform() {
		return ChannelType.Null;
	}
	
	@Override
	public boolean canLoad(AdPolicy.AdType adtype)
	{
	    return false;
	}

	@Override
	public boolean canShow(AdPolicy.AdType adtype)
	{
		return false;
	}
	
	@Override
	public void initVideo()
	{
		super.initVideo();
		AdLog.log("DefaultChannel InitVideo");
	}

	@Override
	public void showAd(int scene)
	{
		super.showAd(scene);
		AdLog.log("DefaultChannel ShowAd");
	}

	@Override
	public void showVideo(int scene)
	{
		super.showVideo(scene);
		AdLog.log("DefaultChannel ShowVideo");
	}
}
