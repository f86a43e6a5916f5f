// Stand-in for the Mintegral SDK (internal): campaign request; answers with the campaigns in "campaigns" (a test may fill it; none by default).
package com.mintegral.msdk.videofeeds.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mintegral.msdk.base.common.net.l;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.entity.CampaignUnit;

import java.util.ArrayList;
import java.util.List;

public class a {
	public static final List<CampaignEx> campaigns = new ArrayList<>();
	private static int requests;

	public a(Context context) {
	}

	public void a(String url, l params, final b listener) {
		Log.i("Mintegral", "request " + url + " " + params);
		final CampaignUnit unit = new CampaignUnit(new ArrayList<>(campaigns), "session" + (++requests));
		new Handler(Looper.getMainLooper()).post(() -> listener.a(unit));
	}
}
