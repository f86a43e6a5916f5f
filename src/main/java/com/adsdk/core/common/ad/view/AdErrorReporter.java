package com.adsdk.core.common.ad.view;

import com.adsdk.lib.core.ads.AdController;
import com.adsdk.lib.core.ads.log.LogSender;
import com.ixnenix.ConfigSep;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;

/**
 * 上报广告错误码
 */
public class AdErrorReporter {
	private static AdErrorReporter instance = null;

	public static AdErrorReporter getInstance() {
		if (instance == null) {
			instance = new AdErrorReporter();
		}
		return instance;
	}

	public void report(String adName, String adType, int code) {
		send(adName, adType, String.valueOf(code), "");
	}

	public void report(String adName, String adType, int code, String msg) {
		send(adName, adType, String.valueOf(code), msg);
	}

	public void report(String adName, String adType, String msg) {
		send(adName, adType, "", msg);
	}

	// 每种 Unity 错误对应一个不同的错误码
	public int mapUnityError(UnityAds.UnityAdsError error) {
		return error.ordinal() + 1;
	}

	private void send(String adName, String adType, String code, String msg) {
		try {
			JSONObject data = new JSONObject();
			data.put("ad_company", adName);
			data.put("ad_type", adType);
			data.put("error_code", code);
			data.put("error_msg", msg);
			LogSender.getInstance(AdController.getActivity()).sendMessage(ConfigSep.getInstance().getURL_SEND_AD_ERRORCODE(), data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
