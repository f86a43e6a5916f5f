/*
 * Places advertisement images over the host activity and tests whether screen points fall inside
 * the rectangles those images occupy. There are three display paths, and all of them share the
 * same sizing steps. The first shows an icon in a reused FrameLayout added as a content view. The
 * second shows an icon inside a PopupWindowHelper popup with its own click listener. The third
 * creates a new FrameLayout for each "page" image and keeps it under a key. Each path chooses
 * portrait or landscape from display metrics, falls back to ConfigStore values for zero positions
 * and sizes, turns percentage positions into pixel offsets, and stores click rectangles that
 * isPointInBounds and isPointInPageRects read later.
 */
package com.adsdk.core.common.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adsdk.lib.core.AdLog;
import com.adsdk.lib.core.ad.util.ConfigStore;
import com.oldsdkcallsep.UnityCallOldSep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All view, bitmap and click-area state lives in instance fields, so each show call overwrites
 * what the previous call of the same kind left behind.
 */
public class ImageOverlay {

    /**
     * Shared instance. getInstance replaces it whenever it is asked for a different activity,
     * which discards the old instance's views and rectangles.
     */
    private static ImageOverlay instance = null;

    //icon的FrameLayout
    private FrameLayout overlayLayout = null;

    // 屏幕显示图层对象管理器
    private WindowManager windowManager = null;

    /**
     * Rebuilt at the start of showImage and showPageImage, so it always holds the parameters of
     * the most recent of those calls.
     */
    private FrameLayout.LayoutParams layoutParams = null;

    //点击区域起始位置
    private int startX = 0;

    //点击区域终止位置
    private int endX = 0;

    //点击区域起始位置
    private int startY = 0;

    //点击区域终止位置
    private int endY = 0;

    //page图片的FrameLayout
    private FrameLayout pageLayout = null;

    //整个游戏存在的page图片
    private List<Map<String, FrameLayout>> layoutList = null;

    //同一个场景下存在的page图片
    private Map<String, FrameLayout> pageMap = null;

    //当前page图片的关键字符串
    private String pageKey = "";

    //点击的区域对象
    private List<Integer[]> rectList = null;

    //page场景下图片
    private Bitmap pageBitmap = null;

    //icon图
    private Bitmap bitmap = null;

    //全部page广告图片对象集合
    private List<Map<String, ImageView>> imageMapList = new ArrayList<Map<String, ImageView>>();

    //创建icon图
    private ImageView imageView;

    //创建page大图
    private ImageView pageImage;

    //存放page图片对象
    private Map<String, ImageView> imageMap = null;

    //父容器
    private ViewGroup container;

    /**
     * Parent that a cached page layout was detached from when showPageImage is called again with
     * the same key.
     */
    private ViewGroup oldContainer;

    // 播放的动画
    private AnimationSet animationSet;

    /**
     * Activity that supplies resources for decoding and display metrics for sizing, and whose
     * content receives the overlay layouts.
     */
    private Activity activity;

    /**
     * Private, so instances come only from getInstance.
     */
    private ImageOverlay(Activity activity) {
        this.activity = activity;
    }

