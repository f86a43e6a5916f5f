/*
 * Fetches the ad configuration by posting the common SDK parameters to the config URL. It returns
 * the response body as text, or an empty string when the post throws.
 */
package com.adsdk.lib.core.ads.request;

import android.content.Context;

import com.adsdk.lib.core.ad.util.HttpClient;
import com.adsdk.lib.core.ad.util.SdkParams;
import com.ixnenix.ConfigSep;

/**
 * 广告配置请求器
 */
public class AdConfigRequester {

	private Context context = null;

	public AdConfigRequester(Context c) {
		this.context = c;
	}

	public String requestConfig() {
		String text = "";
		//发送请求获取广告配置数据
		String reqText = SdkParams.buildParams(context, false, "");
		try {
			text = HttpClient.post(ConfigSep.getInstance().getURL_REQ_ADCONFIG(), reqText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
}
