// Stand-in for the Mintegral SDK: video-feed ad view.
package com.mintegral.msdk.videofeeds.vfplayer;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Map;

public class VideoFeedsAdView extends FrameLayout {
	public VideoFeedsAdView(Context context) {
		super(context);
	}

	public void setDatas(Map<String, Object> datas) {
		Log.i("Mintegral", "VideoFeedsAdView.setDatas " + datas.keySet());
	}
}
