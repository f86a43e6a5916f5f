// Stand-in for the Mintegral SDK (internal): frequency records of campaigns, by id.
package com.mintegral.msdk.base.b;

import com.mintegral.msdk.base.entity.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class l {
	private static final l instance = new l();
	private final Map<String, d> records = new ConcurrentHashMap<>();

	public static l a(i storage) {
		return instance;
	}

	public boolean a(String campaignId) {
		return records.containsKey(campaignId);
	}

	public void a(d record) {
		records.put(record.id, record);
	}

	public long[] c() {
		return records.keySet().stream().mapToLong(Long::parseLong).toArray();
	}
}
