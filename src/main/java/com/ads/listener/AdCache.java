package com.ads.listener;

public interface AdCache {

	public void onProgress(int pct);

	public void onRetry(int count);

	public void onTimeout(int count);

	public void onComplete(int result);

	public void onCancel(int count);
}
