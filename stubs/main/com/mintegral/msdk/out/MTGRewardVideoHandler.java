// Stand-in for the Mintegral SDK: rewarded video; a non-empty unit id loads, show plays it through and rewards.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MTGRewardVideoHandler {
	private final String unitId;
	private RewardVideoListener listener;
	private boolean ready;

	public MTGRewardVideoHandler(Context context, String unitId) {
		this.unitId = unitId;
	}

	public void setRewardVideoListener(RewardVideoListener listener) {
		this.listener = listener;
	}

	public boolean isReady() {
		return ready;
	}

	public void load() {
		Log.i("Mintegral", "reward video load " + unitId);
		final boolean ok = unitId != null && unitId.length() > 0;
		post(() -> {
			ready = ok;
			if (ok) listener.onVideoLoadSuccess(unitId);
			else listener.onVideoLoadFail("empty unit id");
		});
	}

	public void show(final String rewardId) {
		Log.i("Mintegral", "reward video show " + unitId + " reward " + rewardId + " ready=" + ready);
		final boolean ok = ready;
		ready = false;
		post(() -> {
			if (!ok) {
				listener.onShowFail("not ready");
				return;
			}
			listener.onAdShow();
			listener.onAdClose(true, rewardId, 1);
		});
	}

	private void post(Runnable r) {
		if (listener != null) new Handler(Looper.getMainLooper()).post(r);
	}
}
