// Stand-in for the Vungle SDK: initialisation callback.
package com.vungle.warren;

public interface InitCallback {
	void onSuccess();
	void onError(Throwable cause);
	void onAutoCacheAdAvailable(String placementId);
}
