package com.b.a.a.a.a.d.e;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.adsdk.lib.core.ads.AdAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {
	@Test
	public void packagedImageAsDrawableAndScaled() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(DrawableCache.class, "instance", null);
		DrawableCache cache = DrawableCache.getInstance(c);
		Bitmap raw = BitmapFactory.decodeStream(c.getAssets().open("226_04_self_close.png"));
		int w = raw.getWidth(), h = raw.getHeight();
		BitmapDrawable d = (BitmapDrawable) cache.getDrawable(AdAssets.AssetPaths.closeImage);
		assertEquals(w + "x" + h, d.getBitmap().getWidth() + "x" + d.getBitmap().getHeight());
		BitmapDrawable s = (BitmapDrawable) cache.getScaledDrawable(AdAssets.AssetPaths.closeImage, 0.5f);
		assertEquals(w / 2 + "x" + h / 2, s.getBitmap().getWidth() + "x" + s.getBitmap().getHeight());
		// an image the game doesn't ship: none
		assertNull(cache.getDrawable("assets/226_04_none.png"));
		assertNull(cache.getScaledDrawable("assets/226_04_none.png", 0.5f));
	}
}
