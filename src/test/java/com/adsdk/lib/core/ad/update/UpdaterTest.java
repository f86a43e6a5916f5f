package com.adsdk.lib.core.ad.update;

import static com.ads.log.AdLogTest.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;

import com.ads.log.AdLogTest;
import com.dorrora.host.StandInServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	private static Set<Thread> updaters() {
		Set<Thread> out = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getClass().getEnclosingClass() == Updater.class) out.add(t);
		return out;
	}

	@Test
	public void loginPostedToGpStatThenToTheTemporaryUrl() throws Exception {
		Activity a = AdLogTest.host();
		StandInServer.serve("/log/gpStat", ""); // no answer: a failure
		try {
			int tmp = StandInServer.bodies("/").size();
			Set<Thread> before = updaters();
			Updater.getInstance().startUpdate(a);
			String sent = AdLogTest.got("/log/gpStat", "\"gameId\":\"226\",\"channel_id\":\"04\"");
			assertTrue(sent, sent.contains("\"screen\":\"1\",\"package_list\":\"\",\"packageName\":\"com.dorrora.game\""));
			Set<Thread> mine = updaters();
			mine.removeAll(before);
			// each failure waits a minute before the next try: wake it
			waitFor(() -> {
				for (Thread t : mine) t.interrupt();
				return StandInServer.bodies("/").size() > tmp;
			});
			assertEquals(sent, StandInServer.bodies("/").get(tmp));
		} finally {
			StandInServer.serve("/log/gpStat", "{\"status\":1}");
		}
	}
}
