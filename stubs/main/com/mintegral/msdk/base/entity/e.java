// Stand-in for the Mintegral SDK (internal): a campaign whose app is installed.
package com.mintegral.msdk.base.entity;

public class e {
	public final String id, packageName;

	public e(String id, String packageName) {
		this.id = id;
		this.packageName = packageName;
	}
}
