package com.adsdk.lib.core.ads;

import android.app.Activity;
import com.ads.listener.AdCache;
import com.adsdk.core.common.ad.view.AdManager;
import com.adsdk.core.common.ad.view.AdManagerTest;
import com.oldsdkcallsep.UnityCallOldSep;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowAdGatesTest {
	static final String PASSED = "[onAdFinished 0]"; // through the gates to the channel choice: no channel ready
	Activity a;

	@Before
	public void setUp() throws Exception {
		// interstitial sites 1 (always), 5 (2 a day), 6 (probability 0); one policy whose only channel is unknown
		a = AdManagerTest.start("{\"status\":1,\"first_start_time\":60,\"next_show_time\":30,\"evaluate_delay_time\":300,\"coverParam\":["
				+ "{\"ext_site\":\"1\",\"ext_type\":1,\"ext_prop\":1000},{\"ext_site\":\"5\",\"ext_type\":1,\"ext_prop\":1000,\"ext_limit\":2},"
				+ "{\"ext_site\":\"6\",\"ext_type\":1,\"ext_prop\":0}],"
				+ "\"data\":[{\"ad_type\":1,\"pop_type\":2,\"position_detail\":[\"1_1000\",\"5_1000\"],\"ad_detail\":[\"none_1_100\"]}]}", true);
		UnityCallOldSep.firstLoginTime = 0;
	}

	String show(int site) {
		ReflectionHelpers.setStaticField(AdController.class, "isInterstitialLocked", false);
		List<String> calls = new ArrayList<>();
		AdController.showAd(site, (AdCache) Proxy.newProxyInstance(AdCache.class.getClassLoader(), new Class<?>[] {AdCache.class},
				(p, m, args) -> calls.add(m.getName() + " " + args[0])));
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return calls.toString();
	}

	@Test
	public void unknownPositionProbabilityAndPositionLimit() throws Exception {
		assertEquals("[onAdUnavailable 0]", show(9));
		assertEquals("[onAdUnavailable 0]", show(6));
		AdManager.getInstance().incrementPositionCount(5);
		assertEquals(PASSED, show(5));
		AdManager.getInstance().incrementPositionCount(5);
		assertEquals("[onLimitReached 0]", show(5));
		assertEquals(PASSED, show(1));
	}

	@Test
	public void newPlayerCooldownVipAndRatingPromptHoldTheInterstitialBack() throws Exception {
		long now = System.currentTimeMillis();
		UnityCallOldSep.firstLoginTime = now - 40_000; // first started 40 s ago, first_start_time 60 s
		assertEquals("[]", show(1));
		UnityCallOldSep.firstLoginTime = now - 61_000;
		assertEquals(PASSED, show(1));
		assertEquals(0, UnityCallOldSep.firstLoginTime);
		UnityCallOldSep.adStartTime = System.currentTimeMillis() - 15_000; // last interstitial 15 s ago, next_show_time 30 s
		assertEquals("[]", show(1));
		UnityCallOldSep.adStartTime -= 16_000;
		assertEquals(PASSED, show(1));
		UnityCallOldSep.isVip = true;
		assertEquals("[]", show(1));
		UnityCallOldSep.isVip = false;
		UnityCallOldSep.game_startTimeStamp -= 301_000; // evaluate_delay_time passed: the rating prompt once, in the ad's stead
		assertEquals("[]", show(1));
		assertEquals("Rate this game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(PASSED, show(1));
	}
}
