/*
 * Holds the fields of one timing log record and turns them into a JSON object for upload. Callers
 * fill the fields through setters and then call toJson. It always writes send_type, but it adds
 * each string only when non-null and non-empty, and each time only when greater than zero. Unset
 * fields are therefore left out rather than sent as empty strings or 0.
 */
package com.adsdk.lib.core.ads.log;

import java.util.HashMap;

import org.json.JSONObject;

public class LogEntry {
	private int sendType;
	private String adCompany;
	private String adType;
	private String adPosition;
	private String gameStart;
	private long startTimeStamp;
	/**
	 * Timing fields start at 0, which toJson treats as unset.
	 */
	private long initStartTime = 0;
	private long initEndTime = 0;
	private long presentTime = 0;

	public void setPresentTime(long presentTime) {
		this.presentTime = presentTime;
	}

	public void setInitStartTime(long initStartTime) {
		this.initStartTime = initStartTime;
	}


	public void setInitEndTime(long initEndTime) {
		this.initEndTime = initEndTime;
	}

	public LogEntry() {

	}

	public static HashMap<String,Long> timestamps=new HashMap<String,Long>();
	public static HashMap<String,String> values=new HashMap<String,String>();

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

	public void setGameStart(String gameStart) {
		this.gameStart = gameStart;
	}

	public void setStartTimeStamp(long startTimeStamp) {
		this.startTimeStamp = startTimeStamp;
	}
	

	/**
	 * For example, adCompany "" and presentTime 0 give an object without ad_company or
	 * ad_presentTime. The method returns null when building fails, so callers must handle a null
	 * result.
	 */
	public JSONObject toJson(){
		JSONObject data=null;
		try {
			data=new JSONObject();
			data.put("send_type", sendType);
			if(this.adCompany!=null&&!"".equals(this.adCompany)){
				data.put("ad_company", this.adCompany);
			}
			if(this.adType!=null&&!"".equals(this.adType)){
				data.put("ad_type", this.adType);
			}
			if(this.adPosition!=null&&!"".equals(this.adPosition)){
				data.put("ad_position", this.adPosition);
			}
			if(this.gameStart!=null&&!"".equals(this.gameStart)){
				data.put("game_start", this.gameStart);
			}
			if(this.startTimeStamp>0){
				data.put("ad_startTimeStamp", this.startTimeStamp);
			}
			if(initStartTime>0){
				data.put("ad_initStartTime", initStartTime);
			}
			if(initEndTime>0){
				data.put("ad_initEndTime", initEndTime);
			}
			if(presentTime>0){
				data.put("ad_presentTime", presentTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
			data=null;
		}
		return data;
	}

}
