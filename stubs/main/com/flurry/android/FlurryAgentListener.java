// Stand-in for the Flurry Analytics SDK: session listener.
package com.flurry.android;

public interface FlurryAgentListener {
	void onSessionStarted();
}
