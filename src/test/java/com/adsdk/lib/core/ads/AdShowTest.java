package com.adsdk.lib.core.ads;

import static com.adsdk.lib.core.ads.AdStartupTest.*;
import static com.ads.log.AdLogTest.waitFor;
import static org.junit.Assert.*;

import android.content.pm.PackageInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.adsdk.core.common.ad.view.AdManager;
import com.adsdk.core.common.ads.channel.AdScheduler;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ads.policy.AdPolicy;
import com.dorrora.host.StandInServer;
import com.google.android.gms.ads.AdView;
import com.renbezo.core.common.ads.channel.network.FacebookAdAdapter;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// Each test is a launch of its own, in a sandbox of its own (see AdStartupTest).
@RunWith(RobolectricTestRunner.class)
public class AdShowTest {
	private final List<String> calls = new CopyOnWriteArrayList<>();

	@After
	public void stopServer() {
		StandInServer.stop();
	}

	private static void step() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static boolean adErrorReported(String part) {
		return StandInServer.bodies("/log/stat_adload_error").stream().anyMatch(b -> b.contains(part));
	}

	@Test
	@Config(instrumentedPackages = "sandbox.show.interstitial")
	public void interstitialShowsOnTheFirstChannelAndIsCounted() throws Exception {
		launch(null);
		AdController.showAd(7, recorder(calls)); // a position the config doesn't have
		assertEquals(Arrays.asList("onAdUnavailable:0"), calls);
		calls.clear();
		AdController.showAd(1, recorder(calls));
		step();
		assertTrue(logs("MobileAds").contains("InterstitialAd.show ca-app-pub-226/0401 loaded=true"));
		assertEquals(Arrays.asList("onPlaySucceeded:0"), calls);
		assertEquals(1, AdManager.getInstance().getPositionCount(1));
		assertEquals(1, AdManager.getInstance().getDailyShowCount(ChannelType.admob, AdPolicy.AdType.AD));
		waitFor(() -> adErrorReported("\"error_type\":1,\"position\":7"));
	}

	@Test
	@Config(instrumentedPackages = "sandbox.show.mintegral")
	public void mintegralInterstitialVideoClosesBackToTheGameAndIsCounted() throws Exception {
		JSONObject config = new JSONObject(shippedConfig());
		config.getJSONArray("data").getJSONObject(0).put("ad_detail", new JSONArray().put("mintegral_8_100"));
		launch(config.toString());
		AdController.showAd(1, recorder(calls));
		step();
		assertTrue(logs("Mintegral").contains("interstitial video show 226043 ready=true"));
		assertEquals(Arrays.asList("onPlaySucceeded:0"), calls);
		assertEquals(1, AdManager.getInstance().getPositionCount(1));
		assertEquals(1, AdManager.getInstance().getDailyShowCount(ChannelType.mintegral, AdPolicy.AdType.AD));
	}

	@Test
	@Config(instrumentedPackages = "sandbox.show.noad")
	public void interstitialWithNoChannelReadyFinishesAndIsReported() throws Exception {
		JSONObject config = new JSONObject(shippedConfig());
		config.getJSONArray("data").getJSONObject(0).put("ad_detail", new JSONArray().put("facebook_8_100"));
		launch(config.toString());
		AdController.showAd(1, recorder(calls));
		step();
		assertEquals(Arrays.asList("onAdFinished:0"), calls);
		waitFor(() -> adErrorReported("\"error_type\":4,\"position\":1"));
	}

