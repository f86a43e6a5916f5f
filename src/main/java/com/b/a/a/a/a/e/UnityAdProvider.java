/*
 * Adapts the Unity Ads SDK to the ad controller base class as one eager instance that serves
 * interstitial (AD) and video types. initVideo reads the game id and placement lists from
 * ConfigStore and initializes Unity with one listener, which turns Unity events into base-class
 * callbacks. currentAdType is set by showAd or showVideo and tells that listener which type is
 * playing. initAd only marks the provider started and reports an AD load success after a delay.
 */
package com.b.a.a.a.a.e;

import android.app.Activity;

import com.adsdk.lib.core.AdLog;
import com.adsdk.core.common.ads.channel.AdController;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.adsdk.core.common.ad.view.AdErrorReporter;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.oldsdkcallsep.UnityCallOldSep;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

public class UnityAdProvider extends AdController {

	private static UnityAdProvider instance = new UnityAdProvider();
	private List<String> placementIds = null;
	private List<String> referenceIds = null;
	/**
	 * Static and empty until initVideo resolves it; while it is empty, initVideo retries
	 * configuration and canShow returns false.
	 */
	static String gameId = "";
	private boolean started = false;
	/**
	 * Placements used in the current rotation; it is reset once it holds as many entries as
	 * placementIds.
	 */
	private ArrayList<String> shownPlacements = null;
	/**
	 * The type last requested to show; the Unity listener reads it to route events.
	 */
	private AdType currentAdType;
	
	private UnityAdProvider() {
		super();
	}
	
	public static UnityAdProvider getInstance() {
		return instance;
	}

