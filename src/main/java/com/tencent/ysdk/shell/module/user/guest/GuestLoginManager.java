/*
 * Gives callers one entry point to the guest login module registered as "user_guest". Login and
 * listener calls are forwarded to it when it exists, and a debug line is logged when it does not.
 * The module is looked up lazily and cached, so a failed lookup is tried again on the next call.
 */
package com.tencent.ysdk.shell.module.user.guest;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.base.common.util.LogMessages;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.login.LoginPlatform;

public class GuestLoginManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile GuestLoginManager instance = null;
    private LoginPlatform guestLogin = null;


    public static GuestLoginManager getInstance() {
        if (instance == null) {
            synchronized (GuestLoginManager.class) {
                if (instance == null) {
                    instance = new GuestLoginManager();

                }
            }
        }
        return instance;

    }

    private GuestLoginManager() {

    }

    /**
     * Caches the module only if it implements LoginPlatform; otherwise it returns null and caches
     * nothing.
     */
    private LoginPlatform resolveGuestModule() {
        if (this.guestLogin != null) {
            return this.guestLogin;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            ModuleBase module = moduleManager.getModule("user_guest");
            if (module instanceof LoginPlatform) {
                this.guestLogin = (LoginPlatform) module;
            }
        }
        return this.guestLogin;
    }

    public UserLoginRet getLoginRecord() {
        UserLoginRet userLoginRet;

        // Reads only the cached module. Until login or setListener has resolved it, this returns a
        // failure record with ret 1 and a fixed flag.
        if (this.guestLogin != null) {
            userLoginRet = this.guestLogin.getLoginRet();
        } else {
            userLoginRet = new UserLoginRet();
            userLoginRet.ret = 1;
            userLoginRet.flag = 1005;
        }
        return userLoginRet;
    }

    public void login() {
        LoginPlatform guestModule = resolveGuestModule();
        if (guestModule != null) {
            guestModule.login();
        } else {
            Logger.debug("YSDK_LOGIN_GUEST", LogMessages.moduleUnavailable("login"));
        }
    }

    public void setListener(LoginListener loginListener) {
        LoginPlatform guestModule = resolveGuestModule();
        if (guestModule != null) {
            guestModule.setLoginListener(loginListener);
        } else {
            Logger.debug("YSDK_LOGIN_GUEST", LogMessages.moduleUnavailable("setUserListener"));
        }
    }
}
