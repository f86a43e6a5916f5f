// Stand-in for the Mintegral SDK (internal): video downloads per unit; load marks a unit's videos downloaded.
package com.mintegral.msdk.videocommon.download;

import android.content.Context;
import android.util.Log;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class c {
	private static final c instance = new c();
	private final Map<String, a> tasks = new ConcurrentHashMap<>();

	public static c getInstance() {
		return instance;
	}

	public void createUnitCache(Context context, String unitId, List<CampaignEx> campaigns, int type, Object listener) {
		a task = tasks.get(unitId);
		if (task == null) tasks.put(unitId, new a(campaigns));
		else task.campaigns = campaigns;
	}

	public void load(String unitId) {
		a task = tasks.get(unitId);
		if (task == null) return;
		task.downloaded = true;
		Log.i("Mintegral", "videos downloaded for " + unitId + ": " + task.campaigns.size());
	}

	public boolean b(String unitId) {
		a task = tasks.get(unitId);
		return task != null && task.downloaded && task.campaigns.size() > 0;
	}

	public a a(String unitId) {
		return b(unitId) ? tasks.get(unitId) : null;
	}
}
