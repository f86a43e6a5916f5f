package com.adsdk.lib.core.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Check install status of package
 * 
 */
public class PackageUtil {

    /**
     * Returns whether the package is installed; anything from the first "&"
     * on is ignored.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Example: "com.a.b&x=1" checks "com.a.b". Any failure, including an unknown package
            // or a null name, returns false.
            if (packageName.contains("&")) {
                packageName = packageName.substring(0, packageName.indexOf("&"));
            }
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
