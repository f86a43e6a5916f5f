/*
 * Routes ad show requests for interstitials, videos and banners to an ad channel, loads the ad
 * configuration and keeps per-day show counters. Callers use the lazily created singleton: showAd,
 * showVideo or showBanner caches the request and posts a message to a main-looper Handler, which
 * calls dispatchShow. dispatchShow asks selectAd for a channel, may fill a failed video request
 * with an interstitial, reports failure reasons through LogSender and hands the chosen channel to
 * AdScheduler. Play results come back through notifyPlayFailed, notifyPlaySucceeded and
 * notifyAdClosed, which look up the cached request and post messages whose handling invokes that
 * request's cache callbacks. adGroups stays null until fetchAdConfig or addAdGroup fills it, so
 * nothing can be chosen before then.
 */
package com.adsdk.core.common.ad.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.adsdk.lib.core.AdLog;
import com.adsdk.core.common.ads.channel.AdController;
import com.adsdk.core.common.ads.channel.AdScheduler;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.renbezo.core.common.ads.channel.network.FacebookAdAdapter;
import com.b.a.a.a.a.d.e.FileUtils;
import com.adsdk.lib.core.ads.policy.AdDetail;
import com.adsdk.lib.core.ads.policy.AdPolicy;
import com.adsdk.lib.core.ads.policy.AdPolicy.AdType;
import com.adsdk.lib.core.ads.policy.AdPolicy.PopType;
import com.adsdk.lib.core.ads.policy.AdSetting;
import com.adsdk.lib.core.ads.policy.ExtAdInfo;
import com.adsdk.lib.core.ads.request.AdConfigRequester;
import com.adsdk.lib.core.ads.log.LogSender;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.adsdk.lib.core.ad.util.JsonUtil;
import com.oldsdkcallsep.UnityCallOldSep;
import selredex.util.DesCrypto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

	private static AdManager instance = null;
	/**
	 * Extra per-site parameters from the config's coverParam array, keyed by siteId; a later entry
	 * with the same siteId replaces an earlier one.
	 */
	private HashMap<Integer, ExtAdInfo> coverParams = new HashMap<Integer, ExtAdInfo>();
	/**
	 * One policy per ad type; null until the first addAdGroup call, which every read path must
	 * tolerate.
	 */
	private HashMap<AdPolicy.AdType, AdPolicy> adGroups = null;
	/**
	 * The latest request per type and position, so play callbacks that only carry type and
	 * position can find the AdSetting whose cache receives the result.
	 */
	private HashMap<String, AdSetting> requestCache = new HashMap<String, AdSetting>();
	/**
	 * Guards fetchAdConfig against re-entry; after a load it keeps the value of dataLoaded, so a
	 * successful parse blocks later loads.
	 */
	private boolean requesting = false;
	/**
	 * Set once parsed config JSON contains a status field, whatever its value; case 1 of the
	 * handler uses it to decide whether to report a missing config.
	 */
	private boolean dataLoaded = false;
	/**
	 * Seconds from the AD group's ad_cd field times 1000, e.g. ad_cd 30 gives 30000.
	 */
	private long adCooldownMs = 0;
	/**
	 * Set only when an enabled interstitial request reports success.
	 */
	private long lastAdShownTime = 0;
	/**
	 * Created on first use by getHandler and bound to the main looper, so all callbacks to
	 * AdSetting.cache run on the UI thread.
	 */
	private Handler handler = null;

	/**
	 * facebook是否开启
	 */
	public int facebookEnabled = 0;
	/**
	 * admob是否开启
	 */
	public int admobEnabled = 1;
	
	/**
	 * 当视频请求广告有问题时，是否使用普通广告补足
	 */
	public boolean useAdForVideo = false;
	
	/**
	 * Raw config text; holds decrypted JSON once fetchAdConfig has decided where the data comes
	 * from.
	 */
	private String netData = "";
	/**
	 * Either 1 or 2; selectAd sets it after every PopType.优先 choice, so choices under that pop
	 * type alternate between the first-listed entry and the other entries.
	 */
	private int priorityMode = 1;

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	private AdManager() {

	}

	/**
	 * Returns null for a siteId that no coverParam entry supplied.
	 */
	public ExtAdInfo getCoverParam(int siteId) {
		if (coverParams.containsKey(siteId)) {
			return coverParams.get(siteId);
		}
		return null;
	}

	public HashMap<AdPolicy.AdType, AdPolicy> getAdGroups() {
		return adGroups;
	}

	/**
	 * Key is adType and position joined by an underscore, so a newer request for the same pair
	 * replaces the older one; a null setting is ignored.
	 */
	private void cacheRequest(AdSetting setting) {
		if (setting != null) {
			String key = setting.adType + "_" + setting.position;
			requestCache.put(key, setting);
		}
	}

	/**
	 * Returns null when no request was cached for this pair, which the handler cases treat as
	 * nothing to notify.
	 */
	private AdSetting findRequest(AdPolicy.AdType adtype, int position) {
		String key = adtype + "_" + position;
		AdSetting result = null;
		if (requestCache.containsKey(key)) {
			result = requestCache.get(key);
		}
		return result;
	}

	// -------------------------------------------公共-----------------------------------------------

	/**
	 * 添加广告组
	 * 
	 * @param group 广告组
	 */
	public void addAdGroup(AdPolicy group) {
		if (adGroups == null) {
			adGroups = new HashMap<AdType, AdPolicy>();
		}
		// Keyed by ad type, so a second group of the same type replaces the first.
		adGroups.put(group.getAdType(), group);
	}

	/**
	 * AdType.Null asks whether any group is loaded at all; other types need a group with at least
	 * one AdDetail. A failure while reading is logged and answered with false.
	 */
	public boolean hasAds(AdType tp) {
		boolean result = false;
		try {
			if (adGroups == null || adGroups.isEmpty()) {
				result = false;
			} else if (tp == AdType.Null) {
				result = true;
			} else {
				result = adGroups.containsKey(tp) && adGroups.get(tp).getAdDetails().size() > 0 ;
			}
		} catch (Exception e) {
			AdLog.logError(e);
		}
		return result;
	}

	/**
	 * 显示广告
	 * 
	 * @param setting 广告请求
	 */
	public void showAd(final AdSetting setting) {
		AdLog.logInfo("showAd : " + setting.position + "=>" + setting.enabled);
		cacheRequest(setting);
		// When ConfigStore.loaded is set the request is not shown; it is answered right away with
		// an ad-closed callback.
		if (ConfigStore.loaded) {
			notifyAdClosed(setting);
		} else {
			Message msg = new Message();
			msg.obj = setting;
			// Message 2 leads to dispatchShow, message 1 to the no-ad callback.
			if (hasAds(AdType.AD)) {
				msg.what = 2;
				getHandler().sendMessage(msg);
			} else {
				msg.what = 1;
				getHandler().sendMessage(msg);
			}
		}
	}

	public void showVideo(final AdSetting setting) {
		AdLog.logInfo("showVideo : " + setting.position + "=>" + setting.enabled);
		cacheRequest(setting);
		if (ConfigStore.loaded) {
			notifyAdClosed(setting);
		} else {
			Message msg = new Message();
			msg.obj = setting;
			if (hasAds(AdType.Video)) {
				msg.what = 2;
				getHandler().sendMessage(msg);
			} else {
				msg.what = 1;
				getHandler().sendMessage(msg);
			}
		}
	}

	/**
	 * Unlike showAd and showVideo, banners skip the ConfigStore.loaded check.
	 */
	public void showBanner(final AdSetting setting) {
		AdLog.logInfo("showBanner : " + setting.position + "=>" + setting.enabled);
		cacheRequest(setting);
		Message msg = new Message();
		msg.obj = setting;
		if (hasAds(AdType.Banner)) {
			msg.what = 2;
			getHandler().sendMessage(msg);
		} else {
			msg.what = 1;
			getHandler().sendMessage(msg);
		}
	}

	/**
	 * 是否有可播放的视频广告，或可用于补足的普通插屏
	 * @return
	 */
	public boolean canShowVideo() {
		// Any eligible video channel answers true before the cooldown is checked, so the cooldown
		// only limits the interstitial fallback. A missing Video or AD group throws, is logged,
		// and ends in false.
		try {
			ArrayList<AdDetail> arrayListAd = adGroups.get(AdPolicy.AdType.Video).getAdDetails();
			for (AdDetail ad : arrayListAd) {
				ChannelType ch = ad.getPlatform();
				if (ch == ChannelType.Null) {
					continue;
				}
				// Channels that have reached their per-day limit for this type are skipped.
				if (getDailyShowCount(ch, AdType.Video) >= ad.getLimit()) {
					continue;
				}
				if (AdScheduler.getManager(ch).canShow(AdType.Video)) {
					return true;
				}
			}

			
			// video冷却控制
			if ( ( System.currentTimeMillis() - UnityCallOldSep.rewardAdStartTime ) < ( UnityCallOldSep.next_show_time * 1000 ) ) {
				AdLog.logWarning("广告冷却中,冷却时间" + UnityCallOldSep.next_show_time);
				return false;
			}
			
			//检测普通插屏
			arrayListAd = adGroups.get(AdPolicy.AdType.AD).getAdDetails();
			for (AdDetail ad : arrayListAd) {
				ChannelType ch = ad.getPlatform();
				if (ch == ChannelType.Null) { continue; }
				// For the interstitial fallback, admob and facebook entries also need their enable
				// flags, and sprinkle entries are never used.
				if (ch == ChannelType.admob && admobEnabled == 0 ) { continue; }
				if (ch == ChannelType.facebook && facebookEnabled == 0 ) { continue; }
				if (ch == ChannelType.sprinkle) { continue; }
				if ( AdManager.getInstance().getDailyShowCount(ch, AdType.AD) >= ad.getLimit()) { continue; }
				if ( AdScheduler.getManager(ch).canShow(AdType.AD)) {
					return true;
				}
			}
			
		} catch (Exception e) {
			AdLog.logError(e);
		}
		return false;
	}

	private void dispatchShow(final AdSetting setting) {
		// Reset on each dispatch so a fallback from a previous request does not carry over.
		useAdForVideo = false;
		if (setting != null) {
			AdManager am = AdManager.getInstance();
			AdSelection selection = am.selectAd(setting.adType, setting.position, setting.platform);
			AdLog.logDebug(selection.platform.GetName());
			ArrayList<Integer> sortedPos = new ArrayList<Integer>();
			JSONArray ads = new JSONArray();

			// No channel fits; either fill a video request with an interstitial or report why each
			// channel was refused.
			if (selection.platform == ChannelType.Null ) {
				
				boolean isVideoAdFailed = false;
				
				//看视频时检测普通插页
				if (setting.adType == AdPolicy.AdType.Video && ( (System.currentTimeMillis() - UnityCallOldSep.rewardAdStartTime ) < ( UnityCallOldSep.next_show_time * 1000) ) ) {
					AdLog.logWarning("广告冷却中,冷却时间" + UnityCallOldSep.next_show_time);
					isVideoAdFailed = true;
					am.reportEvent(3, setting.position, null);
				} else if (setting.adType == AdPolicy.AdType.Video) {				
					
					// Takes the first AD entry that passes the same checks as canShowVideo's
					// fallback.
					ArrayList<AdDetail> arrayListAd = adGroups.containsKey(AdPolicy.AdType.AD) ? adGroups.get(AdPolicy.AdType.AD).getAdDetails() : null;
					if (arrayListAd != null && arrayListAd.size() > 0) {
						for (AdDetail adParam : arrayListAd) {
							
							ChannelType ch = adParam.getPlatform();
							if (ch == ChannelType.Null) { continue; }
							if (ch == ChannelType.admob && admobEnabled == 0 ) { continue; }
							if (ch == ChannelType.facebook && facebookEnabled == 0 ) { continue; }
							if (ch == ChannelType.sprinkle) { continue; }
							if ( AdManager.getInstance().getDailyShowCount(ch, AdType.AD) >= adParam.getLimit()) { continue; }
							if ( AdScheduler.getManager(ch).canShow(AdType.AD)) {
	
								// The request is turned into an interstitial at position 100 and
								// cached again, so play callbacks for AD at 100 reach this
								// request's cache.
								setting.position = 100;
								setting.adType = AdType.AD;
								am.cacheRequest(setting);
								
								AdSelection videoFillSelection = new AdSelection();
								videoFillSelection.platform = adParam.getPlatform();
								videoFillSelection.hasCandidates = false;
								// allowed is set directly because the fill bypasses the position
								// check selectAd would make.
								videoFillSelection.allowed = true;
								
								selection = videoFillSelection;
								
								useAdForVideo = true;
								break;
							}
						}
					}
				}

				// Still no channel: build a list of refusal reasons, send it as event 4, then
				// answer the caller.
				if ((selection.platform == ChannelType.Null)) {
					if (!isVideoAdFailed) {
						try {
							ArrayList<AdDetail> adParams = adGroups.get(setting.adType).getAdDetails();
							for (AdDetail adParam : adParams) {
								ChannelType ch = adParam.getPlatform();
								if (ch == ChannelType.Null) {
									continue;
								}
	
								// When the request names a channel, only that channel's entries
								// are reported.
								if (setting.platform != ChannelType.Null) {
									if (ch != setting.platform) {
										continue;
									}
								}
	
								// Reason codes in each entry: 1 no facebook app, 4 not installed
								// from Google Play, 2 daily limit reached, 3 channel manager
								// refuses.
								if (adParam.getPlatform().GetName().equals("facebook") == true) {
									if (FacebookAdAdapter.getInstance().hasFacebookApp == false) {
										JSONObject tmp = new JSONObject();
										tmp.put("ad_name", adParam.getPlatform().GetName());
										tmp.put("ad_type", setting.adType);
										tmp.put("ad_error", 1);
										ads.put(tmp);
										continue;
									}
									if (FacebookAdAdapter.getInstance().fromGooglePlay == false) {
										JSONObject tmp = new JSONObject();
										tmp.put("ad_name", adParam.getPlatform().GetName());
										tmp.put("ad_type", setting.adType);
										tmp.put("ad_error", 4);
										ads.put(tmp);
										continue;
									}
								}
	
								if (AdManager.getInstance().getDailyShowCount(ch, setting.adType) >= adParam.getLimit()) {
									JSONObject tmp = new JSONObject();
									tmp.put("ad_name", adParam.getPlatform().GetName());
									tmp.put("ad_type", setting.adType);
									tmp.put("ad_error", 2);
									ads.put(tmp);
									continue;
								}
								if (!AdScheduler.getManager(ch).canShow(setting.adType)) {
									JSONObject tmp = new JSONObject();
									tmp.put("ad_name", adParam.getPlatform().GetName());
									tmp.put("ad_type", setting.adType);
									tmp.put("ad_error", 3);
									ads.put(tmp);
									continue;
								}
							}
							// Video requests also report why each interstitial channel was
							// refused, with ad_type written as the literal "AD".
							if (setting.adType == AdType.Video && adGroups.containsKey(AdPolicy.AdType.AD)) {

								ArrayList<AdDetail> adDetails = adGroups.get(AdPolicy.AdType.AD).getAdDetails();
								for (AdDetail adParam : adDetails) {
									ChannelType ch = adParam.getPlatform();
									
									if (ch == ChannelType.Null) {continue; }
									if (ch == ChannelType.admob && admobEnabled == 0 ) { continue; }
									
									if (ch == ChannelType.facebook ){
										
										if (facebookEnabled == 0 ) { continue; }
										
										if (FacebookAdAdapter.getInstance().hasFacebookApp == false) {
											JSONObject tmp = new JSONObject();
											tmp.put("ad_name", adParam.getPlatform().GetName());
											tmp.put("ad_type", "AD");
											tmp.put("ad_error", 1);
											ads.put(tmp);
											continue;
										}
									}
									if (ch == ChannelType.sprinkle) { continue; }
									if (AdManager.getInstance().getDailyShowCount(ch, AdType.AD) >= adParam.getLimit()) {
										JSONObject tmp = new JSONObject();
										tmp.put("ad_name", adParam.getPlatform().GetName());
										tmp.put("ad_type", "AD");
										tmp.put("ad_error", 2);
										ads.put(tmp);
										continue;
									}
									if (!AdScheduler.getManager(ch).canShow(AdType.AD)) {
										JSONObject tmp = new JSONObject();
										tmp.put("ad_name", adParam.getPlatform().GetName());
										tmp.put("ad_type", "AD");
										tmp.put("ad_error", 3);
										ads.put(tmp);
										continue;
									}

								}
							}
	
						} catch (Exception e) {
							AdLog.logError(e);
						}
						// Event 4 carries the reasons array; it stays empty if nothing was checked
						// or the group lookup threw.
						am.reportEvent(4, setting.position, ads);
					}
					// hasCandidates is true when the policy listed any AdDetail; such requests get
					// message 9 (onAdFinished) rather than message 1 (onNoAd).
					if (selection.hasCandidates == true) {
						Message msg = new Message();
						msg.obj = setting;
						msg.what = 9;
						getHandler().sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.obj = setting;
						msg.what = 1;
						getHandler().sendMessage(msg);
					}
					return;
				}
			}
			try {
				// allowed is false when the policy does not list this position; the caller gets
				// the no-ad callback and event 1 is reported.
				if (!selection.allowed) {
					// 通知广告无广告
					getHandler().sendMessage(getHandler().obtainMessage(1, setting));
					AdLog.logInfo(setting.adType + " , 当前位置(渠道)的广告不能显示(服务器控制) , " + setting.position);
					am.reportEvent(1, setting.position, null);
					return;
				}
			} catch (Exception e) {
				AdLog.logError(e);
			}

			// Runs for every channel that is about to be shown.
			am.onAdShow(selection.platform, setting.position, setting.adType == AdType.Video ? "Video" : "Ad");

			AdController mgr = AdScheduler.getManager(selection.platform);
			// After an interstitial fill, setting.adType is already AD here, so the request goes
			// through case AD.
			switch (setting.adType) {
			case AD:
				// For interstitials, onAdOpened is sent only for enabled requests; the show call
				// is made either way.
				if (setting.enabled) {
					com.adsdk.lib.core.ads.AdController.onAdOpened(selection.platform, setting.adType);
				}
				AdScheduler.getManager(selection.platform).showAd(setting.position);
				break;
			case Video:
				if (!useAdForVideo) {
					com.adsdk.lib.core.ads.AdController.onAdOpened(selection.platform, setting.adType);
					mgr.showVideo(setting.position);
				} else {
					com.adsdk.lib.core.ads.AdController.onAdOpened(selection.platform, setting.adType);
					mgr.showAd(setting.position);
				}
				break;
			case Banner:
				AdScheduler.getManager(selection.platform).showBanner(setting.position);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Every event carries the type code, the position, the current time in milliseconds and the
	 * optional reasons array. A JSON error is printed and the partly built item is still sent.
	 */
	public void reportEvent(int error_type, int position, JSONArray ads) {
		JSONObject item = new JSONObject();
		try {
			item.put("error_type", error_type);
			item.put("position", position);
			item.put("send_time", System.currentTimeMillis());
			item.put("ads", ads);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogSender.getInstance(com.adsdk.lib.core.ads.AdController.getActivity()).sendAdLog(item);
	}

	/**
	 * Config comes first from SharedPreferences, which fetchRemoteConfig writes, and otherwise
	 * from the bundled asset. The asset is hex text that is decoded and then decrypted with
	 * DesCrypto.KEY.
	 */
	public void fetchAdConfig() {
		if (this.requesting) {
			AdLog.logDebug("正在请求数据中，不需要重复请求...");
		} else {
			requesting = true;
			try {
			
				SharedPreferences spfs = com.adsdk.lib.core.ads.AdController.getActivity().getSharedPreferences("net_data_file", Context.MODE_PRIVATE);
				netData = spfs.getString("net_data_key", "");
				
				if ( netData == null || "".equals(netData) ) {
					
					netData = FileUtils.readAssetText(com.adsdk.lib.core.ads.AdController.getActivity(), "aug_assets");
	
					byte[] decodeByte = DesCrypto.hexToBytes(netData);
					byte[] decryptByte = DesCrypto.decryptBytes(decodeByte, DesCrypto.KEY.getBytes());
					
					netData = new String(decryptByte);
		
					// An empty result is shown to the user as a toast, and the return below then
					// ends the load.
					if ( !"".equals(netData) ) {
						AdLog.logInfo("Local Data => " + netData);
					} else {
						UnityCallOldSep.toast("广告数据异常!");
					}
				} else {
					AdLog.logInfo("SharedPreferences Data => " + netData);
				}
				
				// Returning here still runs the finally block, so requesting drops back to false
				// and a later call can try again.
				if (netData == null || "".equals(netData)) {return;}
				
				JSONObject data = new JSONObject(netData);
				
				// Any config with a status field counts as loaded, even one whose status is not 1.
				if (!data.has("status"))return;
				this.dataLoaded = true;
				int status = JsonUtil.getInt(data, "status", 0);
				
				// Only status 1 applies settings; each optional field is copied into
				// UnityCallOldSep statics only when present.
				if (status == 1) {
					// is_vip
					if ( data.has("is_vip") ) { UnityCallOldSep.isVip = data.getInt("is_vip") == 1 ? true : false; }
					// first_start_time
					if ( data.has("first_start_time") ) { UnityCallOldSep.first_start_time = data.getInt("first_start_time"); }
					// next_show_time
					if ( data.has("next_show_time") ) { UnityCallOldSep.next_show_time = data.getInt("next_show_time"); }
					// video_interval_time
					if ( data.has("video_interval_time") ) { UnityCallOldSep.video_next_show_time = data.getInt("video_interval_time"); }
					
					if ( data.has("ad_init_amount") ) { UnityCallOldSep.ad_init_amount = data.getInt("ad_init_amount"); }
					if ( data.has("video_init_amount") ) { UnityCallOldSep.video_init_amount = data.getInt("video_init_amount"); }
					
					if ( data.has("ad_init_delay") ) { UnityCallOldSep.ad_init_delay = data.getInt("ad_init_delay"); }
					if ( data.has("video_init_delay") ) { UnityCallOldSep.video_init_delay = data.getInt("video_init_delay"); }
					
					// fb分享次数
					if ( data.has("fb_share_amount") ) { UnityCallOldSep.shareCount = data.getInt("fb_share_amount"); }
					// fb分享间隔
					if ( data.has("fb_share_time") ) { UnityCallOldSep.shareDelays = data.getInt("fb_share_time"); }
					
					// 游戏评价引导延迟
					if ( data.has("evaluate_delay_time") ) { UnityCallOldSep.evaluate_Delays = data.getInt("evaluate_delay_time"); }
					
					// 安装检测
					if ( data.has("check_install") ) { UnityCallOldSep.check_install = data.getInt("check_install"); }
					
					// Each entry has the form prefix@k1=v1|k2=v2; the part before @ is ignored.
					// Example: "x@a=1|b=2" stores a→1 and b→2. A key already in overrideConfig
					// keeps its first value. A missing @ or = throws, and the outer catch shows
					// the toast.
					if (data.has("ad_control")) {
						JSONArray controlArr = data.getJSONArray("ad_control");

						// Reset before the entries are read; nothing in this loop sets it again.
						ConfigStore.currentChannel = -1;
						for (int i = 0; i < controlArr.length(); i++) {
							String data_control_item = controlArr.getString(i);
							String[] control_include_channel = data_control_item.split("@");
							String[] control_item = control_include_channel[1].split("\\|");
							for (int j = 0; j < control_item.length; j++) {
								String key = control_item[j].split("=")[0].trim();
								String value = control_item[j].split("=")[1].trim();
								if (!ConfigStore.overrideConfig.containsKey(key)) {
									ConfigStore.overrideConfig.put(key, value);
								}
								
							}
						}
					}

					if (data.has("coverParam")) {
						JSONArray temp = data.optJSONArray("coverParam");
						if (temp != null && temp.length() > 0) {
							for (int k = 0; k < temp.length(); k++) {
								JSONObject arrItem = temp.getJSONObject(k);
								// One coverParam item may yield several ExtAdInfo objects; null or
								// empty results are skipped.
								List<ExtAdInfo> scs = ExtAdInfo.parseList(arrItem);
								if (scs == null || scs.size() == 0) {
									continue;
								}
								for (int z = 0; z < scs.size(); z++) {
									coverParams.put(scs.get(z).siteId, scs.get(z));
								}
							}
						}
					}

					JSONArray data_item_array = data.optJSONArray("data");
					if (data_item_array != null && data_item_array.length() > 0 ) {
						for (int i = 0; i < data_item_array.length(); i++) {
							AdPolicy adGroup = new AdPolicy();
							JSONObject arrItem = data_item_array.getJSONObject(i);
							AdLog.logInfo("parse data:" + arrItem.toString());
							// Each data item becomes one AdPolicy; addAdGroup keeps only the last
							// one per type.
							adGroup.parseJson(arrItem);
							this.addAdGroup(adGroup);
							if (adGroup.getAdType() == AdPolicy.AdType.AD) {
								this.adCooldownMs = JsonUtil.getIntParsed(arrItem, "ad_cd", 0) * 1000;
							}
						}
						// Message 4 starts AdScheduler on the main thread, once per load that
						// produced any group.
						this.getHandler().sendEmptyMessage(4);
					}
				}
			} catch (Exception ex) {
				AdLog.logError(ex);
				UnityCallOldSep.toast("广告数据异常!");
			} finally {
				// a load that found no config may be asked for again
				requesting = dataLoaded;
			}
		}
	}

	/**
	 * Fetches in a new thread with up to two attempts, stopping at the first non-empty reply. The
	 * decrypted JSON is saved only when its status is 1, and it is not applied here; fetchAdConfig
	 * reads it on a later load.
	 */
	public void fetchRemoteConfig(Context context) {
		
		final Context mContext = context;
		
		
		try {
			
			new Thread(){
					@Override
					public void run(){
						
						try {
							
							String netData = "";
							for (int index = 0; index < 2; index++) {
								AdConfigRequester adConfigRequester = new AdConfigRequester(mContext);
								netData = adConfigRequester.requestConfig();
								if( !"".equals(netData) ) { 
									break;
								} else {
									continue;
								}
							}
							
							// A null reply also ends the loop, since it is not equal to the empty
							// string, and is caught here.
							if ( netData == null || "".equals(netData) ) {
								return;
							}
								
							String decodeData = DesCrypto.decryptString(netData);
							
							if ( !"".equals(decodeData) ) {
								JSONObject data = new JSONObject(decodeData);
								int status = JsonUtil.getInt(data, "status", 0);
								
								if (status == 1) {
									AdLog.logWarning(decodeData);
									SharedPreferences spfs = mContext.getSharedPreferences("net_data_file", Context.MODE_PRIVATE);
									// commit writes synchronously, which is acceptable on this
									// worker thread.
									spfs.edit().putString("net_data_key", decodeData).commit();
								}
							}
							
						} catch(Exception ex) {
							AdLog.logError(ex);
						}
					}

				}.start();
				
		} catch (Exception e) {
			AdLog.logError(e);
		}

	}


	/**
	 * Result of a channel choice: platform is ChannelType.Null when none fits, allowed says
	 * whether the position is configured, and hasCandidates whether the policy had any AdDetail.
	 */
	private class AdSelection {
		public ChannelType platform;
		public boolean allowed;
		public boolean hasCandidates = true;
	}

	/**
	 * Every pop type first drops Null channels, channels other than fromChannel when one is given,
	 * channels at their daily limit, and channels whose manager refuses the type. Only the
	 * pop-type branches set platform; allowed and hasCandidates do not depend on the choice.
	 */
	public AdSelection selectAd(AdPolicy.AdType adtype, int position, ChannelType fromChannel) {
		AdSelection result = new AdSelection();
		result.platform = ChannelType.Null;
		result.allowed = false;
		result.hasCandidates = false;
		if (hasAds(adtype)) {
			AdPolicy policy = adGroups.get(adtype);
			try {
				
				if (policy.hasPosition(position)) { 
					result.allowed = true; 
				} else {
					result.allowed = false;
				}
			} catch (Exception e) {
				// If the position check throws, the request is allowed rather than refused.
				result.allowed = true;
				AdLog.logError(e);
			}
			ArrayList<AdDetail> params = policy.getAdDetails();
			if (params != null && params.size() > 0) {
				result.hasCandidates = params.size() > 0;
				ArrayList<AdDetail> chs = new ArrayList<AdDetail>();
				// Only the first entry for the requested channel is checked; if that channel
				// reached its daily limit the restriction is dropped and any channel may be
				// chosen.
				if (fromChannel != ChannelType.Null)// 选定渠道
				{
					for (AdDetail item : params) {
						if (item.getPlatform() == fromChannel) {
							if (getDailyShowCount(fromChannel,adtype) >= item.getLimit()) {
								fromChannel = ChannelType.Null;
							}
							break;
						}
					}
				}

				// Weighted random choice by getPosition. Example: positions 3 and 1 give total 4;
				// pick 0 to 2 selects the first, pick 3 the second. Entries with position 0 can
				// never be picked, and a zero total chooses nothing.
				if (policy.getPopType() == PopType.概率) {
					int totalPosition = 0;
					for (AdDetail ad : params) {
						ChannelType ch = ad.getPlatform();
						if (ch == ChannelType.Null) {
							continue;
						}
						if (fromChannel != ChannelType.Null && ch != fromChannel) {
							continue;
						}

						if (getDailyShowCount(ch,adtype) >= ad.getLimit()) {
							continue;
						}
						if (AdScheduler.getManager(ch).canShow(adtype)) {
							totalPosition += ad.getPosition();
							chs.add(ad);
						}
					}
					if (chs.size() > 0 && totalPosition > 0) {

						Random random = new Random();
						int pick;
						pick = random.nextInt(totalPosition);
						int cumulative = 0;
						for (AdDetail ad : chs) {
							
							cumulative += ad.getPosition();
							if (pick < cumulative) {
								result.platform = ad.getPlatform();
								break;
							}
						}
					}
				} else if (policy.getPopType() == PopType.顺序) { // 顺序
					// Picks the first eligible entry with the highest getPosition, so the choice
					// stays the same while counts and managers allow it.
					for (AdDetail ad : params) {
						ChannelType ch = ad.getPlatform();
						if (ch == ChannelType.Null) {
							continue;
						}
						if (fromChannel != ChannelType.Null && ch != fromChannel) {
							continue;
						}

						if (getDailyShowCount(ch,adtype) >= ad.getLimit()) {
							continue;
						}
						if (AdScheduler.getManager(ch).canShow(adtype)) {
							chs.add(ad);
						}
					}
					if (chs.size() > 0) {
						ArrayList<AdDetail> maxChannels = new ArrayList<AdDetail>();
						int maxPosition = 0;
						for (int i = 0; i < chs.size(); i++) {
							AdDetail ad = chs.get(i);
							maxChannels.add(ad);
							maxPosition = Math.max(maxPosition, ad.getPosition());
						}
						for (AdDetail ad : maxChannels) {
							if (maxPosition == ad.getPosition()) {
								result.platform = ad.getPlatform();
								break;
							}

						}
					}
				} else if (policy.getPopType() == PopType.切换) {
					// Rotation: among eligible non-sprinkle entries with the highest weight, the
					// one with the highest position wins and its weight drops by one. Example:
					// weights 2 and 2 give A, then B, then A.
					int maxWeight = Integer.MIN_VALUE;
					int maxPosition = Integer.MIN_VALUE;

					for (AdDetail ad : params) {
						ChannelType ch = ad.getPlatform();
						if (ch == ChannelType.sprinkle) {
							continue;
						}
						if (ch == ChannelType.Null) {
							continue;
						}
						if (fromChannel != ChannelType.Null && ch != fromChannel) {
							continue;
						}

						if (getDailyShowCount(ch,adtype) >= ad.getLimit()) {
							continue;
						}
						if (AdScheduler.getManager(ch).canShow(adtype)) {
							maxWeight = Math.max(maxWeight, ad.weight);
							chs.add(ad);
						}
					}
					if (chs.size() > 0) {
						ArrayList<AdDetail> maxChannels = new ArrayList<AdDetail>();
						for (int i = 0; i < chs.size(); i++) {
							AdDetail ad = chs.get(i);
							if (ad.weight >= maxWeight) {
								maxChannels.add(ad);
								maxPosition = Math.max(maxPosition, ad.getPosition());
							}
						}
						for (AdDetail ad : maxChannels) {
							if (maxPosition == ad.getPosition()) {
								result.platform = ad.getPlatform();
								ad.weight--;
								break;
							}

						}
					}else{
						for (AdDetail ad : params) {
							ChannelType ch = ad.getPlatform();
							if (ch != ChannelType.sprinkle) {
								continue;
							}
							if (ch == ChannelType.Null) {
								continue;
							}
							if (fromChannel != ChannelType.Null && ch != fromChannel) {
								continue;
							}

							if (getDailyShowCount(ch,adtype) >= ad.getLimit()) {
								continue;
							}
							if (AdScheduler.getManager(ch).canShow(adtype)) {
								result.platform = ad.getPlatform();
							}
						}
					}
				} else if (policy.getPopType() == PopType.优先) { // 优先1个优先与其他的顺序
					// The first listed entry is the priority entry. In mode 1 it wins whenever
					// eligible, and its weight drops by 10000. After it is chosen, mode 2 uses the
					// weight rotation over all eligible entries, which then usually picks another
					// channel and switches back to mode 1. Example: weights 5 and 5 give first
					// entry, other entry, first entry.
					int maxWeight = Integer.MIN_VALUE;
					int maxPosition = Integer.MIN_VALUE;
					
					AdDetail highpriority = null ;

					for (int i = 0; i < params.size(); i++) {
						AdDetail ad = params.get(i);
						ChannelType ch = ad.getPlatform();
						if (i == 0) {
							highpriority = ad;
						}
						if (ch == ChannelType.sprinkle) {
							continue;
						}
						if (ch == ChannelType.Null) {
							continue;
						}
						if (fromChannel != ChannelType.Null && ch != fromChannel) {
							continue;
						}

						if (getDailyShowCount(ch,adtype) >= ad.getLimit()) {
							continue;
						}
						if (AdScheduler.getManager(ch).canShow(adtype)) {
							maxWeight = Math.max(maxWeight, ad.weight);
							chs.add(ad);
						}
					}
				
					if (chs.size() > 0) {
						ArrayList<AdDetail> maxChannels = new ArrayList<AdDetail>();
						if (priorityMode == 1) {
							if(!chs.contains(highpriority)){
								for (int i = 0; i < chs.size(); i++) {
									AdDetail ad = chs.get(i);
									if (ad.weight >= maxWeight) {
										maxChannels.add(ad);
										maxPosition = Math.max(maxPosition, ad.getPosition());
									}
								}
								for (AdDetail ad : maxChannels) {
									if (maxPosition == ad.getPosition()) {
										result.platform = ad.getPlatform();
										ad.weight--;
										break;
									}

								}
							}else{
								result.platform = highpriority.getPlatform();
								highpriority.weight -=10000;
							}
						} else {
							// 其他渠道
							for (int i = 0; i < chs.size(); i++) {
								AdDetail ad = chs.get(i);
								if (ad.weight >= maxWeight) {
									maxChannels.add(ad);
									maxPosition = Math.max(maxPosition, ad.getPosition());
								}
							}
							for (AdDetail ad : maxChannels) {
								if (maxPosition == ad.getPosition()) {
									result.platform = ad.getPlatform();
									ad.weight--;
									break;
								}

							}
						}

					}else{
						for (AdDetail ad : params) {
							ChannelType ch = ad.getPlatform();
							if (ch != ChannelType.sprinkle) {
								continue;
							}
							if (ch == ChannelType.Null) {
								continue;
							}
							if (fromChannel != ChannelType.Null && ch != fromChannel) {
								continue;
							}

							if (getDailyShowCount(ch,adtype) >= ad.getLimit()) {
								continue;
							}
							if (AdScheduler.getManager(ch).canShow(adtype)) {
								result.platform = ad.getPlatform();
							}
						}
					}
					// highpriority is never null here because params held at least one entry.
					if (result.platform == highpriority.getPlatform()) {
						priorityMode = 2;
					}else{
						priorityMode = 1;
					}
				}
			}
		}
		return result;
	}


	/**
	 * Counts are stored per channel name and ad type with the date they belong to. On a new day
	 * the stored date is updated and the count reset to 0, so the first read of the day returns 0.
	 */
	public int getDailyShowCount(ChannelType platform,AdType adType) {
		int result = 0;
		try {
			String platformName = platform.GetName();
			String show_time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String key = platformName + "_" + adType.name();
			String saved_time = ConfigStore.getStringPref("ad_info_time_" + key, "");
			if(saved_time.equals(show_time)) {
				result = ConfigStore.getIntPref("ad_info_" + key, 0);
			}else {
				ConfigStore.putStringPref("ad_info_time_" + key, show_time);
				ConfigStore.putIntPref("ad_info_" + key, 0);
			}			
		} catch (Exception e) {
			AdLog.logError(e);
		}

		return result;
	}

	public void recordShow(ChannelType platform,AdType adType, int position) {
		try {
			// Reading through getDailyShowCount applies the daily reset before the count is
			// increased.
			int count = AdManager.getInstance().getDailyShowCount(platform,adType);
			String key = platform + "_" + adType.name();
			ConfigStore.putIntPref("ad_info_" + key, count + 1);
			this.incrementPositionCount(position);
		} catch (Exception e) {
			AdLog.logError(e);
		}
	}

	/**
	 * The key includes today's date, so each day starts at 0 without any reset; earlier days' keys
	 * are simply no longer read.
	 */
	public int getPositionCount(int position) {// 每个广告位置当天的显示次数
		int result = 0;
		try {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

			String key = "position_" + position + "_" + today;
			result = ConfigStore.getIntPref(key, 0);
		} catch (Exception e) {
			AdLog.logError(e);
		}

		return result;
	}

	/**
	 * Always returns 0; the new count is only written to ConfigStore.
	 */
	public int incrementPositionCount(int position) {
		try {
			int count = getPositionCount(position);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			String key = "position_" + position + "_" + today;
			ConfigStore.putIntPref(key, count + 1);
		} catch (Exception e) {
			AdLog.logError(e);
		}
		return 0;
	}

	public void onAdShow(ChannelType ch, int position, String type) {
	}

	public void notifyPlayFailed(AdPolicy.AdType adType, int position) {
		AdSetting setting = findRequest(adType, position);
		Message msg = new Message();
		msg.what = 5;
		msg.obj = setting;
		getHandler().sendMessage(msg);
	}

	public void notifyPlaySucceeded(AdPolicy.AdType adType, int position) {
		AdSetting setting = findRequest(adType, position);
		
		// Only enabled interstitial requests record the last shown time.
		if( setting != null && setting.adType  == AdType.AD && setting.enabled ) {
			lastAdShownTime = System.currentTimeMillis();
		}
		
		Message msg = new Message();
		msg.what = 6;
		msg.obj = setting;
		getHandler().sendMessage(msg);
	}

	/**
	 * Also used by showAd and showVideo to answer requests right away when ConfigStore.loaded is
	 * set.
	 */
	public void notifyAdClosed(AdSetting setting) {
		Message msg = new Message();
		msg.what = 8;
		msg.obj = setting;
		getHandler().sendMessage(msg);
	}

	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// All messages carry an AdSetting or null; message 4 has none and does not use
					// it.
					AdSetting setting = (AdSetting) msg.obj;
					switch (msg.what) {
					case 1:
						if (setting != null && setting.cache != null) {
							setting.cache.onNoAd(setting.adType.value);
						}
						// The no-config callback fires only when nothing has been parsed and no
						// group exists.
						if (!dataLoaded && !hasAds(AdPolicy.AdType.Null)) {
							com.adsdk.lib.core.ads.AdController.onNoAdConfig();
						}
						break;
					case 2:
						dispatchShow((AdSetting) msg.obj);
						break;
					case 4:
						AdScheduler.startAd();
						break;
					case 5:
						if (setting != null && setting.cache != null) {
							AdLog.logDebug("播放失败");
							setting.cache.onPlayFailed(setting.adType.value);
						}
						break;
					case 6:
						if (setting != null && setting.cache != null) {
							AdLog.logDebug("播放成功");
							setting.cache.onPlaySucceeded(setting.adType.value);
						}
						break;
					case 8:
						if (setting != null && setting.cache != null) {
							setting.cache.onAdClosed(setting.adType.value);
						}
						break;
					case 9:
						if (setting != null && setting.cache != null) {
							setting.cache.onAdFinished(setting.adType.value);
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		return handler;
	}

}
