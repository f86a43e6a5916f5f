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
    public static boolean isPackageInstalled(Context context, String packageNames) {
        try {
            if (packageNames.contains("&")) {
                packageNames = packageNames.substring(0, packageNames.indexOf("&"));
            }
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageNames, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
