/*
 * Fetches the daily sprinkle data as JSON and stores it in shared preferences together with
 * today's date. Later calls on the same day reuse the stored result instead of posting again. A
 * lazily created singleton keeps the context used for preferences and request parameters.
 */
package com.b.a.a.a.a.d.d;

import android.content.Context;
import android.content.SharedPreferences;

import com.adsdk.lib.core.ad.util.HttpClient;
import com.adsdk.lib.core.ad.util.SdkParams;
import com.ixnenix.ConfigSep;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SprinkleManager {

	private Context appContext = null;
	
	public static SprinkleManager instance = null;
	
	/**
	 * Not synchronized; the context from the first call is kept, and later arguments are ignored.
	 */
	public static SprinkleManager getInstance(Context ctx){
		if (instance == null){
			instance = new SprinkleManager(ctx);
		}
		
		return instance;
	}
	
	public SprinkleManager(Context ctx){
		appContext = ctx;
	}

	/**
	 * Returns null when the response is empty or when any step throws.
	 */
	public JSONObject requestSprinkle(boolean remote, String key) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date();
			String cur_day = format.format(d);
			
			// 从SharedPreference中获取每日的撒点数据，首先判读本地存储的日期和当前日期是否相同，如果相同则直接取本地数据。
			SharedPreferences sp = appContext.getSharedPreferences("sprinkle_time_data_file", Context.MODE_PRIVATE);
			String time = sp.getString("sprinkle_time_key", "");
			
			// Dates are compared as yyyy-MM-dd text in the default time zone; an empty stored
			// payload for today falls through to a fresh request.
			if (time.equals(cur_day)) {
				String result = sp.getString("sprinkle_data_key", "");
				if (!"".equals(result)) {
					return new JSONObject(result);
				}
			}
			
			// 本地无数据或当前日期和时间不匹配，向服务器请求撒点广告
			String sprinkleParams = SdkParams.buildParams(appContext, remote, key);
			
			
			String jsonStr = HttpClient.post(ConfigSep.getInstance().getURL_REQ_SPRINKLE(), sprinkleParams);
			if (jsonStr != null && !("".equals(jsonStr))) {
				JSONObject json = new JSONObject(jsonStr);
				if (json != null) {
					// 获得请求结果并保存到SharedPreference
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("sprinkle_time_key", cur_day);
					editor.putString("sprinkle_data_key", json.toString());
					// commit writes synchronously, so the date and the data are saved together
					// before the JSON is returned.
					editor.commit();
					
					return json;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
