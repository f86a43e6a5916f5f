package com.dorrora.sepflurry.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordUtilTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void writeReadRemoveClear() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RecordUtil.writeRecord(c, "f", "s", "v");
		RecordUtil.writeRecord(c, "f", "l", 42L);
		RecordUtil.writeRecord(c, "f", "b", true);
		assertEquals("v", RecordUtil.readRecord(c, "f", "s"));
		assertEquals(42L, RecordUtil.readLong(c, "f", "l"));
		assertTrue(RecordUtil.readBoolean(c, "f", "b"));
		HashMap<String, String> all = new HashMap<>();
		all.put("s", "v");
		all.put("l", "42");
		all.put("b", "true");
		assertEquals(all, RecordUtil.readAllRecord(c, "f"));
		RecordUtil.removeRecord(c, "f", "s");
		assertNull(RecordUtil.readRecord(c, "f", "s"));
		assertEquals(-1L, RecordUtil.readLong(c, "f", "none"));
		assertFalse(RecordUtil.readBoolean(c, "f", "none"));
		RecordUtil.clearRecord(c, "f");
		assertEquals(-1L, RecordUtil.readLong(c, "f", "l"));
		assertTrue(RecordUtil.readAllRecord(c, "f").isEmpty());
	}

	@Test
	public void readsTheFileFirstThenFallsBackToPrefs() {
		// no SD card: only the prefs are written
		RecordUtil.writeRecord(c, "g", "k", "pref");
		RecordUtil.writeRecord(c, "g", "n", 7L);
		RecordUtil.writeRecord(c, "g", "b", true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("pref", RecordUtil.readRecord(c, "g", "k"));
		assertEquals(7L, RecordUtil.readLong(c, "g", "n"));
		assertTrue(RecordUtil.readBoolean(c, "g", "b"));
		assertEquals(3, RecordUtil.readAllRecord(c, "g").size());
		RecordUtil.writeRecord(c, "g", "k", "file");
		RecordUtil.writeRecord(c, "g", "b", true);
		c.getSharedPreferences("g", 0).edit().putString("k", "stale").putBoolean("b", false).commit();
		assertEquals("file", RecordUtil.readRecord(c, "g", "k"));
		assertTrue(RecordUtil.readBoolean(c, "g", "b"));
		assertEquals(2, RecordUtil.readAllRecord(c, "g").size());
	}
}
