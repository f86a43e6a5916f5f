// Stand-in for the Mintegral SDK (internal): SDK controller (context, app id/key, campaigns of installed apps).
package com.mintegral.msdk.base.controller;

import android.content.Context;
import android.util.Log;

import com.mintegral.msdk.base.entity.e;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a {
	private static final a instance = new a();
	private static final List<e> installed = new CopyOnWriteArrayList<>();
	public String appId = "", appKey = "";
	private Context context;

	public static a d() {
		return instance;
	}

	public Context i() {
		return context;
	}

	public void a(Context context) {
		this.context = context;
	}

	public String k() {
		return appId;
	}

	public String l() {
		return appKey;
	}

	public static List<e> c() {
		return installed;
	}

	public static List<Long> g() {
		List<Long> ids = new ArrayList<>();
		for (e campaign : installed) ids.add(Long.valueOf(campaign.id));
		return ids;
	}

	public void f() {
		Log.d("Mintegral", "installed campaigns: " + installed.size());
	}
}
