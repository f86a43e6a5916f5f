/*
 * Base class for one ad channel that tracks load state per ad type, posts 30-second init timeouts
 * and load timeouts to a main-thread Handler, and turns the channel's callbacks into listener
 * calls and log entries. Subclasses supply canShow, canLoad and getPlatform, and call the
 * protected on* methods as their network reports progress. A show call starts loading only while
 * that type's AdState is neither loading nor initialized; the first onInitResult for a type
 * latches the result, cancels its timeout and notifies AdScheduler. All banners share one static
 * full-screen FrameLayout, and the static current field records which controller owns it, so
 * switching channels clears the previous owner's views.
 */
package com.adsdk.core.common.ads.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.adsdk.lib.core.AdLog;
import com.ads.listener.AdListener2;
import com.ads.log.AdLogEntry;
import com.ads.log.AdLogWriter;
import com.adsdk.lib.core.ads.policy.AdPolicy;
import com.adsdk.lib.core.ads.debug.GameInfoLogger;
import com.adsdk.lib.core.ads.log.LogEntry;
import com.adsdk.lib.core.ads.log.LogManager;
import com.adsdk.core.common.ad.view.AdErrorReporter;
import com.adsdk.core.common.ad.view.AdManager;
import com.oldsdkcallsep.UnityCallOldSep;
import com.dorrora.fbsdksep.FbApiSep;

import java.util.HashMap;

public abstract class AdController {
    /**
     * Shared by every channel: onAdDisplayed sets it to true and onAdDismissed sets it back to
     * false, so it reflects the last display or dismiss event from any channel.
     */
    public static boolean isClosed = false;
    /**
     * One overlay for all controllers, created lazily by getContainer; the handler reads it for
     * messages 2, 3 and 4 and skips them while it is still null.
     */
    private static FrameLayout container = null;
    /**
     * The controller whose banner currently owns the container, or null; showBanner and
     * clearCurrent are the only places that change it.
     */
    public static AdController current = null;
    /**
     * Written by showVideo so it always holds the platform of the most recent video request.
     */
    private static ChannelType lastPlatform = ChannelType.Null;
    /**
     * The positions are stored by the show methods and read back through getPosition when
     * listeners, logs and timeout reports need the slot of an ad.
     */
    protected int bannerPosition;
    protected int videoPosition;
    protected int adPosition;
    private AdListener2 listener;
    /**
     * Filled lazily by getState, so each ad type gets its own AdState on first use.
     */
    private HashMap<AdPolicy.AdType, AdState> states;
    /**
     * Created on first use by getHandler; keep all access going through that method rather than
     * this field.
     */
    private Handler handler;
    private boolean bannerVisible;

    public abstract boolean canShow(AdPolicy.AdType type);

    public abstract ChannelType getPlatform();

    public abstract boolean canLoad(AdPolicy.AdType type);

    public AdController() {
        this.states = new HashMap<>();
        this.handler = null;
        this.bannerVisible = false;
    }

