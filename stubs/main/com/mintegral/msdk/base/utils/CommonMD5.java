// Stand-in for the Mintegral SDK (internal): MD5 hex digest.
package com.mintegral.msdk.base.utils;

import java.security.MessageDigest;

public class CommonMD5 {
	public static String getMD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
