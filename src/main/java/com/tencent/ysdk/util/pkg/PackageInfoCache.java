/*
 * Looks up one fixed package's PackageInfo through the SDK's context and keeps the result in a
 * static field.
 */
package com.tencent.ysdk.util.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.app.PackageManagers;

public class PackageInfoCache {
    private static PackageInfo cachedPackageInfo;
    
    public static PackageInfo getQqDownloaderPackageInfo() {
        // Only a successful lookup is cached, so while the package is absent every call queries
        // the package manager again and returns null.
        if (cachedPackageInfo != null) {
            return cachedPackageInfo;
        }
        PackageManager packageManager = PackageManagers.getPackageManager(SdkContext.getInstance().getContext());
        try {
            cachedPackageInfo = packageManager.getPackageInfo("com.tencent.android.qqdownloader", 0);
            return cachedPackageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
