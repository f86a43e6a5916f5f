package com.dorrora.fbsdksep;

import static com.ads.log.AdLogTest.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FbApiSepTest {
	private final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	private static List<String> fb() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("AppEventsLogger")) out.add(i.msg);
		ShadowLog.clear();
		return out;
	}

	private static long daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -n);
		return c.getTimeInMillis();
	}

	private SharedPreferences sp(String name) {
		return act.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void event(Runnable call, String name, String... params) {
		call.run();
		List<String> logged = fb();
		assertEquals(1, logged.size());
		assertTrue(logged.get(0), logged.get(0).startsWith("logEvent " + name + " {"));
		for (String p : params) assertTrue(logged.get(0) + " lacks " + p, logged.get(0).contains(" " + p));
	}

	@Test
	public void initCountsTheDaysAndEventsReachTheLogger() throws Exception {
		sp("facebook_file").edit().putLong("facebook_login_time", daysAgo(2)).commit();
		sp("user_login_files").edit().putLong("user_first_login_time", daysAgo(3)).putLong("user_last_login_time", daysAgo(1)).commit();
		sp("user_logincontinue_files").edit().putLong("user_last_logincontinue_time", daysAgo(1)).putInt("logincontinue_day_key", 1).commit();
		FbApiSep.flurrySwitch(true);
		FbApiSep.init(act);
		waitFor(() -> ShadowLog.getLogsForTag("AppEventsLogger").size() >= 4);
		assertEquals("[activateApp com.dorrora.game, logEvent active_user { type=day3 }, logEvent login_log { type=login_1day }, "
				+ "logEvent logincontinue_log { type=logincontinue_3day }]", fb().toString());
		assertEquals(1, sp("user_login_files").getInt("login_day_key", 0));
		event(() -> FbApiSep.clickVideoButton("p1"), "click_log", "position=p1", "type=click_video_button");
		event(FbApiSep::gpUser, "gp_user");
		event(() -> FbApiSep.clickVideoAd("p2", "Video", "unity"), "click_log", "position=p2", "ad_type=Video", "ad_name=unity", "type=click_video_ad");
		event(() -> FbApiSep.clickFullAd("p3", "AD", "admob"), "click_log", "position=p3", "ad_type=AD", "ad_name=admob", "type=click_full_ad");
		event(() -> FbApiSep.doCharge(1, "0.99", "shop"), "charge_log", "charge_point=1", "charge_price=0.99", "position=shop", "type=do_charge");
		event(() -> FbApiSep.chargeSuccess(2, "4.99", "0"), "charge_log", "charge_point=2", "charge_price=4.99", "position=0", "type=charge_success");
		FbApiSep.flurrySwitch(false);
		FbApiSep.gpUser();
		FbApiSep.activeUser();
		assertTrue(fb().isEmpty());
		FbApiSep.flurrySwitch(true);
	}

	@Test
	public void dayCountingSendsEachMarkOnce() {
		org.robolectric.util.ReflectionHelpers.setStaticField(FbApiSep.class, "mContext", act);
		FbApiSep.flurrySwitch(true);
		// first start: times recorded, nothing sent; same day again: nothing
		for (int i = 0; i < 2; i++) {
			FbApiSep.activeUser();
			FbApiSep.loginTimes();
			FbApiSep.isloginThreeTimes();
		}
		assertTrue(fb().isEmpty());
		sp("facebook_file").edit().putLong("facebook_login_time", daysAgo(7)).commit();
		event(FbApiSep::activeUser, "active_user", "type=day7+");
		FbApiSep.activeUser();
		sp("user_login_files").edit().putLong("user_first_login_time", daysAgo(8)).putLong("user_last_login_time", daysAgo(1)).commit();
		FbApiSep.loginTimes();
		assertTrue(fb().isEmpty());
		// a day missed before the third: the run starts again
		sp("user_logincontinue_files").edit().putLong("user_last_logincontinue_time", daysAgo(2)).putInt("logincontinue_day_key", 1).commit();
		FbApiSep.isloginThreeTimes();
		assertEquals(0, sp("user_logincontinue_files").getInt("logincontinue_day_key", -1));
		sp("user_logincontinue_files").edit().putLong("user_last_logincontinue_time", daysAgo(1)).commit();
		FbApiSep.isloginThreeTimes();
		assertTrue(fb().isEmpty());
		sp("user_logincontinue_files").edit().putLong("user_last_logincontinue_time", daysAgo(1)).commit();
		event(FbApiSep::isloginThreeTimes, "logincontinue_log", "type=logincontinue_3day");
	}

	@Test
	public void differentDaysAcrossYearEndsAndLeapYears() {
		int[][] cases = { // y1, m1, d1, y2, m2, d2, days
				{2024, 5, 3, 2024, 5, 3, 0}, {2023, 12, 31, 2024, 1, 1, 1}, {2024, 12, 31, 2025, 1, 1, 1},
				{2024, 2, 28, 2024, 3, 1, 2}, {2023, 2, 28, 2023, 3, 1, 1}, {2023, 1, 1, 2024, 1, 1, 365},
				{2024, 1, 1, 2025, 1, 1, 366}, {1900, 3, 1, 1901, 3, 1, 365}, {2000, 1, 1, 2001, 1, 1, 366},
				{2022, 12, 25, 2025, 1, 5, 742}};
		for (int[] c : cases)
			assertEquals(java.util.Arrays.toString(c), c[6], FbApiSep.differentDays(
					new GregorianCalendar(c[0], c[1] - 1, c[2], 23, 0).getTime(), new GregorianCalendar(c[3], c[4] - 1, c[5], 1, 0).getTime()));
	}
}
