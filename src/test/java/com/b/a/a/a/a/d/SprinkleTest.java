package com.b.a.a.a.a.d;

import static com.ads.log.AdLogTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ads.listener.AdListener2;
import com.ads.log.AdLogTest;
import com.ads.log.AdLogWriter;
import com.ads.log.ChannelUtil;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.b.a.a.a.a.d.d.SprinkleManager;
import com.dorrora.host.StandInServer;
import com.oldsdkcallsep.olduintersep.SelfAdActOldSep;
import com.sdk.core.common.ads.self.promo.manager.AdBitmapCache;
import com.sdk.core.common.ads.self.promo.manager.AdManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SprinkleTest {
	private static final String LIST = "/api/Advert/gmgADIssue2";

	@Test
	public void dailyListFullScreenAndBanner() throws Exception {
		Activity a = AdLogTest.host();
		String img = fresh(a, "full7.png", "full8.png", "banner7.png");
		// the game's own package is installed: its ad is left out, and remembered
		StandInServer.serve(LIST, "{\"status\":1,\"data\":{\"full_screen\":[{\"img_url\":\"" + img + "own.png\",\"pack_name\":\"com.dorrora.game\"},"
				+ "{\"img_url\":\"" + img + "full7.png\",\"pack_name\":\"com.promo.full\"},"
				+ "{\"img_url\":\"" + img + "full8.png\",\"pack_name\":\"com.promo.next\"}],"
				+ "\"banner_image\":[{\"img_url\":\"" + img + "banner7.png\",\"pack_name\":\"com.promo.banner\"}]}}");
		int asked = StandInServer.bodies(LIST).size();
		List<String> heard = new ArrayList<>();
		SprinkleAdapter s = SprinkleAdapter.getInstance();
		s.setListener((AdListener2) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AdListener2.class},
				(p, m, args) -> heard.add(m.getName() + " " + args[1])));
		s.initAd();
		waitFor(() -> AdBitmapCache.getInstance().getBitmap(img + "full7.png") != null && s.canShow(AdType.Banner)); // asking before would fetch more
		assertTrue(s.canShow(AdType.AD));
		List<String> bodies = StandInServer.bodies(LIST);
		assertEquals(asked + 1, bodies.size());
		assertTrue(bodies.get(asked), bodies.get(asked).contains("\"gameId\":\"226\",\"channel_id\":\"04\",\"adversion\":\"226\",\"screen\":\"1\""));
		assertEquals("com.dorrora.game", a.getSharedPreferences("package_list_file", Context.MODE_PRIVATE).getString("package_list_key", ""));
		// the same day: from the cache; another day: asked again
		assertTrue(SprinkleManager.getInstance(a).requestSprinkle(false, "").toString().contains("full7.png"));
		assertEquals(asked + 1, StandInServer.bodies(LIST).size());
		a.getSharedPreferences("sprinkle_time_data_file", Context.MODE_PRIVATE).edit().putString("sprinkle_time_key", "2000-01-01").commit();
		SprinkleManager.getInstance(a).requestSprinkle(false, "");
		assertEquals(asked + 2, StandInServer.bodies(LIST).size());

		assertTrue(StandInServer.bodies("/img/full8.png").isEmpty());
		s.showAd(701);
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(SelfAdActOldSep.class.getName(), shown.getComponent().getClassName());
		SelfAdActOldSep full = Robolectric.buildActivity(SelfAdActOldSep.class, shown).setup().get();
		ViewGroup page = (ViewGroup) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(((ImageView) page.getChildAt(0)).getDrawable());
		assertNotNull(((ImageView) page.getChildAt(1)).getDrawable());
		page.getChildAt(0).performClick();
		market(shadowOf(full).getNextStartedActivity(), "com.promo.full");
		page.getChildAt(1).performClick();
		assertTrue(full.isFinishing());
		assertEquals("[onAdPlayed AD, onAdClosed AD]", heard.toString());
		// one image at a time: the next one is fetched once the first has been shown, and is shown next
		waitFor(() -> AdBitmapCache.getInstance().getBitmap(img + "full8.png") != null);
		s.showAd(703);
		Robolectric.buildActivity(SelfAdActOldSep.class, shadowOf(a).getNextStartedActivity()).setup();
		assertEquals("com.promo.next", SelfAdActOldSep.adManager.getPackName());

		s.showBanner(702);
		ViewGroup container = ReflectionHelpers.getStaticField(com.adsdk.core.common.ads.channel.AdController.class, "container");
		ImageView banner = (ImageView) container.getChildAt(container.getChildCount() - 1);
		assertNotNull(banner.getDrawable());
		assertEquals(320, ((FrameLayout.LayoutParams) banner.getLayoutParams()).width);
		banner.performClick();
		market(shadowOf(a).getNextStartedActivity(), "com.promo.banner");
		String kept = a.getSharedPreferences("log_file", Context.MODE_PRIVATE).getString("log_key", "");
		for (String e : new String[] {"4,\"ad_company\":\"sprinkle\",\"ad_type\":\"full\",\"ad_position\":\"701\",\"image\":\"full7.png\"",
				"5,\"ad_company\":\"sprinkle\",\"ad_type\":\"full\",\"ad_position\":\"701\",\"image\":\"full7.png\"",
				"4,\"ad_company\":\"sprinkle\",\"ad_type\":\"banner\",\"ad_position\":\"702\",\"image\":\"banner7.png\"",
				"5,\"ad_company\":\"sprinkle\",\"ad_type\":\"banner\",\"ad_position\":\"702\",\"image\":\"banner7.png\""})
			assertTrue(kept, kept.contains("{\"send_type\":" + e + "}"));
	}

	@Test
	public void bannerBackAfterAnotherChannelAndClickedWithoutStore() throws Exception {
		Activity a = AdLogTest.host();
		String img = fresh(a, "banner1.png", "banner2.png");
		StandInServer.serve(LIST, "{\"status\":1,\"data\":{\"banner_image\":[{\"img_url\":\"" + img + "banner1.png\",\"pack_name\":\"com.promo.b1\"},"
				+ "{\"img_url\":\"" + img + "banner2.png\",\"pack_name\":\"com.promo.b2\"}]}}");
		SprinkleAdapter s = SprinkleAdapter.getInstance();
		s.initBanner();
		waitFor(() -> s.canShow(AdType.Banner));
		s.showBanner(801);
		s.clearCurrent(); // another channel's banner takes the place: the container is emptied
		ShadowLooper.idleMainLooper();
		waitFor(() -> s.canShow(AdType.Banner));
		s.showBanner(802);
		ViewGroup container = ReflectionHelpers.getStaticField(com.adsdk.core.common.ads.channel.AdController.class, "container");
		assertEquals(1, container.getChildCount());
		// no store app on the device: the click opens nothing, and the game goes on
		shadowOf(a.getApplication()).checkActivities(true);
		container.getChildAt(0).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Serves the images and starts the sprinkle channel, its list and its cache afresh; returns the images' base URL. */
	private static String fresh(Activity a, String... images) throws Exception {
		byte[] png = a.getAssets().open("226_04_self_translate.png").readAllBytes();
		for (String image : images)
			StandInServer.serve("/img/" + image, png);
		for (Class<?> c : new Class<?>[] {SprinkleAdapter.class, AdManager.class, AdBitmapCache.class, SprinkleManager.class, ChannelUtil.class})
			ReflectionHelpers.setStaticField(c, "instance", null);
		ReflectionHelpers.setStaticField(com.adsdk.core.common.ads.channel.AdController.class, "container", null);
		com.adsdk.core.common.ads.channel.AdController.current = null;
		AdLogWriter.init(a.getApplicationContext());
		return System.getProperty("configsep.base") + "/img/";
	}

	private static void market(Intent i, String pack) {
		assertEquals("market://details?id=" + pack, i.getDataString());
		assertEquals("com.android.vending", i.getPackage());
	}
}
