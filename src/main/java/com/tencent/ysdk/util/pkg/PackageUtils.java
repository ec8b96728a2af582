/*
 * Reads the host app's label, version names and package name from the package manager, caching the
 * package name in a static field.
 */
package com.tencent.ysdk.util.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
    private static String cachedPackageName = "";
    
    public static String getAppName(Context context) {
        String name = "";
        try {
            // A NameNotFoundException is printed and turned into an empty label.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return name;
        }
    }
    
    public static String getCurrentVersionName(Context context) {
        return getPackageVersion(context, context.getPackageName());
    }
    
    public static String getPackageVersion(Context context, String packageName) {
        // Any exception, a null manager or a missing package gives "", so an absent package cannot
        // be told apart from a lookup failure; versionName itself may be null when the package
        // declares none.
        try {
            PackageManager pManager = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (pManager != null) {
                packageInfo = pManager.getPackageInfo(packageName, 0);
            }
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Exception e) {
        }
        return "";
    }
    
    public static String getPackageName(Context context) {
        // After the first call the cached name is returned and the context argument is ignored; an
        // empty name is not cached, so it is fetched again.
        if (!TextUtils.isEmpty(cachedPackageName)) {
            return cachedPackageName;
        }
        cachedPackageName = context.getPackageName();
        return cachedPackageName;
    }
}
