/*
 * Copies a login table into LoginState when its packageName is non-empty: it marks the session
 * logged in and stores the name and isLogin flag. It then clears the dirty mark on ConfigManager.
 */
package com.tencent.ysdk.session;

import android.text.TextUtils;

import com.tencent.ysdk.floatmenu.ConfigManager;

import java.util.Map;

public class LoginInfoHandler {
    public static void updateLoginState(Map table) {
        String packageName = (String) table.get("packageName");
        // A null or empty packageName changes no state at all.
        if (!TextUtils.isEmpty(packageName)) {
            LoginState.markLoggedIn();
            LoginState.setPackageName(packageName);
            // An absent isLogin counts as false.
            LoginState.setLoginFlag(Boolean.TRUE.equals(table.get("isLogin")));
            ConfigManager.getInstance().setDirty(false);
        }
    }
}
