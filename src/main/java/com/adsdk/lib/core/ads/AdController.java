package com.adsdk.lib.core.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.adsdk.lib.core.AdLog;
import com.adsdk.core.common.ads.channel.AdScheduler;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.ads.listener.AdCache;
import com.ads.listener.impl.AdCallback;
import com.adsdk.lib.core.ads.policy.AdPolicy;
import com.adsdk.lib.core.ads.policy.AdSetting;
import com.adsdk.lib.core.ads.policy.ExtAdInfo;
import com.adsdk.lib.core.ads.debug.GameInfoLogger;
import com.adsdk.core.common.ad.view.AdManager;
import com.adsdk.core.common.ad.view.AppInfoHelper;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.oldsdkcallsep.UnityCallOldSep;
import com.dorrora.fbsdksep.FbApiSep;

import java.util.Random;

public class AdController
{
  public static String appId;
  public static String channelCode;
  public static boolean isDebug;
  public static boolean adEnabled;
  private static Activity activity;
  private static String loadingText;
  private static String closeText;
  private static Runnable initTask;
  private static ProgressDialog progressDialog;
  private static Handler handler;
  private static boolean isInitializing;
  private static boolean isVideoLocked;
  private static boolean isInterstitialLocked;
  private static boolean isBannerLocked;
  private static ChannelType currentPlatform;
  private static AdPolicy.AdType currentAdType;

  static
  {
    AdController.appId = "226";
    AdController.channelCode = "04";
    AdController.isDebug = false;
    AdController.adEnabled = true;

    AdController.activity = null;
    AdController.loadingText = "";
    AdController.closeText = "";
    AdController.initTask = new Runnable()
    {
      public void run()
      {
        AdCallback callback = new AdCallback();
        for (ChannelType channel : ChannelType.values())
          if (channel != ChannelType.Null)
            AdScheduler.getManager(channel).setListener(callback);
        if (!AdManager.getInstance().hasAds(AdPolicy.AdType.Null))
          AdController.getHandler().sendEmptyMessage(4);
      }


    };
    AdController.progressDialog = null;
    AdController.handler = null;
    AdController.isInitializing = false;
    AdController.isVideoLocked = false;
    AdController.isInterstitialLocked = false;
    AdController.isBannerLocked = false;
    AdController.currentPlatform = null;
    AdController.currentAdType = AdPolicy.AdType.Video;
  }

  public static Activity getActivity()
  {
    return AdController.activity;
  }

  public static void init(Activity activity)
  {
    if (!AdController.isInitializing) {
      AdController.isInitializing = true;
      AdLog.log("initAd");
      AdController.activity = activity;
      AdController.loadingText = "Loading...";
      AdController.closeText = "close";
      GameInfoLogger.logGameInfo();
      getHandler().postDelayed(AdController.initTask, 1L);
    }
  }

  public static void release()
  {
    getHandler().removeMessages(4);
    AdManager.getInstance().fetchAdConfig();
  }

  private static void loadInterstitial(final AdSetting adSetting)
  {
    if (!AdController.isInterstitialLocked) {

      AdController.isInterstitialLocked = true;
      // releases the lock after one second
      new Thread()
      {
        public void run()
        {
          try
          {
            Thread.sleep(1000L);
            AdController.isInterstitialLocked = false;
          } catch (Exception e) {
            AdLog.error(e);
          }
        }
      }.start();
      adSetting.adType = AdPolicy.AdType.AD;
      getHandler().postDelayed(new Runnable()
      {
        public void run()
        {
          AdManager.getInstance().showAd(adSetting);
        }
      }, 1L);
    }
  }

  private static void loadVideo(final AdSetting adSetting)
  {
    if (!AdController.isVideoLocked) {

      AdController.isVideoLocked = true;
      // releases the lock after one second
      new Thread()
      {
        public void run()
        {
          try
          {
            Thread.sleep(1000L);
            AdController.isVideoLocked = false;
          } catch (Exception e) {
            AdLog.error(e);
          }
        }
      }.start();
      adSetting.adType = AdPolicy.AdType.Video;
      getHandler().postDelayed(new Runnable()
      {
        public void run()
        {
          AdManager.getInstance().showVideo(adSetting);
        }
      }, 1L);
    }
  }

