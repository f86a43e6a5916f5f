package com.adsdk.lib.core.ad.util;

import com.adsdk.core.common.ad.view.AdManagerTest;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
	@Test
	public void lookupGoesOverrideThenCurrentSetThenAnySetThenDefault() throws Exception {
		AdManagerTest.start(null, false);
		// set 1 is the packaged ad config file, read on first use
		assertEquals("ca-app-pub-226/0401", ConfigStore.getConfig("admobAd", "d"));
		assertEquals("d", ConfigStore.getConfig("nokey", "d"));
		// no way but reflection to hold a second set: the program keeps only set 1
		Map<Integer, Map<String, String>> sets = ReflectionHelpers.getStaticField(ConfigStore.class, "channelConfigs");
		Map<String, String> two = new HashMap<>();
		two.put("admobAd", "two");
		two.put("only2", "x");
		two.put("empty", "");
		sets.put(2, two);
		assertEquals("ca-app-pub-226/0401", ConfigStore.getConfig("admobAd", "d"));
		ConfigStore.currentChannel = 2;
		assertEquals("two", ConfigStore.getConfig("admobAd", "d"));
		assertEquals("ca-app-pub-226~0400", ConfigStore.getConfig("admobId", "d")); // not in the current set: any set
		assertEquals("d", ConfigStore.getConfig("empty", "d")); // an empty value counts as none
		ConfigStore.currentChannel = 3; // no such set: set 1
		assertEquals("ca-app-pub-226/0401", ConfigStore.getConfig("admobAd", "d"));
		assertEquals("x", ConfigStore.getConfig("only2", "d"));
		ConfigStore.overrideConfig.put("admobAd", " over ");
		ConfigStore.overrideConfig.put("nokey", "");
		assertEquals("over", ConfigStore.getConfig("admobAd", "d"));
		assertEquals("", ConfigStore.getConfig("nokey", "d")); // an override is taken even when empty
	}
}
