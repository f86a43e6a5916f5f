/*
 * Adapts the Vungle SDK to the shared channel AdController as a singleton that serves interstitial
 * (AD) and rewarded video placements. initVideo reads the app id and placement lists from
 * ConfigStore and initializes Vungle. On success it posts message 1 to a main-looper handler,
 * which loads the next placement in round-robin order. showAd and showVideo store the requested
 * type in adType, so the one play callback reports under the right type, and every ad end posts
 * message 1 again to preload.
 */
package com.ads.vungle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ads.AdController;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.oldsdkcallsep.UnityCallOldSep;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;
import java.util.List;

public class VungleManager extends com.adsdk.core.common.ads.channel.AdController {
	private static VungleManager instance = new VungleManager();
	/**
	 * Stays empty until initVideo reads it; canShow treats an empty value as not configured.
	 */
	private String vungleId = "";
	/**
	 * Interstitial placements taken only from ReferenceID; null until that config is non-empty.
	 */
	private List<String> referenceIds = null;
	/**
	 * All placements, with the RewardedReferenceID ids first and the ReferenceID ids after them,
	 * used for video play and preloading.
	 */
	private String[] placementIds = null;
	/**
	 * Set by initAd and required by canShow for the AD type only.
	 */
	private boolean started = false;
	/**
	 * Type last requested by showAd or showVideo; playCallback reads it because one callback
	 * serves both types.
	 */
	private AdType adType;

