// Stand-in for the Mintegral SDK (internal): unit setting; -2 means "as many as asked for".
package com.mintegral.msdk.b;

public class d {
	private final int apiNum = -2, cacheNum = -2;

	public static d c(String unitId) {
		return new d();
	}

	public int o() {
		return apiNum;
	}

	public int p() {
		return cacheNum;
	}
}
