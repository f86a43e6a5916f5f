package com.mintegral.msdk.videofeeds.adapter;

import static com.ads.log.AdLogTest.waitFor;
import static org.junit.Assert.*;

import android.content.Context;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.videofeeds.c.b;
import com.mintegral.msdk.videofeeds.d.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideofeedsAdapterTest {
	private final Context c = RuntimeEnvironment.getApplication();
	private final List<String> heard = new ArrayList<>();

	private VideofeedsAdapter adapter(String unit, Map<String, Object> dev) {
		VideofeedsAdapter v = new VideofeedsAdapter(c, unit, dev);
		v.setLoadListener(new b() {
			public void a() { heard.add("loaded"); }
			public void a(String msg) { heard.add(msg); }
		});
		return v;
	}

	private static CampaignEx campaign(String id, String video, String pack) {
		CampaignEx e = new CampaignEx();
		e.id = id;
		e.videoUrlEncode = video;
		e.packageName = pack;
		return e;
	}

	@After
	public void clear() {
		a.campaigns.clear();
	}

	@Test
	public void loadedCampaignsShownAsVideoFeed() throws Exception {
		// one campaign without a video, one for an installed app: only the third is kept
		a.campaigns.add(campaign("1", "", "com.promo.a"));
		a.campaigns.add(campaign("2", "v2", "com.dorrora.game"));
		a.campaigns.add(campaign("3", "v3", "com.promo.c"));
		Map<String, Object> dev = new HashMap<>();
		VideofeedsAdapter v = adapter("vf1", dev);
		assertFalse(v.isReady());
		v.load2(1, 3, false);
		waitFor(() -> heard.contains("loaded") && v.isReady());
		assertNotNull(v.show(msg -> heard.add(msg)));
		assertTrue(dev.containsKey(VideofeedsAdapter.campaignTaskKey) && dev.containsKey(VideofeedsAdapter.unitSettingKey));
		assertEquals(1, ((com.mintegral.msdk.videocommon.download.a) dev.get(VideofeedsAdapter.campaignTaskKey)).campaigns.size());
		assertEquals("[loaded]", heard.toString());
		// saved: the next load is answered without asking
		waitFor(() -> com.mintegral.msdk.videocommon.a.a.a().a("vf1", 1) != null);
		a.campaigns.clear();
		adapter("vf1", new HashMap<>()).load2(1, 3, false);
		ShadowLooper.idleMainLooper();
		assertEquals("[loaded, loaded]", heard.toString());
	}

	@Test
	public void failuresNamed() throws Exception {
		adapter("", new HashMap<>()).load2(1, 3, false);
		adapter("", new HashMap<>()).requestAd();
		VideofeedsAdapter none = adapter("vf2", new HashMap<>());
		none.load2(1, 3, false); // the server has no campaigns with video
		waitFor(() -> heard.size() == 3);
		assertFalse(none.isReady());
		adapter("", new HashMap<>()).show(heard::add);
		adapter("vf2", null).show(heard::add);
		none.show(heard::add);
		assertEquals("[unitid is null, unitid is null, no ads available, unitid is null, devmap is null, campaingDownTask is null]", heard.toString());
	}

	@Test
	public void loadAfterIdFetchTimedOutAsksAtOnce() throws Exception {
		VideofeedsAdapter v = adapter("vf3", new HashMap<>());
		v.new TimeoutTask().run(); // an earlier load's id fetch ran past its 90 s: asked without ids
		waitFor(() -> heard.size() == 1);
		v.load2(1, 3, false); // the ids come at once: asked now, not after another 90 s
		waitFor(() -> heard.size() == 2);
		assertEquals("[no ads available, no ads available]", heard.toString());
	}
}
