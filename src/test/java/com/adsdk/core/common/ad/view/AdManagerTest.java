package com.adsdk.core.common.ad.view;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import com.ads.listener.AdCache;
import com.adsdk.core.common.ads.channel.AdScheduler;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.adsdk.lib.core.ads.AdController;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.adsdk.lib.core.ads.policy.AdSetting;
import com.dorrora.host.StandInServer;
import com.oldsdkcallsep.UnityCallOldSep;
import com.renbezo.core.common.ads.channel.network.FacebookAdAdapter;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	static void set(Class<?> c, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) ReflectionHelpers.setStaticField(c, (String) kv[i], kv[i + 1]);
	}

	static <T> T fresh(Class<T> c) {
		T t = ReflectionHelpers.callConstructor(c);
		set(c, "instance", t);
		return t;
	}

	/** The program's statics outlive a test in Robolectric's sandbox: put them back as at a cold start. */
	public static Activity start(String json, boolean run) throws Exception {
		StandInServer.start();
		set(com.ixnenix.ConfigSep.class, "instance", null);
		set(AdManager.class, "instance", null);
		set(AppInfoHelper.class, "instance", null);
		set(AdErrorReporter.class, "instance", null);
		set(com.adsdk.lib.core.ads.log.LogSender.class, "instance", null);
		set(com.ads.log.ChannelUtil.class, "instance", null);
		set(ConfigStore.class, "loaded", false, "currentChannel", -1, "prefs", null, "overrideConfig", new HashMap<>(), "channelConfigs", new HashMap<>());
		set(AdScheduler.class, "channelQueues", new HashMap<>(), "adChannelName", "", "videoChannelName", "", "videoBannerStarted", false, "adInitStarted", false, "adDelayPassed", true);
		set(AdController.class, "activity", null, "handler", null, "progressDialog", null, "isInitializing", false, "isVideoLocked", false, "isInterstitialLocked", false, "isBannerLocked", false);
		set(com.adsdk.core.common.ads.channel.AdController.class, "current", null, "container", null);
		set(com.b.a.a.a.a.a.AdMobAdapter.class, "instance", null, "interstitialAd", null);
		set(com.b.a.a.a.a.c.MintegralAdapter.class, "instance", null);
		set(com.b.a.a.a.a.d.SprinkleAdapter.class, "instance", null);
		set(fresh(com.b.a.a.a.a.e.UnityAdProvider.class).getClass(), "gameId", "");
		fresh(com.ads.vungle.VungleManager.class);
		for (String f : new String[] {"adStartTime", "videoStartTime", "rewardAdStartTime", "firstLoginTime", "game_startTimeStamp", "first_start_time", "next_show_time",
				"video_next_show_time", "ad_init_amount", "video_init_amount", "ad_init_delay", "video_init_delay", "evaluate_Delays", "check_install"})
			set(UnityCallOldSep.class, f, 0);
		UnityCallOldSep.isVip = false;
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		if (json != null) a.getSharedPreferences("net_data_file", Context.MODE_PRIVATE).edit().putString("net_data_key", json).commit();
		UnityCallOldSep.init(a);
		fresh(FacebookAdAdapter.class); // reads the installed apps when made, after the activity is known
		if (run) for (int i = 0; i < 6; i++) shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return a;
	}

	/** Config with one policy of the given type (1 AD, 2 Video) and pop_type; channels "name_position_limit". */
	public static String config(int adType, int popType, String... details) {
		return "{\"status\":1,\"data\":[{\"id\":1,\"ad_type\":" + adType + ",\"pop_type\":" + popType
				+ ",\"position_detail\":[\"1_1000\"],\"ad_detail\":[\"" + String.join("\",\"", details) + "\"]}]}";
	}

	static List<ChannelType> picks(AdType t, ChannelType from, int n) {
		List<ChannelType> r = new ArrayList<>();
		for (int i = 0; i < n; i++) r.add((ChannelType) ReflectionHelpers.getField(AdManager.getInstance().selectAd(t, 1, from), "platform"));
		return r;
	}

	static List<ChannelType> list(ChannelType... c) {
		return java.util.Arrays.asList(c);
	}

	static final ChannelType N = ChannelType.Null, ADMOB = ChannelType.admob, MTG = ChannelType.mintegral, UNITY = ChannelType.unity, VUNGLE = ChannelType.vungle;

	@Test
	public void randomByWeightDrawsOnlyAmongReadyChannelsUnderTheirLimitWithWeight() throws Exception {
		// facebook is not ready (no app), vungle has a daily limit of 0, admob has weight 0: every draw is mintegral
		start(config(1, 1, "admob_0_100", "mintegral_5_2", "facebook_9_100", "vungle_4_0"), true);
		assertEquals(Collections.nCopies(20, MTG), picks(AdType.AD, N, 20));
		assertEquals(list(MTG), picks(AdType.AD, VUNGLE, 1)); // chosen channel at its daily limit: any channel
		assertEquals(list(N), picks(AdType.AD, ChannelType.facebook, 1)); // chosen channel not ready: none
		AdManager.getInstance().recordShow(MTG, AdType.AD, 1);
		AdManager.getInstance().recordShow(MTG, AdType.AD, 1);
		assertEquals(list(N), picks(AdType.AD, N, 1));
	}

	@Test
	public void highestTakesTheReadyChannelWithTheHighestPositionUntilItsDailyLimit() throws Exception {
		start(config(1, 2, "admob_6_1", "mintegral_10_1", "facebook_20_100"), true);
		assertEquals(list(MTG, MTG), picks(AdType.AD, N, 2));
		assertEquals(list(ADMOB), picks(AdType.AD, ADMOB, 1));
		AdManager.getInstance().recordShow(MTG, AdType.AD, 1);
		assertEquals(list(ADMOB), picks(AdType.AD, N, 1));
		AdManager.getInstance().recordShow(ADMOB, AdType.AD, 1);
		assertEquals(list(N), picks(AdType.AD, N, 1));
	}

	@Test
	public void rotateTakesTurnsFromTheHighestPosition() throws Exception {
		start(config(2, 3, "admob_5_100", "unity_10_100", "vungle_1_100", "mintegral_7_0"), true);
		assertEquals(list(UNITY, ADMOB, VUNGLE, UNITY, ADMOB, VUNGLE), picks(AdType.Video, N, 6));
		assertEquals(list(VUNGLE, VUNGLE), picks(AdType.Video, VUNGLE, 2));
	}

	@Test
	public void firstThenOthersAlternatesTheFirstChannelWithTheOthersInTurn() throws Exception {
		start(config(2, 4, "mintegral_1_3", "unity_10_100", "admob_5_100"), true);
		assertEquals(list(MTG, UNITY, MTG, ADMOB, MTG, UNITY), picks(AdType.Video, N, 6));
		for (int i = 0; i < 3; i++) AdManager.getInstance().recordShow(MTG, AdType.Video, 1);
		assertEquals(list(ADMOB, UNITY), picks(AdType.Video, N, 2)); // the first one at its limit: the others in turn
		assertEquals(list(ADMOB, ADMOB), picks(AdType.Video, ADMOB, 2));
	}

	@Test
	public void dailyAndPositionCountsStartAfreshOnANewDay() throws Exception {
		Activity a = start(null, false);
		AdManager m = AdManager.getInstance();
		m.recordShow(ADMOB, AdType.AD, 3);
		m.recordShow(ADMOB, AdType.AD, 3);
		assertEquals(2, m.getDailyShowCount(ADMOB, AdType.AD));
		assertEquals(0, m.getDailyShowCount(ADMOB, AdType.Video));
		assertEquals(2, m.getPositionCount(3));
		// counts kept on an earlier day
		a.getSharedPreferences("ad_info_file", Context.MODE_PRIVATE).edit().putString("ad_info_time_admob_AD", "2000-01-01")
				.putInt("position_4_2000-01-01", 5).commit();
		assertEquals(0, m.getDailyShowCount(ADMOB, AdType.AD));
		m.recordShow(ADMOB, AdType.AD, 4);
		assertEquals(1, m.getDailyShowCount(ADMOB, AdType.AD));
		assertEquals(1, m.getPositionCount(4));
		assertEquals(2, m.getPositionCount(3));
	}

	@Test
	public void aVideoThatCannotBeShownTellsTheCaller() throws Exception {
		start(config(2, 2, "unity_1_1"), true); // a video policy only: position 1, unity once a day
		List<String> calls = new ArrayList<>();
		AdSetting s = new AdSetting();
		s.adType = AdType.Video;
		s.cache = (AdCache) Proxy.newProxyInstance(AdCache.class.getClassLoader(), new Class<?>[] {AdCache.class}, (p, m, a) -> calls.add(m.getName() + " " + a[0]));
		s.position = 2; // a position the server does not allow
		AdManager.getInstance().showVideo(s);
		shadowOf(Looper.getMainLooper()).idle();
		AdManager.getInstance().recordShow(UNITY, AdType.Video, 1);
		s.position = 1; // no channel left and no interstitial policy to fall back on
		AdManager.getInstance().showVideo(s);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[onNoAd 1, onAdFinished 1]", calls.toString());
	}
}
