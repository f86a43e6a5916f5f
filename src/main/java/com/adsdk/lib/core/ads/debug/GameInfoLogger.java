/*
 * Collects game details for ad debugging, and only when two marker files exist on external
 * storage. It then reads the game id from the channel id, the app_name string, the package
 * version, the package name, AdController.appId and a SHA digest of each signing certificate,
 * passing each one as text to logMessage. Every value comes from the activity held by
 * AdController, so that activity must be set before the call. gameId is kept in a static field, so
 * the channel lookup runs only while it is still empty. Each lookup has its own try block, so one
 * failure is logged and the rest still run.
 */
package com.adsdk.lib.core.ads.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Base64;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ads.AdController;
import com.ads.log.ChannelUtil;

import java.io.File;
import java.security.MessageDigest;

/**
 * 游戏信息日志 收集广告需要的游戏信息
 */
public class GameInfoLogger {

	/**
	 * Set to true once both marker files are found, and reset to false when the outer block
	 * throws.
	 */
	private static boolean logEnabled = false;
	private static String gameId = "";

	public static void logGameInfo() {
		try {
			String aaPath = Environment.getExternalStorageDirectory().getPath
					() + "/.aa/aa/aa/aaa.txt";
			String bbPath = Environment.getExternalStorageDirectory().getPath
					() + "/.bb/bb/bb/bbb.txt";
			File file1 = new File(aaPath);
			File file2 = new File(bbPath);
			// Both files must exist. If either is missing, the method returns before any lookup
			// and leaves logEnabled as it was.
			if (file1.exists() && file2.exists()) {
				logEnabled = true;
			} else {
				//如果这两个文件没有,则停止
				return;
			}
			int versionCode = 0;
			String versionName = "";
			try {
				if ("".equals(gameId)) {
					String channelId = ChannelUtil.getCgId(AdController.getActivity());
					if (channelId != null && !channelId.equals("") && channelId.contains("_")) {
						// Takes the second underscore-separated part: channel id "abc_123_x" gives
						// gameId "123". An id such as "abc_" splits into one part, so the index
						// throws and the exception is only logged.
						gameId = channelId.split("_")[1];
					}
				}
			} catch (Exception e) {
				AdLog.logError(e);
			}
			try {
				if (gameId == null || "".equals(gameId)) {
					logMessage("游戏id：gameId未找到", false);
				} else {
					logMessage("游戏id：" + gameId, true);
				}
			} catch (Exception e) {
				AdLog.logError(e);
			}
			try {
				// getResourceId gives 0 when no app_name string exists, and getString(0) then
				// throws, so the catch logs the name as missing.
				String name = AdController.getActivity().getString(
						getResourceId(AdController.getActivity(), "app_name", "string"));
				logMessage("游戏名：" + name, true);
			} catch (Exception e) {
				AdLog.logError(e);
				logMessage("游戏名：没有app_name属性", true);
			}
			try {
				PackageInfo pkgInfo = AdController.getActivity()
						.getApplicationContext().getPackageManager().getPackageInfo
								(AdController.getActivity().getPackageName(), 0);
				versionCode = pkgInfo.versionCode;
				versionName = pkgInfo.versionName;
				logMessage("版本：" + versionCode, true);
				logMessage("版本号：" + versionName, true);
			} catch (Exception e) {
				AdLog.logError(e);
			}
			logMessage("游戏包名：" + AdController.getActivity().getPackageName(), true);
			logMessage("广告SDK版本：" + AdController.appId, true);
			try {
				//输出fb hash值
				PackageInfo info = AdController.getActivity().getPackageManager().getPackageInfo(AdController.getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md;
					md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					logMessage("FB Hash值：" + Base64.encodeToString(md.digest(), Base64.DEFAULT), true);
				}
			} catch (Exception e) {
				AdLog.logError(e);
			}
		} catch (Exception e) {
			//出异常则not log
			AdLog.logError(e);
			logEnabled = false;
		}
	}

	public static void logMessage(String message, boolean success) {
		// 不做任何输出
	}

	/**
	 * 获取其他资源文件的ID
	 */
	public static int getResourceId(Context context, String name, String defType) {
		// Looks the resource up by name and type in the context's own package. getIdentifier
		// returns 0 when nothing matches, and 0 is also returned when the lookup throws.
		try {
			Resources resources = context.getApplicationContext().getResources();
			String packageName = context.getPackageName();
			return resources.getIdentifier(name, defType, packageName);
		} catch (Exception e) {
			AdLog.logError(e);
			return 0;
		}
	}
}
