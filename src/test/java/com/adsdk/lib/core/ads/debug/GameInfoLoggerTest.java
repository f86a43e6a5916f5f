package com.adsdk.lib.core.ads.debug;

import static org.junit.Assert.*;

import android.os.Environment;

import com.ads.log.AdLogTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameInfoLoggerTest {
	private static String state() {
		return ReflectionHelpers.getStaticField(GameInfoLogger.class, "logEnabled") + " "
				+ ReflectionHelpers.getStaticField(GameInfoLogger.class, "gameId");
	}

	@Test
	public void logsGameInfoOnlyWithBothMarkerFiles() throws Exception {
		AdLogTest.host();
		ReflectionHelpers.setStaticField(GameInfoLogger.class, "logEnabled", false);
		ReflectionHelpers.setStaticField(GameInfoLogger.class, "gameId", "");
		File root = Environment.getExternalStorageDirectory();
		File aa = new File(root, ".aa/aa/aa/aaa.txt"), bb = new File(root, ".bb/bb/bb/bbb.txt");
		try {
			GameInfoLogger.logGameInfo();
			assertEquals("false ", state());
			aa.getParentFile().mkdirs();
			aa.createNewFile();
			GameInfoLogger.logGameInfo(); // one of the two: still off
			assertEquals("false ", state());
			bb.getParentFile().mkdirs();
			bb.createNewFile();
			GameInfoLogger.logGameInfo();
			assertEquals("true 226", state());
		} finally {
			aa.delete();
			bb.delete();
		}
	}
}
