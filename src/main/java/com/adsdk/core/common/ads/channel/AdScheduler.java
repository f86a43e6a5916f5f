/*
 * Schedules the start-up of ad networks one channel at a time from per-type queues held in
 * channelQueues, which addChannel fills in order. startAd first works out, from the AD and Video
 * policies, which single channel of each type must wait for a configured delay. It then starts the
 * full-screen (AD) queue, or goes straight to video and banner when no full-screen details exist.
 * showChannel pops and initializes the head of a queue and postpones the delayed channel on a
 * Handler; an empty Video queue triggers initSdk. The start-once flags and the delayed channel
 * names are static state shared by every call.
 */
package com.adsdk.core.common.ads.channel;

import android.os.Handler;

import com.adsdk.lib.core.AdLog;
import com.renbezo.core.common.ads.channel.network.FacebookAdAdapter;
import com.adsdk.core.common.ad.view.AdManager;
import com.adsdk.core.common.ad.view.InstalledPackageReporter;
import com.adsdk.lib.core.ads.policy.AdDetail;
import com.adsdk.lib.core.ads.policy.AdPolicy;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.oldsdkcallsep.UnityCallOldSep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告调度器
 *
 */
public class AdScheduler {
	
	/**
	 * Ordered, duplicate-free channel list per ad type; index 0 is the next channel showChannel
	 * will start.
	 */
	public static HashMap<AdType, List<ChannelType>> channelQueues = new HashMap<AdType, List<ChannelType>>();
	
	private static String adChannelName = ""; // 延时的全屏需要等待的渠道
	
	private static String videoChannelName = ""; // 延时的视频需要等待的渠道
	
	public static boolean videoBannerStarted = false;
	/**
	 * Guards initSdk so the remote config and package list are fetched at most once.
	 */
	private static boolean adInitStarted = false;
	
	/**
	 * While false, showChannel(AD) neither removes nor starts any full-screen channel; the delayed
	 * runnable sets it back to true.
	 */
	private static boolean adDelayPassed = true; // 全屏时间间隔是否通过,上来第一次默认通过
	
	/**
	 * Appends key to the queue for type and creates the list on first use; Null keys and keys
	 * already queued are ignored, so the first call fixes a channel's position.
	 */
	public static void addChannel(AdType type, ChannelType key) {
		if (key == ChannelType.Null) {
			return;
		}
		if (!channelQueues.containsKey(type)) {
			channelQueues.put(type, new ArrayList<>());
		}
		if (!channelQueues.get(type).contains(key)) {
			channelQueues.get(type).add(key);
		}
			
	}

	/**
	 * Only called after firstChannel found a non-Null head, so the list for type exists here.
	 */
	private static void removeChannel(AdType type, ChannelType key) {
		channelQueues.get(type).remove(key);
	}

	private static ChannelType firstChannel(AdType type) {
		if (!channelQueues.containsKey(type)) {
			return ChannelType.Null;
		}
		if (channelQueues.get(type).size() == 0) {
			return ChannelType.Null;
		}
		return channelQueues.get(type).get(0);
	}
	
	/**
	 * 根据广告初始化数量获取需要延时初始化的渠道
	 */
	private static void updateChannelNames() {
		// The delayed channel is normally the first one past the initial batch, at index
		// ad_init_amount. If facebook is within that batch and the Facebook app is absent, one
		// further entry is skipped. Example: ad_init_amount 2 and details admob, facebook, unity,
		// vungle give vungle without the app and unity with it.
		try {
			AdPolicy adPolicy = AdManager.getInstance().getAdGroups().get(AdPolicy.AdType.AD);
			AdPolicy videoPolicy = AdManager.getInstance().getAdGroups().get(AdPolicy.AdType.Video);
			ArrayList<AdDetail> adDetails = adPolicy != null ? adPolicy.getAdDetails() : null;
			ArrayList<AdDetail> videoDetails = videoPolicy != null ? videoPolicy.getAdDetails() : null;
			
			// With no more details than the batch size, no full-screen channel is delayed.
			if (adDetails != null && UnityCallOldSep.ad_init_amount < adDetails.size()) {
				try {
					boolean isFacebookChannelAd = false;
					for (int i = 0; i < UnityCallOldSep.ad_init_amount; i++) {
						String adName = adDetails.get(i).getPlatform().GetName();
						// 前几个渠道中有facebook时,根据hasFacebookApp决定延时等待的渠道
						if (adName.equals("facebook")) {
							if(!FacebookAdAdapter.getInstance().hasFacebookApp){
								if (adDetails.size() > UnityCallOldSep.ad_init_amount + 1) {
									adChannelName = adDetails.get((int)UnityCallOldSep.ad_init_amount + 1).getPlatform().GetName();
									AdLog.log("延时的全屏名称" + adChannelName);
								} else {
									adChannelName = "";
								}
							} else {
								adChannelName = adDetails.get((int)UnityCallOldSep.ad_init_amount).getPlatform().GetName();
								AdLog.log("延时的全屏名称" + adChannelName);
							}
							isFacebookChannelAd = true;
						}
					}
					if (!isFacebookChannelAd) {
						adChannelName = adDetails.get((int)UnityCallOldSep.ad_init_amount).getPlatform().GetName();
					}
				} catch (Exception e) {
					AdLog.logException(e);
					adChannelName = "";
				}
			} else {
				adChannelName = "";
			}
			
			// Video uses the same selection with video_init_amount and video details.
			if (videoDetails != null && UnityCallOldSep.video_init_amount < videoDetails.size()) {
				try {
					boolean isFacebookChannelVideo = false;
					for (int i = 0; i < UnityCallOldSep.video_init_amount; i++) {
						String videoName = videoDetails.get(i).getPlatform().GetName();
						if (videoName.equals("facebook")) {
							if(!FacebookAdAdapter.getInstance().hasFacebookApp){
								if (videoDetails.size() > UnityCallOldSep.video_init_amount + 1) {
									videoChannelName = videoDetails.get((int)UnityCallOldSep.video_init_amount + 1).getPlatform().GetName();
									AdLog.log("延时的视频名称" + videoChannelName);
								} else {
									videoChannelName = "";
								}
							} else {
								videoChannelName = videoDetails.get((int)UnityCallOldSep.video_init_amount).getPlatform().GetName();
								AdLog.log("延时的视频名称" + videoChannelName);
							}
							isFacebookChannelVideo = true;
						}
					}
					if (!isFacebookChannelVideo) {
						videoChannelName = videoDetails.get((int)UnityCallOldSep.video_init_amount).getPlatform().GetName();
					}
				} catch (Exception e) {
					AdLog.logException(e);
					videoChannelName = "";
				}
			} else {
				videoChannelName = "";
			}
		} catch (Exception e) {
			AdLog.logException(e);
			videoChannelName = "";
			adChannelName = "";
		}
	}
	
