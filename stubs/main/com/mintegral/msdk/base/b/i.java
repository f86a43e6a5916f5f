// Stand-in for the Mintegral SDK (internal): storage handle over the SDK's shared preferences.
package com.mintegral.msdk.base.b;

import android.content.Context;
import android.content.SharedPreferences;

public class i {
	public final SharedPreferences prefs;

	private i(Context context) {
		prefs = context.getSharedPreferences("mintegral", Context.MODE_PRIVATE);
	}

	public static i a(Context context) {
		return new i(context);
	}
}