  public static void showAd(int position, AdCache callback)
  {
    ExtAdInfo ext = AdManager.getInstance().getCoverParam(position);

    AdLog.log("show()");

    AdSetting setting = new AdSetting();
    setting.cache = callback;
    setting.position = position;
    setting.enabled = false;
    setting.platform = ChannelType.Null;

    if (ext == null) {

      if (position >= 0)
      {

        AdLog.warn(String.format("位置%d的广告不能显示(服务器控制)", position));
        AdManager.getInstance().reportEvent(1, setting.position, null);
        if (callback != null)
        {
          callback.onAdUnavailable(AdPolicy.AdType.AD.value);
        }
      } else {
        loadVideo(setting);
      }

    }
    else if ((ext.limit > 0) && (AdManager.getInstance().getPositionCount(position) >= ext.limit)) {
      if (callback != null) {
        callback.onLimitReached(ext.adType.value);
      }
    }
    else {
      if ((ext.adType == AdPolicy.AdType.AD) && (ext.siteId < 0)) {
        setting.enabled = true;
      }

      if ((ext.adType == AdPolicy.AdType.AD) && (new Random().nextInt(1000) >= ext.probability)) {

        if (callback != null) {
          AdLog.debug("概率控制不显示");
          callback.onAdUnavailable(ext.adType.value);
        }

      }
      else {
        setting.platform = ext.platform;

        if (setting.platform != ChannelType.Null) {
          if (!AdScheduler.getManager(setting.platform).canShow(ext.adType)) {
            AdLog.debug(setting.platform + " 没有 " + ext.adType + " 广告");
            setting.platform = ChannelType.Null;
          }
          else if (AdScheduler.getManager(setting.platform).isLimitReached(ext.adType)) {
            AdLog.debug(setting.platform + " 的 " + ext.adType + " 广告播放失败次数太多，切换为默认广告");
            setting.platform = ChannelType.Null;
          }
        }

        if (ext.adType == AdPolicy.AdType.AD)
        {
          if ((UnityCallOldSep.first_start_time >= 0) && (UnityCallOldSep.next_show_time >= 0))
          {
            if (UnityCallOldSep.firstLoginTime > 0L)
            {
              // new players see no interstitial until first_start_time seconds have passed
              if (System.currentTimeMillis() - UnityCallOldSep.firstLoginTime <= UnityCallOldSep.first_start_time * 1000)
              {
                AdLog.log("新玩家游戏时间未超过" + UnityCallOldSep.first_start_time + "秒，不弹广告");
                AdManager.getInstance().reportEvent(2, setting.position, null);
                return;
              }
              UnityCallOldSep.firstLoginTime = 0L;
            }

            if ((System.currentTimeMillis() - UnityCallOldSep.game_startTimeStamp < UnityCallOldSep.evaluate_Delays * 1000L) || (!AppInfoHelper.getInstance().showEvaluateIfNeeded()))
            {
              if (System.currentTimeMillis() - UnityCallOldSep.adStartTime <= UnityCallOldSep.next_show_time * 1000) {
                AdLog.log("插屏广告冷却中,冷却时间" + UnityCallOldSep.next_show_time);
                AdManager.getInstance().reportEvent(2, setting.position, null);
              }
              else if (!UnityCallOldSep.isVip)
                loadInterstitial(setting);
            }
          }
        }
        else if (ext.adType == AdPolicy.AdType.Video) {
          FbApiSep.clickVideoButton(String.valueOf(position));
          if (System.currentTimeMillis() - UnityCallOldSep.videoStartTime <= UnityCallOldSep.video_next_show_time * 1000L)
          {
            AdLog.log("视频广告冷却中,冷却时间" + UnityCallOldSep.video_next_show_time);
            AdManager.getInstance().reportEvent(2, setting.position, null);
            UnityCallOldSep.toast("please try later!");
          }
          else {
            loadVideo(setting);
          }
        } else if (!UnityCallOldSep.isVip) {
          showBanner(position, callback);
        }
      }
    }
  }

