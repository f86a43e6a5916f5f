// Stand-in for the Mintegral SDK (internal): video download task of a unit.
package com.mintegral.msdk.videocommon.download;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.List;

public class a_2 {
	public List<CampaignEx> campaigns;
	boolean downloaded;

	a_2(List<CampaignEx> campaigns) {
		this.campaigns = campaigns;
	}
}
