// Stand-in for the Mintegral SDK (internal): campaign helpers (installed check, retarget, id list text).
package com.mintegral.msdk.base.utils;

import android.content.Context;

import com.mintegral.msdk.base.entity.CampaignEx;

import org.json.JSONArray;

import java.util.List;

public class l {
	public static void a(List<CampaignEx> campaigns) {
		h.b("Mintegral", "campaigns received: " + (campaigns == null ? 0 : campaigns.size()));
	}

	public static boolean a(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean a(CampaignEx campaign) {
		return campaign.retarget;
	}

	public static String a(JSONArray ids) {
		return ids.toString();
	}
}
