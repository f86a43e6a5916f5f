// Stand-in for the Mintegral SDK (internal): video download task of a unit.
package com.mintegral.msdk.videocommon.download;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.List;

public class a {
	public List<CampaignEx> campaigns;
	boolean downloaded;

	a(List<CampaignEx> campaigns) {
		this.campaigns = campaigns;
	}
}
