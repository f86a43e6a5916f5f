package com.unity3d.player;

import static com.ads.log.AdLogTest.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.adsdk.lib.core.ads.AdController;
import com.dorrora.host.StandInBillingService;
import com.dorrora.host.StandInServer;
import com.oldsdkcallsep.UnityCallOldSep;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// The program keeps its state in statics: this launch gets a sandbox of its own (a config no other test has).
@Config(instrumentedPackages = "sandbox.launch")
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@After
	public void stopServer() {
		StandInServer.stop();
	}

	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	static long pref(String file, String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0);
	}

	@Test
	public void launchRunsTheLifecycleAndStartsEachPart() throws Exception {
		StandInServer.start();
		StandInBillingService.install(RuntimeEnvironment.getApplication());
		ActivityController<UnityPlayerNativeActivity> c = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		UnityPlayerNativeActivity activity = c.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.mUnityPlayer, content.getChildAt(0));
		assertTrue(logs("Unity").contains("resume"));
		assertTrue(logs("FlurryAgent").contains("build apiKey=FLURRY_KEY_226_04 logEnabled=true"));
		assertSame(activity, AdController.getActivity());
		assertTrue(logs("AdSdk").contains("initAd"));
		assertTrue(logs("AdSdk").contains("Begin : admob"));
		long firstLogin = pref("first_login_file", "first_login_key");
		assertTrue(firstLogin > 0);

		// started a second time: the ads side and the first login time are not started again; the saved first login time is read back (cleared here as in a new process)
		UnityCallOldSep.firstLoginTime = 0;
		Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		assertEquals(1, logs("AdSdk").stream().filter("initAd"::equals).count());
		assertEquals(firstLogin, pref("first_login_file", "first_login_key"));
		assertEquals(firstLogin, UnityCallOldSep.firstLoginTime);
		assertSame(activity, AdController.getActivity());

		waitFor(() -> logs("FacebookSdk").contains("sdkInitialize com.dorrora.game"));
		assertTrue(logs("AppEventsLogger").contains("activateApp com.dorrora.game"));
		assertTrue(pref("facebook_file", "facebook_login_time") - firstLogin > 4000); // recorded after the 5 s delay
		assertTrue(pref("user_login_files", "user_first_login_time") > 0);
		assertTrue(pref("user_logincontinue_files", "user_last_logincontinue_time") > 0);

		// a rotation reaches the running activity and Unity's view; the game is not restarted
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		landscape.screenWidthDp = landscape.screenHeightDp + 1;
		c.configurationChange(landscape);
		assertSame(activity, c.get());
		assertTrue(logs("Unity").contains("configurationChanged 2"));

		c.pause();
		assertEquals("pause", logs("Unity").get(logs("Unity").size() - 1));
		c.stop().destroy();
		assertEquals("quit", logs("Unity").get(logs("Unity").size() - 1));
	}
}
