/*
 * Connects the Google Mobile Ads SDK to the shared ad framework for three ad kinds: interstitial,
 * rewarded video and banner. Each init method reads the app id and its unit id from ConfigStore
 * only while they are still empty, initializes the SDK, and attaches a listener that forwards SDK
 * events to the base-class callbacks and report methods. Reloads, retries and banner creation are
 * not run inline: they are posted as numbered messages to one main-looper Handler, which
 * dispatches them to the private request and create methods. The show methods log the attempt and
 * show only an ad that has already loaded.
 */
package com.b.a.a.a.a.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.adsdk.lib.core.AdLog;
import com.adsdk.core.common.ads.channel.AdController;
import com.adsdk.core.common.ads.channel.AdScheduler;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ads.policy.AdPolicy;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Holds per-kind state (unit ids, SDK objects), which is only reachable through the single
 * instance from getInstance.
 */
public class AdMobAdapter extends AdController {
    /**
     * An empty string means "not read yet". Each init method re-reads the config and calls
     * MobileAds.initialize while the value stays empty, so a missing config is re-read on every
     * init call.
     */
    private String admobAppId = "";
    /**
     * Once these unit ids are non-empty, the matching init method skips all setup, so a second
     * init call neither reloads nor replaces the listener. canShow also treats an empty id as
     * "cannot show".
     */
    private String videoAdUnitId = "";
    private String interstitialAdUnitId = "";
    private String bannerAdUnitId = "";
    private AdView bannerView = null;
    /**
     * Stays null until initAd finds a unit id; requestInterstitial and canShow check for null
     * before using it.
     */
    private static InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private static AdMobAdapter instance = null;
    /**
     * Created lazily by getMessageHandler; message codes: 1 interstitial reload, 2 video reload, 3
     * banner load, 4 banner creation, 5 initAd.
     */
    private Handler messageHandler = null;

    /**
     * Private so that getInstance is the only way to obtain the adapter.
     */
    private AdMobAdapter() {

    }

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static AdMobAdapter getInstance() {
        if (instance == null) {
            instance = new AdMobAdapter();
        }
        return instance;
    }

