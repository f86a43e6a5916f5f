/*
 * Adapts the promo AdManager to the shared ad-channel controller for banner and full-screen slots;
 * video methods only call the base class. initBanner and initAd share one initialized flag, so
 * whichever runs first registers the single AdCallback and the other reports a load success
 * straight away. The callback maps the position strings banner and full onto AdType.Banner and
 * AdType.AD. showBanner takes the next banner entry, fetches its bitmap from AdBitmapCache and
 * places it in the controller's container as a clickable ImageView that opens the store page of
 * the promoted package.
 */
package com.b.a.a.a.a.d;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ads.AdController;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.sdk.core.common.ads.self.promo.manager.AdBitmapCache;
import com.sdk.core.common.ads.self.promo.manager.AdManager;
import com.b.a.a.a.a.d.b.ImagePackInfo;
import com.b.a.a.a.a.d.c.AdCallback;
import com.b.a.a.a.a.d.e.FileUtils;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.adsdk.lib.core.ad.util.ConfigStore;

public class SprinkleAdapter extends com.adsdk.core.common.ads.channel.AdController {
    private ImageView bannerView = null;
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static SprinkleAdapter instance = null;
    /**
     * Shared by initBanner and initAd, so AdManager.init runs at most once for the singleton.
     */
    private boolean initialized = false;
    /**
     * Holds the latest banner entry. The click listener reads this field at tap time, so a later
     * showBanner changes which package a tap opens.
     */
    private ImagePackInfo bannerAd = null;

    private SprinkleAdapter() {
    }

    public static SprinkleAdapter getInstance() {
        if (instance == null)
            instance = new SprinkleAdapter();
        return instance;
    }

    @Override
    public void initBanner() {
        super.initBanner();
        // When already set up, it reports a Banner load success without calling AdManager again.
        if (initialized) {
            onLoadSuccess(AdType.Banner, "sprinkle");
        } else {
            initialized = true;
            initSprinkle();
        }
    }

    private void initSprinkle() {
        // Each position-based callback checks banner and full separately; any other position
        // string is ignored.
        AdManager.getInstance().init(AdController.getActivity(), new AdCallback() {
            @Override
            public void onShowFailed(String position) {
                if ("banner".equals(position)) {
                    onAdDismissed(AdType.Banner);
                }
                if ("full".equals(position)) {
                    onAdDismissed(AdType.AD);
                }
            }

            @Override
            public void onShowFailedDetail(String position, String pack) {
                if ("banner".equals(position)) {
                    logEvent(5, pack, AdType.Banner);
                }
                if ("full".equals(position)) {

                    logEvent(5, pack, AdType.AD);
                }
            }

            @Override
            public void onShow() {

                SprinkleAdapter.this.onAdError(AdType.Banner, "");
                SprinkleAdapter.this.onAdError(AdType.AD, "");
                reportError(AdType.Banner, "sprinkle", -1234);
            }

            @Override
            public void onClick() {
                markFailed(AdType.AD);
                markFailed(AdType.Banner);

            }

            @Override
            public void onClickFailed(String position) {
                if ("banner".equals(position)) {
                    onLoadSuccess(AdType.Banner, "sprinkle");
                }
                if ("full".equals(position)) {

                    onLoadSuccess(AdType.AD, "sprinkle");
                }
            }

            @Override
            public void onClickFailedDetail(String position,String pack) {
                // The detail variant also receives the package name, which is logged as event 4
                // under the matching ad type.
                if ("banner".equals(position)) {
                    onAdStarted(AdType.Banner);
                    logEvent(4, pack, AdType.Banner);
                }
                if ("full".equals(position)) {
                    onAdStarted(AdType.AD);
                    logEvent(4, pack, AdType.AD);

                }
            }
        });
    }

    @Override
    public void initAd() {
        super.initAd();
        AdLog.info("Sprinkle init");
        if (initialized) {
            onLoadSuccess(AdType.AD, "sprinkle");
        } else {
            initialized = true;
            initSprinkle();
        }

    }

    @Override
    public void initVideo() {
        super.initVideo();

    }

    @Override
    public ChannelType getPlatform() {
        return ChannelType.sprinkle;
    }

