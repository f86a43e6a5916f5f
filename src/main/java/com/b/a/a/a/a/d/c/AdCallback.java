/*
 * Callbacks for an ad's show and click results; each failure comes with a message only, or with a
 * code as well.
 */
package com.b.a.a.a.a.d.c;

public interface AdCallback {
	public void onShow();
	public void onShowFailed(String msg);
	public void onShowFailedDetail(String code,String msg);//失败回调,同时带上失败码
	public void onClick();
	public void onClickFailed(String msg);
	public void onClickFailedDetail(String code,String msg); //点击失败回调,同时带上失败码
}
