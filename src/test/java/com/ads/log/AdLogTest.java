package com.ads.log;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.adsdk.lib.core.ads.AdController;
import com.adsdk.lib.core.ads.log.LogEntry;
import com.adsdk.lib.core.ads.log.LogSender;
import com.b.a.a.a.a.a.AdMobAdapter;
import com.dorrora.host.StandInServer;
import com.google.android.gms.ads.AdListener;
import com.ixnenix.ConfigSep;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdLogTest {
	// the host: the stand-in server and an activity as the ad SDK's current one
	public static Activity host() throws Exception {
		StandInServer.start();
		ReflectionHelpers.setStaticField(ConfigSep.class, "instance", null);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ReflectionHelpers.setStaticField(AdController.class, "activity", a);
		return a;
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	// a body the server received at path holding all parts
	public static String got(String path, String... parts) throws InterruptedException {
		String[] hit = {null};
		waitFor(() -> {
			for (String b : StandInServer.bodies(path)) {
				boolean all = true;
				for (String p : parts) all &= b.contains(p);
				if (all) hit[0] = b;
			}
			return hit[0] != null;
		});
		return hit[0];
	}

	private static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
	}

	@Test
	public void adLogKeptUntilServerTakesIt() throws Exception {
		Activity a = host();
		SharedPreferences log = a.getSharedPreferences("log_file", Context.MODE_PRIVATE);
		StandInServer.serve("/Log/adSwitchStat", "{\"status\":0}");
		try {
			ChannelUtil.instance = null;
			AdLogWriter.init(a.getApplicationContext());
			AdLogEntry e = new AdLogEntry();
			e.setSendType(5);
			e.setAdCompany("admob");
			e.setAdType("full");
			e.setAdPosition("601");
			e.setImage("p.png");
			AdLogWriter.log(e);
			tick();
			JSONObject sent = new JSONObject(got("/Log/adSwitchStat", "601"));
			assertEquals("226", sent.getString("gameId"));
			assertEquals("04", sent.getString("channelId"));
			assertEquals("com.dorrora.game", sent.getString("packageName"));
			assertEquals("226", sent.getString("adversion"));
			JSONObject row = new JSONArray(sent.getString("data")).getJSONObject(0);
			assertEquals("{\"send_type\":5,\"ad_company\":\"admob\",\"ad_type\":\"full\",\"ad_position\":\"601\",\"image\":\"p.png\"}", row.toString());
			// refused (status 0): kept, and the timer sends it again until taken
			assertTrue(log.getString("log_key", "").contains("601"));
			StandInServer.serve("/Log/adSwitchStat", "{\"status\":1}");
			waitFor(() -> {
				tick();
				return log.getString("log_key", "").isEmpty();
			});
		} finally {
			StandInServer.serve("/Log/adSwitchStat", "{\"status\":1}");
		}
	}

	@Test
	public void adLogAddedDuringAnUploadIsKeptWhenTheServerTakesTheUpload() throws Exception {
		Activity a = host();
		SharedPreferences log = a.getSharedPreferences("log_file", Context.MODE_PRIVATE);
		log.edit().clear().commit();
		ChannelUtil.instance = null;
		AdLogWriter.init(a.getApplicationContext());
		CountDownLatch sending = new CountDownLatch(1), added = new CountDownLatch(1);
		PrintStream out = ShadowLog.stream;
		// the upload thread logs its request before posting it: it waits there until the second entry is in
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String s) {
				if (!s.contains("{\"data\":") || sending.getCount() == 0) return;
				sending.countDown();
				try {
					added.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
		try {
			AdLogEntry e = new AdLogEntry();
			e.setAdPosition("611");
			AdLogWriter.log(e);
			AdLogWriter.flush();
			assertTrue(sending.await(10, TimeUnit.SECONDS));
			e.setAdPosition("612");
			AdLogWriter.log(e);
			added.countDown();
			got("/Log/adSwitchStat", "611");
			waitFor(() -> !log.getString("log_key", "").contains("611"));
			assertTrue(log.getString("log_key", "").contains("612"));
		} finally {
			added.countDown();
			ShadowLog.stream = out;
		}
	}

	@Test
	public void channelTimeLogsErrorCodesAndLoadErrors() throws Exception {
		Activity a = host();
		AdLogWriter.init(a.getApplicationContext());
		ChannelUtil.instance = null;
		LogSender.instance = null;
		LogEntry.values.clear();
		ReflectionHelpers.setStaticField(AdMobAdapter.class, "instance", null);
		AdMobAdapter admob = AdMobAdapter.getInstance();
		admob.initAd();
		ShadowLooper.idleMainLooper();
		JSONObject init = new JSONObject(got("/Log/statInitTime", "\"send_type\":2,\"ad_company\":\"admob\""));
		assertEquals("full", init.getString("ad_type"));
		assertTrue(init.getLong("ad_initEndTime") >= init.getLong("ad_initStartTime"));
		assertEquals("226", init.getString("gameId"));
		assertEquals("04", init.getString("channel_id"));
		assertEquals("com.dorrora.game", init.getString("packageName"));
		assertEquals("226", init.getString("adversion"));
		admob.showAd(602);
		ShadowLooper.idleMainLooper();
		got("/Log/statInitTime", "\"send_type\":4", "\"ad_position\":\"602\"", "\"ad_company\":\"admob\"");
		// the SDK's own callbacks: a click, then failed loads
		AdListener sdk = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(AdMobAdapter.class, "interstitialAd"), "listener");
		sdk.onAdClicked();
		got("/Log/statInitTime", "\"send_type\":3", "\"ad_position\":\"602\"", "\"ad_type\":\"full\"");
		sdk.onAdFailedToLoad(3);
		got("/log/stat_ad_errorcode", "\"ad_company\":\"admob\",\"ad_type\":\"full\",\"error_code\":\"3\",\"error_msg\":\"\"", "\"gameId\":\"226\"");
		sdk.onAdFailedToLoad(1);
		got("/log/stat_ad_errorcode", "\"error_code\":\"1\",\"error_msg\":\"ca-app-pub-226~0400,ca-app-pub-226\\/0401\"");
		String kept = a.getSharedPreferences("log_file", Context.MODE_PRIVATE).getString("log_key", "");
		for (int t : new int[] {2, 1, 4, 5, 3}) assertTrue(kept, kept.contains("\"send_type\":" + t + ",\"ad_company\":\"admob\",\"ad_type\":\"full\""));
		// a position the config doesn't know: the load-error log
		AdController.showAd(603, null);
		got("/log/stat_adload_error", "\"error_type\":1,\"position\":603", "\"channel_id\":\"04\"");
	}
}
