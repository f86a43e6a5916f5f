package com.oldsdkcallsep.olduintersep;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adsdk.lib.core.ads.AdAssets;
import com.b.a.a.a.a.d.b.ImagePackInfo;
import com.b.a.a.a.a.d.c.AdCallback;
import com.b.a.a.a.a.d.e.DrawableCache;
import com.b.a.a.a.a.d.e.FileUtils;
import com.sdk.core.common.ads.self.promo.manager.AdBitmapCache;

/**
 * 自有全屏广告
 */
public class SelfAdActOldSep extends Activity {
	public static ImagePackInfo adManager = null;
	public static AdCallback adCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final ImagePackInfo item = adManager;
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		ImageView image = new ImageView(this);
		image.setImageBitmap(AdBitmapCache.getInstance().getBitmap(item.getImgUrl()));
		item.setCount(1);
		AdBitmapCache.getInstance().removeBitmap(item.getImgUrl());
		AdBitmapCache.getInstance().setFullScreenAds(null, null);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.getPackName()));
				goToMarket.setPackage("com.android.vending");
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				if (adCallback != null) {
					adCallback.onShowFailedDetail("full", FileUtils.getFileName(item.getImgUrl()));
				}
			}
		});
		layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		ImageView close = new ImageView(this);
		close.setImageDrawable(DrawableCache.getInstance(getApplicationContext()).getDrawable(AdAssets.AssetPaths.closeImage));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		layout.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		if (adCallback != null) {
			adCallback.onShowFailed("full");
		}
		finish();
	}
}
