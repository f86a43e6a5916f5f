// Stand-in for the Mintegral SDK (internal): request parameter helper.
package com.mintegral.msdk.base.utils;

import com.mintegral.msdk.base.common.net.l;

public class o {
	public static void a(l params, String key, String value) {
		params.put(key, value);
	}
}
