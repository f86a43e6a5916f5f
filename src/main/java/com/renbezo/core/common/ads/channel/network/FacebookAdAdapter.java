/*
 * Adapts the Facebook Audience Network SDK to the app's ad channel framework for three ad kinds:
 * interstitial, rewarded video and banner. One eagerly built instance checks, when it is
 * constructed, whether any of three listed apps is installed and where the app was installed from.
 * Those two flags gate interstitial and video setup and loading. Each init method reads a
 * placement id from ConfigStore once, creates the SDK object and routes its listener callbacks
 * into the base class's success, error and click hooks. Loads, reloads and banner creation go
 * through a lazily built main-thread Handler, and the show methods use two-second busy flags to
 * ignore rapid repeat calls.
 */
package com.renbezo.core.common.ads.channel.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ads.AdController;
import com.adsdk.core.common.ads.channel.AdScheduler;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ads.policy.AdPolicy;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.adsdk.lib.core.ad.util.PackageUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.oldsdkcallsep.UnityCallOldSep;

public class FacebookAdAdapter extends com.adsdk.core.common.ads.channel.AdController {

    /**
     * Set to true by the constructor when any of the three listed packages is installed. No shown
     * code resets it.
     */
    public boolean hasFacebookApp = false;
    /**
     * True when the installer check passes, when check_install is not 1, or when AdLog.a is true.
     * It is false after a failed installer match, and it stays false if the lookup throws.
     */
    public boolean fromGooglePlay = false;


    /**
     * Built when the class initializes, so the constructor's calls to AdController.getActivity()
     * need an activity to exist before getInstance() is first called.
     */
    private static FacebookAdAdapter instance = new FacebookAdAdapter();

    public static FacebookAdAdapter getInstance() {
        return instance;
    }

    private FacebookAdAdapter() {
        if (PackageUtil.isPackageInstalled(AdController.getActivity(), "com.facebook.katana")
                || PackageUtil.isPackageInstalled(AdController.getActivity(), "com.instagram.android")
                || PackageUtil.isPackageInstalled(AdController.getActivity(), "com.facebook.orca")
                ) {
            hasFacebookApp = true;
        }
        // When check_install is 1, the installer package is compared with com.android.vending. Any
        // other value skips the check and counts as passed.
        if (UnityCallOldSep.check_install == 1) {
            try {
                String installerPackageName = AdController.getActivity().getPackageManager()
                        .getInstallerPackageName(AdController.getActivity().getPackageName());
                if (installerPackageName != null && installerPackageName.equals("com.android.vending")) {
                    AdLog.debug("google play");
                    fromGooglePlay = true;
                } else {
                    AdLog.debug("not google play");
                    fromGooglePlay = false;
                }
            } catch (Exception ex) {
                // If the installer lookup throws, fromGooglePlay keeps its initial false unless
                // the AdLog.a override below sets it.
                ex.printStackTrace();
            }
        } else {
            fromGooglePlay = true;
        }

        // This override runs last, so when AdLog.a is true it wins over the installer result.
        if (AdLog.a) {
            fromGooglePlay = true;
        }
    }

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private AdView bannerView;
    String interstitialPlacementId = "";
    /**
     * The three busy flags are set by a show call and cleared by a helper thread two seconds
     * later. Repeat calls inside that window are ignored, or, for video, answered with a close.
     */
    private boolean bannerBusy = false;
    private boolean videoBusy = false;
    private boolean interstitialBusy = false;
    private String videoPlacementId = "";
    /**
     * Cleared while an interstitial is on screen and set again on dismissal. Both showAd and
     * canShow(AD) refuse while it is false.
     */
    private boolean interstitialReady = true;
    private String bannerPlacementId = "";

