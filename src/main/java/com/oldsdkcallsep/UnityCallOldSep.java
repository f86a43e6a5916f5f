package com.oldsdkcallsep;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ads.log.AdLogWriter;
import com.adsdk.lib.core.ad.update.Updater;
import com.adsdk.lib.core.ads.AdController;
import com.adsdk.lib.core.ads.log.LogEntry;
import com.adsdk.lib.core.ads.log.LogManager;

import selredex.util.ResourceHelper;

/**
 * Unity 调用入口，广告相关的全局状态
 */
public class UnityCallOldSep {
	public static long adStartTime = 0L;
	public static long videoStartTime = 0L;
	public static long rewardAdStartTime = 0L;
	public static long firstLoginTime = 0L;
	public static long game_startTimeStamp = 0L;
	public static boolean isVip = false;
	// 以下时间单位为秒, 由服务器配置下发
	public static int first_start_time = 0;
	public static int next_show_time = 0;
	public static int video_next_show_time = 0;
	public static long ad_init_amount = 0;
	public static long video_init_amount = 0;
	public static int ad_init_delay = 0;
	public static int video_init_delay = 0;
	public static int shareCount = 0;
	public static int shareDelays = 0;
	public static int evaluate_Delays = 0;
	public static int check_install = 0;

	public static void init(Activity activity) {
		game_startTimeStamp = System.currentTimeMillis();
		// 首次启动时间只在玩家第一次启动时记录
		SharedPreferences sp = activity.getSharedPreferences("first_login_file", Context.MODE_PRIVATE);
		firstLoginTime = sp.getLong("first_login_key", 0L);
		if (firstLoginTime == 0L) {
			firstLoginTime = game_startTimeStamp;
			sp.edit().putLong("first_login_key", firstLoginTime).commit();
		}
		AdController.init(activity);
		AdLogWriter.init(activity.getApplicationContext());
		Updater.getInstance().startUpdate(activity);
		LogEntry log = new LogEntry();
		log.setSendType(1);
		log.setGameStart("1");
		log.setStartTimeStamp(game_startTimeStamp);
		LogManager.initLog(activity, log);
	}

	public static void toast(String msg) {
		AdController.showToast(msg);
	}

	public static void showAlertDialog(String msg) {
		ResourceHelper.getInstance().showAlert(AdController.getActivity(), msg);
	}

	public static void showAd(Activity activity, String adId) {
		AdController.showAd(Integer.parseInt(adId), null);
	}
}
