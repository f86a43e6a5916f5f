/*
 * Keeps ad images in a shared LRU bitmap cache and downloads them for the full-screen and banner
 * ad lists that AdManager hands over. The first set call stores the list and callback; every set
 * call then posts a message to a main-looper handler, which starts a worker thread for one loading
 * pass. A pass first asks AdManager to refresh statuses when no ad is left with count 0. It then
 * downloads at most one uncached image for an uninstalled ad with count 0 and reports it through
 * the callback.
 */
package com.sdk.core.common.ads.self.promo.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import com.adsdk.lib.core.ads.AdController;
import com.b.a.a.a.a.d.b.ImagePackInfo;
import com.b.a.a.a.a.d.c.AdCallback;
import com.sdk.core.common.ads.self.promo.util.BitmapLoader;

import java.util.ArrayList;

public class AdBitmapCache {
  private static AdBitmapCache instance = null;
  /**
   * Static so AdManager can read it directly, but it is created only in the private constructor,
   * so getInstance must run first.
   */
  public static LruCache<String, Bitmap> imageCache = null;
  private ArrayList<ImagePackInfo> fullScreenAds = null;
  private ArrayList<ImagePackInfo> bannerAds = null;
  private AdCallback listener = null;
  private Handler handler = null;

  public static AdBitmapCache getInstance() {
      if (null == instance) {
        instance = new AdBitmapCache();
      }
      return instance;
  }

  private AdBitmapCache() {
    // The budget and sizeOf both use kilobytes. A 262144 KB heap gives a 32768 KB cache, and a
    // 100x100 ARGB_8888 bitmap (400 row bytes × 100 rows) counts as 39 KB.
    int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    int cacheSize = maxMemory / 8;
    imageCache = new LruCache<String, Bitmap>(cacheSize) {

      @Override
      protected int sizeOf(String key, Bitmap value) {
        return bitmapSizeKb(key, value);
      }

      protected int bitmapSizeKb(String key, Bitmap value) {
        return (value.getRowBytes() * value.getHeight()) / 1024;
      }
    };
  }

  /**
   * An existing entry is kept, so a second bitmap for the same URL is dropped.
   */
  public void cacheBitmap(String key, Bitmap bitmap) {
    if (getBitmap(key) == null) {
      imageCache.put(key, bitmap);
    }
  }

  public Bitmap getBitmap(String key) {
    return imageCache.get(key);
  }

  public void removeBitmap(String key) {
    imageCache.remove(key);
  }

  /**
   * Later calls, including AdManager's calls with nulls, keep the first list and callback and only
   * start another loading pass.
   */
  public synchronized void setFullScreenAds(ArrayList<ImagePackInfo> ads,AdCallback callback) {
    if (null == fullScreenAds) {
      fullScreenAds = ads;
    }
    if (null == listener) {
      listener = callback;
    }
    getHandler().sendEmptyMessage(1);
  }

  private void loadFullScreenBitmap() {
    boolean show = true;
    for (ImagePackInfo item : fullScreenAds) {
      if (item.getCount() == 0) {
        show = false;
        break;
      }
    }

    // This refresh acts on AdManager's own list, which is this same object when AdManager supplied
    // the first one.
    if (show) {
      AdManager.getInstance().updateFullScreenStatus(AdController.getActivity());
    }

    for (ImagePackInfo item : fullScreenAds) {
      if (!AdManager.isPackageInstalled(AdController.getActivity(), item.getPackName())
          && item.getCount() == 0
          && imageCache.get(item.getImgUrl()) == null) {
        Bitmap bitmap = BitmapLoader.loadBitmap(item.getImgUrl());
        if (null != bitmap) {
          if (listener != null) {
            listener.onClickFailed("full");
          }
          cacheBitmap(item.getImgUrl(), bitmap);
          // The loop stops after the first successful download, so each pass fetches one image.
          // Further set calls start more passes.
          break;
        }
      }
    }
  }

  public synchronized void setBannerAds(ArrayList<ImagePackInfo> ads,AdCallback callback) {
    if (null == bannerAds) {
      bannerAds = ads;
    }
    if (null == listener) {
      listener = callback;
    }
    getHandler().sendEmptyMessage(2);
  }

  public void loadBannerBitmap() {
    boolean show = true;
    for (ImagePackInfo item : bannerAds) {
      if (item.getCount() == 0) {
        show = false;
        break;
      }
    }

    if (show) {
      AdManager.getInstance().updateBannerStatus(AdController.getActivity());
    }

    for (ImagePackInfo item : bannerAds) {
      if (!AdManager.isPackageInstalled(AdController.getActivity(), item.getPackName())
          && item.getCount() == 0
          && imageCache.get(item.getImgUrl()) == null) {
        Bitmap bitmap = BitmapLoader.loadBitmap(item.getImgUrl());
        if (null != bitmap) {
          if (listener != null) {
            listener.onClickFailed("banner");
          }
          cacheBitmap(item.getImgUrl(), bitmap);
          break;
        }
      }
    }
  }

  private Handler getHandler() {
    if (null == handler) {
      // Messages are handled on the main looper, but each one starts a new thread so downloads
      // stay off it. What 1 runs the full-screen pass, and 2 runs the banner pass.
      handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 1:
              new Thread() {
                @Override
                public void run() {
                  loadFullScreenBitmap();
                }
              }.start();
              break;
            case 2:
              new Thread() {
                @Override
                public void run() {
                  loadBannerBitmap();
                }
              }.start();
              break;
          }
          super.handleMessage(msg);
        }
      };
    }
    return handler;
  }
}
