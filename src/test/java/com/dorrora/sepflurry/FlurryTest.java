package com.dorrora.sepflurry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static List<String> flurry() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("FlurryAgent")) out.add(i.msg);
		ShadowLog.clear();
		return out;
	}

	// each call -> the one event it logs: its name, then its parameters
	private static void event(Runnable call, String name, String... params) {
		call.run();
		List<String> logged = flurry();
		assertEquals(1, logged.size());
		String e = logged.get(0);
		assertTrue(e, e.startsWith("logEvent " + name + (params.length > 0 ? " {" : "")));
		for (String p : params) assertTrue(e + " lacks " + p, e.contains(p));
	}

	@Test
	public void eventsReachFlurryWhenSwitchedOn() {
		FlurryApiSep.flurryInit(app);
		assertEquals("[build apiKey=FLURRY_KEY_226_04 logEnabled=true]", flurry().toString());
		FlurryApiSep.flurrySwitch(false);
		FlurryApiSep.gameStart();
		FlurryApiSep.showAd("home", "AD", "admob");
		assertTrue(flurry().isEmpty());
		FlurryApiSep.flurrySwitch(true);
		event(() -> FlurryApiSep.doCharge(1, "0.99", "shop"), "do_charge", "charge_point=1", "charge_price=0.99", "position=shop");
		event(() -> FlurryApiSep.chargeSuccess(2, "4.99", "vip"), "charge_success", "charge_point=2", "charge_price=4.99", "position=vip");
		event(() -> FlurryApiSep.startGameLevels(3, 4), "start_game_levels", "game_type=3", "game_level=4");
		event(() -> FlurryApiSep.startGameLevels(3, 5, "ann"), "start_game_levels", "game_level=5", "user_name=ann");
		event(() -> FlurryApiSep.quitGameLevels(3, 6), "quit_game_levels", "game_type=3", "game_level=6");
		event(() -> FlurryApiSep.endGameLevels(3, 7), "end_game_levels", "game_type=3", "game_level=7");
		event(() -> FlurryApiSep.consumeGoods("gem", 8, "p1"), "consume_goods", "goods_name=gem", "amount=8", "position=p1");
		event(() -> FlurryApiSep.buyGoods("coin", 9, "p2"), "buy_goods", "goods_name=coin", "amount=9", "position=p2");
		event(() -> FlurryApiSep.showAd("p3", "AD", "admob"), "show_ad", "position=p3", "ad_type=AD", "ad_name=admob");
		event(() -> FlurryApiSep.clickAd("p4", "Video", "unity"), "click_ad", "position=p4", "ad_type=Video", "ad_name=unity");
		event(() -> FlurryApiSep.errorAd("Banner", "fb"), "error_ad", "ad_type=Banner", "ad_name=fb");
		event(() -> FlurryApiSep.videoSuccess("p5", "Video", "vungle"), "video_success", "position=p5", "ad_type=Video", "ad_name=vungle");
		event(() -> FlurryApiSep.adLoadingTime("AD", "fb", 1, 250L), "ad_loading_time", "ad_status=1", "ad_loading_time=250", "ad_name=fb");
		event(() -> FlurryApiSep.playLevelTime(1, 2, 30), "play_level_time", "game_type=1", "game_level=2", "challenge_time=30");
		event(FlurryApiSep::gameRelive, "game_relive", "{}");
		event(FlurryApiSep::roleChange, "role_change", "{}");
		event(FlurryApiSep::gameStart, "game_start");
		event(FlurryApiSep::homePage, "home_page");
	}

	@Test
	public void gameFirstStartOncePerVersionCode() throws Exception {
		FlurryApiSep.flurryInit(app);
		FlurryApiSep.flurrySwitch(true);
		flurry();
		event(FlurryApiSep::gameFirstStart, "game_first_start");
		FlurryApiSep.gameFirstStart();
		assertTrue(flurry().isEmpty());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		event(FlurryApiSep::gameFirstStart, "game_first_start");
		FlurryApiSep.gameFirstStart();
		assertTrue(flurry().isEmpty());
	}

	@Test
	public void mainActivityStarts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(a.isFinishing());
	}
}
