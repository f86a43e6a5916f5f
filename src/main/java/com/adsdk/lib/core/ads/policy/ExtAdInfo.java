/*
 * Builds extra ad entries from one JSON object. The ext_site value is split on commas into site
 * ids, and each id gets its own entry. All entries share the same type, probability, limit,
 * platform and cooldown read from that object.
 */
package com.adsdk.lib.core.ads.policy;

import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.ad.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExtAdInfo {
	public int siteId;
	public AdPolicy.AdType adType;
	public int probability = 0;
	public int limit;
	public ChannelType platform = ChannelType.Null;
	public boolean cooldown = false;//true代表冷却，false代表不冷却。

	/**
	 * 解析出广告补充列表
	 */
	public static List<ExtAdInfo> parseList(JSONObject data) {
		// An id that is not an integer, such as "a" in "1,a,3", drops only that entry. With no
		// ext_site, the single empty id fails to parse, so the list is empty. Null is returned
		// only when the outer block throws.
		List<ExtAdInfo> infos = null;
		try {
			infos = new ArrayList<ExtAdInfo>();
			String sites = JsonUtil.getString(data, "ext_site", "");
			List<String> ids = new ArrayList<String>();
			if (sites.contains(",")) {
				String[] array = sites.split(",");
				for (int i = 0; i < array.length; i++) {
					ids.add(array[i]);
				}
			} else {
				ids.add(sites);
			}
			//对所有id循环
			for (int i = 0; i < ids.size(); i++) {
				ExtAdInfo ex = new ExtAdInfo();
				try {
					ex.siteId = Integer.parseInt(ids.get(i));
					ex.adType = AdPolicy.AdType.Parse(JsonUtil.getIntParsed(data,"ext_type",0));
					ex.probability = JsonUtil.getIntParsed(data,"ext_prop",0);
					ex.limit = JsonUtil.getIntParsed(data,"ext_limit",0);
					String platform = JsonUtil.getString(data,"ext_plat","");
					if (!"".equalsIgnoreCase(platform)) {
						ex.platform = ChannelType.ParesType(platform);
					}
					// cooldown is true only when ext_cd is exactly 1; a missing ext_cd defaults to
					// 0.
					ex.cooldown = JsonUtil.getIntParsed(data,"ext_cd",0) == 1;
					infos.add(ex);
				} catch (Exception e2) {
					// 解析失败的条目直接跳过
				}
			}
		} catch (Exception e1) {
			infos = null;
		}
		return infos;
	}
}
