// Stand-in for the Mintegral SDK (internal): video-feed load listener.
package com.mintegral.msdk.videofeeds.c;

public interface b {
	void a();
	void a(String errorMsg);
}