	@Test
	@Config(instrumentedPackages = "sandbox.show.video")
	public void rewardedVideoRewardsThenCoolsDown() throws Exception {
		launch(null);
		AdController.showAd(2, recorder(calls));
		step();
		assertTrue(logs("UnityAds").contains("show video"));
		assertEquals(Arrays.asList("onPlaySucceeded:1"), calls);
		AdController.showAd(2, recorder(calls));
		step();
		assertEquals("please try later!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("onPlaySucceeded:1"), calls);
	}

	@Test
	@Config(instrumentedPackages = "sandbox.show.videofail")
	public void rewardedVideoLoadFailureReachesTheGame() throws Exception {
		JSONObject config = new JSONObject(shippedConfig());
		config.getJSONArray("data").getJSONObject(1).put("ad_detail", new JSONArray().put("vungle_8_100"));
		config.getJSONArray("ad_control").put("04@RewardedReferenceID=R1,,R2"); // the second placement can't load
		launch(config.toString());
		AdController.showAd(2, recorder(calls));
		step();
		assertTrue(logs("Vungle").contains("playAd R1"));
		assertEquals(Arrays.asList("onPlaySucceeded:1", "onPlayFailed:1"), calls);
	}

	@Test
	@Config(instrumentedPackages = "sandbox.show.banner")
	public void bannerShowsInTheSharedContainerHidesAndShowsAgain() throws Exception {
		UnityPlayerNativeActivity activity = launch(null);
		AdController.closeAd(); // no banner yet: nothing to hide
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS); // past the banners' start-up timeout
		AdController.showBanner(3, recorder(calls));
		step();
		assertEquals(Arrays.asList("onPlaySucceeded:2"), calls);
		FrameLayout content = activity.findViewById(android.R.id.content);
		FrameLayout container = (FrameLayout) content.getChildAt(1);
		AdView banner = null;
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i) instanceof AdView) banner = (AdView) container.getChildAt(i);
		assertNotNull(banner);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(View.VISIBLE, container.getVisibility());
		AdController.closeAd();
		step();
		assertEquals(View.GONE, container.getVisibility());
		waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(AdController.class, "isBannerLocked"));
		AdController.showAd(3, recorder(calls)); // the Banner position
		step();
		assertEquals(Arrays.asList("onPlaySucceeded:2", "onPlaySucceeded:2"), calls);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertSame(container, banner.getParent());
	}

	@Test
	@Config(instrumentedPackages = "sandbox.show.slowend")
	public void anAdEndingWhileTheTimeoutDialogShowsIsNotTimedOutLater() throws Exception {
		launch(null);
		AdController.onAdOpened(ChannelType.unity, AdPolicy.AdType.Video);
		ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS); // the loading dialog turns into the one with a close button
		AdController.onAdClosed(ChannelType.unity, AdPolicy.AdType.Video); // the ad ends before that one's 10 s are up
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		assertEquals(0, AdScheduler.getManager(ChannelType.unity).getState(AdPolicy.AdType.Video).count);
	}

	@Test
	@Config(instrumentedPackages = "sandbox.show.bannerswitch")
	public void bannerOfEachChannelComesBackAfterTheOtherTookItsPlace() throws Exception {
		JSONObject config = new JSONObject(shippedConfig());
		config.getJSONArray("data").getJSONObject(2).put("pop_type", 3).put("ad_detail", new JSONArray().put("admob_10_100").put("facebook_8_100"));
		UnityPlayerNativeActivity activity = launch(config.toString());
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS); // past the banners' start-up timeout
		FrameLayout container = (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(1);
		// rotated: admob, then facebook in the place of admob's banner, then each again
		for (Class<?> again : Arrays.asList(null, com.facebook.ads.AdView.class, AdView.class, com.facebook.ads.AdView.class)) {
			waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(AdController.class, "isBannerLocked")
					&& !(Boolean) ReflectionHelpers.getField(FacebookAdAdapter.getInstance(), "bannerBusy"));
			AdController.showBanner(3, recorder(calls));
			step();
			if (again == null) continue;
			assertEquals(View.VISIBLE, container.getVisibility());
			assertEquals(again, container.getChildAt(0).getClass());
		}
	}

	@Test
	@Config(instrumentedPackages = "sandbox.show.fbvideo")
	public void facebookVideoLoadsAgainAfterWaitingForTheVideoChannelsToStart() throws Exception {
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fb);
		JSONObject config = new JSONObject(shippedConfig());
		config.getJSONArray("data").getJSONObject(1).put("ad_detail", new JSONArray().put("facebook_8_100"));
		launch(config.toString());
		step();
		AdScheduler.addChannel(AdPolicy.AdType.Video, ChannelType.admob); // a video channel yet to start
		AdController.showAd(2, recorder(calls));
		step();
		assertEquals(Arrays.asList("onPlaySucceeded:1"), calls);
		AdScheduler.channelQueues.get(AdPolicy.AdType.Video).clear();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the reload waited for the queue
		assertTrue(FacebookAdAdapter.getInstance().canShow(AdPolicy.AdType.Video));
	}
}
