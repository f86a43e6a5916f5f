// Stand-in for the Mintegral SDK (internal): cache of "ttc" campaign ids per unit, kept in the SDK's preferences.
package com.mintegral.msdk.base.b;

import android.util.Log;

public class d {
	private final i storage;

	private d(i storage) {
		this.storage = storage;
	}

	public static d a(i storage) {
		return new d(storage);
	}

	public void c() {
		Log.d("Mintegral", "ttc cache: " + storage.prefs.getAll().size() + " entries");
	}

	public String a(String unitId) {
		return storage.prefs.getString("ttc_" + unitId, "");
	}
}