	/**
	 * 开始初始化广告平台,没有全屏渠道时直接初始化视频和banner
	 */
	public static void startAd(){
		try {
			updateChannelNames();
			AdPolicy adPolicy = AdManager.getInstance().getAdGroups().get(AdPolicy.AdType.AD);
			if (adPolicy != null) {
				if (adPolicy.getAdDetails() != null && adPolicy.getAdDetails().size() > 0) {
					showChannel(AdPolicy.AdType.AD);
				}  else {
					initVideoAndBanner();
				}
			} else {
				initVideoAndBanner();
			}
		} catch (Exception e) {
			AdLog.logException(e);
		}
	}
	
	/**
	 * 初始化视频和banner,只执行一次
	 */
	public static void initVideoAndBanner(){
		if (videoBannerStarted) {
			return;
		}
		videoBannerStarted = true;
		
		// Runs on the UI thread, so the Handlers that showChannel creates for delayed video are
		// bound to the main looper.
		com.adsdk.lib.core.ads.AdController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showChannel(AdPolicy.AdType.Video);
				showChannel(AdPolicy.AdType.Banner);				
			}
		});
	}
	
	/**
	 * 拉取远程配置和安装包列表,只执行一次
	 */
	public static void initSdk(){
		if (adInitStarted) {
			return;
		}
		adInitStarted = true;
		
		com.adsdk.lib.core.ads.AdController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().fetchRemoteConfig(com.adsdk.lib.core.ads.AdController.getActivity());
				InstalledPackageReporter.getInstance().fetchPackageList(com.adsdk.lib.core.ads.AdController.getActivity());
			}
		});
	}
	
	/**
	 * 取出该类型队列中的第一个渠道并进行初始化
	 * @param adtype 广告类型
	 */
	public static void showChannel(final AdType adtype){
		// Each call starts at most one channel; the AD head stays queued while a delay is pending.
		final ChannelType nextAd = firstChannel(adtype);
		if (nextAd == ChannelType.Null) {
			if(adtype == AdType.Video){
				AdScheduler.initSdk();
			}
			return;
		}
		AdLog.info("Begin : " + nextAd);
		if (adtype == AdType.AD) {
			if (adDelayPassed) {
				removeChannel(adtype, nextAd);
			}
		} else {
			removeChannel(adtype, nextAd);
		}
		
		switch (adtype) {
		case AD:
			if (adDelayPassed) {
				if (getManager(nextAd).getPlatform().GetName().equals(adChannelName)) {
					// Remaining wait is the configured seconds minus the time since adStartTime;
					// for example, ad_init_delay 5 with 2000 ms elapsed gives 3000 ms. A
					// non-positive result keeps the flag true and the post runs without waiting.
					long ad_delay = UnityCallOldSep.ad_init_delay * 1000L - (System.currentTimeMillis() - UnityCallOldSep.adStartTime);
					if (ad_delay > 0) {
						adDelayPassed = false;
					}
					AdLog.log("全屏延时时间" + ad_delay);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							adDelayPassed = true;
							AdLog.log("全屏延时初始化");
							getManager(nextAd).initAd();
						}
					}, ad_delay);
				} else {
					getManager(nextAd).initAd();
				}
			}
			break;
		case Banner:
			getManager(nextAd).initBanner();
			break;
		case Video:
			// Same delay rule as AD but without a gate, so later video calls proceed while this
			// one waits.
			if (getManager(nextAd).getPlatform().GetName().equals(videoChannelName)) {
				long video_delay = UnityCallOldSep.video_init_delay * 1000L - (System.currentTimeMillis() - UnityCallOldSep.adStartTime);
				AdLog.log("视频延时时间" + video_delay);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AdLog.log("视频延时初始化");
						getManager(nextAd).initVideo();
					}
				}, video_delay);
			} else {
				getManager(nextAd).initVideo();
			}
			break;
		default:
			break;
		}
	}
	
	public static AdController getManager(ChannelType channel) {
		return channel.Manager();
	}
}
