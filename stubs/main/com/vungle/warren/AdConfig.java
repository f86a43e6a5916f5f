// Stand-in for the Vungle SDK: play options.
package com.vungle.warren;

public class AdConfig {
	boolean muted;

	public void setMuted(boolean muted) {
		this.muted = muted;
	}
}
