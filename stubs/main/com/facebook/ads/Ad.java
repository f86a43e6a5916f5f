// Stand-in for the Facebook Audience Network SDK: what every ad answers.
package com.facebook.ads;

public interface Ad {
	String getPlacementId();
}
