// Stand-in for the Mintegral SDK (internal): logger.
package com.mintegral.msdk.base.utils;

import android.util.Log;

public class h {
	public static void b(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.e(tag, msg);
	}
}