    @Override
    public void initVideo() {

        // Runs the base-class setup before any SDK work, so base state exists before listener
        // callbacks can fire.
        super.initVideo();
        //初始化AdMobSDK
        if ("".equals(admobAppId)) {
            admobAppId = ConfigStore.getConfig("admobId", "");
            // Initialization runs only when the id was just read, so later calls with a stored id
            // skip it.
            MobileAds.initialize(com.adsdk.lib.core.ads.AdController.getActivity(), admobAppId);
        }

        // Still empty means the config has no app id, so video init is reported as failed.
        if ("".equals(admobAppId)) {
            AdLog.log("[InitAd]AdMob 插屏没有配置cha.chg");
            onInitResult(AdPolicy.AdType.Video, false);
        } else {
            if ("".equals(videoAdUnitId)) {
                videoAdUnitId = ConfigStore.getConfig("admobVideo", "");
                if ("".equals(videoAdUnitId)) {
                    AdLog.log("[InitAd]AdMob 视频没有配置cha.chg");
                    onInitResult(AdPolicy.AdType.Video, false);
                } else {
                    AdLog.log("AdMob 视频开始初始化 :" + videoAdUnitId);
                    // The rewarded instance is bound to the framework's activity; the listener
                    // must be set before the first loadAd below so that load results reach it.
                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(com.adsdk.lib.core.ads.AdController.getActivity());
                    rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            AdLog.log("AdMobVideo onRewardedVideoAdLoaded");
                            onLoadSuccess(AdPolicy.AdType.Video, "admob");
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                            AdLog.log("AdMobVideo onRewardedVideoAdOpened");
                            // Opening the video is what counts as both displayed and a successful
                            // show.
                            onAdDisplayed(AdPolicy.AdType.Video);
                            onShowSuccess(AdPolicy.AdType.Video, "admob");
                        }

                        @Override
                        public void onRewardedVideoStarted() {
                            AdLog.log("AdMobVideo onRewardedVideoStarted");
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            AdLog.log("AdMobVideo onRewardedVideoAdClosed");
                            onAdDismissed(AdPolicy.AdType.Video);
                            // Message 2 runs requestVideo, preloading the next video as soon as
                            // this one closes.
                            getMessageHandler().sendEmptyMessage(2);
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            AdLog.log("AdMobVideo onRewarded :" + rewardItem.getType() + " , " + rewardItem.getAmount());
                            // onAdStarted and onStatusChange are reported here, on the reward
                            // event, rather than on open or close, so they depend on the SDK
                            // granting a reward.
                            onAdStarted(AdPolicy.AdType.Video);
                            onStatusChange(AdPolicy.AdType.Video, "admob");
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                            AdLog.log("AdMobVideo onRewardedVideoAdLeftApplication");
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int errorCode) {
                            AdLog.log("AdMobVideo onRewardedVideoAdFailedToLoad : " + errorCode);
                            // No fill only marks the channel as failed; any other code goes to
                            // onAdError. Every code is then passed to reportError.
                            if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                                markFailed(AdPolicy.AdType.Video);
                            } else {
                                onAdError(AdPolicy.AdType.Video, errorCode + "");
                            }
                            reportError(AdPolicy.AdType.Video, "admob", errorCode);

                            //NETWORK_ERROR INTERNAL_ERROR NO_FILL
                            //没有更多广告,一分钟后，再次请求
                            if (errorCode == AdRequest.ERROR_CODE_NO_FILL || errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR || errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                                // For the three transient codes, a reload is retried after 60 000
                                // ms while the base-class count is below 3. For example, counts 0,
                                // 1 and 2 schedule a retry, and 3 stops retrying.
                                AdController.AdState state = getState(AdPolicy.AdType.Video);
                                if (state.count < 3) {
                                    getMessageHandler().sendEmptyMessageDelayed(2, 60 * 1000);
                                }
                            }
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                            AdLog.log("AdMobVideo onRewardedVideoCompleted");
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // First load happens right after setup; later loads come from requestVideo via
                    // message 2.
                    rewardedVideoAd.loadAd(videoAdUnitId, adRequest);
                }
            }
        }
    }

    @Override
    public void initAd() {

        // Same app-id handling as initVideo, reported for the AD type instead.
        super.initAd();
        //初始化AdMobSDK
        if ("".equals(admobAppId)) {
            admobAppId = ConfigStore.getConfig("admobId", "");
            MobileAds.initialize(com.adsdk.lib.core.ads.AdController.getActivity(), admobAppId);
        }

        if ("".equals(admobAppId)) {
            AdLog.log("[InitAd]AdMob 插屏没有配置cha.chg");
            onInitResult(AdPolicy.AdType.AD, false);
        } else {
            if ("".equals(interstitialAdUnitId)) {
                interstitialAdUnitId = ConfigStore.getConfig("admobAd", "");
                // Logs before the empty check, so an empty unit id is also logged here.
                AdLog.log("AdMob 插屏开始初始化 :" + interstitialAdUnitId);
                if ("".equals(interstitialAdUnitId)) {
                    AdLog.log("[InitAd]AdMob 插屏没有配置cha.chg");
                    onInitResult(AdPolicy.AdType.AD, false);
                } else {
                    // Each successful first-time init replaces the static interstitial with a new
                    // object bound to the current activity.
                    interstitialAd = new InterstitialAd(com.adsdk.lib.core.ads.AdController.getActivity());
                    interstitialAd.setAdUnitId(interstitialAdUnitId);
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            AdLog.log(getPlatform().GetName() + " : onAdClosed");
                            // Closing queues a reload (message 1) and reports onAdStarted and
                            // onAdDismissed. For interstitials, onAdStarted is reported on close
                            // rather than on reward.
                            getMessageHandler().sendEmptyMessage(1);
                            onAdStarted(AdPolicy.AdType.AD);
                            onAdDismissed(AdPolicy.AdType.AD);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            AdLog.log(getPlatform().GetName() + " : onAdFailedToLoad : " + errorCode);
                            onAdError(AdPolicy.AdType.AD, errorCode + "");
                            // For an invalid request, the report also carries the app id and unit
                            // id, joined with a comma, so the configured values can be checked.
                            if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                                reportError(AdPolicy.AdType.AD, "admob", errorCode, admobAppId + "," + interstitialAdUnitId);
                            } else {
                                reportError(AdPolicy.AdType.AD, "admob", errorCode);
                            }

                            //NETWORK_ERROR INTERNAL_ERROR NO_FILL
                            //没有更多广告,一分钟后，再次请求
                            if (errorCode == AdRequest.ERROR_CODE_NO_FILL || errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR || errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR
                            ) {
                                // Transient codes retry after 60 000 ms while count is below 3. At
                                // count 2 the scheduler is also told to initialize video and
                                // banner, so that retry and the fallback both happen.
                                AdController.AdState state = getState(AdPolicy.AdType.AD);
                                if (state.count < 3) {
                                    getMessageHandler().sendEmptyMessageDelayed(1, 60 * 1000);
                                }
                                if (state.count == 2) {
                                    //获取不到插屏广告，就去获取视频广告
                                    AdScheduler.initVideoAndBanner();
                                }
                            } else {
                                // Non-transient codes are not retried; the code goes straight to
                                // the video and banner fallback.
                                AdScheduler.initVideoAndBanner();
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            AdLog.log(getPlatform().GetName() + " : onAdLeftApplication");
                            // Leaving the app is reported as a click, through the same call used
                            // by onAdClicked.
                            onAdClicked2(AdPolicy.AdType.AD, "admob");
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdLoaded() {
                            AdLog.log(getPlatform().GetName() + " : onAdLoaded");
                            super.onAdLoaded();
                            onLoadSuccess(AdPolicy.AdType.AD, "admob");
                        }

                        @Override
                        public void onAdOpened() {
                            AdLog.log(getPlatform().GetName() + " : onAdOpened");
                            super.onAdOpened();
                            onAdDisplayed(AdPolicy.AdType.AD);
                            onShowSuccess(AdPolicy.AdType.AD, "admob");
                        }

                        @Override
                        public void onAdClicked() {
                            onAdClicked2(AdPolicy.AdType.AD, "admob");
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            }
        }
    }

    @Override
    public void initBanner() {
        // The banner view is not built here. Message 4 makes createBanner run on the main looper
        // thread, where the view can be added to the container.
        super.initBanner();
        if ("".equals(admobAppId)) {
            admobAppId = ConfigStore.getConfig("admobId", "");
            MobileAds.initialize(com.adsdk.lib.core.ads.AdController.getActivity(), admobAppId);
        }
        if ("".equals(admobAppId)) {
            AdLog.log("[InitAd]AdMob 插屏没有配置cha.chg");
            onInitResult(AdPolicy.AdType.Banner, false);
        } else {
            if ("".equals(bannerAdUnitId)) {
                bannerAdUnitId = ConfigStore.getConfig("admobBanner", "");
                AdLog.log("AdMob Banner开始初始化 :" + bannerAdUnitId);
                if ("".equals(bannerAdUnitId)) {
                    AdLog.log("[InitAd]AdMob 插屏没有配置cha.chg");
                    onInitResult(AdPolicy.AdType.Banner, false);
                } else {
                    // Sent only the first time a banner unit id is found; later initBanner calls
                    // skip this block.
                    getMessageHandler().sendEmptyMessage(4);
                }
            }
        }
    }

    /**
     * Builds the banner view, wires its listener, sizes and positions it, and adds it to the
     * container. The ad is loaded later, by requestBanner through message 3.
     */
    private void createBanner() {
        bannerView = new AdView(com.adsdk.lib.core.ads.AdController.getActivity());
        bannerView.setAdUnitId(bannerAdUnitId);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                onAdClicked2(AdPolicy.AdType.Banner, "admob");
            }

            @Override
            public void onAdClosed() {
                AdLog.log(getPlatform().GetName() + " Banner onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdLog.log(getPlatform().GetName() + " Banner onAdFailedToLoad : " + errorCode);
                onAdError(AdPolicy.AdType.Banner, errorCode + "");
                reportError(AdPolicy.AdType.Banner, "admob", errorCode);
                //NETWORK_ERROR INTERNAL_ERROR NO_FILL
                //没有更多广告,30秒后，再次请求
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL || errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR || errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    AdController.AdState state = getState(AdPolicy.AdType.Banner);
                    if (state.count < 3) {
                        // Banners retry faster: message 3 after 30 000 ms while count is below 3,
                        // only for no fill, internal or network errors.
                        getMessageHandler().sendEmptyMessageDelayed(3, 30 * 1000);
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                AdLog.log(getPlatform().GetName() + " Banner onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                AdLog.log(getPlatform().GetName() + " Banner onAdOpened");
                // An opened banner is reported both as a successful show and as a click.
                onShowSuccess(AdPolicy.AdType.Banner, "admob");
                onAdClicked2(AdPolicy.AdType.Banner, "admob");
            }

            @Override
            public void onAdLoaded() {
                AdLog.log(getPlatform().GetName() + " Banner onAdLoaded");
                // A loaded banner is reported as loaded and as started at once, since the view is
                // already in the container.
                onLoadSuccess(AdPolicy.AdType.Banner, "admob");
                onAdStarted(AdPolicy.AdType.Banner);
            }
        });
        //初始化Banner广告
        final float scale = com.adsdk.lib.core.ads.AdController.getActivity().getResources().getDisplayMetrics().density;
        // Converts 320x50 dp to pixels using screen density, matching AdSize.BANNER. For example,
        // density 2.0 gives 640x100 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (320 * scale), (int) (50 * scale));
        // bannerPos defaults to "9". A non-numeric config value makes parseInt throw
        // NumberFormatException here.
        params.gravity = getGravity(Integer.parseInt(ConfigStore.getConfig("bannerPos", "9")));
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.bringToFront();
        // Adds the view to the framework's container, which makes the banner visible once loaded.
        getContainer().addView(bannerView, params);
    }

    /**
     * Loads a new interstitial only when the scheduler's AD queue is empty; otherwise it re-posts
     * message 1 and checks again in 10 000 ms.
     */
    private void requestInterstitial() {
        try {
            if (AdScheduler.channelQueues.get(AdPolicy.AdType.AD).size() == 0) {
                if (interstitialAd != null) {
                    //加载插屏广告
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            } else {
                getMessageHandler().sendEmptyMessageDelayed(1, 10000);
            }
        } catch (Exception e) {
            // If reading the queue throws, for example when there is no queue for AD, it falls
            // back to loading directly.
            AdLog.logException(e);
            if (interstitialAd != null) {
                //加载插屏广告
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Same queue-gated reload as requestInterstitial, for video, using message 2 and the stored
     * video unit id.
     */
    private void requestVideo() {
        try {
            if (AdScheduler.channelQueues.get(AdPolicy.AdType.Video).size() == 0) {
                if (rewardedVideoAd != null) {
                    //加载激励视频广告
                    AdRequest adRequest = new AdRequest.Builder().build();
                    rewardedVideoAd.loadAd(videoAdUnitId, adRequest);
                }
            } else {
                getMessageHandler().sendEmptyMessageDelayed(2, 10000);
            }
        } catch (Exception e) {
            AdLog.logException(e);
            if (rewardedVideoAd != null) {
                //加载激励视频广告
                AdRequest adRequest = new AdRequest.Builder().build();
                rewardedVideoAd.loadAd(videoAdUnitId, adRequest);
            }
        }
    }

    /**
     * The attempt is logged before the loaded check, so a call with no loaded video is logged but
     * shows nothing.
     */
    @Override
    public void showVideo(int position) {
        super.showVideo(position);
        logEvent(1, AdPolicy.AdType.Video, "admob");
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void showAd(int position) {
        // Shows only a loaded interstitial; otherwise the call ends after logging.
        super.showAd(position);
        logEvent(1, AdPolicy.AdType.AD, "admob");
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void showBanner(int position) {
        super.showBanner(position);
        logEvent(1, AdPolicy.AdType.Banner, "admob");
        // With no view, either runs the full initBanner (id not read yet) or just recreates the
        // view with message 4 (id already known, e.g. after markBannerHidden).
        if (bannerView == null) {
            if ("".equals(bannerAdUnitId)) {
                initBanner();
            } else {
                getMessageHandler().sendEmptyMessage(4);
            }
        }
        //显示广告,加载一条广告
        getMessageHandler().sendEmptyMessageDelayed(3, 10);
    }

    @Override
    public void markBannerHidden() {
        super.markBannerHidden();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Does nothing when no view exists, e.g. when the banner unit id was never configured.
     */
    private void requestBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (bannerView != null) {
            bannerView.loadAd(adRequest);
        }
    }

    @Override
    public ChannelType getPlatform() {
        return ChannelType.admob;
    }

    @Override
    public boolean canLoad(AdPolicy.AdType adType) {
        switch (adType) {
            case AD:
            case Video:
            case Banner:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean canShow(AdPolicy.AdType adType) {
        switch (adType) {
            case AD:
                return !"".equals(interstitialAdUnitId)
                        && !isLimitReached(adType)
                        && interstitialAd != null
                        && interstitialAd.isLoaded();
            case Video:
                return !"".equals(videoAdUnitId)
                        && !isLimitReached(adType)
                        && rewardedVideoAd != null
                        && rewardedVideoAd.isLoaded();
            case Banner:
                return !"".equals(bannerAdUnitId)
                        && !isLimitReached(adType)
                        ;
            default:
                return false;
        }
    }

    /**
     * Created once and bound to the main looper, so every posted task runs on the UI thread, one
     * at a time, in post order.
     */
    private Handler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // Work is done in dispatchMessage before calling super; codes outside 1–5 fall
                    // through with no action.
                    switch (msg.what) {
                        case 1:
                            requestInterstitial();
                            break;
                        case 2:
                            requestVideo();
                            break;
                        case 3:
                            requestBanner();
                            break;
                        case 4:
                            createBanner();
                            break;
                        case 5:
                            initAd();
                            break;
                    }
                    // The base dispatch still runs after the switch, so any callback or
                    // handleMessage on the message is not skipped.
                    super.dispatchMessage(msg);
                }
            };
        }
        return messageHandler;
    }
}
