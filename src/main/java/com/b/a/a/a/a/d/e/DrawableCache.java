/*
 * Loads bitmaps by path through BitmapUtils and wraps them in drawables whose target density comes
 * from the screen, with medium density replaced by low. Bitmaps are cached per path behind weak
 * references, so a bitmap that has been collected is loaded again on the next request. Both
 * getters share this bitmap cache.
 */
package com.b.a.a.a.a.d.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Drawable caches and generating Drawable scaled based on the density of screen.
 */
public class DrawableCache {
	private Context context = null;
	private static DrawableCache instance = null;

	/**
	 * Keyed by path; entries are never removed, only replaced once their bitmap has been
	 * collected.
	 */
	private final HashMap<String, WeakReference<Bitmap>> bitmapCache =
		new HashMap<String, WeakReference<Bitmap>>();

	private final HashMap<String, WeakReference<Drawable>> drawableCache =
		new HashMap<String, WeakReference<Drawable>>();

	private DrawableCache(Context context){
		this.context = context;
	}

	/**
	 * Keeps the context from the first call and is not synchronized.
	 */
	public static DrawableCache getInstance(Context context){
		if (instance == null)
			instance = new DrawableCache(context);
		return instance;
	}

	public Drawable getDrawable(String path) {
		WeakReference<Bitmap> temp;
		
		// A missing entry and a cleared reference both trigger a reload, which also overwrites the
		// stale entry.
		if (bitmapCache.get(path) == null || bitmapCache.get(path).get() == null) { 
			Bitmap bitmap = BitmapUtils.loadBitmap(context, path);
			temp = new WeakReference<Bitmap>(bitmap);
			bitmapCache.put(path, temp);
		}
		else {
			temp = bitmapCache.get(path);
		}

		// Null when the loader returned null, so a failed load yields a null drawable.
		Bitmap bitmap = temp.get();
		if (bitmap == null)
			return null;

		// Each call builds a new drawable over the shared cached bitmap.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
		bitmapDrawable.setTargetDensity(getTargetDensity(context));

		return bitmapDrawable;
	}
	
	/**
	 * 获得原始图片缩放后画出来的Drawable
	 * @param scale 表示要缩放到的规定百分比
	 */
	public Drawable getScaledDrawable(String path, float scale) {
		WeakReference<Bitmap> temp;
		
		if (bitmapCache.get(path) == null || bitmapCache.get(path).get() == null) { 
			Bitmap bitmap = BitmapUtils.loadBitmap(context, path);
			temp = new WeakReference<Bitmap>(bitmap);
			bitmapCache.put(path, temp);
		}
		else {
			temp = bitmapCache.get(path);
		}

		Bitmap bitmap = temp.get();
		if (bitmap == null)
			return null;
		
		Matrix mx = new Matrix();
	    mx.postScale(scale, scale);
	    // The scale applies to both axes with filtering, e.g. 0.5 on a 200x100 bitmap gives a
	    // 100x50 copy; the cached original stays unscaled.
	    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);

		BitmapDrawable bitmapDrawable = new BitmapDrawable(scaledBitmap);
		bitmapDrawable.setTargetDensity(getTargetDensity(context));

		return bitmapDrawable;
	}

	/**
	 * Only medium density is remapped, to low; every other density is returned unchanged.
	 */
	private static int getTargetDensity(Context context) {
		int result = getDensityDpi(context);
		switch (result) {
			case DisplayMetrics.DENSITY_MEDIUM :
				result = DisplayMetrics.DENSITY_LOW;
				break;
		}

		return result;
	}

	private static int getDensityDpi( Context context){
	    return context.getApplicationContext().getResources().getDisplayMetrics().densityDpi;
	}
}
