package com.adsdk.lib.core.ads;

import static com.ads.log.AdLogTest.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.ads.listener.AdCache;
import com.adsdk.core.common.ads.channel.AdController.AdState;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ads.policy.AdPolicy;
import com.dorrora.host.StandInBillingService;
import com.dorrora.host.StandInServer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import selredex.util.DesCrypto;

// The program keeps its state in statics: each launch gets a sandbox of its own (a config no other test has).
@RunWith(RobolectricTestRunner.class)
public class AdStartupTest {
	@After
	public void stopServer() {
		StandInServer.stop();
	}

	static String shippedConfig() throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("aug_assets")) {
			return new String(DesCrypto.decryptBytes(DesCrypto.hexToBytes(new String(in.readAllBytes())), DesCrypto.KEY.getBytes()));
		}
	}

	static SharedPreferences prefs(String file) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/** Starts the program as the Launcher does; cachedConfig (if any) stands as the remote config kept from an earlier run. */
	static UnityPlayerNativeActivity launch(String cachedConfig) throws Exception {
		StandInServer.start();
		StandInServer.serve("/api/Gp/index", DesCrypto.encrypt(shippedConfig()));
		if (cachedConfig != null) prefs("net_data_file").edit().putString("net_data_key", cachedConfig).commit();
		StandInBillingService.install(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
	}

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** An AdCache that records each call as "method:adType". */
	static AdCache recorder(List<String> calls) {
		return (AdCache) Proxy.newProxyInstance(AdCache.class.getClassLoader(), new Class<?>[] { AdCache.class },
				(p, m, a) -> {
				calls.add(m.getName() + ":" + a[0]);
				return null;
			});
	}

	/** The video and the banner channels start in two chains of their own; each keeps its order. */
	static void assertStarted(List<String> ads, String videos, String banners) {
		List<String> all = logs("AdSdk").stream().filter(m -> m.matches("\\w+ Init(Ad|Video|Banner)")).collect(Collectors.toList());
		assertEquals(ads, all.subList(0, ads.size()));
		assertEquals(videos, all.stream().filter(m -> m.endsWith("InitVideo")).collect(Collectors.joining(", ")));
		assertEquals(banners, all.stream().filter(m -> m.endsWith("InitBanner")).collect(Collectors.joining(", ")));
	}

	@Test
	@Config(instrumentedPackages = "sandbox.startup")
	public void startupInitialisesChannelsInOrderThenFetchesRemoteConfigAndReportsPackages() throws Exception {
		StandInServer.start();
		StandInServer.serve("/Log/check_install_package", "{\"status\":1,\"data\":[\"com.not.installed\",\"com.dorrora.game\"]}");
		launch(null);
		assertTrue(logs("AdSdk").stream().anyMatch(m -> m.startsWith("Local Data => ")));
		assertStarted(Arrays.asList("admob InitAd", "facebook InitAd", "mintegral InitAd", "sprinkle InitAd"),
				"unity InitVideo, vungle InitVideo, admob InitVideo, mintegral InitVideo, facebook InitVideo",
				"admob InitBanner, facebook InitBanner, sprinkle InitBanner");
		waitFor(() -> prefs("net_data_file").contains("net_data_key"));
		assertEquals(shippedConfig(), prefs("net_data_file").getString("net_data_key", ""));
		waitFor(() -> !StandInServer.bodies("/Log/stat_install_package").isEmpty());
		JSONObject report = new JSONArray(StandInServer.bodies("/Log/stat_install_package").get(0)).getJSONObject(0);
		assertEquals("com.dorrora.game", report.getString("package_list"));
		assertEquals("226", report.getString("gameId"));
	}

	@Test
	@Config(instrumentedPackages = "sandbox.startup.cached")
	public void cachedConfigWithAnUnknownNetworkStartsTheKnownOnes() throws Exception {
		JSONObject config = new JSONObject(shippedConfig());
		config.getJSONArray("data").getJSONObject(0).put("ad_detail", new JSONArray().put("nonesuch_9_100").put("admob_8_100"));
		launch(config.toString());
		assertTrue(logs("AdSdk").stream().anyMatch(m -> m.startsWith("SharedPreferences Data => ")));
		assertStarted(Arrays.asList("admob InitAd"),
				"unity InitVideo, vungle InitVideo, admob InitVideo, mintegral InitVideo, facebook InitVideo",
				"admob InitBanner, facebook InitBanner, sprinkle InitBanner");
	}

	@Test
	@Config(instrumentedPackages = "sandbox.startup.banner")
	public void aStartedBannerDoesNotTimeOutLater() throws Exception {
		launch(null);
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS); // past the banner start-up timeout
		AdState state = ChannelType.admob.Manager().getState(AdPolicy.AdType.Banner);
		assertFalse(state.timedOut);
		assertFalse(state.loading);
	}
}
