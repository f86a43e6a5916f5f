package com.adsdk.lib.core.ads;

public class AdAssets
{
  public static class AssetPaths
  {
    public static final String closeImage = "assets/" + com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_self_close.png";
    public static final String translateImage = "assets/" + com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_self_translate.png";
    public static final String fbShareImage = "assets/" + com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_fb_share.png";
    public static final String fbShareVerticalImage = "assets/" + com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_fb_share_shu.png";
    public static final String fbCloseImage = "assets/" + com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_fb_cha.png";
    public static final String fbVerticalCloseImage = "assets/" + com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_fb_shu_cha.png";
    public static final String starRelaxImage = "assets/" + com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_evaluation_order_star_relax.png";
    public static final String starPressImage = "assets/" + com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_evaluation_order_star_press.png";
    public static final String evaluationCloseImage = "assets/" + com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_evaluation_cha.png";
    public static final String adConfigName = com.adsdk.lib.core.ads.AdController.appId + "_" + com.adsdk.lib.core.ads.AdController.channelCode + "_ad_config";
  }
}
