/*
 * Parses one ad placement policy from the server's JSON and answers whether a position should be
 * shown. parseJson fills the id, pop type, ad type, price, channel list, display flag, position
 * weights and ad details. While reading ad details it also registers each detail's platform with
 * AdScheduler under the policy's ad type, so parsing changes state outside this object. For ad
 * type code 2 it also copies two show flags onto the AdManager singleton. hasPosition then draws
 * against the weights parsed here.
 */
package com.adsdk.lib.core.ads.policy;

import com.adsdk.lib.core.AdLog;
import com.adsdk.core.common.ads.channel.AdScheduler;
import com.adsdk.core.common.ad.view.AdManager;
import com.adsdk.lib.core.ad.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告策略类 与需要显示的某个广告位对应
 */
public class AdPolicy {


	public enum PopType {
		概率, 顺序, 切换, 优先
	}

	private int id;
	private PopType popType;
	private AdType adType;
	private ArrayList<AdDetail> adDetails;
	private HashMap<Integer,Integer> positionWeights=new HashMap<Integer, Integer>();
	private ArrayList<String> channels = null;
	private float adPrice;
	private boolean display = true;

	public AdPolicy() {
	}

	public enum AdType {
		Null(-1), AD(0), Video(1), Banner(2);

		public int value = 0;

		AdType(int t) {
			value = t;
		}

		/**
		 * Maps server codes 1, 2 and 3 to AD, Video and Banner; any other code gives Null. The
		 * constant's value field plays no part in this mapping.
		 */
		public static AdType Parse(int t) {
			if (t == 1) {
				return AD;
			} else if (t == 2) {
				return Video;
			} else if (t == 3) {
				return Banner;
			} else {
				return Null;
			}
		}
	}

	public void setId(int id) {
		this.id = id;
	}

	public PopType getPopType() {
		return popType;
	}

	/**
	 * Codes 1 to 4 select the four pop types in declaration order. Any other code leaves popType
	 * unchanged, which is null on a fresh object.
	 */
	private void parsePopType(int t) {
		if (t == 1) {
			this.popType = PopType.概率;
		} else if (t == 2) {
			this.popType = PopType.顺序;
		} else if (t == 3) {
			this.popType = PopType.切换;
		} else if (t == 4) {
			this.popType = PopType.优先;
		}
	}

	public AdType getAdType() {
		return adType;
	}

	public void setAdType(int v) {
		this.adType = AdType.Parse(v);
	}

	/**
	 * Copies into a new list, so later changes to the caller's list do not reach this policy.
	 */
	public void setChannels(ArrayList<String> cs) {
		channels = new ArrayList<String>();
		channels.addAll(cs);
	}

	public void setDisplay(int v) {
		this.display = v > 0 ;
	}

	public ArrayList<AdDetail> getAdDetails() {
		return adDetails;
	}

	public void setAdDetails(ArrayList<AdDetail> adDetails) {
		this.adDetails = adDetails;
	}

	public void setAdPrice(float adPrice) {
		this.adPrice = adPrice;
	}

	public void parseJson(JSONObject data) {
		try {
			setId(JsonUtil.getIntParsed(data,"id",0));
			parsePopType(JsonUtil.getIntParsed(data,"pop_type",0));
			setAdType(JsonUtil.getIntParsed(data,"ad_type",0));

			setAdPrice(JsonUtil.getFloat(data,"ad_price",0.0f));
			// This tests the raw ad_type code 2, the same code that Parse maps to Video.
			if(JsonUtil.getIntParsed(data,"ad_type",0)==2){
				if (data.has("fb_is_show")) {
					AdManager.getInstance().facebookEnabled=data.getInt("fb_is_show");
				}
				if (data.has("admob_is_show")) {
					AdManager.getInstance().admobEnabled= data.getInt("admob_is_show");
				}
			}
			if (data.has("channel_id")) {
				String cs = data.getString("channel_id");
				if (!"".equals(cs)) {
					// split takes a regex, so the pipe is escaped: "a|b" gives channels [a, b]. An
					// empty channel_id leaves channels unchanged.
					String[] cks = cs.split("\\|");
					if (cks != null && cks.length != 0) {
						ArrayList<String> arr = new ArrayList<String>();
						for (int i = 0; i < cks.length; i++) {
							arr.add(cks[i]);
						}
						setChannels(arr);
					}
				}
			}
			setDisplay(JsonUtil.getIntParsed(data,"display",1));
			
			try {
				if(data.has("position_detail")){
					JSONArray poss=data.getJSONArray("position_detail");
					if(poss!=null&&poss.length()!=0){
						for (int i = 0; i < poss.length(); i++) {
							String ps=poss.get(i).toString();
							if(!"".equals(ps)){
								// Each entry is "position_weight": "3_500" sets weight 500 for
								// position 3. Entries with non-numeric parts are logged and
								// skipped, and a repeated position keeps its last weight.
								String[] ks=ps.split("_");
								if(ks!=null&&ks.length>1){
									try {
										int key=Integer.parseInt(ks[0]);
										int val=Integer.parseInt(ks[1]);
										this.positionWeights.put(key, val);
									} catch (Exception e) {
										AdLog.logError(e);
									}
									
								}
							}
						}
					}
				}
			} catch (Exception e2) {
				AdLog.logError(e2);
			}
			
			// Each entry is "platform_position_limit". Entries without an underscore, with fewer
			// than three parts or with non-numeric numbers are dropped. adDetails is replaced only
			// when the array is non-empty.
			if (data.has("ad_detail")) {
				JSONArray array = data.getJSONArray("ad_detail");
				if (array != null && array.length() > 0) {
					ArrayList<AdDetail> advs = new ArrayList<>();
					for (int i = 0; i < array.length(); i++) {
						String info = array.getString(i);
						if (info.contains("_")) {
							AdDetail detail = new AdDetail();
							String[] keys = info.split("_");
							if (keys.length >= 3) {
								try {
									detail.setInfo(keys[0]);
									detail.setPosition(Integer.parseInt(keys[1]));
									detail.setLimit(Integer.parseInt(keys[2]));
								} catch (Exception e) {
									AdLog.logError(e);
									continue;
								}
								advs.add(detail);
								// Registers the platform once for each kept detail. A policy of
								// type Null registers nothing.
								if(getAdType() == AdType.Video) {
									AdScheduler.addChannel(AdType.Video, detail.getPlatform());
								}else if(getAdType() == AdType.AD) {
									AdScheduler.addChannel(AdType.AD, detail.getPlatform());
								}else if(getAdType() == AdType.Banner) {
									AdScheduler.addChannel(AdType.Banner, detail.getPlatform());
								}
							}
						}
					}
					setAdDetails(advs);
				}
			}
		} catch (Exception e) {
			AdLog.logError(e);
		}
	}
	
	/**
	 *	判断有没有某个广告位，并根据权重随机决定是否命中
	 */
	public boolean hasPosition(int position){
		// The weight is compared with a uniform draw from 0 to 999. Weight 500 hits about half the
		// time, 1000 or more always hits, and 0 or less never does. A position with no weight
		// never hits.
		if(positionWeights.containsKey(position)){
			int weight=positionWeights.get(position);
			Random random=new Random();
			int base=random.nextInt(1000);
			return weight>base;
		}
		return false;
	}
}