    /**
     * Activities are compared by reference. Calling with A, then B, then A again creates three
     * separate instances, and the state built for the first A is lost.
     */
    public static ImageOverlay getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new ImageOverlay(activity);
        }
        return instance;
    }

    //显示icon广告图片
    public void showImage(final String imgName, final String imgDir, int posX, int posY, int adWidth, int adHeight, final boolean isShowAni) {

        // Logs the arguments as passed, before the config fallback and pixel scaling change them.
        AdLog.log(new StringBuilder("imgName=").append(imgName)
                .append(",posx=").append(posX)
                .append(",posy=").append(posY)
                .append(",width=").append(adWidth)
                .append(",height=").append(adHeight)
                .append(",isShowAni=").append(isShowAni).toString());
        // On a repeat call the existing overlay is detached from its parent and its image cleared,
        // so a single overlayLayout is reused rather than stacked. On the first call overlayLayout
        // is null and this block is skipped.
        if (overlayLayout != null) {
            container = (ViewGroup) overlayLayout.getParent();
            container.removeView(overlayLayout);
            imageView.setImageDrawable(null);
        }

        // The MATCH_PARENT and WRAP_CONTENT values are only placeholders, because width, height
        // and margins are overwritten below with computed pixels.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        //获取屏幕的宽高，判断游戏横版还是竖版。
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Values are in physical pixels. A width smaller than the height selects the portrait
        // branch; a square or wider screen takes the landscape branch.
        int x = dm.widthPixels;
        int y = dm.heightPixels;

        //游戏竖屏
        if (x < y)
        {
            //显示位置为百分比
            //通过控制下发的posX获取位置
            if (posX == 0) {
                // A posX of 0 means "not given", so screen_posx is parsed and used only if it is
                // positive. An empty or non-numeric value throws NumberFormatException, which is
                // printed, and posX stays 0 (the left edge).
                String orPosX = ConfigStore.getConfig("screen_posx", "");
                try {
                    int jsPosX = Integer.parseInt(orPosX);
                    if (jsPosX > 0) {
                        posX = jsPosX;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (posY == 0) {
                // Same fallback for posY using screen_posy; a missing value keeps the ad at the
                // top edge.
                String orPosY = ConfigStore.getConfig("screen_posy", "");
                try {
                    int jsPosY = Integer.parseInt(orPosY);
                    if (jsPosY > 0) {
                        posY = jsPosY;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // These four config values drive the pixel scaling below. A parse failure in either
            // branch skips the rest of the try block, so adWidth and adHeight keep whatever values
            // they had reached.
            String screenHeight = ConfigStore.getConfig("screen_height", "");
            String screenWidth = ConfigStore.getConfig("screen_width", "");
            String iconWidth = ConfigStore.getConfig("icon_width", "");
            String iconHeight = ConfigStore.getConfig("icon_height", "");
            try {
                // When both dimensions are given, the portrait branch scales width by x over
                // screen_height and height by y over screen_width, with integer division
                // truncating. For example, adWidth 200, x 1080 and screen_height 1920 give
                // 200*1080/1920 = 112.
                if (adWidth != 0 && adHeight != 0) {
                    int y1 = Integer.parseInt(screenHeight);
                    int x1 = Integer.parseInt(screenWidth);
                    adWidth = adWidth * x / y1;
                    adHeight = adHeight * y / x1;
                }
                else {
                    // When either given dimension is 0, the size comes from
                    // icon_width*x/screen_height and icon_height*y/screen_width. This applies only
                    // when icon_width and screen_height are positive; otherwise the passed sizes
                    // are kept.
                    int x1 = Integer.parseInt(iconWidth);
                    int y1 = Integer.parseInt(screenHeight);
                    int x2 = Integer.parseInt(screenWidth);
                    int y2 = Integer.parseInt(iconHeight);
                    if (x1 > 0 && y1 > 0) {
                        adWidth = x1 * x / y1;
                        adHeight = y2 * y / x2;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            //为广告所在容器设置左上角margin
            layoutParams.setMargins((int) ((x - adWidth) * posX / 100.0), (int) ((y - adHeight) * posY / 100.0), 0, 0);

            //广告区域大小
            layoutParams.width = adWidth;
            // The left margin is posX percent of the free width (x - adWidth), so 0 is flush left
            // and 100 is flush right. For example, x 1080, adWidth 120 and posX 50 give
            // (960*50)/100.0 = 480.
            layoutParams.height = adHeight;

            //保存点击区域
            startX = (int) ((x - adWidth) * (posX / 100.0));
            // The click rectangle repeats the margin formula, so it matches the laid-out view in
            // top-left-origin pixels. Continuing the example, startX is 480 and endX is 600.
            startY = (int) ((posY / 100.0) * (y - adHeight));
            endX = startX + adWidth;
            endY = startY + adHeight;
        }
        else {
            //游戏横屏
            if (posX == 0) {
                // Same zero-means-config fallback as the portrait branch.
                String orPosX = ConfigStore.getConfig("screen_posx", "");
                try {
                    int jsPosX = Integer.parseInt(orPosX);
                    if (jsPosX > 0) {
                        posX = jsPosX;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //广告位置,js中规定其取值范围为0-100,代表整个屏幕
            if (posY == 0) {
                String orPosY = ConfigStore.getConfig("screen_posy", "");
                try {
                    int jsPosY = Integer.parseInt(orPosY);
                    if (jsPosY > 0) {
                        posY = jsPosY;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In landscape each given dimension is scaled along its own axis: width by x over
            // screen_width and height by y over screen_height. For example, adWidth 200, x 2340
            // and screen_width 1920 give 243.
            String screenWidth = ConfigStore.getConfig("screen_width", "");
            String screenHeight = ConfigStore.getConfig("screen_height", "");
            String iconWidth = ConfigStore.getConfig("icon_width", "");
            String iconHeight = ConfigStore.getConfig("icon_height", "");
            try {
                if (adWidth != 0 && adHeight != 0) {
                    int x1 = Integer.parseInt(screenWidth);
                    int y1 = Integer.parseInt(screenHeight);
                    adWidth = adWidth * x / x1;
                    adHeight = adHeight * y / y1;
                }
                else {
                    // The fallback here is icon_width*x/screen_width and
                    // icon_height*y/screen_height. It applies only when icon_width and
                    // screen_width are positive.
                    int x1 = Integer.parseInt(iconWidth);
                    int y1 = Integer.parseInt(screenWidth);
                    int x2 = Integer.parseInt(screenHeight);
                    int y2 = Integer.parseInt(iconHeight);
                    if (x1 > 0 && y1 > 0) {
                        adWidth = x1 * x / y1;
                        adHeight = y2 * y / x2;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            //为广告所在容器设置左上角margin
            layoutParams.setMargins((int) (posX / 100.0 * (x - adWidth)), (int) (posY / 100.0 * (y - adHeight)), 0, 0);
            //广告区域大小
            layoutParams.width = adWidth;
            // The margin uses the same percentage-of-free-space rule as portrait. The
            // multiplication is done in double and then truncated.
            layoutParams.height = adHeight;
            //保存点击区域
            startX = (int) ((x - adWidth) * (posX / 100.0));
            // The rectangle matches the margins just set, so isPointInBounds tests the area the
            // layout occupies.
            startY = (int) ((posY / 100.0) * (y - adHeight));
            endX = startX + adWidth;
            endY = startY + adHeight;
        }

        // The container is created once and reused afterwards, because the earlier block only
        // detaches it.
        if (overlayLayout == null) {
            //初始化广告容器
            overlayLayout = new FrameLayout(activity);
        }

        //load icon图片
        loadImage(imgName, imgDir);

        // The layout is added after loadImage has put the ImageView inside it. Any exception from
        // adding is printed, and the method still goes on to the animation step.
        try {
            activity.addContentView(overlayLayout, layoutParams);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        //播放广告icon放大缩小动画
        if (isShowAni) {
            // With animation the layout pulses indefinitely. Without it, any running animation is
            // cleared and the layout is simply made visible.
            startScaleAnimation();
        }
        else {
            overlayLayout.setVisibility(View.VISIBLE);
            overlayLayout.clearAnimation();
        }
    }

    //显示icon的bitmap广告图片
    public void showBitmapImage(String imgName, String imgDir, int posX, int posY, int adWidth, int adHeight, final boolean isShowAni) {
        // Logs the arguments before the fallback and scaling change them.
        AdLog.log(new StringBuilder("imgName=").append(imgName)
                .append(",posx=").append(posX)
                .append(",posy=").append(posY)
                .append(",width=").append(adWidth)
                .append(",height=").append(adHeight)
                .append(",isShowAni=").append(isShowAni).toString());
        // The old bitmap is recycled and its view hidden before a new one is decoded. imageView is
        // non-null here because the load methods assign it alongside bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        }

        // Any showing popup is dismissed so only the new floating icon appears. Unlike hideImage,
        // this leaves the helper's popupWindow field set.
        if (PopupWindowHelper.getInstance().popupWindow != null && PopupWindowHelper.getInstance().popupWindow.isShowing()) {
            PopupWindowHelper.getInstance().popupWindow.dismiss();
        }


        //获取屏幕的宽高，判断游戏横版还是竖版。
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Orientation is decided the same way as in showImage: a width smaller than the height
        // means portrait.
        int x = dm.widthPixels;
        int y = dm.heightPixels;

        //游戏竖屏
        if (x < y)
        {
            //显示位置为百分比
            //通过控制下发的posX获取位置
            if (posX == 0) {
                // A zero posX or posY falls back to the positive configured value, as in
                // showImage.
                String orPosX = ConfigStore.getConfig("screen_posx", "");
                try {
                    int jsPosX = Integer.parseInt(orPosX);
                    if (jsPosX > 0) {
                        posX = jsPosX;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (posY == 0) {
                String orPosY = ConfigStore.getConfig("screen_posy", "");
                try {
                    int jsPosY = Integer.parseInt(orPosY);
                    if (jsPosY > 0) {
                        posY = jsPosY;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same portrait scaling as showImage, including keeping the passed size when parsing
            // fails.
            String screenHeight = ConfigStore.getConfig("screen_height", "");
            String screenWidth = ConfigStore.getConfig("screen_width", "");
            String iconWidth = ConfigStore.getConfig("icon_width", "");
            String iconHeight = ConfigStore.getConfig("icon_height", "");
            try {

                if (adWidth != 0 && adHeight != 0) {
                    int y1 = Integer.parseInt(screenHeight);
                    int x1 = Integer.parseInt(screenWidth);
                    adWidth = adWidth * x / y1;
                    adHeight = adHeight * y / x1;
                }
                else {
                    int x1 = Integer.parseInt(iconWidth);
                    int y1 = Integer.parseInt(screenHeight);
                    int x2 = Integer.parseInt(screenWidth);
                    int y2 = Integer.parseInt(iconHeight);
                    if (x1 > 0 && y1 > 0) {
                        adWidth = x1 * x / y1;
                        adHeight = y2 * y / x2;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //保存点击区域
            startX = (int) ((x - adWidth) * (posX / 100.0));
            // No layout params are built on this path. The computed top-left corner becomes the
            // popup offset passed to loadClickableImage, and the same numbers form the rectangle
            // that isPointInBounds reads.
            startY = (int) ((posY / 100.0) * (y - adHeight));
            endX = startX + adWidth;
            endY = startY + adHeight;

            //显示icon广告图
            loadClickableImage(imgName, imgDir, adWidth, adHeight, startX, startY);
            //播放icon广告动画
            if (isShowAni) {
                // animateView pulses between 0.9 and 1.0 scale, so the popup icon never grows past
                // its laid-out size.
                animateView(imageView);
            }
        }
        else {
            //游戏横屏
            if (posX == 0) {
                // Landscape fallback for posX and posY, identical to the portrait branch.
                String orPosX = ConfigStore.getConfig("screen_posx", "");
                try {
                    int jsPosX = Integer.parseInt(orPosX);
                    if (jsPosX > 0) {
                        posX = jsPosX;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (posY == 0) {
                String orPosY = ConfigStore.getConfig("screen_posy", "");
                try {
                    int jsPosY = Integer.parseInt(orPosY);
                    if (jsPosY > 0) {
                        posY = jsPosY;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same landscape per-axis scaling as showImage.
            String screenWidth = ConfigStore.getConfig("screen_width", "");
            String screenHeight = ConfigStore.getConfig("screen_height", "");
            String iconWidth = ConfigStore.getConfig("icon_width", "");
            String iconHeight = ConfigStore.getConfig("icon_height", "");

            try {
                if (adWidth != 0 && adHeight != 0) {
                    int x1 = Integer.parseInt(screenWidth);
                    int y1 = Integer.parseInt(screenHeight);
                    adWidth = adWidth * x / x1;
                    adHeight = adHeight * y / y1;
                }
                else {
                    int x1 = Integer.parseInt(iconWidth);
                    int y1 = Integer.parseInt(screenWidth);
                    int x2 = Integer.parseInt(screenHeight);
                    int y2 = Integer.parseInt(iconHeight);
                    if (x1 > 0 && y1 > 0) {
                        adWidth = x1 * x / y1;
                        adHeight = y2 * y / x2;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //保存点击区域
            startX = (int) ((x - adWidth) * (posX / 100.0));
            // Rectangle and offset come from the same percentage formula, so the popup and the hit
            // area line up.
            startY = (int) ((posY / 100.0) * (y - adHeight));
            endX = startX + adWidth;
            endY = startY + adHeight;

            //显示icon广告图片
            loadClickableImage(imgName, imgDir, adWidth, adHeight, startX, startY);
            //执行动画
            if (isShowAni) {
                // The popup icon is animated only on request; otherwise it stays static at full
                // size.
                animateView(imageView);
            }
        }
    }

    //同一场景page广告显示的处理
    public void showPageImage(String imgName, String imgDir, int posX, int posY, int adWidth, int adHeight, final boolean isShowAni) {

        // Logs the raw arguments, which are also what pageKey is built from below.
        AdLog.log(new StringBuilder("imgName=").append(imgName)
                .append(",posx=").append(posX)
                .append(",posy=").append(posY)
                .append(",width=").append(adWidth)
                .append(",height=").append(adHeight)
                .append(",isShowAni=").append(isShowAni).toString());

        //初始化缓存场景图片
        if (pageMap == null) {
            // Created lazily on the first page image and never reset afterwards.
            pageMap = new HashMap<String, FrameLayout>();
        }

        //初始化存放总的场景点击区域对象
        if (rectList == null) {
            // isPointInPageRects reads this list without creating it, so showPageImage must run at
            // least once before that check.
            rectList = new ArrayList<Integer[]>();
        }
        //场景控制关键字符串
        pageKey = imgName + imgDir + posX + posY + adWidth + adHeight + isShowAni;

        // pageKey joins every raw argument as text; for example "ad" + "d1" + 10 + 20 + 0 + 0 +
        // true gives "add1102000true". A cached layout with the same key is detached and its image
        // cleared before a new layout is built for it.
        for (Map.Entry<String, FrameLayout> entry : pageMap.entrySet()) {
            if (pageKey.equals(entry.getKey())) {
                oldContainer = (ViewGroup) entry.getValue().getParent();
                oldContainer.removeView(entry.getValue());
                // imageMap already exists here, because an entry in pageMap is added only just
                // before loadPageImage, which creates imageMap.
                ImageView cachedImage = imageMap.get(pageKey);
                if (cachedImage != null) {
                    cachedImage.setImageDrawable(null);
                }
            }
        }

        //缓存同一个场景的icon
        if (layoutList == null) {
            layoutList = new ArrayList<Map<String, FrameLayout>>();
        }

        // Each page call gets its own params object, which is passed to addContentView below.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        //获取屏幕的宽高，判断游戏横版还是竖版。
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int x = dm.widthPixels;
        int y = dm.heightPixels;

        //游戏竖屏
        if (x < y) {
            //显示位置为百分比
            //通过控制下发的posX获取位置
            if (posX == 0) {
                // Zero-means-config fallback for page positions, identical to the other show
                // methods.
                String orPosX = ConfigStore.getConfig("screen_posx", "");
                try {
                    int jsPosX = Integer.parseInt(orPosX);
                    if (jsPosX > 0) {
                        posX = jsPosX;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (posY == 0) {
                String orPosY = ConfigStore.getConfig("screen_posy", "");
                try {
                    int jsPosY = Integer.parseInt(orPosY);
                    if (jsPosY > 0) {
                        posY = jsPosY;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Portrait page sizing uses the same formulas as the icon paths.
            String screenHeight = ConfigStore.getConfig("screen_height", "");
            String screenWidth = ConfigStore.getConfig("screen_width", "");
            String iconWidth = ConfigStore.getConfig("icon_width", "");
            String iconHeight = ConfigStore.getConfig("icon_height", "");

            try {
                if (adWidth != 0 && adHeight != 0) {
                    int y1 = Integer.parseInt(screenHeight);
                    int x1 = Integer.parseInt(screenWidth);
                    adWidth = adWidth * x / y1;
                    adHeight = adHeight * y / x1;
                }
                else {
                    int x1 = Integer.parseInt(iconWidth);
                    int y1 = Integer.parseInt(screenHeight);
                    int x2 = Integer.parseInt(screenWidth);
                    int y2 = Integer.parseInt(iconHeight);
                    if (x1 > 0 && y1 > 0) {
                        adWidth = x1 * x / y1;
                        adHeight = y2 * y / x2;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //为广告所在容器设置左上角margin
            layoutParams.setMargins(((x - adWidth) * posX / 100), (y - adHeight) * posY / 100, 0, 0);

            //广告区域大小
            layoutParams.width = adWidth;
            // Portrait page margins use integer arithmetic, while the rectangle below uses
            // doubles. For example, x 1080, adWidth 300 and posX 33 give 257 both ways.
            layoutParams.height = adHeight;

            //保存点击区域
            int startX = (int) ((x - adWidth) * (posX / 100.0));
            int startY = (int) ((posY / 100.0) * (y - adHeight));
            int endX = startX + adWidth;
            int endY = startY + adHeight;

            // Each call appends one rectangle as {startX, startY, endX, endY}. Re-showing the same
            // key appends another entry, and the old one stays until hidePageImages clears the
            // list.
            Integer[] rect = {startX, startY, endX, endY};
            //同场景的所有点击区域
            rectList.add(rect);

            // A new layout for every call lets several page images stay on screen together.
            // pageMap keeps only the latest layout for each key.
            pageLayout = new FrameLayout(activity);

            // pageLayout and pageKey must be assigned before loadPageImage, because that method
            // reads both fields.
            pageMap.put(pageKey, pageLayout);

            //load page图片
            loadPageImage(imgName, imgDir);

            try {
                // The layout is added after its image is inside it. Add failures are printed and
                // do not stop the animation step.
                activity.addContentView(pageLayout, layoutParams);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //播放广告放大缩小动画
            if (isShowAni) {
                // startPageAnimation acts on the pageLayout field, which is the layout just
                // created by this call.
                startPageAnimation();
            }
            else {
                pageLayout.setVisibility(View.VISIBLE);
                pageLayout.clearAnimation();
            }
        }
        else {
            //游戏横屏
            if (posX == 0) {
                // Landscape page branch: the same fallback, scaling and caching as portrait, but
                // margins are computed in double.
                String orPosX = ConfigStore.getConfig("screen_posx", "");
                try {
                    int jsPosX = Integer.parseInt(orPosX);
                    if (jsPosX > 0) {
                        posX = jsPosX;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (posY == 0) {
                String orPosY = ConfigStore.getConfig("screen_posy", "");
                try {
                    int jsPosY = Integer.parseInt(orPosY);
                    if (jsPosY > 0) {
                        posY = jsPosY;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String screenWidth = ConfigStore.getConfig("screen_width", "");
            String screenHeight = ConfigStore.getConfig("screen_height", "");
            String iconWidth = ConfigStore.getConfig("icon_width", "");
            String iconHeight = ConfigStore.getConfig("icon_height", "");

            try {
                if (adWidth != 0 && adHeight != 0) {
                    int x1 = Integer.parseInt(screenWidth);
                    int y1 = Integer.parseInt(screenHeight);
                    adWidth = adWidth * x / x1;
                    adHeight = adHeight * y / y1;
                }
                else {
                    int x1 = Integer.parseInt(iconWidth);
                    int y1 = Integer.parseInt(screenWidth);
                    int x2 = Integer.parseInt(screenHeight);
                    int y2 = Integer.parseInt(iconHeight);
                    if (x1 > 0 && y1 > 0) {
                        adWidth = x1 * x / y1;
                        adHeight = y2 * y / x2;
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //为广告所在容器设置左上角margin
            layoutParams.setMargins((int) (posX / 100.0 * (x - adWidth)), (int) (posY / 100.0 * (y - adHeight)), 0, 0);

            // The size set here is what the later hit test assumes the image occupies.
            layoutParams.width = adWidth;
            layoutParams.height = adHeight;
            //保存点击区域
            int startX = (int) ((x - adWidth) * (posX / 100.0));
            int startY = (int) ((posY / 100.0) * (y - adHeight));
            int endX = startX + adWidth;
            int endY = startY + adHeight;

            // Stored alongside the rectangles from earlier calls, so every visible page image
            // stays clickable.
            Integer[] rect = {startX, startY, endX, endY};
            //同场景的所有点击区域
            rectList.add(rect);

            pageLayout = new FrameLayout(activity);

            // Cached under the raw-argument key so a repeat call can find and detach this layout.
            pageMap.put(pageKey, pageLayout);

            loadPageImage(imgName, imgDir);

            try {
                activity.addContentView(pageLayout, layoutParams);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            if (isShowAni) {
                // Animates this call's layout. The shared animationSet field now refers to the new
                // set.
                startPageAnimation();
            }
            else {
                pageLayout.setVisibility(View.VISIBLE);
                pageLayout.clearAnimation();
            }
        }
    }

    //判断广告是否被点击
    public boolean isPointInBounds(float positionX, float positionY) {
        // Tests the rectangle stored by the most recent showImage or showBitmapImage call.
        boolean isInbounds = false;

        AdLog.log("startX=" + startX + "," + "endX=" + endX + "," + "startY=" + startY + "," + "endY=" + endY);

        int y = activity.getResources().getDisplayMetrics().heightPixels;
        AdLog.log("posY=" + positionY);

        AdLog.log("y=" + y);
        // The incoming Y is flipped against the screen height, so it is treated as measured from
        // the bottom edge. For example, height 1920 and positionY 1500 become 420 from the top.
        positionY = y - positionY;
        AdLog.log("posY=" + positionY);

        // An all-zero rectangle means no icon has been shown or hideImage has reset it, so the
        // answer is false. The check runs after the flip, which matters only for the logging.
        if (startX == 0 && startY == 0 && endX == 0 && endY == 0) {
            // 点击区域尚未设置时不做处理
            return isInbounds;
        }

        // Both edges are inclusive, so a point exactly on endX or endY still counts as a hit.
        if (positionX >= startX && positionX <= endX && positionY >= startY && positionY <= endY) {
            isInbounds = true;
        }

        AdLog.log("点击结果:[" + (isInbounds) + "]");

        return isInbounds;
    }

    //判断page中某个广告是否被点击
    public boolean isPointInPageRects(float positionX, float positionY) {
        // Returns true on the first rectangle that contains the point; an empty list gives false.
        boolean isInbounds = false;
        for (int i = 0; i < rectList.size(); i++) {
            int sX = rectList.get(i)[0];
            int sY = rectList.get(i)[1];
            int eX = rectList.get(i)[2];
            int eY = rectList.get(i)[3];
            // Screen height and the flipped Y are recomputed on each pass, but they are the same
            // for every rectangle.
            int y = activity.getResources().getDisplayMetrics().heightPixels;
            AdLog.log("posY=" + positionY);

            AdLog.log("y=" + y);
            float flippedY = y - positionY;
            AdLog.log("positionY=" + flippedY);

            // Inclusive bounds with the same bottom-origin flip as isPointInBounds.
            if (positionX >= sX && positionX <= eX && flippedY >= sY && flippedY <= eY) {
                isInbounds = true;
                break;
            }

            // Logged only for rectangles that miss, because a hit breaks out of the loop first.
            AdLog.log("点击结果:[" + (isInbounds) + "]");
        }
        return isInbounds;
    }

    //播放广告icon动画
    public void startScaleAnimation() {
        // Builds a scale pulse from 90% to 110% around the layout's centre, taking 2000 ms each
        // way and reversing forever, so one grow-and-shrink cycle lasts 4000 ms. Passing true
        // shares the accelerate interpolator with the child animation. overlayLayout must be
        // non-null, which showImage ensures.
        animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(scaleAnimation);
        overlayLayout.setVisibility(View.VISIBLE);
        overlayLayout.startAnimation(animationSet);
    }

    //播放指定view的动画
    public void animateView(View viewToAnimate) {
        // Same pulse as startScaleAnimation but ending at 1.0, applied to whatever view is passed
        // in.
        animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(scaleAnimation);
        viewToAnimate.setVisibility(View.VISIBLE);
        viewToAnimate.startAnimation(animationSet);
    }

    //播放page广告动画
    public void startPageAnimation() {
        // Same 0.9 to 1.1 pulse as the icon, applied to the most recently created page layout.
        animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.1f, 0.9f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(scaleAnimation);
        pageLayout.setVisibility(View.VISIBLE);
        pageLayout.startAnimation(animationSet);

    }

    //关闭icon图
    public void hideImage() {
        // Recycles the icon bitmap and hides its view. bitmap keeps its reference afterwards, so
        // the next call to this method or showBitmapImage enters this branch again. Any exception
        // here is printed and swallowed.
        try {
            if (bitmap != null) {
                bitmap.recycle();
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            }
            // Zeroing all four values makes isPointInBounds answer false until another icon is
            // shown.
            startX = endX = startY = endY = 0;

            // The helper's popup is dismissed and its reference dropped only when it is currently
            // showing.
            if (PopupWindowHelper.getInstance().popupWindow != null) {
                if (PopupWindowHelper.getInstance().popupWindow.isShowing()) {
                    PopupWindowHelper.getInstance().popupWindow.dismiss();
                    PopupWindowHelper.getInstance().popupWindow = null;

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //移除page大图
    public void hidePageImages() {
        try {
            // Only pageBitmap, the most recently decoded page image, is recycled. Every ImageView
            // in imageMap is cleared and hidden, while the layouts stay attached and pageMap keeps
            // its entries.
            if (pageBitmap != null) {
                pageBitmap.recycle();
                for (Map.Entry<String, ImageView> entry : imageMap.entrySet()) {
                    entry.getValue().setImageDrawable(null);
                    entry.getValue().setVisibility(View.GONE);
                }
            }
            // Emptying the list makes isPointInPageRects answer false.
            if (rectList != null) {
                rectList.clear();
            }

            // The popup is dismissed and its reference dropped only if it is showing, matching
            // hideImage.
            if (PopupWindowHelper.getInstance().popupWindow != null) {
                if (PopupWindowHelper.getInstance().popupWindow.isShowing()) {
                    PopupWindowHelper.getInstance().popupWindow.dismiss();
                    PopupWindowHelper.getInstance().popupWindow = null;

                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载icon广告图片
    public void loadImage(String imageName, final String adId) {
        // Decodes the drawable named imageName. If decoding yields null, the new ImageView is
        // created but never added to the layout.
        try {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), getDrawableId(activity, imageName, "drawable"));
            imageView = new ImageView(activity);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // overlayLayout must already exist; showImage creates it before calling this
                // method.
                overlayLayout.addView(imageView);
            }
        }
        catch (Exception e) {
            // Load failures are logged and reported to the user through UnityCallOldSep's alert
            // dialog instead of being thrown.
            AdLog.log(e);
            UnityCallOldSep.showAlertDialog("图片显示失败");
        }
    }

    //加载icon的位图
    public void loadClickableImage(String imageName, final String adId, int adWidth, int adHeight, int startX, int startY) {
        // There is no try block here, so exceptions propagate to the caller. The startX and startY
        // parameters shadow the fields, so this method leaves the stored rectangle untouched.
        bitmap = BitmapFactory.decodeResource(activity.getResources(), getDrawableId(activity, imageName, "drawable"));
        imageView = new ImageView(activity);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        // A click forwards adId, which is the imgDir argument of showBitmapImage, to
        // UnityCallOldSep.showAd. The listener is attached even when no bitmap was decoded.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnityCallOldSep.showAd(activity, adId);
            }
        });
        // Width and height are the scaled pixel size, and the offsets are the top-left corner
        // computed by the caller.
        showFloatView(imageView, adWidth, adHeight, startX, startY);
    }

    //加载page大图
    public void loadPageImage(String imageName, final String adId) {

        //缓存page图片
        if (imageMap == null) {
            // Created on first use and shared by every later page image.
            imageMap = new HashMap<String, ImageView>();
        }

        try {
            // Reads the pageLayout and pageKey fields, so showPageImage must assign both first.
            // Each call overwrites pageBitmap, leaving only the latest bitmap for hidePageImages
            // to recycle.
            pageBitmap = BitmapFactory.decodeResource(activity.getResources(), getDrawableId(activity, imageName, "drawable"));
            pageImage = new ImageView(activity);

            if (pageBitmap != null) {
                pageImage.setImageBitmap(pageBitmap);
                // The image is added and cached under pageKey only when decoding succeeded. The
                // same imageMap object is appended to imageMapList on every successful load, so
                // that list holds repeated references to one map.
                pageLayout.addView(pageImage);
                //同一场景下所有的图片对象进行缓存
                imageMap.put(pageKey, pageImage);

                //缓存游戏中所有page图片对象
                imageMapList.add(imageMap);
            }
        }
        catch (Exception e) {
            // Failures are logged and reported with an alert dialog, as in loadImage.
            AdLog.log(e);
            UnityCallOldSep.showAlertDialog("图片显示失败");
        }
    }

    /**
     * Creates a fresh PopupWindowHelper for each call, sets the view, size, focusable true and
     * outsideTouchable false, then builds it. popupView is passed to showAt as the first argument,
     * with TOP|LEFT gravity and the given offsets.
     */
    private void showFloatView(View popupView, int width, int height, int xoff, int yoff) {
        PopupWindowHelper mPwHelper;
        mPwHelper = new PopupWindowHelper(activity);
        //popWindow显示之前，先清空数据
        mPwHelper.popupWindow = null;
        //弹出框宽度
        mPwHelper.popupWidth = width;
        //弹出框高度
        mPwHelper.popupHeight = height;
        mPwHelper.focusable = true;
        mPwHelper.popupView = popupView;
        mPwHelper.outsideTouchable = false;
        mPwHelper.buildPopup();
        //弹出popWindow
        mPwHelper.showAt(popupView, Gravity.TOP | Gravity.LEFT, xoff, yoff);
    }

    /**
     * Resolves a resource id by name, using the third argument as the resource type, within the
     * app's package. getIdentifier returns 0 when nothing matches, and any exception also leaves
     * 0.
     */
    private int getDrawableId(Context context, String imageName, String drawable) {
        int imgId = 0;
        try {
            imgId = context.getApplicationContext().getResources().getIdentifier(imageName, drawable, context.getPackageName());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return imgId;
    }
}
