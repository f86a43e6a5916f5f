/*
 * Holds one ad entry of a policy: a platform parsed from its info text, an ad position and a
 * limit. AdPolicy fills it from entries shaped like "platform_position_limit".
 */
package com.adsdk.lib.core.ads.policy;

import com.adsdk.core.common.ads.channel.ChannelType;

public class AdDetail {

	private ChannelType platform;
	// 广告位置
	private int position;
	// 限制
	private int limit;

	public int weight = 0;

	public AdDetail() {

	}

	private String info;

	public void setInfo(String info) {
		this.info = info;
		this.platform = ChannelType.ParesType(info);
	}

	public ChannelType getPlatform() {
		return platform;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
