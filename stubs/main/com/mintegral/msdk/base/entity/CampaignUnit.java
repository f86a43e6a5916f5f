// Stand-in for the Mintegral SDK (internal): a load answer (campaigns and session id).
package com.mintegral.msdk.base.entity;

import java.util.ArrayList;

public class CampaignUnit {
	private final ArrayList<CampaignEx> ads;
	private final String sessionId;

	public CampaignUnit(ArrayList<CampaignEx> ads, String sessionId) {
		this.ads = ads;
		this.sessionId = sessionId;
	}

	public ArrayList<CampaignEx> getAds() {
		return ads;
	}

	public String getSessionId() {
		return sessionId;
	}
}
