// Stand-in for the Mintegral SDK (internal): string checks.
package com.mintegral.msdk.base.utils;

public class t {
	public static boolean a(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean b(String s) {
		return !a(s);
	}
}
