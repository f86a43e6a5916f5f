// Stand-in for the Mintegral SDK (internal): video-feed show listener.
package com.mintegral.msdk.videofeeds.c;

public interface d {
	void a(String errorMsg);
}