    /**
     * Creates the transparent overlay only once, adds it to the activity's content view at full
     * size, and makes it visible again on every call; because it touches views, callers must be on
     * the UI thread.
     */
    protected static FrameLayout getContainer() {
        if(container == null) {
            Activity activity = com.adsdk.lib.core.ads.AdController.getActivity();
            //创建一个FrameLayout对象
            container = new FrameLayout(activity.getApplicationContext());
            //设置FrameLayout背景颜色 透明
            container.setBackgroundColor(Color.TRANSPARENT);
            //加入到Activity的内容视图
            activity.addContentView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        container.setVisibility(View.VISIBLE);
        return container;
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    public boolean isReady(AdPolicy.AdType type) {
        AdController.AdState state = this.getState(type);
        // Nothing in this class sets initialized back to false, so once a type's init result has
        // been recorded, this returns false for that type on every later call and the show methods
        // stop starting new loads.
        return !state.loading && !state.initialized;
    }

    public void initVideo() {
        // The key is "video_" plus the platform name; onLoadSuccess later reads "video_" plus
        // adName, so the load time is only measured when the network reports an adName equal to
        // the platform name.
        LogEntry.timestamps.put("video_" + this.getPlatform().GetName(), System.currentTimeMillis());

        this.getState(AdPolicy.AdType.Video).loading = true;
        Message msg = new Message();
        msg.what = 1;
        // arg1 carries the type's value plus one; the handler turns it back into a type with
        // AdType.Parse.
        msg.arg1 = AdPolicy.AdType.Video.value + 1;
        // If onInitResult has not removed message 1 within 30 seconds, the handler marks the type
        // as timed out and records a failed init.
        this.getHandler().sendMessageDelayed(msg, 30000L);
        AdLog.debug(this.getPlatform().GetName() + " InitVideo");
    }

    public void initAd() {
        AdLog.debug(this.getPlatform().GetName() + " InitAd");

        LogEntry.timestamps.put("full_" + this.getPlatform().GetName(), System.currentTimeMillis());
        this.getState(AdPolicy.AdType.AD).loading = true;
        Message msg = new Message();
        msg.what = 8;
        msg.arg1 = AdPolicy.AdType.AD.value + 1;
        // Message 8 is the AD counterpart of the video timeout; onInitResult removes it as soon as
        // a result arrives.
        this.getHandler().sendMessageDelayed(msg, 30000L);
        AdScheduler.showChannel(AdPolicy.AdType.AD);
    }

    public void initBanner() {
        AdLog.debug(this.getPlatform().GetName() + " InitBanner");

        LogEntry.timestamps.put("banner_" + this.getPlatform().GetName(), System.currentTimeMillis());

        this.getState(AdPolicy.AdType.Banner).loading = true;
        Message msg = new Message();
        msg.what = 9;
        msg.arg1 = AdPolicy.AdType.Banner.value + 1;
        this.getHandler().sendMessageDelayed(msg, 30000L);
        // Banners are reported as initialized right away, so the message 9 posted just above is
        // removed again inside this call.
        this.onInitResult(AdPolicy.AdType.Banner, true);
    }

    public void showAd(int position) {
        this.adPosition = position;

        AdLog.debug(this.getPlatform().GetName()+" ShowAd-"+position);
        // The sprinkle channel never starts a full-screen load from here.
        if (!"sprinkle".equals(this.getPlatform().GetName())) {
            if (this.isReady(AdPolicy.AdType.AD)) {
                this.initAd();
            }
        }
    }

    public void showVideo(int position) {
        lastPlatform = this.getPlatform();
        this.videoPosition = position;

        AdLog.debug(this.getPlatform().GetName() + " ShowVideo-" + position);

        if (this.isReady(AdPolicy.AdType.Video)){
            this.initVideo();
        }
    }

    public void showBanner(int position) {
        this.bannerPosition = position;

        AdLog.debug(this.getPlatform().GetName() + " ShowBanner-" + position);

        // Three cases: this controller already owns the container and only needs it visible;
        // another controller owns it and must be cleared first; or nobody owns it and this one
        // simply takes over without changing visibility.
        if (current != null) {
            if (current == this) {
                this.showContainer();
                return;
            }

            current.clearCurrent();
            this.markBannerHidden(); // the clear takes this channel's start-up banner out of the container too
        }

        current = this;
    }

    public void hideContainer() {
        // View changes are posted to the main-looper handler, so the container is only touched on
        // the UI thread, even when the call comes from another thread.
        this.getHandler().sendEmptyMessage(2);
    }

    public void clearCurrent() {
        // The views are removed later when message 4 is handled, but current is cleared at once,
        // so a showBanner that follows in the same pass already sees no owner.
        this.getHandler().sendEmptyMessage(4);
        current = null;
    }

    public void markBannerHidden() {
        this.bannerVisible = false;
    }

    public void showContainer() {
        this.getHandler().sendEmptyMessage(3);
    }

    /**
     * Never returns null: a missing type gets a new default AdState, which is stored so later
     * calls share it.
     */
    public AdController.AdState getState(AdPolicy.AdType type) {
        AdController.AdState state;

        if (this.states.containsKey(type)) {
            state = this.states.get(type);
        } else {
            state = new AdController.AdState();
            this.states.put(type, state);
        }

        return state;
    }

    protected void onAdError(AdPolicy.AdType type, String error) {
        // count is the failure tally that isLimitReached compares with 3; onLoadSuccess resets it
        // to 0.
        ++this.getState(type).count;

        if (this.listener != null) {
            this.listener.onAdError(this.getPlatform(), type, error, this.getPosition(type));
        }

        this.clearShowing(type);
        // Also records a failed init, which only takes effect if no init result has been recorded
        // for this type yet.
        this.onInitResult(type, false);
    }

    protected void onInitResult(AdPolicy.AdType type, boolean success) {
        AdController.AdState state = this.getState(type);

        AdLog.debug(this.getPlatform().GetName() + " > " + type.name() + " 初始化 " + (success ? "成功" : "失败"));

        // The init outcome goes to the debug log for every channel, but sprinkle is left out of
        // GameInfoLogger.
        if(!this.getPlatform().GetName().equals("sprinkle")){
            GameInfoLogger.logMessage(this.getPlatform().GetName() + " > " + type.name() + " 初始化 " + (success ? "成功" : "失败"), success);
        }

        // Only the first result per type counts: later calls still log, but they change no state
        // and do not notify the scheduler again.
        if (!state.initialized) {
            state.initialized = true;
            state.loading = false;
            state.success = success;
            // Cancels the pending 30-second init timeout for this type; a type without a case here
            // has no timeout to cancel.
            switch (type) {
                case AD:
                    this.getHandler().removeMessages(8);
                    break;
                case Video:
                    this.getHandler().removeMessages(1);
                    break;
                case Banner:
                    this.getHandler().removeMessages(9);
                    break;
            }

            AdScheduler.showChannel(type);
        }
    }

    protected void reportError(AdPolicy.AdType type, String adName, int errorCode, String errMsg) {
        // Error code -1234 is skipped completely: nothing is logged or reported.
        if (errorCode != -1234) {
            this.logEvent(3, type, adName);

            String typeName = "";
            // Type names are mapped as Banner to banner, Video to video and AD to full; any other
            // type leaves the name empty.
            if (type == AdPolicy.AdType.Banner) {
                typeName = "banner";
            }
            if (type == AdPolicy.AdType.Video) {
                typeName = "video";
            }
            if (type == AdPolicy.AdType.AD) {
                typeName = "full";
            }
            AdLog.log("ad_type:"+typeName+"    adName:"+adName+"   errorCode:"+errorCode);
            AdErrorReporter.getInstance().report(adName, typeName, errorCode, errMsg);
        }
    }
    protected void reportError(AdPolicy.AdType type, String adName, int errorCode) {
        if (errorCode != -1234) {
            this.logEvent(3, type, adName);

            String typeName = "";
            if (type == AdPolicy.AdType.Banner) {
                typeName = "banner";
            }
            if (type == AdPolicy.AdType.Video) {
                typeName = "video";
            }
            if (type == AdPolicy.AdType.AD) {
                typeName = "full";
            }
            AdLog.log("ad_type:"+typeName+"    adName:"+adName+"   errorCode:"+errorCode);
            AdErrorReporter.getInstance().report(adName, typeName, errorCode);
        }
    }

    /**
     * Text-only variant: there is no code to filter here, so every call is logged and reported.
     */
    protected void reportError(AdPolicy.AdType type, String adName, String errorMsg) {
        this.logEvent(3, type, adName);

        String typeName = "";
        if (type == AdPolicy.AdType.Banner) {
            typeName = "banner";
        }
        if (type == AdPolicy.AdType.Video) {
            typeName = "video";
        }
        if (type == AdPolicy.AdType.AD) {
            typeName = "full";
        }
        AdLog.log("ad_type:"+typeName+"    adName:"+adName+"   errorCode:"+errorMsg);
        AdErrorReporter.getInstance().report(adName, typeName, errorMsg);
    }

    protected void onStatusChange(AdPolicy.AdType type, String adName) {
        // Send type 6 marks a status change; the other send types used in this class are 2 for a
        // load, 3 for an error, 4 for a show and 5 for a click.
        this.logEvent(6, type, adName);
    }

    protected void onAdStarted(AdPolicy.AdType type) {

        // The start time goes to a different UnityCallOldSep field depending on the case: rewarded
        // full-screen while AdManager has useAdForVideo set, plain full-screen otherwise, or
        // video. Banners store no time.
        if (type == AdPolicy.AdType.AD){
            if(AdManager.getInstance().useAdForVideo){
                AdLog.log("激励插屏播放成功，设置广告时间");
                UnityCallOldSep.rewardAdStartTime = System.currentTimeMillis();
            }else {
                AdLog.log("AD播放成功，设置广告时间");
                UnityCallOldSep.adStartTime = System.currentTimeMillis();
            }
        }else if (type == AdPolicy.AdType.Video){
            AdLog.log("视频播放成功，设置广告时间");
            UnityCallOldSep.videoStartTime = System.currentTimeMillis();
        }

        if (this.listener != null) {
            this.listener.onAdPlayed(this.getPlatform(), type, this.getPosition(type));
        }

        this.clearShowing(type);
    }

    protected void onAdFinished(AdPolicy.AdType type) {

        // Completion overwrites the same start-time fields as onAdStarted, so after this call they
        // hold the time the ad finished.
        if (type == AdPolicy.AdType.AD){
            if(AdManager.getInstance().useAdForVideo){
                AdLog.log("激励插屏播放成功，设置广告时间");
                UnityCallOldSep.rewardAdStartTime = System.currentTimeMillis();
            }else {
                AdLog.log("AD播放成功，设置广告时间");
                UnityCallOldSep.adStartTime = System.currentTimeMillis();
            }
        }else if (type == AdPolicy.AdType.Video){
            AdLog.log("视频播放成功，设置广告时间");
            UnityCallOldSep.videoStartTime = System.currentTimeMillis();
        }

        if (this.listener != null) {
            this.listener.onAdFinished(this.getPlatform(), type, this.getPosition(type));
        }

        this.clearShowing(type);
    }

    protected void onShowSuccess(AdPolicy.AdType type, String adName) {

        String typeName = "";
        if (type == AdPolicy.AdType.Banner) {
            typeName = "banner";
        }
        if (type == AdPolicy.AdType.Video) {
            typeName = "video";
        }
        if (type == AdPolicy.AdType.AD) {
            typeName = "full";
        }

        // The sprinkle channel is left out of the LogManager show record, but it still goes
        // through GameInfoLogger and logEvent below.
        if(!this.getPlatform().GetName().equals("sprinkle")){
            LogEntry logEntry = new LogEntry();
            logEntry.setSendType(4);
            logEntry.setAdType(typeName);
            logEntry.setAdCompany(this.getPlatform().GetName());
            logEntry.setPresentTime(System.currentTimeMillis());
            logEntry.setStartTimeStamp(UnityCallOldSep.game_startTimeStamp);
            logEntry.setAdPosition(String.valueOf(this.getPosition(type)));
            LogManager.initLog(com.adsdk.lib.core.ads.AdController.getActivity(), logEntry);
        }
        GameInfoLogger.logMessage(adName+":"+typeName+"展示成功", true);
        this.logEvent(4, type, adName);
    }

    protected void onAdClicked2(AdPolicy.AdType type, String adName) {

        this.logEvent(5, type, adName);

        String typeName = "";
        if (type == AdPolicy.AdType.Banner) {
            typeName = "banner";
        }
        if (type == AdPolicy.AdType.Video) {
            typeName = "video";
            // Clicks on video and full-screen ads are also forwarded to FbApiSep, with the
            // position as text; banner clicks are not.
            FbApiSep.clickVideoAd(String.valueOf(this.getPosition(type)), "video", adName);
        }
        if (type == AdPolicy.AdType.AD) {
            typeName = "full";
            FbApiSep.clickFullAd(String.valueOf(this.getPosition(type)), "full", adName);
        }
        if(!this.getPlatform().GetName().equals("sprinkle")){
            LogEntry logEntry = new LogEntry();
            logEntry.setSendType(3);
            logEntry.setAdType(typeName);
            logEntry.setAdCompany(this.getPlatform().GetName());
            logEntry.setAdPosition(String.valueOf(this.getPosition(type)));
            logEntry.setPresentTime(System.currentTimeMillis());
            logEntry.setStartTimeStamp(UnityCallOldSep.game_startTimeStamp);
            LogManager.initLog(com.adsdk.lib.core.ads.AdController.getActivity(), logEntry);
        }
    }

    protected void onVideoSkipped() {

        if (this.listener != null) {
            // A skip reaches the listener as an error whose message is "skip", so listeners see no
            // separate skip callback.
            this.listener.onAdError(this.getPlatform(), AdPolicy.AdType.Video, "skip", this.videoPosition);
        }

        AdManager.getInstance().onAdShow(this.getPlatform(), this.videoPosition, this.getPlatform().GetName() + "_Video_skip");

        this.clearShowing(AdPolicy.AdType.Video);
    }

    protected void onAdDisplayed(AdPolicy.AdType type) {
        isClosed = true;

        if (this.listener != null) {
            this.listener.onAdLoaded(this.getPlatform(), type);
        }

        // Cancels the load timeout posted by scheduleTimeout; banners never have one.
        switch (type) {
            case AD:
                this.getHandler().removeMessages(5);
                break;
            case Video:
                this.getHandler().removeMessages(6);
                break;
        }

        this.clearShowing(type);
    }

    /**
     * Unlike the other logEvent, this overload always names sprinkle as the company and carries an
     * image value in place of an ad name.
     */
    protected void logEvent(int sendType, String image, AdPolicy.AdType adType) {
        String typeName = adType == AdPolicy.AdType.Banner ? "banner" : "";
        typeName = adType == AdPolicy.AdType.Video ? "video" : typeName;
        typeName = adType == AdPolicy.AdType.AD ? "full" : typeName;
        AdLogEntry adlogentry = new AdLogEntry();
        adlogentry.setSendType(sendType);
        adlogentry.setAdCompany("sprinkle");
        adlogentry.setAdType(typeName);
        adlogentry.setAdPosition(this.getPosition(adType) + "");
        adlogentry.setImage(image);
        AdLogWriter.log(adlogentry);
    }

    protected void onLoadSuccess(AdPolicy.AdType type, String adName) {
        String typeName = "";
        if (type == AdPolicy.AdType.Banner) {
            typeName = "banner";
        }
        if (type == AdPolicy.AdType.Video) {
            typeName = "video";
        }
        if (type == AdPolicy.AdType.AD) {
            typeName = "full";
        }

        // 每种广告类型和渠道的初始化耗时只上报一次
        if (!LogEntry.values.containsKey(typeName + "_" + adName) && !this.getPlatform().GetName().equals("sprinkle")) {
            LogEntry logEntry = new LogEntry();
            logEntry.setInitStartTime(LogEntry.timestamps.get(typeName + "_" + adName));
            logEntry.setInitEndTime(System.currentTimeMillis());
            logEntry.setAdType(typeName);
            logEntry.setAdCompany(adName);
            logEntry.setSendType(2);
            logEntry.setStartTimeStamp(UnityCallOldSep.game_startTimeStamp);
            LogManager.initLog(com.adsdk.lib.core.ads.AdController.getActivity(), logEntry);
            LogEntry.values.put(typeName + "_" + adName, "0");
        }

        AdScheduler.initVideoAndBanner();

        if (type == AdPolicy.AdType.Banner) {
            this.bannerVisible = true;
        }

        // Runs before the count reset and the init result, so the other AdController sees this
        // channel's close before its state changes.
        com.adsdk.lib.core.ads.AdController.onAdClosed(this.getPlatform(), type);
        this.getState(type).count = 0;

        this.logEvent(2, type, adName);
        this.onInitResult(type, true);

        // Read before clearShowing at the end; if a show was waiting for this load, it is started
        // again at the position stored earlier.
        boolean showing = this.isShowing(type);

        switch (type) {
            case AD:
                this.getHandler().removeMessages(5);

                if (showing) {
                    this.showAd(this.adPosition);
                }
                break;
            case Video:
                this.getHandler().removeMessages(6);

                if (showing) {
                    this.showVideo(this.videoPosition);
                }
                break;
        }

        this.clearShowing(type);
    }

    protected void logEvent(int sendType, AdPolicy.AdType adType, String adName) {
        String typeName = adType == AdPolicy.AdType.Banner ? "banner" : "";
        typeName = adType == AdPolicy.AdType.Video ? "video" : typeName;
        typeName = adType == AdPolicy.AdType.AD ? "full" : typeName;
        AdLogEntry adlogentry = new AdLogEntry();
        adlogentry.setSendType(sendType);
        adlogentry.setAdCompany(adName);
        adlogentry.setAdType(typeName);
        adlogentry.setAdPosition(this.getPosition(adType) + "");
        AdLogWriter.log(adlogentry);
    }

    protected void markFailed(AdPolicy.AdType type) {
        // 100 is far above the limit of 3, so isLimitReached is true at once and stays true until
        // onLoadSuccess resets the count.
        this.getState(type).count = 100;
        clearShowing(type);
        this.onInitResult(type, false);
    }

    private boolean isShowing(AdPolicy.AdType type) {
        return getState(type).isShowing;
    }

    public void clearShowing(AdPolicy.AdType type) {
        getState(type).isShowing = false;
    }

    public boolean isLimitReached(AdPolicy.AdType type) {
        // For example, three onAdError calls give count 3 and the limit is reached, while two give
        // 2 and it is not.
        return getState(type).count >= 3;
    }

    protected void onAdDismissed(AdPolicy.AdType type) {
        isClosed = false;

        if (this.listener != null) {
            this.listener.onAdClosed(this.getPlatform(), type);
        }
    }

    public void scheduleTimeout(AdPolicy.AdType type) {
        // The message is sent with no delay, so the load-time-out error fires on the next
        // main-loop pass unless onAdDisplayed or onLoadSuccess removes it first; other types post
        // nothing.
        switch (type) {
            case AD:
                this.getHandler().sendEmptyMessage(5);
                break;
            case Video:
                this.getHandler().sendEmptyMessage(6);
        }
    }

    private int getPosition(AdPolicy.AdType type) {
        int ret = 0;

        // Each assignment overrides the previous one only for its own type, so any type outside
        // these three gets 0.
        ret = type == AdPolicy.AdType.Banner ? this.bannerPosition : ret;
        ret = type == AdPolicy.AdType.Video ? this.videoPosition : ret;
        ret = type == AdPolicy.AdType.AD ? this.adPosition : ret;

        return ret;
    }

    private Handler getHandler() {
        if (handler == null) {
            // Bound to the main looper so that every timeout and container change runs on the UI
            // thread. The codes are: 1, 8 and 9 are init timeouts; 2 hides the container; 3 shows
            // it; 4 empties it; 5 and 6 are load timeouts.
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    AdPolicy.AdType type;
                    switch (msg.what) {
                        case 1:
                            type = AdPolicy.AdType.Parse(msg.arg1);
                            // Setting timedOut before onInitResult means a result arriving later
                            // is ignored, because initialized is already set.
                            getState(type).timedOut = true;
                            AdLog.debug("[Video]" + getPlatform().GetName() + " > " + type.name() + " 初始化超时");
                            onInitResult(type, false);
                            AdManager.getInstance().onAdShow(getPlatform(), videoPosition, type.name() + " Init Timeout(30s)");
                            break;
                        case 2:
                            if (container != null) {
                                container.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            if (container != null) {
                                container.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 4:
                            if (container != null) {
                                // Empties the shared container no matter which controller filled
                                // it, then marks this controller's banner as hidden.
                                container.removeAllViews();
                                container.setVisibility(View.GONE);
                            }
                            markBannerHidden();
                            break;
                        case 5:
                            onAdError(AdPolicy.AdType.AD, "load-time-out");
                            // onAdError already clears the showing flag; this repeat makes no
                            // difference to the state.
                            clearShowing(AdPolicy.AdType.AD);
                            break;
                        case 6:
                            onAdError(AdPolicy.AdType.Video, "load-time-out");
                            clearShowing(AdPolicy.AdType.Video);
                            break;
                        case 8:
                            type = AdPolicy.AdType.Parse(msg.arg1);
                            getState(type).timedOut = true;
                            AdLog.debug("[Ad]" + getPlatform().GetName() + " > " + type.name() + " 初始化超时");
                            onInitResult(type, false);
                            AdManager.getInstance().onAdShow(getPlatform(), adPosition, type.name() + " Init Timeout(30s)");
                            break;
                        case 9:
                            type = AdPolicy.AdType.Parse(msg.arg1);
                            getState(type).timedOut = true;
                            AdLog.debug("[Banner]" + getPlatform().GetName() + " > " + type.name() + " 初始化超时");
                            onInitResult(type, false);
                            AdManager.getInstance().onAdShow(getPlatform(), bannerPosition, type.name() + " Init Timeout(30s)");
                            break;

                    }
                    super.handleMessage(msg);
                }
            };
        }

        return handler;
    }

    protected int getGravity(int gravity) {
        // Codes 1 to 9 follow a 3 by 3 grid, read row by row from the top left; 8 and any unknown
        // code fall back to the bottom-center default. For example, 3 gives top right and 7 gives
        // bottom left.
        int ret = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        switch (gravity) {
            case 1:
                ret = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                ret = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 3:
                ret = Gravity.TOP | Gravity.RIGHT;
                break;
            case 4:
                ret = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 5:
                ret = Gravity.CENTER;
                break;
            case 6:
                ret = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case 7:
                ret = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 9:
                ret = Gravity.BOTTOM | Gravity.RIGHT;
        }

        return ret;
    }

    /**
     * An inner non-static class, so each AdState belongs to a controller instance; getState
     * creates one per ad type. loading and initialized drive isReady, count drives isLimitReached,
     * and timedOut is set only by the handler's init-timeout cases.
     */
    public class AdState {
        public boolean isShowing = false;
        public int count = 0;
        public boolean success = false;
        public boolean timedOut = false;
        public boolean initialized = false;
        public boolean loading = false;
    }
}
