// Stand-in for the Mintegral SDK (internal): campaign cache per unit, with its save time.
package com.mintegral.msdk.videocommon.a;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a {
	private static final a instance = new a();
	private final Map<String, List<CampaignEx>> campaigns = new ConcurrentHashMap<>();
	private final Map<String, Long> savedAt = new ConcurrentHashMap<>();

	public static a a() {
		return instance;
	}

	public List<CampaignEx> a(String unitId, int adSourceId) {
		List<CampaignEx> list = campaigns.get(unitId);
		return list == null ? null : new ArrayList<>(list);
	}

	public void a(long maxAgeMillis, String unitId) {
		Long t = savedAt.get(unitId);
		if (t != null && System.currentTimeMillis() - t > maxAgeMillis) {
			campaigns.remove(unitId);
			savedAt.remove(unitId);
		}
	}

	public void a(String unitId, List<CampaignEx> list) {
		campaigns.put(unitId, new ArrayList<>(list));
		savedAt.put(unitId, System.currentTimeMillis());
	}
}
