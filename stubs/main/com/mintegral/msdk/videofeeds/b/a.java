// Stand-in for the Mintegral SDK (internal): video-feed state (session id, shown/offset/expiry maps, offsets per unit).
package com.mintegral.msdk.videofeeds.b;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class a {
	public static String a;
	public static final Map<String, List<String>> b = new ConcurrentHashMap<>();
	public static final Map<String, Integer> d = new ConcurrentHashMap<>();
	public static final Map<String, Long> e = new ConcurrentHashMap<>();
	private static final Map<String, Integer> offsets = new ConcurrentHashMap<>();

	public static int a(String unitId) {
		Integer offset = offsets.get(unitId);
		return offset == null ? 0 : offset;
	}

	public static void a(String unitId, int offset) {
		offsets.put(unitId, offset);
	}
}
