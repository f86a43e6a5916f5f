package com.adsdk.core.common.ad.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 在 Activity 窗口上弹出 PopupWindow
 */
public class PopupWindowHelper {
	// 最近一次建立弹窗的实例
	private static PopupWindowHelper instance = new PopupWindowHelper(null);
	private Activity activity;
	public PopupWindow popupWindow = null;
	public int popupWidth;
	public int popupHeight;
	public boolean focusable;
	public boolean outsideTouchable;
	public View popupView;

	public PopupWindowHelper(Activity activity) {
		this.activity = activity;
	}

	public static PopupWindowHelper getInstance() {
		return instance;
	}

	public void buildPopup() {
		popupWindow = new PopupWindow(popupView, popupWidth, popupHeight, focusable);
		popupWindow.setOutsideTouchable(outsideTouchable);
		instance = this;
	}

	public void showAt(View view, int gravity, int x, int y) {
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, x, y);
	}
}
