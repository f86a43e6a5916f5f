package com.adsdk.core.common.ad.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.ads.log.AdLogTest;
import com.adsdk.lib.core.ads.log.LogSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

// settings (assets/226_04_ad_config): screen 1280x720, position 90%,10%, icon 128x128
@RunWith(RobolectricTestRunner.class)
public class ImageOverlayTest {
	private Activity a;

	private ImageOverlay overlay() throws Exception {
		a = AdLogTest.host();
		ReflectionHelpers.setStaticField(ImageOverlay.class, "instance", null);
		return ImageOverlay.getInstance(a);
	}

	private static void place(View v, int left, int top, int w, int h) {
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
		assertEquals(left + "," + top + " " + w + "x" + h, p.leftMargin + "," + p.topMargin + " " + p.width + "x" + p.height);
	}

	private View last() {
		FrameLayout content = a.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	// Unity's y runs upwards: hit tests take it from the bottom
	@Test
	@Config(qualifiers = "w360dp-h640dp-port-mdpi")
	public void portrait() throws Exception {
		ImageOverlay o = overlay();
		o.showImage("bg_dialog", "11", 0, 0, 0, 0, false);
		// icon 128*360/720 x 128*640/1280, at 90% of 360-64, 10% of 640-64
		place(last(), 266, 57, 64, 64);
		assertTrue(o.isPointInBounds(266, 640 - 57));
		assertTrue(o.isPointInBounds(330, 640 - 121));
		assertFalse(o.isPointInBounds(265, 640 - 100));
		assertFalse(o.isPointInBounds(300, 640 - 122));
		o.showImage("bg_dialog", "11", 20, 50, 360, 640, false);
		place(last(), 36, 160, 180, 320);
		assertTrue(o.isPointInBounds(36, 640 - 480));
		assertFalse(o.isPointInBounds(36, 640 - 481));
		o.showPageImage("bg_dialog", "12", 0, 0, 0, 0, false);
		place(last(), 266, 57, 64, 64);
		o.showPageImage("bg_dialog", "13", 10, 90, 72, 64, false);
		place(last(), 32, 547, 36, 32);
		assertTrue(o.isPointInPageRects(300, 640 - 100));
		assertTrue(o.isPointInPageRects(40, 640 - 560));
		assertFalse(o.isPointInPageRects(100, 640 - 300));
		View page = ((FrameLayout) last()).getChildAt(0);
		o.hidePageImages();
		assertEquals(View.GONE, page.getVisibility());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void landscape() throws Exception {
		ImageOverlay o = overlay();
		o.showImage("bg_dialog", "11", 0, 0, 0, 0, false);
		place(last(), 518, 29, 64, 64);
		assertTrue(o.isPointInBounds(582, 360 - 93));
		assertFalse(o.isPointInBounds(583, 360 - 93));
		o.showPageImage("bg_dialog", "12", 50, 50, 640, 360, false);
		place(last(), 160, 90, 320, 180);
		assertTrue(o.isPointInPageRects(160, 360 - 270));
		assertFalse(o.isPointInPageRects(159, 360 - 270));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-mdpi")
	public void iconClickShowsTheAdOfItsPosition() throws Exception {
		ImageOverlay o = overlay();
		o.hideImage(); // nothing shown yet: no harm
		o.hidePageImages();
		o.showBitmapImage("bg_dialog", "801", 0, 0, 0, 0, false);
		PopupWindow pop = PopupWindowHelper.getInstance().popupWindow;
		assertTrue(pop.isShowing());
		assertEquals(64, pop.getWidth());
		assertTrue(o.isPointInBounds(550, 360 - 60));
		pop.getContentView().performClick();
		// the position is unknown to the config here: its load-error log
		AdLogTest.got("/log/stat_adload_error", "\"position\":801");
		o.hideImage();
		assertEquals(View.GONE, pop.getContentView().getVisibility());
		assertFalse(pop.isShowing());
		assertNull(PopupWindowHelper.getInstance().popupWindow);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-mdpi")
	public void iconAndPageTapsStayApartAndEndWhenHidden() throws Exception {
		ImageOverlay o = overlay();
		o.showImage("bg_dialog", "11", 0, 0, 0, 0, false);
		o.showPageImage("bg_dialog", "12", 10, 90, 72, 64, false);
		assertTrue(o.isPointInBounds(300, 640 - 100)); // the icon, still
		assertFalse(o.isPointInBounds(40, 640 - 560)); // the page is not the icon
		o.showPageImage("bg_dialog", "13", 0, 0, 0, 0, false);
		o.hideImage();
		o.hidePageImages();
		assertFalse(o.isPointInBounds(300, 640 - 100));
		assertFalse(o.isPointInBounds(0, 640)); // no bounds: no hit at their origin either
		assertFalse(o.isPointInPageRects(300, 640 - 100));
	}

	@Test
	public void aRecreatedActivityGetsTheOverlay() throws Exception {
		overlay();
		a = AdLogTest.host();
		ImageOverlay.getInstance(a).showImage("bg_dialog", "11", 0, 0, 0, 0, false);
		assertEquals(1, ((FrameLayout) a.findViewById(android.R.id.content)).getChildCount());
	}
}
