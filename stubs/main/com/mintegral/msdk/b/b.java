// Stand-in for the Mintegral SDK (internal): settings store; no server settings here, so callers fall back to the defaults.
package com.mintegral.msdk.b;

public class b {
	private static final b instance = new b();

	public static b a() {
		return instance;
	}

	public static d c(String appId, String unitId) {
		return null;
	}

	public static a b(String appId) {
		return null;
	}

	public static a b() {
		return new a();
	}
}
