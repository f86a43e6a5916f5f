/*
 * Connects the Mintegral SDK to the shared ad-channel controller for rewarded video and
 * interstitial slots. A single lazily created instance reads app credentials and placement ids
 * from ConfigStore on first use, builds one SDK handler per placement, attaches a listener that
 * forwards load, show, click and close events to the base controller's callbacks, and starts the
 * first load. When an interstitial closes, or a rewarded video is watched to the end, the listener
 * posts a message to a main-looper Handler. That Handler reloads the placement, or reposts the
 * message after ten seconds while the AdScheduler queue for that ad type has entries. canShow,
 * showAd and showVideo then read the handlers and the readiness flag that the listeners maintain.
 */
package com.b.a.a.a.a.c;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ads.AdController;
import com.adsdk.core.common.ads.channel.AdScheduler;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListenr;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Mintegral 广告平台集成
 */
public class MintegralAdapter extends com.adsdk.core.common.ads.channel.AdController {


    /**
     * Created on the first getInstance call, with no locking around the null check.
     */
    private static MintegralAdapter instance = null;
    /**
     * Ids and credentials start empty, and an empty string means not yet configured. Once an id is
     * non-empty, the matching init method skips its whole setup, so repeated init calls never
     * build a second handler for that placement.
     */
    private String adUnitId = "";
    private String videoUnitId = "";
    private String appId = "";
    private String appKey = "";
    private MTGRewardVideoHandler rewardVideoHandler;
    private MTGInterstitialHandler interstitialHandler;
    private MTGInterstitialVideoHandler interstitialVideoHandler;
    /**
     * Set true by the interstitial-video listener on a successful load, and cleared on load
     * failure or close. showAd uses it to prefer the interstitial video over the plain
     * interstitial.
     */
    private boolean interstitialVideoReady = false;
    private String interstitialVideoUnitId = "";

    /**
     * Built lazily by getMessageHandler. Message codes 1, 2 and 4 pick which placement to reload,
     * and code 5 reruns initAd.
     */
    private Handler messageHandler = null;

    private MintegralAdapter() {
    }

    public static MintegralAdapter getInstance() {
        if (instance == null)
            instance = new MintegralAdapter();
        return instance;
    }

    /**
     * 初始化Mintegral SDK
     */
    public void initSdk() {
        // Credentials are looked up only while empty, so later calls reuse them. The SDK init
        // itself runs on every call, and both initVideo and initAd call it, using the Application
        // of the controller's activity.
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        if ("".equals(appId)) appId = ConfigStore.getConfig("mintegralAppId", "");
        if ("".equals(appKey)) appKey = ConfigStore.getConfig("mintegralAppKey", "");
        Map<String, String> setMap = sdk.getMTGConfigurationMap(appId, appKey);
        sdk.init(setMap, AdController.getActivity().getApplication());
    }

