package com.b.a.a.a.a.d.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtils {
	/**
	 * 读取打包在 assets 中的图片, 路径可带 "assets/" 前缀; 不存在时返回 null
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path.startsWith("assets/") ? path.substring(7) : path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
