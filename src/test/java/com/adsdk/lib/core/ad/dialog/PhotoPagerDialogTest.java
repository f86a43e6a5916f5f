package com.adsdk.lib.core.ad.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerDialogTest {
	@Test
	public void listRowsClickAndDismiss() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PhotoPagerDialog d = new PhotoPagerDialog();
		d.show(a, new ArrayList<>(Arrays.asList("Share", "Rate", "More", "Cancel")));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		ListView list = shown.findViewById(id(a, "dialog_lv", "id"));
		ListAdapter rows = list.getAdapter();
		assertEquals(4, rows.getCount());
		// a row view is reused for the next row: text and background follow the position
		View row = null;
		String[] bg = {"dialog_selector_top", "dialog_selector", "dialog_selector", "dialog_selector_bottom"};
		for (int i = 0; i < 4; i++) {
			View v = rows.getView(i, row, list);
			if (row != null) assertSame(row, v);
			row = v;
			TextView label = v.findViewById(id(a, "tv_dialog", "id"));
			assertEquals(rows.getItem(i), label.getText().toString());
			assertEquals(id(a, bg[i], "drawable"), shadowOf(label.getBackground()).getCreatedFromResId());
		}
		int[] clicked = {-1};
		d.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
		list.performItemClick(row, 2, 2);
		assertEquals(2, clicked[0]);
		d.dismiss();
		assertFalse(shown.isShowing());
		// shown again, a back press (cancelable) closes it
		d.show(a, new ArrayList<>(Arrays.asList("Only")));
		shown = ShadowDialog.getLatestDialog();
		shown.onBackPressed();
		assertFalse(shown.isShowing());
	}

	private static int id(Activity a, String name, String type) {
		return a.getResources().getIdentifier(name, type, a.getPackageName());
	}
}
