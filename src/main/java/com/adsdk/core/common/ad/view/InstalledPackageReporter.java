package com.adsdk.core.common.ad.view;

import android.app.Activity;

import com.adsdk.lib.core.ad.util.HttpClient;
import com.adsdk.lib.core.ad.util.PackageUtil;
import com.adsdk.lib.core.ad.util.SdkParams;
import com.adsdk.lib.core.ads.log.LogSender;
import com.ixnenix.ConfigSep;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 向服务器请求要检测的包名, 上报其中已安装的包
 */
public class InstalledPackageReporter {
	private static InstalledPackageReporter instance = null;

	public static InstalledPackageReporter getInstance() {
		if (instance == null) {
			instance = new InstalledPackageReporter();
		}
		return instance;
	}

	public void fetchPackageList(final Activity activity) {
		new Thread() {
			@Override
			public void run() {
				try {
					// 返回格式 {"status":1,"data":["包名",...]}
					String text = HttpClient.post(ConfigSep.getInstance().getURL_REQ_PACKAGE_NAME(),
							SdkParams.buildParams(activity, false, ""));
					JSONObject json = new JSONObject(text);
					if (json.optInt("status") != 1) {
						return;
					}
					JSONArray names = json.getJSONArray("data");
					StringBuilder installed = new StringBuilder();
					for (int i = 0; i < names.length(); i++) {
						if (PackageUtil.isPackageInstalled(activity, names.getString(i))) {
							installed.append(installed.length() > 0 ? "," : "").append(names.getString(i));
						}
					}
					JSONObject data = new JSONObject();
					data.put("package_list", installed.toString());
					LogSender.getInstance(activity).sendMessage(ConfigSep.getInstance().getURL_SEND_PACKAGE_NAME(), data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
