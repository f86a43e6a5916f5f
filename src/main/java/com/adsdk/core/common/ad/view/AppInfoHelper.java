package com.adsdk.core.common.ad.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.adsdk.lib.core.ads.AdController;
import com.adsdk.lib.core.ads.log.LogSender;
import com.ixnenix.ConfigSep;

import org.json.JSONObject;

/**
 * 游戏评价引导, 每次安装只弹一次
 */
public class AppInfoHelper {
	private static AppInfoHelper instance = null;
	private static final String[] GRADES = { "★★★★★", "★★★★", "★★★", "★★", "★" };

	public static AppInfoHelper getInstance() {
		if (instance == null) {
			instance = new AppInfoHelper();
		}
		return instance;
	}

	/**
	 * 未弹过评价框时弹出, 返回本次是否弹出
	 */
	public boolean showEvaluateIfNeeded() {
		final Activity activity = AdController.getActivity();
		SharedPreferences sp = activity.getSharedPreferences("evaluate_file", Context.MODE_PRIVATE);
		if (sp.getBoolean("evaluate_key", false)) {
			return false;
		}
		sp.edit().putBoolean("evaluate_key", true).commit();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("Rate this game")
						.setItems(GRADES, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								rate(activity, GRADES.length - which);
							}
						})
						.setNegativeButton("Later", null)
						.show();
			}
		});
		return true;
	}

	private void rate(Activity activity, int grade) {
		try {
			JSONObject data = new JSONObject();
			data.put("grade", grade);
			LogSender.getInstance(activity).sendMessage(ConfigSep.getInstance().getURL_GAME_GRADE(), data);
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
