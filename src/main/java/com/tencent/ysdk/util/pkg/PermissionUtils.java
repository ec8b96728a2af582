/*
 * Answers whether the app holds given permissions, with helpers for storage, network-state and
 * phone-state access.
 */
package com.tencent.ysdk.util.pkg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

public class PermissionUtils {
    
    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty request counts as denied rather than as trivially granted.
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            boolean hasOnePermission;
            // Every named permission must be granted, and a blank name counts as denied:
            // (ACCESS_NETWORK_STATE, "") returns false even when the first is granted.
            if (TextUtils.isEmpty(permission) || context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                hasOnePermission = false;
            } else {
                hasOnePermission = true;
            }
            if (!hasOnePermission) {
                return false;
            }
        }
        return true;
    }
    
    public static boolean hasStoragePermission(Context context) {
        if (context == null) {
            return false;
        }
        // Below API 16 and from API 29 on, storage access is reported as held without any check;
        // only API 16 to 28 check both read and write.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }
    
    public static boolean hasNetworkStatePermission(Context context) {
        if (context == null) {
            return false;
        }
        return hasPermissions(context, "android.permission.ACCESS_NETWORK_STATE");
    }
    
    public static boolean hasPhoneStatePermission(Context context) {
        // There is no null check here, so callers must pass a non-null context.
        return hasPermissions(context, "android.permission.READ_PHONE_STATE");
    }
}
