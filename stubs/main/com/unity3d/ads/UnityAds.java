// Stand-in for the Unity Ads SDK: after initialize with a game id every non-empty placement is ready; show plays it through.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR }

	private static final String TAG = "UnityAds";
	private static IUnityAdsListener listener;
	private static boolean initialized;

	public static void initialize(Activity activity, final String gameId, IUnityAdsListener l) {
		Log.i(TAG, "initialize " + gameId);
		listener = l;
		initialized = gameId != null && gameId.length() > 0;
		post(() -> {
			if (initialized) listener.onUnityAdsReady(null);
			else listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "empty game id");
		});
	}

	public static boolean isReady(String placementId) {
		return initialized && placementId != null && placementId.length() > 0;
	}

	public static void show(Activity activity, final String placementId) {
		Log.i(TAG, "show " + placementId);
		final boolean ready = isReady(placementId);
		post(() -> {
			if (!ready) {
				listener.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED, "cannot show " + placementId);
				return;
			}
			listener.onUnityAdsStart(placementId);
			listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
			listener.onUnityAdsReady(placementId);
		});
	}

	private static void post(Runnable r) {
		if (listener != null) new Handler(Looper.getMainLooper()).post(r);
	}
}