	@Override
	public void initAd() {
		super.initAd();
		// started gates AD in canShow, so interstitials need initAd to have run as well as a ready
		// reference id.
		started = true;
		Activity act = com.adsdk.lib.core.ads.AdController.getActivity();
		// The UI thread only starts a background thread, which sleeps 30 seconds off the UI thread
		// and then reports an AD load success.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Thread t = new Thread() {
					public void run() {
						try {
							Thread.sleep(30000);
							onLoadSuccess(AdType.AD, "unity");
						} catch (Exception e) {
							AdLog.printException(e);
						}

					}
				};
				t.start();
			}
		});
	}

	@Override
	public void initVideo() {
		super.initVideo();
		// Runs only while gameId is empty, so configuration happens once after success; unityIdG
		// is the fallback key.
		if("".equals(gameId)) {
			gameId = ConfigStore.getConfig("unityId", "");
			if("".equals(gameId)) {
				gameId = ConfigStore.getConfig("unityIdG", "");
			}
			AdLog.info("Unity Intialize : " + gameId);
			if("".equals(gameId)) {
				AdLog.warn("[InitAd]Unity 视频没有配置cha.chg");
				// With no id, no lists are built and placementIds stays null, so video show and
				// canShow do nothing.
				onInitResult(AdType.Video,false);
				return;
			}
			placementIds = new ArrayList<String>();
			String refPlaceId = ConfigStore.getConfig("unityReferenceID", "");
			String placeId = ConfigStore.getConfig("unityPlacementId", "");
			try {
				if(!"".equals(placeId)) {
					// A comma list is split and trimmed, e.g. "a, b" gives a and b; a single id is
					// kept untrimmed.
					if(placeId.contains(",")) {
						String[] ids = placeId.split(",");
						for(String id : ids) {
							placementIds.add(id.trim());
						}
					} else {
						placementIds.add(placeId);
					}
				}
			} catch(Exception e) {
				AdLog.printException(e);
				AdLog.info("Unity ReferenceID 配置错误");
			}
			try {
				if(!"".equals(refPlaceId)) {
					// Reference ids are also added to placementIds, so video rotation may use
					// them, while showAd uses only referenceIds.
					referenceIds = new ArrayList<String>();
					if(refPlaceId.contains(",")) {
						String[] ids = refPlaceId.split(",");
						for(String id : ids) {
							placementIds.add(id.trim());
							referenceIds.add(id.trim());
						}
					} else {
						placementIds.add(refPlaceId);
						referenceIds.add(refPlaceId);
					}
				}
			} catch(Exception e) {
				AdLog.printException(e);
				AdLog.info("Unity ReferenceID 配置错误");
			}
			
			// One listener, registered here, serves both types and routes events by currentAdType.
			UnityAds.initialize(com.adsdk.lib.core.ads.AdController.getActivity(), gameId,
					new IUnityAdsListener() {

						@Override
						public void onUnityAdsReady(String placementId) {
							AdLog.debug("Unity onUnityAdsReady=" + placementId);
							// Every ready placement reports a Video load success, including
							// reference ids used for AD.
							onLoadSuccess(AdType.Video, "unity");
						}

						@Override
						public void onUnityAdsStart(String placementId) {
							AdLog.debug("Unity onUnityAdsStart=" + placementId);
							if(currentAdType == AdType.Video) {
								onAdDisplayed(AdType.Video);
								onShowSuccess(AdType.Video, "unity");
							}
							else {
								onAdDisplayed(AdType.AD);
								onShowSuccess(AdType.AD, "unity");
							}
							
						}

						@Override
						public void onUnityAdsFinish(String placementId,
								UnityAds.FinishState finishState) {
							AdLog.debug("Unity onUnityAdsFinish=" + finishState);
							// The finish time is stored per type on UnityCallOldSep, whatever the
							// finish state.
							if(currentAdType == AdType.AD) {
								AdLog.debug("Unity插屏视频播放成功，设置广告时间");
								UnityCallOldSep.adStartTime = System.currentTimeMillis();
							} else if(currentAdType == AdType.Video) {
								AdLog.debug("Unity视频播放成功，设置广告时间");
								UnityCallOldSep.videoStartTime = System.currentTimeMillis();
							}
							// COMPLETED reports a status change and onAdStarted for the current
							// type; SKIPPED ends a video with onAdFinished but handles an AD like
							// COMPLETED; ERROR reports a video error.
							switch (finishState) {
							case COMPLETED:
								if(currentAdType == AdType.Video) {
									onStatusChange(AdType.Video, "unity");
									onAdStarted(AdType.Video);
								} else {
									onStatusChange(AdType.AD, "unity");
									onAdStarted(AdType.AD);
								}
								break;
							case SKIPPED:
								if(currentAdType == AdType.Video) {
									onAdFinished(AdType.Video);
								} else {
									onStatusChange(AdType.AD, "unity");
									onAdStarted(AdType.AD);
								}
								break;
							case ERROR:
								onAdError(AdType.Video, finishState.name());
								break;
							}
							// Dismissal is reported as Video for every finish state and type.
							onAdDismissed(AdType.Video);
						}

						@Override
						public void onUnityAdsError(UnityAds.UnityAdsError error,String placementId) {
							// The mapped code goes to reportError, and the Unity error name goes
							// to onAdError.
							int errorCode = AdErrorReporter.getInstance().mapUnityError(error);
							AdLog.debug("Unity onUnityAdsError=" + placementId + "errorCode :" + errorCode);
							onAdError(AdType.Video, error.name());
							reportError(AdType.Video, "unity", errorCode);
						}
					});
		}
	}

	@Override
	public ChannelType getPlatform() {
		return ChannelType.unity;
	}

	@Override
	public void showAd(int position) {
		super.showAd(position);
		currentAdType = AdType.AD;
		logEvent(1, AdType.AD, "unity");
		// Only the first ready reference id is shown; if none is ready, nothing is shown after the
		// event is logged.
		if(referenceIds != null && referenceIds.size() > 0) {
			for(String ref : referenceIds) {
				if(UnityAds.isReady(ref)) {
					UnityAds.show(com.adsdk.lib.core.ads.AdController.getActivity(), ref);
					break;
				}
			}
		}
	}

	@Override
	public void showVideo(int position) {
		super.showVideo(position);
		currentAdType = AdType.Video;
		try {
			if(placementIds != null && placementIds.size() > 0) {
				String placementId = nextReadyPlacement();
				// An empty string means no placement is ready.
				if(!"".equals(placementId)) {
					AdLog.debug("Unity PLACEMENT_ID=" + placementId);
					UnityAds.show(com.adsdk.lib.core.ads.AdController.getActivity(), placementId);
				}
			}
		} catch (Exception e) {
			AdLog.printException(e);
		}
	}
	
	/**
	 * Prefers a ready placement not yet shown this round, then any ready one, else empty. E.g.
	 * with [p1,p2] both ready, the first call gives p1 and the second p2; the list is then full
	 * and resets, so the third call gives p1 again.
	 */
	private String nextReadyPlacement() {
		//初始化和全部播放完之后重新赋值
		if(shownPlacements == null || shownPlacements.size() == placementIds.size())
			shownPlacements = new ArrayList<String>();
		
		//先找出所有Ready的并且没有播放过的placement
		for(String placementId : placementIds) {
			if(!shownPlacements.contains(placementId) && UnityAds.isReady(placementId)) {
				shownPlacements.add(placementId);
				return placementId;
			}
		}
		//再找出所有ready的placement
		for(String placementId : placementIds) {
			// This fallback may return an id already shown; only unseen ids are added, which keeps
			// the reset count reachable.
			if(UnityAds.isReady(placementId)) {
				if(!shownPlacements.contains(placementId))
					shownPlacements.add(placementId);
				return placementId;
			}
		}
		return "";
	}
	
	@Override
	public boolean canLoad(AdType adType) {
		boolean ret = false;
		switch (adType) {
		case AD :
		case Video :
			ret = true;
			break;
		default :
			break;
		}
		return ret;
	}

	@Override
	public boolean canShow(AdType adType) {
		boolean ret = false;
		switch (adType) {
		case AD :
			// AD also requires initAd to have run, and returns true at the first ready reference
			// id.
			if(started && !"".equals(gameId) && !this.isLimitReached(adType) && referenceIds != null && referenceIds.size() > 0) {
				for(String ref : referenceIds)
					if(UnityAds.isReady(ref)) 
						return true;
			}
			break;
		case Video :
			// Video skips the started check and needs only a game id, an unreached limit and one
			// ready placement.
			if(!"".equals(gameId) && !this.isLimitReached(adType) && placementIds != null && placementIds.size() > 0) {
				for(String placementId : placementIds) {
					if(UnityAds.isReady(placementId)) {
						ret = true;
						break;
					}
				}
			}
			break;
		default :
			break;
		}

		return ret;
	}
	
	
}
