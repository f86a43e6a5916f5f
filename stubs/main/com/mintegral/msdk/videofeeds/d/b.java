// Stand-in for the Mintegral SDK (internal): campaign request listener.
package com.mintegral.msdk.videofeeds.d;

import com.mintegral.msdk.base.entity.CampaignUnit;

public interface b {
	void a(CampaignUnit unit);
	void a(int errorCode, String message);
}
