package com.adsdk.lib.core.ads;

public class AdAssets
{
  public static class AssetPaths
  {
    public static final String closeImage = "assets/" + AdController.appId + "_" + AdController.channelCode + "_self_close.png";
    public static final String translateImage = "assets/" + AdController.appId + "_" + AdController.channelCode + "_self_translate.png";
    public static final String fbShareImage = "assets/" + AdController.appId + "_" + AdController.channelCode + "_fb_share.png";
    public static final String fbShareVerticalImage = "assets/" + AdController.appId + "_" + AdController.channelCode + "_fb_share_shu.png";
    public static final String fbCloseImage = "assets/" + AdController.appId + "_" + AdController.channelCode + "_fb_cha.png";
    public static final String fbVerticalCloseImage = "assets/" + AdController.appId + "_" + AdController.channelCode + "_fb_shu_cha.png";
    public static final String starRelaxImage = "assets/" + AdController.appId + "_" + AdController.channelCode + "_evaluation_order_star_relax.png";
    public static final String starPressImage = "assets/" + AdController.appId + "_" + AdController.channelCode + "_evaluation_order_star_press.png";
    public static final String evaluationCloseImage = "assets/" + AdController.appId + "_" + AdController.channelCode + "_evaluation_cha.png";
    public static final String adConfigName = AdController.appId + "_" + AdController.channelCode + "_ad_config";
  }
}