  public static void showBanner(final int position, AdCache callback)
  {
    if (!isBannerLocked) {

      AdController.isBannerLocked = true;
      // releases the lock after one second
      new Thread()
      {
        public void run()
        {
          try
          {
            Thread.sleep(1000L);
            AdController.isBannerLocked = false;
          } catch (Exception e) {
            AdLog.error(e);
          }
        }
      }.start();
      final AdSetting adSetting = new AdSetting();
      adSetting.cache = callback;
      adSetting.position = position;
      adSetting.enabled = false;
      adSetting.platform = ChannelType.Null;
      adSetting.adType = AdPolicy.AdType.Banner;
      getHandler().postDelayed(new Runnable()
      {
        public void run()
        {
          AdManager.getInstance().showBanner(adSetting);
        }
      }, 1L);
    }
  }

  public static void closeAd() {
    if (com.adsdk.core.common.ads.channel.AdController.current != null)
      com.adsdk.core.common.ads.channel.AdController.current.hideContainer();
  }

  public static void onAdOpened(ChannelType platform, AdPolicy.AdType adType)
  {
    AdController.currentPlatform = platform;
    AdController.currentAdType = adType;
    getHandler().sendEmptyMessage(1);
  }

  public static void onAdClosed(ChannelType platform, AdPolicy.AdType adType)
  {
    getHandler().sendEmptyMessage(2);
  }

  public static void onNoAdConfig()
  {
    release();
  }

  public static void showToast(String msg) {
    Message message = new Message();
    message.what = 6;
    message.obj = msg;
    getHandler().sendMessage(message);
  }

  private static Handler getHandler()
  {
    if (AdController.handler == null) {
      AdController.handler = new Handler(Looper.getMainLooper())
      {
        public void handleMessage(Message msg)
        {
          switch (msg.what)
          {
            case 6:
              Toast.makeText(AdController.getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
              break;
            case 1:
              ConfigStore.loaded = true;
              AdController.progressDialog = new ProgressDialog(AdController.activity);
              AdController.progressDialog.setCancelable(false);
              AdController.progressDialog.setMessage(AdController.loadingText);
              AdController.progressDialog.setCanceledOnTouchOutside(false);
              AdController.progressDialog.show();
              AdController.getHandler().sendEmptyMessageDelayed(3, 20000L);
              break;
            case 2:
              if (AdController.progressDialog != null) {
                AdController.progressDialog.dismiss();
                AdController.progressDialog = null;
              }
              ConfigStore.loaded = false;
              AdController.getHandler().removeMessages(3);
              AdController.getHandler().removeMessages(5);
              AdController.getHandler().removeMessages(2);
              break;
            case 3:
              if (AdController.progressDialog != null) {
                AdController.progressDialog.dismiss();
              }
              AdController.progressDialog = new ProgressDialog(AdController.activity);
              AdController.progressDialog.setMessage(AdController.loadingText);
              AdController.progressDialog.setCancelable(false);
              AdController.progressDialog.setCanceledOnTouchOutside(false);
              AdController.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, AdController.closeText, new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  AdController.progressDialog.dismiss();
                  AdController.getHandler().sendEmptyMessage(5);
                  AdController.progressDialog = null;
                }
              });
              AdController.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
              {
                public void onDismiss(DialogInterface dialog)
                {
                  AdController.getHandler().removeMessages(2);
                  ConfigStore.loaded = false;
                }
              });
              AdController.progressDialog.show();
              AdController.getHandler().sendEmptyMessageDelayed(5, 10000L);
              break;
            case 4:
              AdController.release();
              break;
            case 5:
              AdScheduler.getManager(AdController.currentPlatform).scheduleTimeout(AdController.currentAdType);
              AdController.getHandler().sendEmptyMessage(2);
          }

          super.handleMessage(msg);
        }


      };
    }
    return AdController.handler;
  }
}
