// Stand-in for the Mintegral SDK (internal): app setting (cache lifetime in seconds, exclude-shown-campaigns flag).
package com.mintegral.msdk.b;

public class a {
	public long az() {
		return 3600;
	}

	public int aE() {
		return 1;
	}
}
