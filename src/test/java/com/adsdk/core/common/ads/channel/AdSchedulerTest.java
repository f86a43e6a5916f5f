package com.adsdk.core.common.ads.channel;

import android.app.Activity;
import android.content.pm.PackageInfo;
import com.adsdk.core.common.ad.view.AdManagerTest;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.oldsdkcallsep.UnityCallOldSep;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSchedulerTest {
	static List<String> ready(Activity a, int seconds) {
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		List<String> r = new ArrayList<>();
		for (ChannelType c : new ChannelType[] {ChannelType.vungle, ChannelType.unity, ChannelType.facebook, ChannelType.admob, ChannelType.mintegral}) {
			if (c.Manager().canShow(AdType.AD)) r.add(c + "/AD");
			if (c.Manager().canShow(AdType.Video)) r.add(c + "/Video");
		}
		return r;
	}

	/** Channels ready after 2 s, then those ready only after the 10 s init delay (counted from the last interstitial). */
	static String startUp() throws Exception {
		Activity a = AdManagerTest.start("{\"status\":1,\"ad_init_amount\":1,\"video_init_amount\":1,\"ad_init_delay\":10,\"video_init_delay\":10,\"data\":["
				+ "{\"ad_type\":1,\"pop_type\":2,\"ad_detail\":[\"facebook_9_100\",\"admob_8_100\",\"mintegral_7_100\"]},"
				+ "{\"ad_type\":2,\"pop_type\":2,\"ad_detail\":[\"unity_8_100\",\"vungle_7_100\",\"facebook_9_100\"]}]}", false);
		UnityCallOldSep.adStartTime = System.currentTimeMillis();
		List<String> early = ready(a, 2), late = ready(a, 10);
		late.removeAll(early);
		return early + " then " + late;
	}

	@Test
	public void withoutTheFacebookAppTheChannelOneFurtherOnIsDelayed() throws Exception {
		// facebook among the first ad_init_amount interstitials cannot load: the one after the next waits;
		// no facebook among the first video_init_amount: the next video waits
		assertEquals("[unity/Video, admob/AD] then [vungle/Video, mintegral/AD]", startUp());
	}

	@Test
	public void withTheFacebookAppTheNextChannelIsDelayed() throws Exception {
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fb);
		assertEquals("[unity/Video, facebook/AD] then [vungle/Video, facebook/Video, admob/AD, mintegral/AD]", startUp());
	}
}
