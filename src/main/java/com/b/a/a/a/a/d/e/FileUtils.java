/*
 * Small helpers that take the last segment of a URL path and read an asset file as UTF-8 text.
 */
package com.b.a.a.a.a.d.e;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	private static int defaultIndex = -1;
	/**
	 * Returns the text after the last slash, e.g. a/b/c.png gives c.png; a blank tail gives null,
	 * and a null argument throws.
	 */
	public static String getFileName(String urlPath) {
		String tempName = urlPath.substring(urlPath.lastIndexOf("/") + 1);
        return (tempName.trim().equals("")) ? null : tempName;
	}
	
	/**
     * 功能 : 读取assets中的文件
     */
    public static String readAssetText(Context context, String fileName) {
	    // On an IOException the empty string is returned; otherwise the buffer is sized by
	    // available() and filled by a single read.
	    String result="";
        InputStream in=null;
        try {
            in = context.getAssets().open(fileName);
            int size;
            size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            result=new String(buffer,"utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
	}
}