    /**
     * 初始化Mintegral视频
     */
    @Override
    public void initVideo() {
        super.initVideo();
        initSdk();
        // The video setup runs only while videoUnitId is empty. After a successful lookup, later
        // initVideo calls only repeat super.initVideo and initSdk.
        if ("".equals(videoUnitId)) {
            if ("".equals(videoUnitId)) {
                videoUnitId = ConfigStore.getConfig("mintegralVideoId", "");
            }

            // A missing config key yields the default empty string, which reports a failed Video
            // init to the base controller and creates no handler.
            if ("".equals(videoUnitId)) {
                AdLog.log("[InitAd]Mintegral 视频没有配置cha.chg");
                onInitResult(AdType.Video, false);
            } else {
                AdLog.log("Mintegral 视频开始初始化 :" + videoUnitId);
                try {
                    rewardVideoHandler = new MTGRewardVideoHandler(AdController.getActivity(), videoUnitId);
                    rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
                        /**
                         *  视频广告加载成功回调
                         * @param placementId
                         */
                        public void onVideoLoadSuccess(String placementId) {
                            AdLog.log("onVideoLoadSuccess:" + placementId);
                            onLoadSuccess(AdType.Video, "mintegral");
                        }

                        /**
                         *  加载视频广告错误回调
                         * @param errorMsg 错误信息
                         */
                        public void onVideoLoadFail(String errorMsg) {
                            AdLog.log("onVideoLoadFail errorMsg:" + errorMsg);
                            onAdError(AdType.Video, errorMsg);
                            reportError(AdType.Video, "mintegral", errorMsg);
                        }

                        /**
                         *  播放视频错误回调
                         * @param errorMsg 错误信息
                         */
                        public void onShowFail(String errorMsg) {
                            AdLog.log("onShowFail=" + errorMsg);
                        }

                        /**
                         *  视频广告开始回调
                         */
                        public void onAdShow() {
                            AdLog.log("onAdShow");
                            onAdDisplayed(AdType.Video);
                            onShowSuccess(AdType.Video, "mintegral");
                        }

                        /**
                         *  关闭视频广告回调
                         */
                        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                            AdLog.log("onAdClose rewardinfo :" + "RewardName:" + rewardName + "RewardAmout:" + rewardAmount
                                    + " isCompleteView：" + isCompleteView);
                            // Only a fully watched video counts: it reports dismissal and a status
                            // change, then posts message 4 to reload the next rewarded video. A
                            // skipped video goes to onVideoSkipped and posts no reload.
                            if (isCompleteView) {
                                //完成视频任务
                                onAdDismissed(AdType.Video);
                                onStatusChange(AdType.Video, "mintegral");
                                onAdStarted(AdType.Video);
                                getMessageHandler().sendEmptyMessage(4);
                            } else {
                                //未完成视频，丢弃
                                onVideoSkipped();
                            }
                        }

                        /**
                         *  视频广告点击回调
                         * @param placementId
                         */
                        public void onVideoAdClicked(String placementId) {
                            AdLog.log("onVideoAdClicked");
                            onAdClicked2(AdType.Video, "mintegral");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts the first fetch. The outcome arrives through onVideoLoadSuccess or
                // onVideoLoadFail above.
                rewardVideoHandler.load();
            }


        }
    }

    /**
     * 初始化Mintegral插屏视频
     */
    public void initInterstitialVideo() {
        // Called from initAd, with its own config key. Like initVideo, it configures only while
        // interstitialVideoUnitId is empty, and a missing key is reported as an AD init failure,
        // the same type the plain interstitial uses.
        AdLog.log("mintegral插屏视频初始化");
        if ("".equals(interstitialVideoUnitId)) {
            interstitialVideoUnitId = ConfigStore.getConfig("mintegralAdVideoId", "");
            if ("".equals(interstitialVideoUnitId)) {
                AdLog.log("[InitAd]Mintegral 插屏视频没有配置cha.chg");
                onInitResult(AdType.AD, false);
            } else {
                interstitialVideoHandler = new MTGInterstitialVideoHandler(AdController.getActivity(), interstitialVideoUnitId);
                interstitialVideoHandler.setRewardVideoListener(new InterstitialVideoListenr() {
                    /** 视频广告加载成功回调
                     * @param placementId 此广告位置ID */
                    public void onVideoLoadSuccess(String placementId) {
                        // Marks the video ready before notifying the controller, so a showAd
                        // triggered by onLoadSuccess already picks the video.
                        interstitialVideoReady = true;
                        onLoadSuccess(AdType.AD, "mintegral");
                        AdLog.log("onVideoLoadCommonSuccess:" + placementId);

                    }

                    /** 加载视频广告错误回调
                     * @param errorMsg 错误信息 */
                    public void onVideoLoadFail(String errorMsg) {
                        interstitialVideoReady = false;
                        AdLog.log("onVideoLoadCommonLoadFail:" + errorMsg);
                        onAdError(AdType.AD, errorMsg);
                        reportError(AdType.AD, "mintegral", errorMsg);
                    }

                    /** 视频广告开始回调 */
                    public void onAdShow() {
                        onAdDisplayed(AdType.AD);
                        onShowSuccess(AdType.AD, "mintegral");
                        AdLog.log("onAdShow:");
                    }

                    /** 关闭视频广告回调 */
                    public void onAdClose(boolean isCompleteView) {
                        // Readiness is cleared before message 2 requests a reload, so showAd falls
                        // back to the plain interstitial until the next load succeeds.
                        interstitialVideoReady = false;
                        AdLog.log("onAdonAdClose:");
                        getMessageHandler().sendEmptyMessage(2);
                        onAdStarted(AdType.AD);
                        onAdDismissed(AdType.AD);
                    }

                    /** 播放视频错误回调
                     * @param errorMsg 错误信息 */
                    public void onShowFail(String errorMsg) {
                        AdLog.log("onAdonShowFail:" + errorMsg);
                    }

                    /** 视频广告点击回调 */
                    public void onVideoAdClicked(String placementId) {
                        AdLog.log("onAdonVideoAdClicked:" + placementId);
                        onAdClicked2(AdType.AD, "mintegral");
                    }
                });
                interstitialVideoHandler.load();
            }

        }
    }


    /**
     * 初始化Mintegral插屏广告
     */
    @Override
    public void initAd() {
        super.initAd();
        initSdk();
        // The interstitial video is set up before the plain interstitial. Both report under
        // AdType.AD, so either one can make canShow true, and a missing config for one does not
        // stop the other from loading.
        initInterstitialVideo();

        if ("".equals(adUnitId)) {
            adUnitId = ConfigStore.getConfig("mintegralAd", "");
            if ("".equals(adUnitId)) {
                AdLog.log("[InitAd]Mintegral 插屏没有配置cha.chg");
                onInitResult(AdType.AD, false);
            } else {
                Map<String, Object> map = new HashMap<>();
                // The interstitial handler takes its placement as a map entry under the key
                // unit_id.
                map.put("unit_id", adUnitId);
                interstitialHandler = new MTGInterstitialHandler(AdController.getActivity(), map);
                interstitialHandler.setInterstitialListener(new InterstitialListener() {
                    public void onInterstitialShowSuccess() {
                        AdLog.log("onInterstitialShowSuccess");
                        onAdDisplayed(AdType.AD);
                        onShowSuccess(AdType.AD, "mintegral");
                    }

                    public void onInterstitialShowFail(String errorMsg) {
                        AdLog.log("onInterstitialShowFail errorMsg:" + errorMsg);
                    }

                    public void onInterstitialLoadSuccess() {
                        AdLog.log("onInterstitialLoadSuccess");
                        onLoadSuccess(AdType.AD, "mintegral");
                    }

                    public void onInterstitialLoadFail(String errorMsg) {
                        AdLog.log("onInterstitialLoadFail errorMsg:" + errorMsg);
                        onAdError(AdType.AD, errorMsg);
                        reportError(AdType.AD, "mintegral", errorMsg);
                    }

                    public void onInterstitialClosed() {
                        AdLog.log("onInterstitialClosed");
                        // Message 1 makes retryInterstitialLoad preload a replacement once the
                        // scheduler queue allows it.
                        getMessageHandler().sendEmptyMessage(1);
                        onAdStarted(AdType.AD);
                        onAdDismissed(AdType.AD);
                    }

                    public void onInterstitialAdClick() {
                        AdLog.log("onInterstitialAdClick");
                        onAdClicked2(AdType.AD, "mintegral");
                    }
                });
                // preload starts fetching the first interstitial; its result comes back through
                // the load callbacks above.
                interstitialHandler.preload();
            }


        }
    }

    @Override
    public ChannelType getPlatform() {
        return ChannelType.mintegral;
    }

    /**
     * 判断广告是否能够播放
     * @return 能不能播放
     */
    @Override
    public boolean canShow(AdType type) {
        switch (type) {
            case Video:
                // Video is showable only when configured, not over the controller's limit, and the
                // SDK handler reports a loaded ad.
                return !"".equals(videoUnitId) && !isLimitReached(type) && rewardVideoHandler != null && rewardVideoHandler.isReady();
            case Banner:
                return false;
            case AD:
                // For AD, the mere existence of the interstitial handler counts, even before its
                // preload finishes, as does a ready interstitial video.
                return !"".equals("unit_id") && !isLimitReached(type) && (interstitialHandler != null||interstitialVideoReady);
        }
        return false;
    }

    @Override
    public boolean canLoad(AdType type) {
        // This channel reports no ad type as loadable.
        return false;
    }

    /**
     * 重新加载Mintegral插屏广告
     */
    private void retryInterstitialLoad() {
        try {
            // Reloading waits while the AdScheduler queue for AD has entries: message 1 is
            // reposted with a 10,000 ms delay and checked again. For example, a queue of size 2
            // defers the preload by one more 10-second cycle.
            if (AdScheduler.channelQueues.get(AdType.AD).size() == 0) {
                if (interstitialHandler != null)
                    interstitialHandler.preload();
            } else
                getMessageHandler().sendEmptyMessageDelayed(1, 10000);

        } catch (Exception e) {
            // If the queue lookup throws, the error is logged and preload runs at once instead of
            // waiting.
            AdLog.logError(e);
            if (interstitialHandler != null)
                interstitialHandler.preload();
        }
    }

    private void retryInterstitialVideoLoad() {
        try {
            // Same deferral as the interstitial retry, but it uses message 2 and reloads the
            // interstitial video handler.
            if (AdScheduler.channelQueues.get(AdType.AD).size() == 0) {
                if (interstitialVideoHandler != null)
                    interstitialVideoHandler.load();
            } else
                getMessageHandler().sendEmptyMessageDelayed(2, 10000);

        } catch (Exception e) {
            AdLog.logError(e);
            if (interstitialVideoHandler != null)
                interstitialVideoHandler.load();
        }
    }

    /**
     * 重新加载Mintegral视频广告
     */
    private void retryRewardVideoLoad() {
        try {
            // Checks the Video queue and reposts message 4 while it has entries. An exception is
            // printed and followed by an immediate load.
            if (AdScheduler.channelQueues.get(AdType.Video).size() == 0) {
                if (rewardVideoHandler != null)
                    rewardVideoHandler.load();
            } else
                getMessageHandler().sendEmptyMessageDelayed(4, 10000);
        } catch (Exception e) {
            e.printStackTrace();
            if (rewardVideoHandler != null)
                rewardVideoHandler.load();
        }
    }

    @Override
    public void showVideo(int position) {
        super.showVideo(position);
        logEvent(1, AdType.Video, "mintegral");
        // Shows only when the handler reports a loaded ad. Otherwise nothing is shown after event
        // 1 has been logged.
        if (rewardVideoHandler.isReady()) {
            rewardVideoHandler.show("1");
        }
    }

    @Override
    public void showAd(int position) {
        super.showAd(position);
        logEvent(1, AdType.AD, "mintegral");
        // Prefers the interstitial video when its listener marked it ready. Otherwise it falls
        // back to the plain interstitial, whose readiness is not checked here.
        if(interstitialVideoHandler!=null&&interstitialVideoReady){
            interstitialVideoHandler.show();
        }else if (interstitialHandler != null) {

            interstitialHandler.show();
        }
    }

    private Handler getMessageHandler() {
        if (messageHandler == null) {
            // Bound to the main looper, so retries and initAd run on the UI thread whichever
            // thread posted the message.
            messageHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    // Overrides dispatchMessage instead of handleMessage, then still calls super
                    // so a callback attached to a message also runs. Codes without a case do
                    // nothing here.
                    switch (msg.what) {
                        case 1:
                            retryInterstitialLoad();
                            break;
                        case 2:
                            retryInterstitialVideoLoad();
                            break;
                        case 4:
                            retryRewardVideoLoad();
                            break;
                        case 5:
                            initAd();
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return messageHandler;
    }


}
