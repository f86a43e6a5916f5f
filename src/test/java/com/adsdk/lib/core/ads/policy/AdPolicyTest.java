package com.adsdk.lib.core.ads.policy;

import com.adsdk.core.common.ad.view.AdManager;
import com.adsdk.core.common.ad.view.AdManagerTest;
import com.adsdk.core.common.ads.channel.AdScheduler;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.adsdk.lib.core.ads.AdController;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.oldsdkcallsep.UnityCallOldSep;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdPolicyTest {
	static String s(AdDetail d) {
		return d.getPlatform() + "_" + d.getPosition() + "_" + d.getLimit();
	}

	@Test
	public void configIsParsedIntoPoliciesPositionsCoverParamsAndOverrides() throws Exception {
		AdManagerTest.start("{\"status\":1,\"first_start_time\":60,\"next_show_time\":30,\"ad_init_amount\":2,"
				+ "\"ad_control\":[\"04@admobAd= ctl |bannerPos=3|bannerPos=9\"],"
				+ "\"coverParam\":[{\"ext_site\":\"4,5\",\"ext_type\":1,\"ext_prop\":500,\"ext_limit\":2,\"ext_plat\":\"Admob\",\"ext_cd\":1},"
				+ "{\"ext_site\":\"6\",\"ext_type\":\"2\"},{\"ext_site\":\"x\",\"ext_type\":3}],"
				+ "\"data\":[{\"ad_type\":1,\"pop_type\":3,\"position_detail\":[\"x_5\",\"7\",\"2_0\",\"1_1000\"],"
				+ "\"ad_detail\":[\"admob_10_100\",\"foo_8_5\",\"nounderscore\",\"vungle_2_0\"]},"
				+ "{\"ad_type\":\"2\",\"pop_type\":\"4\",\"fb_is_show\":1,\"admob_is_show\":0,\"ad_detail\":[\"unity_10_100\"]},"
				+ "{\"ad_type\":3,\"pop_type\":1,\"admob_is_show\":1,\"ad_detail\":[\"admob_1_1\"]}]}", false);
		AdController.release();
		AdManager m = AdManager.getInstance();
		AdPolicy ad = m.getAdGroups().get(AdType.AD), video = m.getAdGroups().get(AdType.Video);
		assertEquals(AdPolicy.PopType.切换, ad.getPopType());
		assertEquals(AdPolicy.PopType.优先, video.getPopType());
		assertEquals(AdPolicy.PopType.概率, m.getAdGroups().get(AdType.Banner).getPopType());
		assertEquals(3, ad.getAdDetails().size()); // an entry without "_" is dropped
		assertEquals("admob_10_100 Null_8_5 vungle_2_0", s(ad.getAdDetails().get(0)) + " " + s(ad.getAdDetails().get(1)) + " " + s(ad.getAdDetails().get(2)));
		assertEquals(Arrays.asList(ChannelType.admob, ChannelType.vungle), AdScheduler.channelQueues.get(AdType.AD));
		assertEquals(Arrays.asList(ChannelType.unity), AdScheduler.channelQueues.get(AdType.Video));
		for (int i = 0; i < 20; i++) {
			assertTrue(ad.hasPosition(1));
			assertFalse(ad.hasPosition(2) || ad.hasPosition(3) || ad.hasPosition(7) || video.hasPosition(1));
		}
		// fb_is_show/admob_is_show count only in the video policy
		assertEquals(1, m.facebookEnabled);
		assertEquals(0, m.admobEnabled);
		for (int site : new int[] {4, 5}) {
			ExtAdInfo e = m.getCoverParam(site);
			assertEquals(site + AdType.AD.name() + 500 + 2 + ChannelType.admob + true, e.siteId + e.adType.name() + e.probability + e.limit + e.platform + e.cooldown);
		}
		ExtAdInfo v = m.getCoverParam(6);
		assertEquals(AdType.Video.name() + 0 + 0 + ChannelType.Null + false, v.adType.name() + v.probability + v.limit + v.platform + v.cooldown);
		assertNull(m.getCoverParam(1));
		assertEquals("ctl", ConfigStore.getConfig("admobAd", ""));
		assertEquals("3", ConfigStore.getConfig("bannerPos", "")); // the first value of a key stays
		assertEquals(60 + "/" + 30 + "/" + 2, UnityCallOldSep.first_start_time + "/" + UnityCallOldSep.next_show_time + "/" + UnityCallOldSep.ad_init_amount);
	}

	@Test
	public void configWithoutStatusOneSetsNothing() throws Exception {
		AdManagerTest.start("{\"status\":0,\"next_show_time\":30,\"coverParam\":[{\"ext_site\":\"1\",\"ext_type\":1}],\"data\":[{\"ad_type\":1,\"ad_detail\":[\"admob_1_1\"]}]}", false);
		AdController.release();
		assertNull(AdManager.getInstance().getAdGroups());
		assertNull(AdManager.getInstance().getCoverParam(1));
		assertEquals(0, UnityCallOldSep.next_show_time);
	}
}