    private final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            // Callback to notify when an ad becomes available for the specified `placementId`
            AdLog.debug("vungle OnLoaded");
			// Every load is reported as a video load, including loads of interstitial placements.
			VungleManager.this.onLoadSuccess(AdType.Video,"vungle");
        }
        @Override
        public void onError(String id, Throwable cause) {
            // Callback to notify when an ad request fails for the specified `placementId`.
            AdLog.debug("vungle error:" + cause.toString());
			VungleManager.this.onAdError(AdType.Video, String.valueOf(cause));
			VungleManager.this.reportError(AdType.Video, "vungle", -1234);
            // A cause that is not a VungleException skips the re-init check and is only logged.
            try{
                VungleException ex = (VungleException) cause;
                // error code 9: run initialization again
                if (ex.getExceptionCode() == 9)
                		initVideo();
			}catch(ClassCastException e){
                AdLog.debug(e.getMessage());
			}

        }
    };

    private final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            // Callback to notify before the ad experience begins for a given `placementId`
            AdLog.debug("vungle show");
            // Any type other than Video, which here means a showAd request, is reported as AD.
            if(adType==AdType.Video) {
            	VungleManager.this.onAdDisplayed(AdType.Video);

            	VungleManager.this.onShowSuccess(AdType.Video,"vungle");
			}else{
            	VungleManager.this.onAdDisplayed(AdType.AD);
                VungleManager.this.onShowSuccess(AdType.AD,"vungle");
			}
        }
        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            // Callback  to notify after the ad experience is finished for a given `placementId`
            if(completed){
                if(adType==AdType.Video) {
                    VungleManager.this.onStatusChange(AdType.Video, "vungle");
                	VungleManager.this.onAdStarted(AdType.Video);
				}else{
                    VungleManager.this.onStatusChange(AdType.AD, "vungle");
                    VungleManager.this.onAdStarted(AdType.AD);
                    AdLog.debug("Vungle插屏视频播放成功，设置广告时间");
                    // The current time goes into UnityCallOldSep.adStartTime after each
                    // interstitial ends.
                    UnityCallOldSep.adStartTime = System.currentTimeMillis();
				}
			}else{
                if(adType==AdType.Video)
                	VungleManager.this.onAdFinished(AdType.Video);
                else {
                    VungleManager.this.onStatusChange(AdType.AD, "vungle");
                	VungleManager.this.onAdStarted(AdType.AD);
                    AdLog.debug("Vungle插屏视频播放成功，设置广告时间");
                    UnityCallOldSep.adStartTime = System.currentTimeMillis();
                }
			}
        	if(isCTAClicked){
        		VungleManager.this.onAdClicked2(adType, "vungle");
			}
			// Dismissal and the preload request run after every end, whatever the completed and
			// click flags were.
			VungleManager.this.onAdDismissed(adType);
			VungleManager.this.getLoadHandler().sendEmptyMessage(1);

        }
        @Override
        public void onError(String id, Throwable cause) {
            // Callback to notify when an Ad has encountered an error for the specified `placementId`
            AdLog.debug("vungle error:" + cause.toString());
			// Unlike load errors, play errors are reported under the type that was being shown.
			VungleManager.this.onAdError(adType, String.valueOf(cause));
            VungleManager.this.reportError(adType, "vungle", -1234);
            try{
                VungleException ex = (VungleException) cause;
                // error code 9: run initialization again
                if (ex.getExceptionCode() == 9)
                		initVideo();
            }catch(ClassCastException e){
                AdLog.debug(e.getMessage());
            }

        }
    };

	private VungleManager() {

	}

	public static VungleManager getInstance() {
		return instance;
	}

	@Override
	public void initAd() {
		super.initAd();
		started = true;
		// The code here makes no Vungle call: after 30 seconds on a background thread it reports
		// an AD load success, and canShow decides whether an interstitial is really playable.
		AdController.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Thread th = new Thread() {
					public void run() {
						try{
							Thread.sleep(1000*30);
							onLoadSuccess(AdType.AD,"vungle");
						}catch(Exception e){
							AdLog.logException(e);
						}
					}
				};
				th.start();
			}
		});
	}

	@Override
	public void initVideo() {
		super.initVideo();
		vungleId = ConfigStore.getConfig("vungleId",
				"");
		// Rewarded ids are added first, so they lead both placementIds and the round-robin.
		List<String> videoRefIds = new ArrayList<String>();

		String referenceIdConfig = ConfigStore.getConfig("ReferenceID","");
		String rewardedIdConfig = ConfigStore.getConfig("RewardedReferenceID", "");
		
		try{
			if(!"".equals(rewardedIdConfig)){
				if(rewardedIdConfig.contains(",")){
					// Example: "a, b" becomes a and b after trimming; a single id without a comma
					// is added untrimmed.
					String refStrs[] = rewardedIdConfig.split(",");
					for(String ref:refStrs)
						videoRefIds.add(ref.trim());
				}else
					videoRefIds.add(rewardedIdConfig);
			}
		}catch(Exception e){
			AdLog.logException(e);
			AdLog.info("Vungle ReferenceID 配置错误");
		}
		try{
			if(!"".equals(referenceIdConfig)){
				// referenceIds is rebuilt only when ReferenceID is set; otherwise any earlier list
				// is kept.
				referenceIds = new ArrayList<String>();
				if(referenceIdConfig.contains(",")){
					String refStrs[] = referenceIdConfig.split(",");
					for(String ref:refStrs) {
						videoRefIds.add(ref.trim());
						referenceIds.add(ref.trim());
					}
				}else{
					videoRefIds.add(referenceIdConfig);
					referenceIds.add(referenceIdConfig);
				}
			}
		}catch(Exception e){
			AdLog.logException(e);
			AdLog.info("Vungle ReferenceID 配置错误");
		}

		if(videoRefIds!=null && videoRefIds.size()>0){
			// placementIds is replaced only when at least one id was read.
			this.placementIds = new String[videoRefIds.size()];
			for(int i=0;i<videoRefIds.size();i++){
				this.placementIds[i] = videoRefIds.get(i);
			}
		}

		AdLog.info("Vungle-vungleId : "+vungleId);
		// Both checks run after the fields are set, and either failure reports a failed video init
		// and skips Vungle.init.
		if("".equals(vungleId)){
			AdLog.error("[InitVideo]Vungle没有配置cha.chg");
			onInitResult(AdType.Video, false);
			return;
		}
		if(videoRefIds.size()==0){
			AdLog.error("[InitVideo]Vungle ReferenceID没有配置");
			onInitResult(AdType.Video, false);
			return;
		}
		
		Vungle.init(vungleId, AdController.getActivity().getApplicationContext(), new InitCallback() {
		    @Override
		    public void onSuccess() {
		        // Initialization has succeeded and Vungle SDK is ready to load an ad or two!
		        AdLog.debug("vungle" + "init success:");
		        // Preloading starts only once initialization has succeeded.
		        VungleManager.this.getLoadHandler().sendEmptyMessage(1);
		    }
		    @Override
			public void onError(Throwable cause) {
		        // Initialization error has occurred
				AdLog.debug("vungle" + "error:" + cause.toString());
				VungleManager.this.onAdError(AdType.Video, String.valueOf(cause));
				VungleManager.this.reportError(AdType.Video, "vungle", -1234);
		    }
		    @Override
			public void onAutoCacheAdAvailable(String placementId) {
		        // Callback notifying that an ad is available to play for a cache optimized placement
		    	AdLog.debug("vungle" + "CacheAd:" + placementId);
		    }
		});
	}

	@Override
	public ChannelType getPlatform() {
		return ChannelType.vungle;
	}
	@Override
	public void showAd(int gravity) {
		super.showAd(gravity);
		adType = AdType.AD;
		// Plays the first loaded interstitial placement; if none is loaded, nothing plays and no
		// callback fires.
		if(referenceIds!=null && referenceIds.size()>0) {
			for(String refId:referenceIds) {
				if (Vungle.canPlayAd(refId) && Vungle.isInitialized()){
					Vungle.playAd(refId, null, playCallback);
					break;
				}
			}
		}
	}

	@Override
	public void showVideo(int gravity) {
		super.showVideo(gravity);
		adType = AdType.Video;
		try {
			// Returns without playing when there are no placements or the SDK is not initialized.
			if (this.placementIds == null || this.placementIds.length == 0 || !Vungle.isInitialized()) {
				return;
			}
			// An empty id means no placement is currently loaded.
			String playid = this.nextPlacement();
			if(!"".equals(playid)) {
				AdLog.debug("Vungle PLACEMENT_ID="+playid);
				Vungle.playAd(playid, null, playCallback);
			}
		}catch(Exception e){
			AdLog.logException(e);
		}
	}
	/**
	 * Placements used in the current round; the list is reset once every placement has been used.
	 */
	private ArrayList<String> playedPlacements = null;
	// prefers a playable placement not yet used in the current round
	private String nextPlacement(){
		// Example with placements A, B and C: after A and B are played, C is picked if loaded; if
		// only A is loaded, the second loop returns A again; once all three are listed, a new
		// round begins.
		if(playedPlacements==null || playedPlacements.size() == this.placementIds.length){
			playedPlacements = new ArrayList<String>();
		}
		for(String placementId:placementIds){
			if(!playedPlacements.contains(placementId)) {
				if (Vungle.canPlayAd(placementId)&& Vungle.isInitialized()){
					playedPlacements.add(placementId);
					return placementId;
				}
			}
		}
		for(String placementId:placementIds){
				if (Vungle.canPlayAd(placementId)&& Vungle.isInitialized()){
					if(!playedPlacements.contains(placementId))
						playedPlacements.add(placementId);
					return placementId;
				}
		}
		return "";
	}
	@Override
	public boolean canLoad(AdType t) {
		switch(t){
			// Both types are always loadable from this side; whether one can be shown is decided
			// in canShow.
			case AD:case Video:
				return  true;
			default:
				return false;
		}
	}
	@Override
	public boolean canShow(AdType t) {
		switch(t){
			case AD:
				// AD also needs initAd to have run, while Video does not.
				if(started && !"".equals(vungleId) && !isLimitReached(t)){
					if(referenceIds!=null && referenceIds.size()>0) {
						for(String refId:referenceIds) {
							if (Vungle.canPlayAd(refId)&& Vungle.isInitialized())
								return true;
						}
					}
				}
				return false;
			case Video:
				if(!"".equals(vungleId) && !isLimitReached(t)){
					if(placementIds!=null && placementIds.length>0){
						for(String placementId:placementIds){
							if (Vungle.canPlayAd(placementId)&& Vungle.isInitialized())
								return true;
						}
					}
				}
				return false;
			default:
				return false;
		}
	}
	/**
	 * Next index into placementIds; it wraps to 0 once it passes the end.
	 */
	private int loadIndex = 0;
	private void loadNextAd(){
		if(this.placementIds == null || this.placementIds.length == 0 || !Vungle.isInitialized()){
			// The index still advances when no load is possible, and the wrap check below brings
			// it back into range.
			loadIndex++;
			return;
		}
		if(loadIndex>=placementIds.length)loadIndex = 0;
		AdConfig adc = new AdConfig();
		if(adc != null){
			adc.setMuted(true);
		}
		// Example with three placements: successive calls load indices 0, 1, 2, then 0 again.
		Vungle.loadAd(placementIds[loadIndex++], loadCallback);
	}
	private Handler loadHandler = null;
	private Handler getLoadHandler(){
		if (loadHandler == null) {
			// Created lazily on the main looper, so loads run on the main thread whichever thread
			// sent the message.
			loadHandler = new Handler(Looper.getMainLooper()) {
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
						case 1:
							loadNextAd();
							break;
					}
					// Codes other than 1 are ignored here, and every message still goes on to the
					// default dispatch.
					super.dispatchMessage(msg);
				}
			};
		}
		return loadHandler;
	}
}
