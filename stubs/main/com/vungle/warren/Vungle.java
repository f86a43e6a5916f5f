// Stand-in for the Vungle SDK: init with an app id completes asynchronously (after what the caller posts next), load any non-empty placement, play a loaded one through.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
	private static final String TAG = "Vungle";
	private static final Set<String> loaded = new HashSet<>();
	private static boolean initialized;

	public static void init(String appId, Context context, final InitCallback callback) {
		Log.i(TAG, "init " + appId);
		final boolean ok = appId != null && appId.length() > 0;
		post(() -> post(() -> {
			initialized = ok;
			if (initialized) callback.onSuccess();
			else callback.onError(new VungleException(VungleException.NOT_INITIALIZED));
		}));
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean canPlayAd(String placementId) {
		return loaded.contains(placementId);
	}

	public static void loadAd(final String placementId, final LoadAdCallback callback) {
		Log.i(TAG, "loadAd " + placementId);
		final int error = !initialized ? VungleException.NOT_INITIALIZED
				: placementId == null || placementId.length() == 0 ? VungleException.EMPTY_PLACEMENT : 0;
		post(() -> {
			if (error != 0) {
				callback.onError(placementId, new VungleException(error));
				return;
			}
			loaded.add(placementId);
			callback.onAdLoad(placementId);
		});
	}

	public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
		Log.i(TAG, "playAd " + placementId + (config != null && config.muted ? " muted" : ""));
		final int error = !initialized ? VungleException.NOT_INITIALIZED : !loaded.remove(placementId) ? VungleException.NO_AD_LOADED : 0;
		post(() -> {
			if (error != 0) {
				callback.onError(placementId, new VungleException(error));
				return;
			}
			callback.onAdStart(placementId);
			callback.onAdEnd(placementId, true, false);
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
