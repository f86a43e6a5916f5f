/*
 * Holds one ad log record filled in through setters and turns it into a JSONObject with the keys
 * send_type, ad_company, ad_type, ad_position and image.
 */
package com.ads.log;

import org.json.JSONObject;

public class AdLogEntry {
	private int sendType;
	private String adCompany;
	private String adType;
	private String adPosition;
	/**
	 * Defaults to an empty string so the image key has a string value even when setImage is never
	 * called.
	 */
	private String image = "";
	public void setImage(String image) {
		this.image = image;
	}
	public void setSendType(int sendType) {
		this.sendType = sendType;
	}
	public void setAdCompany(String adCompany) {
		this.adCompany = adCompany;
	}
	public void setAdType(String adType) {
		this.adType = adType;
	}
	public void setAdPosition(String adPosition) {
		this.adPosition = adPosition;
	}
	public JSONObject toJson(){
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("send_type", this.sendType);
			json.put("ad_company", this.adCompany);
			json.put("ad_type", this.adType);
			json.put("ad_position", this.adPosition);
			json.put("image", image);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building returns null rather than a partly filled object.
			json = null;
		}
		return json;
	}
}
