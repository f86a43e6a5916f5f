// Stand-in for the Mintegral SDK (internal): a campaign (fields filled by whoever serves it).
package com.mintegral.msdk.base.entity;

public class CampaignEx {
	public String id, packageName, videoUrlEncode;
	public int offerType, fca, fcb;
	public boolean retarget;

	public String getId() { return id; }
	public String getPackageName() { return packageName; }
	public String getVideoUrlEncode() { return videoUrlEncode; }
	public int getOfferType() { return offerType; }
	public int getFca() { return fca; }
	public int getFcb() { return fcb; }
}
