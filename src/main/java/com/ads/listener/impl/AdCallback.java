/*
 * Implements AdListener2 by forwarding each event to AdManager and AdController. Played and
 * finished events record a show, played events also report success, and errors are logged and
 * reported as failures. Every handler, the load handler included, ends by calling
 * AdController.onAdClosed with the same channel and ad type.
 */
package com.ads.listener.impl;

import com.ads.listener.AdListener2;
import com.adsdk.core.common.ad.view.AdManager;
import com.adsdk.core.common.ads.channel.ChannelType;
import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ads.AdController;
import com.adsdk.lib.core.ads.policy.AdPolicy;

public class AdCallback implements AdListener2 {

    @Override
    public void onAdLoaded(ChannelType type,AdPolicy.AdType adType) {
        AdController.onAdClosed(type, adType);
    }

    @Override
    public void onAdPlayed(ChannelType type,AdPolicy.AdType adType, int position) {
        AdManager.getInstance().recordShow(type, adType, position);
        // A play both records the show and notifies success, while a finish only records the show,
        // so a finish is not reported as a separate success.
        AdManager.getInstance().notifyPlaySucceeded(adType, position);
        AdController.onAdClosed(type, adType);
    }

    @Override
    public void onAdFinished(ChannelType type,AdPolicy.AdType adType, int position) {
        AdManager.getInstance().recordShow(type, adType, position);
        AdController.onAdClosed(type, adType);
    }

    @Override
    public void onAdClosed(ChannelType type,AdPolicy.AdType adType) {
        AdController.onAdClosed(type, adType);
    }

    @Override
    public void onAdError(ChannelType type,AdPolicy.AdType adType, String error, int position) {
        AdLog.error(type + " , " + error);
        AdManager.getInstance().notifyPlayFailed(adType, position);

        AdController.onAdClosed(type, adType);
    }
}