    /**
     * Sets up the rewarded video once, since an empty videoPlacementId means setup has not
     * happened yet. If either gate flag is false, it reports failure and returns before reading
     * config, so a later call checks again. An empty fbVideoId also reports failure and leaves the
     * id empty. Otherwise it creates the ad, attaches the listener and starts the first load.
     */
    @Override
    public void initVideo() {
        super.initVideo();

        if ("".equals(videoPlacementId)) {
            if (!hasFacebookApp || !fromGooglePlay) {
                AdLog.debug("[InitVideo]Facebook 没有安装客户端或不是从谷歌下载的");
                onInitResult(AdPolicy.AdType.Video, false);
                return;
            }
            videoPlacementId = ConfigStore.getConfig("fbVideoId", "");
            AdLog.debug("Facebook 开始初始化:" + videoPlacementId);
            if ("".equals(videoPlacementId)) {
                AdLog.debug("[InitVideo]Facebook 插屏没有配置cha.chg");
                onInitResult(AdPolicy.AdType.Video, false);
            } else {
                rewardedVideoAd = new RewardedVideoAd(AdController.getActivity(), videoPlacementId);
                rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        AdLog.debug("onError:" + error.getErrorMessage());
                        // A no-fill only marks the type as failed, and any other code goes through
                        // onAdError. Both cases are then reported with the raw error code.
                        if (AdError.NO_FILL.getErrorCode() == error.getErrorCode()) {
                            markFailed(AdPolicy.AdType.Video);
                        } else {
                            onAdError(AdPolicy.AdType.Video, "" + error.getErrorCode());
                        }
                        reportError(AdPolicy.AdType.Video, "facebook", error.getErrorCode());

                        // retry these error codes a limited number of times
                        if (error.getErrorCode() == 1000
                                || error.getErrorCode() == 1001
                                || error.getErrorCode() == 2000
                                || error.getErrorCode() == 2001
                                ) {
                            AdState state = getState(AdPolicy.AdType.Video);
                            // A retry is queued one minute later (1000*60*1 = 60000 ms) only while
                            // the state's count is below 3, that is at counts 0, 1 and 2. The
                            // count is only read here, never changed.
                            if (state.count < 3) {
                                getMessageHandler().sendEmptyMessageDelayed(MSG_CMD_RELOAD_VIDEO, 1000 * 60 * 1);
                            }
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        AdLog.debug("onAdLoaded:" + ad.getPlacementId());
                        onLoadSuccess(AdPolicy.AdType.Video, "facebook");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        AdLog.debug("onAdClicked:" + ad.getPlacementId());
                        onAdClicked2(AdPolicy.AdType.Video, "facebook");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        AdLog.debug("onInterstitialDisplayed:" + ad.getPlacementId());
                        onAdDisplayed(AdPolicy.AdType.Video);
                        onShowSuccess(AdPolicy.AdType.Video, "facebook");
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        onStatusChange(AdPolicy.AdType.Video, "facebook");
                        onAdStarted(AdPolicy.AdType.Video);
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        // Closing the video reports dismissal and then posts an immediate reload.
                        // That reload still waits on reloadVideoAd's queue check.
                        onAdDismissed(AdPolicy.AdType.Video);
                        getMessageHandler().sendEmptyMessage(MSG_CMD_RELOAD_VIDEO);
                    }
                });
                rewardedVideoAd.loadAd();
            }
        }
    }

    /**
     * The same once-only setup as initVideo, but for the interstitial, reading its id from
     * fbPlacementId.
     */
    @Override
    public void initAd() {
        super.initAd();

        if ("".equals(interstitialPlacementId)) {
            if (!hasFacebookApp || !fromGooglePlay) {
                AdLog.debug("[InitAd]Facebook 没有安装客户端或不是从谷歌下载的");
                onInitResult(AdPolicy.AdType.AD, false);
                return;
            }
            interstitialPlacementId = ConfigStore.getConfig("fbPlacementId", "");
            AdLog.debug("Facebook 开始初始化:" + interstitialPlacementId);
            if ("".equals(interstitialPlacementId)) {
                AdLog.debug("[InitAd]Facebook 插屏没有配置cha.chg");
                onInitResult(AdPolicy.AdType.AD, false);
            } else {
                interstitialAd = new InterstitialAd(AdController.getActivity(), interstitialPlacementId);

                interstitialAd.setAdListener(new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Cleared as soon as the interstitial displays, so a second show is
                        // refused until onInterstitialDismissed sets it again.
                        interstitialReady = false;
                        AdLog.debug("onInterstitialDisplayed:" + ad.getPlacementId());
                        onAdDisplayed(AdPolicy.AdType.AD);
                        onShowSuccess(AdPolicy.AdType.AD, "facebook");
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        AdLog.debug("onInterstitialDismissed:" + ad.getPlacementId());
                        // Dismissal re-enables showing, reports start and then dismissal in that
                        // order, and finally posts a reload through the handler.
                        interstitialReady = true;
                        onAdStarted(AdPolicy.AdType.AD);
                        onAdDismissed(AdPolicy.AdType.AD);
                        getMessageHandler().sendEmptyMessage(MSG_CMD_RELOAD_INTERSTITIAL);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        AdLog.debug("onError:" + ad.getPlacementId() + " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());
                        if (AdError.NO_FILL.getErrorCode() == adError.getErrorCode()) {
                            markFailed(AdPolicy.AdType.AD);
                        } else {
                            onAdError(AdPolicy.AdType.AD, "" + adError.getErrorCode());
                        }

                        reportError(AdPolicy.AdType.AD, "facebook", adError.getErrorCode());

                        // Errors outside the four listed codes call AdScheduler.initVideoAndBanner
                        // at once. For the listed codes, a one-minute retry is queued while count
                        // is below 3, and when count is exactly 2 the video and banner setup also
                        // starts. For example, count 2 both retries and calls it, while count 3
                        // does neither.
                        if (adError.getErrorCode() == 1000
                                || adError.getErrorCode() == 1001
                                || adError.getErrorCode() == 2000
                                || adError.getErrorCode() == 2001
                                ) {
                            AdState state = getState(AdPolicy.AdType.AD);
                            if (state.count < 3) {
                                getMessageHandler().sendEmptyMessageDelayed(MSG_CMD_RELOAD_INTERSTITIAL, 1000 * 60 * 1);
                            }

                            if (state.count == 2) {
                                AdScheduler.initVideoAndBanner();
                            }
                        } else {
                            AdScheduler.initVideoAndBanner();
                        }
                    }


                    @Override
                    public void onAdLoaded(Ad ad) {
                        AdLog.debug("onAdLoaded:" + ad.getPlacementId());
                        onLoadSuccess(AdPolicy.AdType.AD, "facebook");
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        AdLog.debug("onAdClicked:" + ad.getPlacementId());
                        onAdClicked2(AdPolicy.AdType.AD, "facebook");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // For the interstitial, impressions are only logged; display is reported
                        // from onInterstitialDisplayed instead.
                        AdLog.debug("onLoggingImpression:" + ad.getPlacementId());
                    }
                });
                interstitialAd.loadAd();
            }
        }
    }


    /**
     * Unlike video and the interstitial, the banner has no gate-flag check, which matches canLoad
     * always allowing Banner. Creation is posted to the main-looper handler rather than done
     * inline.
     */
    @Override
    public void initBanner() {
        super.initBanner();

        if ("".equals(bannerPlacementId)) {
            bannerPlacementId = ConfigStore.getConfig("facebookBanner", "");
            AdLog.debug("Facebook 横幅开始初始化 :" + bannerPlacementId);
            if ("".equals(bannerPlacementId)) {
                AdLog.debug("[InitBanner]Facebook 插屏没有配置cha.chg");
                onInitResult(AdPolicy.AdType.Banner, false);
            } else {
                getMessageHandler().sendEmptyMessage(MSG_CMD_CREATE_BANNER);
            }

        }

    }

    /**
     * Runs on the main looper through MSG_CMD_CREATE_BANNER and only builds the view; loading is
     * the separate MSG_CMD_RELOAD_BANNER step. Each call makes a new AdView and adds it to the
     * container.
     */
    private void createBannerAd() {
        float density = AdController.getActivity().getResources().getDisplayMetrics().density;
        // The size is 320x50 density-independent units converted to pixels and truncated. For
        // example, density 2.0 gives 640x100 px, and 1.5 gives 480x75.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        // The position comes from bannerPos, default "9", through getGravity. Integer.parseInt
        // throws NumberFormatException if that config value is not an integer.
        params.gravity = getGravity(Integer.parseInt(ConfigStore.getConfig("bannerPos", "9")));
        bannerView = new AdView(AdController.getActivity(), bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                AdLog.debug(getPlatform().GetName() + " Banner onError : " + ad.getPlacementId() + " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());
                // Unlike the other two types, the banner makes no no-fill distinction, and it
                // passes the error message rather than the code to onAdError.
                onAdError(AdPolicy.AdType.Banner, adError.getErrorMessage());
                reportError(AdPolicy.AdType.Banner, "facebook", adError.getErrorCode());
                if (adError.getErrorCode() == 1000
                        || adError.getErrorCode() == 1001
                        || adError.getErrorCode() == 2000
                        || adError.getErrorCode() == 2001
                        ) {
                    AdState state = getState(AdPolicy.AdType.Banner);
                    if (state.count < 3) {
                        getMessageHandler().sendEmptyMessageDelayed(MSG_CMD_RELOAD_BANNER, 1000 * 60 * 1);
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdLog.debug(getPlatform().GetName() + " Banner onAdLoaded : " + ad.getPlacementId());
                // A loaded banner is already in the container, so load success, show success and
                // start are reported together.
                onLoadSuccess(AdPolicy.AdType.Banner, "facebook");
                onShowSuccess(AdPolicy.AdType.Banner, "facebook");
                onAdStarted(AdPolicy.AdType.Banner);
            }

            @Override
            public void onAdClicked(Ad ad) {
                onAdClicked2(AdPolicy.AdType.Banner, "facebook");
                AdLog.debug(getPlatform().GetName() + " Banner onAdClicked : " + ad.getPlacementId());
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                AdLog.debug(getPlatform().GetName() + " Banner onLoggingImpression : " + ad.getPlacementId());

            }
        });

        getContainer().addView(bannerView, params);

    }

    /**
     * Ignored entirely while interstitialBusy is set. Otherwise it logs a show event and shows
     * only if interstitialReady is true and the SDK reports the ad as loaded. In every other case
     * nothing is shown and no callback is raised here.
     */
    @Override
    public void showAd(int position) {
        super.showAd(position);


        if (!interstitialBusy) {
            interstitialBusy = true;
            // The helper thread sleeps 2000 ms and then clears the flag, which sets the debounce
            // window.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 2);
                        interstitialBusy = false;
                    } catch (Exception ex) {
                        AdLog.error(ex);
                    }
                }
            }.start();


            logEvent(1, AdPolicy.AdType.AD, "facebook");
            AdLog.error("" + interstitialReady);

            try {
                if (interstitialReady) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    }
                }
            } catch (Exception ex) {
                AdLog.error(ex);
            }

        }
    }


    /**
     * While videoBusy is set, the call is answered at once with AdController.onAdClosed instead of
     * a show. Otherwise it logs the event and shows only a loaded ad. If no ad is loaded, nothing
     * is shown and no callback is raised here.
     */
    @Override
    public void showVideo(int position) {
        super.showVideo(position);
        if (videoBusy) {
            AdController.onAdClosed(getPlatform(), AdPolicy.AdType.Video);
        } else {
            videoBusy = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 2);
                        videoBusy = false;
                    } catch (Exception ex) {
                        AdLog.error(ex);
                    }
                }
            }.start();

            logEvent(1, AdPolicy.AdType.Video, "facebook");

            if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                try {
                    rewardedVideoAd.show();
                } catch (Exception ex) {
                    AdLog.error(ex);
                }
            }
        }
    }

    /**
     * If no banner view exists, it is built first: through initBanner when the id has never been
     * read, otherwise by posting MSG_CMD_CREATE_BANNER. The load is posted 10 ms later on the same
     * main-looper handler, so a create message queued just before it is handled first.
     */
    @Override
    public void showBanner(int position) {
        super.showBanner(position);

        if (!bannerBusy) {
            bannerBusy = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 2);
                        bannerBusy = false;
                    } catch (Exception ex) {
                        AdLog.error(ex);
                    }
                }
            }.start();

            logEvent(1, AdPolicy.AdType.Banner, "facebook");
            if (bannerView == null) {
                if ("".equals(bannerPlacementId)) {
                    initBanner();
                } else {
                    getMessageHandler().sendEmptyMessage(MSG_CMD_CREATE_BANNER);
                }
            }

            getMessageHandler().sendEmptyMessageDelayed(MSG_CMD_RELOAD_BANNER, 10);
        }
    }


    /**
     * Destroys and drops the view, so the next showBanner builds a fresh AdView instead of reusing
     * this one.
     */
    @Override
    public void markBannerHidden() {
        super.markBannerHidden();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }


    /**
     * Message codes dispatched by getMessageHandler; their values only need to be distinct from
     * each other.
     */
    private static final int MSG_CMD_RELOAD_INTERSTITIAL = 0X01;
    private static final int MSG_CMD_RELOAD_BANNER = 0X02;
    private static final int MSG_CMD_CREATE_BANNER = 0X03;
    private static final int MSG_CMD_RELOAD_VIDEO = 0X04;
    private static final int MSG_CMD_INIT_AD = 0X05;

    /**
     * Loads only when the scheduler's AD channel queue is empty. Otherwise it re-posts itself
     * after 10 seconds (1000*10 ms) and checks again. If the queue lookup throws, it falls back to
     * loading directly.
     */
    private void loadInterstitial() {
        try {
            if (AdScheduler.channelQueues.get(AdPolicy.AdType.AD).size() == 0) {
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            } else {
                getMessageHandler().sendEmptyMessageDelayed(MSG_CMD_RELOAD_INTERSTITIAL, 1000 * 10);
            }
        } catch (Exception ex) {
            AdLog.error(ex);
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }
    }

    /**
     * Same queue-gated reload as loadInterstitial, but for the rewarded video. Exceptions here are
     * printed with printStackTrace rather than AdLog.
     */
    private void reloadVideoAd() {
        try {
            if (AdScheduler.channelQueues.get(AdPolicy.AdType.Video).size() == 0) {
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.loadAd();
                }
            } else {
                getMessageHandler().sendEmptyMessageDelayed(MSG_CMD_RELOAD_VIDEO, 1000 * 10);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd();
            }
        }
    }

    /**
     * Expects createBannerAd to have set bannerView. Any exception from the load is logged and not
     * rethrown.
     */
    private void loadBanner() {
        try {
            bannerView.loadAd();
        } catch (Exception ex) {
            AdLog.error(ex);
        }
    }

    @Override
    public ChannelType getPlatform() {
        return ChannelType.facebook;
    }

    /**
     * Built lazily by getMessageHandler, so code here goes through that getter instead of reading
     * this field.
     */
    private Handler messageHandler = null;

    /**
     * Builds the handler on first use and binds it to the main looper. Every message-driven load,
     * reload and banner creation therefore runs on the main thread, whichever thread posted it.
     * The dispatchMessage override handles the command and then calls super, so normal callback
     * and handleMessage dispatch still happen.
     */
    private Handler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_CMD_RELOAD_INTERSTITIAL:
                            loadInterstitial();
                            break;
                        case MSG_CMD_RELOAD_BANNER:
                            loadBanner();
                            break;
                        case MSG_CMD_CREATE_BANNER:
                            createBannerAd();
                            break;
                        case MSG_CMD_RELOAD_VIDEO:
                            reloadVideoAd();
                            break;
                        case MSG_CMD_INIT_AD:
                            initAd();
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return messageHandler;

    }


    /**
     * Banner is always loadable. Video and AD need both hasFacebookApp and fromGooglePlay, and any
     * other type is refused.
     */
    @Override
    public boolean canLoad(AdPolicy.AdType adType) {
        boolean res = true;
        switch (adType) {
            case Banner:
                break;
            case Video:
                if (!hasFacebookApp || !fromGooglePlay) {
                    res= false;
                }
                break;
            case AD:
                if (!hasFacebookApp || !fromGooglePlay) {
                    res= false;
                }
                break;
            default:
                res= false;
                break;
        }

        return res;
    }

    /**
     * Banner needs only a placement id and no reached limit. Video and AD also need their SDK
     * object to exist and report loaded, and AD further needs interstitialReady. Any other type is
     * refused.
     */
    @Override
    public boolean canShow(AdPolicy.AdType adType) {
        boolean res = true;
        switch (adType) {
            case Banner:
                if ("".equals(bannerPlacementId) || isLimitReached(adType)) {
                    res=  false;
                }
                break;
            case Video:
                if ("".equals(videoPlacementId) || isLimitReached(adType)) {
                    res= false;
                }
                if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
                    res= false;
                }

                break;
            case AD:
                if (!interstitialReady || "".equals(interstitialPlacementId) || isLimitReached(adType)) {
                    res= false;
                }

                if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                    res= false;
                }
                break;
            default:
                res= false;
                break;
        }

        return res;
    }
}
