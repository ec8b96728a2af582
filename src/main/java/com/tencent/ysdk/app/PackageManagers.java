/*
 * Returns the package manager of the application context behind a given context, or null when the
 * context is null.
 */
package com.tencent.ysdk.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagers {
    
    public static PackageManager getPackageManager(Context context) {
        if (context == null) {
            return null;
        }
        return context.getApplicationContext().getPackageManager();
    }
}
