/*
 * Fetches cross-promotion ad data in the background, filters it, and decides which full-screen or
 * banner ad to show. init must come first, because the preference helpers and startActivity use
 * the stored context. loadAds drops ads whose packages are already installed and records those
 * packages in a comma-separated preference list, which is sent with the next request. The
 * remaining lists go to AdBitmapCache for image loading. A show picks the first ad that is
 * uninstalled, has count 0, has a cached image and has no flag for today, then marks it. When
 * nothing qualifies, counts and flags are reset and the listener's onClick reports the miss.
 */
package com.sdk.core.common.ads.self.promo.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.adsdk.lib.core.AdLog;
import com.b.a.a.a.a.d.b.ImagePackInfo;
import com.b.a.a.a.a.d.c.AdCallback;
import com.b.a.a.a.a.d.d.SprinkleManager;
import com.b.a.a.a.a.d.e.FileUtils;
import com.adsdk.lib.core.ad.util.PackageUtil;
import com.oldsdkcallsep.olduintersep.SelfAdActOldSep;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
  public static AdManager instance = null;
  private AdCallback listener = null;
  private volatile ArrayList<ImagePackInfo> fullScreenAds = null;
  private volatile ArrayList<ImagePackInfo> bannerAds = null;
  private Context context = null;
  public static AdManager getInstance() {
    if (null == instance) {
      instance = new AdManager();
    }
    return instance;
  }

  private AdManager() {

  }

  /**
   * The key joins today's date in yyyy-MM-dd form with the name. A flag therefore stops matching
   * the next day without being cleared.
   */
  public boolean isShownToday(String name) {
    SharedPreferences shared = context.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date(System.currentTimeMillis());
    String key = "is_today_show_"+formatter.format(date)+"_"+name;
    return shared.getBoolean(key,false);
  }

  public void markShownToday(String name) {
    SharedPreferences shared = context.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date(System.currentTimeMillis());
    String to_day = formatter.format(date);
    SharedPreferences.Editor editor = shared.edit();
    String key = "is_today_show_"+to_day+"_"+name;
    editor.putBoolean(key,true);
    editor.commit();
  }

  /**
   * Only today's key is removed; flags stored under earlier dates stay in the file.
   */
  public void clearShownToday(String name) {
    SharedPreferences shared = context.getSharedPreferences("is_today_show_file", Context.MODE_PRIVATE);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date(System.currentTimeMillis());
    String to_day = formatter.format(date);
    SharedPreferences.Editor editor = shared.edit();
    String key = "is_today_show_"+to_day+"_"+name;
    editor.remove(key);
    editor.commit();
  }

  /**
   * Installed ads get count 1 so they are skipped. Uninstalled ads get count 0 and lose today's
   * flag, so they can be shown again. The method returns true if at least one ad was reset.
   */
  public boolean updateFullScreenStatus(Context context) {
    boolean status = false;
    if (null != fullScreenAds && fullScreenAds.size() >= 0) {
      for (ImagePackInfo item : fullScreenAds) {
        if (PackageUtil.isPackageInstalled(context, item.getPackName())) {
          item.setCount(1);
        } else {
          String orgFileName = FileUtils.getFileName(item.getImgUrl());
          clearShownToday(orgFileName);
          item.setCount(0);
          status = true;
        }
      }
    }
    return status;
  }

  public boolean updateBannerStatus(Context context) {
    boolean status = false;
    if (null != bannerAds && bannerAds.size() >= 0) {
      for (ImagePackInfo item : bannerAds) {
        if (PackageUtil.isPackageInstalled(context, item.getPackName())) {
          item.setCount(1);
        } else {
          String orgFileName = FileUtils.getFileName(item.getImgUrl());
          clearShownToday(orgFileName);
          item.setCount(0);
          status = true;
        }
      }
    }
    return status;
  }

  /**
   * The steps are: try to show; if that fails, refresh statuses; if the refresh reset any ad, try
   * once more. onClick is called when no attempt shows an ad.
   */
  public void tryShowFullScreen(Context context) {
    boolean show = showFullScreenAd(context,fullScreenAds);
    if (!show) {
      boolean update = updateFullScreenStatus(context);
      if (update) {
        // 刷新一次本地安装的包列表
        if (!showFullScreenAd(context,fullScreenAds) && listener != null) {
          listener.onClick();
        }
      } else {
        if (listener != null) {
          listener.onClick();
        }
      }
    }
  }

  /**
   * The first pass returns the first banner that qualifies, after marking it shown today and
   * setting its count to 1. If none qualifies, the second loop resets every uninstalled banner and
   * onClick is called. The method then returns null. When bannerAds is null it also returns null,
   * but without calling onClick.
   */
  public ImagePackInfo getBannerAd(Context context) {
    ImagePackInfo retItem = null;
    if(null != bannerAds && bannerAds.size() >= 0) {
      for (ImagePackInfo item : bannerAds) {
        if (!PackageUtil.isPackageInstalled(context,item.getPackName())
            && item.getCount() == 0) {
          // 确保图片缓存已创建
          AdBitmapCache.getInstance();
          if (AdBitmapCache.imageCache.get(item.getImgUrl()) != null) {
            String orgFileName = FileUtils.getFileName(item.getImgUrl());
            if (!isShownToday(orgFileName)) {
              markShownToday(orgFileName);
              item.setCount(1);
              if (listener != null) {
                listener.onClickFailedDetail("banner",orgFileName);
              }
              return item;
            }
          }
        }
      }

      for (ImagePackInfo item : bannerAds) {
        if (PackageUtil.isPackageInstalled(context,item.getPackName())) {
          item.setCount(1);
        } else {
          String orgFileName = FileUtils.getFileName(item.getImgUrl());
          clearShownToday(orgFileName);
          item.setCount(0);
        }
      }

      if (listener != null) {
        listener.onClick();
      }

    }
    return retItem;
  }

  public String getPackageList(Context context) {
    SharedPreferences shared = context.getSharedPreferences("package_list_file", Context.MODE_PRIVATE);
    return shared.getString("package_list_key","");
  }

  /**
   * Wrapping both sides in commas stops partial matches. With "a,b" stored, "b" finds ",b," and
   * the list stays unchanged, "c" gives "a,b,c", and "a" does not match a stored "ab".
   */
  public void addPackageToList(Context context,String packName) {
    SharedPreferences shared = context.getSharedPreferences("package_list_file", Context.MODE_PRIVATE);
    String data = shared.getString("package_list_key","");
    if (!"".equals(data)) {
      if (!("," + data + ",").contains("," + packName + ",")) {
        data = data+","+packName;
      }
    } else {
      data = packName;
    }
    SharedPreferences.Editor editor = shared.edit();
    editor.putString("package_list_key",data);
    editor.commit();
  }

  /**
   * The context and listener are assigned before the thread starts, so the background load and its
   * callbacks use them.
   */
  public void init(Context ctx, AdCallback callback) {
    context = ctx;
    listener = callback;
    new Thread() {
      @Override
      public void run() {
        boolean isLandscape = isLandscape(context);
        String packList = getPackageList(context);
        loadAds(context,isLandscape,packList);
      }
    }.start();
  }

  /**
   * The activity is started with the stored context rather than the parameter. The chosen item and
   * the listener are passed through static fields of the activity class, and both are set before
   * the launch.
   */
  private boolean showFullScreenAd(Context context, ArrayList<ImagePackInfo> infos) {
    ImagePackInfo item = null;
    boolean shown = false;
    if (null != infos && infos.size() >= 0) {
      for (ImagePackInfo searchItem : infos) {
        if (!PackageUtil.isPackageInstalled(context, searchItem.getPackName())
            && searchItem.getCount() == 0) {
          // 确保图片缓存已创建
          AdBitmapCache.getInstance();
          if (AdBitmapCache.imageCache.get(searchItem.getImgUrl()) != null) {
            String orgFileName = FileUtils.getFileName(searchItem.getImgUrl());
            if (!isShownToday(orgFileName)) {
              markShownToday(orgFileName);
              item = searchItem;
              shown = true;
              if (listener != null) {
                listener.onClickFailedDetail("full",orgFileName);
              }
              break;
            }
          }
        }
      }
      if (shown) {
        SelfAdActOldSep.adManager = item;
        SelfAdActOldSep.adCallback = listener;
        this.context.startActivity(new Intent(this.context, SelfAdActOldSep.class));
      }
    }

    return shown;
  }

  public static boolean isLandscape(Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Any exception, including a package that is not found, yields false.
   */
  public static boolean isPackageInstalled(Context context, String packName) {
    try {
      PackageManager manager = context.getPackageManager();
      if (manager.getPackageInfo(packName, PackageManager.GET_ACTIVITIES) != null) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * The response needs status 1 and a data object with "full_screen" and/or "banner_image" arrays.
   * Any other status, or a missing data object, triggers onShow. A missing status does nothing,
   * and a thrown exception also triggers onShow.
   */
  public void loadAds(Context context, boolean isLandscape, String packList) {
    try {
      SprinkleManager manger = SprinkleManager.getInstance(context);
      JSONObject object = manger.requestSprinkle(isLandscape, packList);

      AdLog.log(object.toString());

      if (object.has("status")) {
        int status = object.getInt("status");
        if (status == 1 && object.has("data")) {
          JSONObject dataObject = object.getJSONObject("data");
          if (dataObject.has("full_screen")) {
            JSONArray array = dataObject.getJSONArray("full_screen");
            if (null != array && array.length() > 0) {
              ArrayList<ImagePackInfo> ads = new ArrayList<>();
              for (int i = 0; i < array.length(); i++) {
                // A malformed item is skipped on its own; the rest of the array is still parsed.
                try {
                  JSONObject jItem = array.getJSONObject(i);
                  ImagePackInfo item = new ImagePackInfo(jItem);
                  boolean isInstalled = isPackageInstalled(AdManager.this.context, item.getPackName());
                  if (isInstalled) {
                    addPackageToList(AdManager.this.context, item.getPackName());
                  } else {
                    ads.add(item);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              // A list is replaced only when the array is non-empty. It may still end up empty if
              // every package is installed.
              fullScreenAds = ads;
              AdBitmapCache.getInstance().setFullScreenAds(fullScreenAds,listener);
            }
          }
          if (dataObject.has("banner_image")) {
            JSONArray array = dataObject.getJSONArray("banner_image");
            if (null != array && array.length() > 0) {
              ArrayList<ImagePackInfo> ads = new ArrayList<>();
              for (int i = 0; i < array.length(); i++) {
                try {
                  JSONObject jItem = array.getJSONObject(i);
                  ImagePackInfo item = new ImagePackInfo(jItem);
                  boolean isInstalled = isPackageInstalled(AdManager.this.context, item.getPackName());
                  if (isInstalled) {
                    addPackageToList(AdManager.this.context, item.getPackName());
                  } else {
                    ads.add(item);
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              bannerAds = ads;
              AdBitmapCache.getInstance().setBannerAds(bannerAds,listener);
            }
          }
        } else {
          if (listener != null) {
            listener.onShow();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (listener != null) {
        listener.onShow();
      }
    }
  }

  /**
   * Readiness only needs one uninstalled ad with a cached image. It ignores count and today's
   * flag, so the ad that a later show picks may still be absent.
   */
  public boolean hasReadyFullScreen(Context context) {
    boolean ready = false;
    if (null != fullScreenAds && fullScreenAds.size() != 0) {
      boolean show = true;
      for (ImagePackInfo item : fullScreenAds) {
        if (item.getCount() == 0) {
          show = false;
          break;
        }
      }
      if (show) {
        // 全部显示过，调用更新
        updateFullScreenStatus(context);
      }

      for (ImagePackInfo item : fullScreenAds) {
        if (!PackageUtil.isPackageInstalled(context, item.getPackName())) {
          AdBitmapCache.getInstance();
          if (AdBitmapCache.imageCache.get(item.getImgUrl()) != null) {
            ready = true;
            break;
          }
        }
      }

      // Passing nulls keeps the list already held by AdBitmapCache and only starts another
      // download pass.
      if (!ready) {
        AdBitmapCache.getInstance().setFullScreenAds(null,null);
      }
    }
    return ready;
  }

  /**
   * Mirrors hasReadyFullScreen for banners, including the reset when every banner has been used
   * and the extra download pass when none is ready.
   */
  public boolean hasReadyBanner(Context context) {
    boolean ready = false;
    if (null != bannerAds && bannerAds.size() != 0) {
      boolean show = true;
      for (ImagePackInfo item : bannerAds) {
        if (item.getCount() == 0) {
          show = false;
          break;
        }
      }
      if (show) {
        // 全部显示过，调用更新
        updateBannerStatus(context);
      }

      for (ImagePackInfo item : bannerAds) {
        if (!PackageUtil.isPackageInstalled(context, item.getPackName())) {
          AdBitmapCache.getInstance();
          if (AdBitmapCache.imageCache.get(item.getImgUrl()) != null) {
            ready = true;
            break;
          }
        }
      }

      if (!ready) {
        AdBitmapCache.getInstance().setBannerAds(null,null);
      }
    }
    return ready;
  }
}
