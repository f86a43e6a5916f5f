// Stand-in for the Mintegral SDK: configuration map and init (records app id/key and context in the SDK controller).
package com.mintegral.msdk;

import android.content.Context;
import android.util.Log;

import com.mintegral.msdk.base.controller.a;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
	public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
		Map<String, String> map = new HashMap<>();
		map.put("appId", appId);
		map.put("appKey", appKey);
		return map;
	}

	public void init(Map<String, String> config, Context context) {
		Log.i("Mintegral", "init " + config);
		a controller = a.d();
		controller.a(context);
		controller.appId = config.get("appId");
		controller.appKey = config.get("appKey");
	}
}
