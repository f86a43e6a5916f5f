/*
 * Tells the game whether the installed app version is starting for the first time, and forwards
 * analytics events to FlurryAgent. Callers share one lazily created instance. The first-start
 * check keeps the last seen version code through RecordUtil, so each check also updates that
 * stored value.
 */
package com.dorrora.sepflurry.biz;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dorrora.sepflurry.util.RecordUtil;

import java.util.Map;

public class FlurryBiz {
 
	private static FlurryBiz instance = null;

	private FlurryBiz(){

	}

	public static FlurryBiz getInstance(){
		if(instance == null){
			instance = new FlurryBiz();
		}
		return instance;
	}

	/*通过判断version值的变化判断当前版本是否为第一次启动*/
	public boolean isFirstGameStart(Context context) {
		boolean first = false;
		try {
			//record name
			String pre_name = "game_version_file";

			//record key
			String key = "game_version_key";

			// Example: the stored value is "3" and the installed version is 4, so "4" is written
			// and the method returns true. The next call reads "4" and returns false. Any
			// exception leaves the result false.
			String version = RecordUtil.readRecord(context , pre_name , key);
			if(version == null || "".equals(version)){
				RecordUtil.writeRecord(context , pre_name , key , String.valueOf(RecordUtil.getVersionCode(context)));
				first = true;
			}else{
				String currVersion = String.valueOf(RecordUtil.getVersionCode(context));
				if(!currVersion.equals(version)){
					RecordUtil.writeRecord(context , pre_name , key , currVersion);
					first = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return first;
	}

	public void sendEvent(Context context , String event, Map<String, String> parameters) {
		try{
			// The true argument logs this as a timed Flurry event. Exceptions are printed and
			// dropped.
			FlurryAgent.logEvent(event, parameters, true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void sendEvent(String event) {
		try{
			FlurryAgent.logEvent(event);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