    @Override
    public boolean canLoad(AdType type) {
        // Banner and full-screen are loadable; Video and any other type are not.
        switch (type) {
            case Video:
                return false;
            case AD:
            case Banner:
                return true;
        }
        return false;
    }

    @Override
    public boolean canShow(AdType type) {
        switch (type) {
            case Video:
                return false;
            case AD:
                // Readiness is delegated to AdManager for the current activity, gated by the
                // controller's limit check.
                return !isLimitReached(type) && AdManager.getInstance().hasReadyFullScreen(AdController.getActivity());
            case Banner:
                return !isLimitReached(type) && AdManager.getInstance().hasReadyBanner(AdController.getActivity());
        }
        return false;
    }

    @Override
    public void showAd(int position) {
        super.showAd(position);
        // Errors from logging or the full-screen attempt are logged rather than passed to the
        // caller.
        try {
            logEvent(1, AdType.AD, "sprinkle");
            AdManager.getInstance().tryShowFullScreen(AdController.getActivity());
        } catch (Exception e) {
            AdLog.logError(e);
        }
    }


    @Override
    public void showBanner(int position) {
        super.showBanner(position);
        logEvent(1, AdType.Banner, "sprinkle");
        bannerAd = AdManager.getInstance().getBannerAd(AdController.getActivity());
        // With no banner entry available, it marks the Banner attempt failed and adds nothing to
        // the layout.
        if (bannerAd == null) {
            markFailed(AdType.Banner);
        } else {
            // The banner is 320 by 50 density-independent pixels; at density 2.0 that is 640 by
            // 100 pixels. Gravity then comes from the bannerPos config, parsed as an int with
            // default 9 and mapped through getGravity.
            float density = AdController.getActivity().getResources().getDisplayMetrics().density;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density));
            //insert Ad

            lp.gravity = getGravity(Integer.parseInt(ConfigStore.getConfig("bannerPos", "9")));

            // A new ImageView is built when none exists or the previous one was detached.
            // Otherwise the attached view only gets the new bitmap and keeps its listener and
            // layout.
            if (bannerView == null || bannerView.getParent() == null) {
                bannerView = new ImageView(AdController.getActivity());
                FrameLayout.LayoutParams paramsx = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                bannerView.setLayoutParams(paramsx);
                // If the cached bitmap is missing, the new view is never attached. In either case
                // the cache's banner list is reset afterwards.
                Bitmap bitmap = AdBitmapCache.getInstance().getBitmap(bannerAd.getImgUrl());
                if (bitmap != null) {
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Opens the store details page for the promoted package, with the
                            // intent limited to the store app's package. If no activity handles
                            // it, the exception is only logged, and event 5 is still logged with
                            // the image file name as key.
                            Uri uri = Uri.parse("market://details?id=" + bannerAd.getPackName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.setPackage("com.android.vending");
                            try {
                                AdController.getActivity().startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                AdLog.logError(e);
                            }
                            String key = FileUtils.getFileName(bannerAd.getImgUrl());

                            logEvent(5, key, AdType.Banner);

                        }
                    });
                    bannerAd.setCount(1);
                    bannerView.setImageBitmap(bitmap);
                    getContainer().addView(bannerView, lp);
                    // The bitmap is dropped from the cache once shown, so the next showBanner
                    // needs a fresh cache entry for that URL.
                    AdBitmapCache.getInstance().removeBitmap(bannerAd.getImgUrl());
                }
                AdBitmapCache.getInstance().setBannerAds(null, null);
            } else {
                // In the reuse branch, the new bitmap replaces the shown one only if the cache
                // still holds it; otherwise the old image stays.
                Bitmap bitmap = AdBitmapCache.getInstance().getBitmap(bannerAd.getImgUrl());
                if (bitmap != null) {
                    bannerAd.setCount(1);
                    bannerView.setImageBitmap(bitmap);
                    AdBitmapCache.getInstance().removeBitmap(bannerAd.getImgUrl());
                }
                AdBitmapCache.getInstance().setBannerAds(null, null);
            }
        }
    }

    @Override
    public void showVideo(int position) {
        super.showVideo(position);

    }

}
