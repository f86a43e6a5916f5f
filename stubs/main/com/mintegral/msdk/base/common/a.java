// Stand-in for the Mintegral SDK (internal): request addresses.
package com.mintegral.msdk.base.common;

public class a {
	public static String h = "videofeeds/load";
}
