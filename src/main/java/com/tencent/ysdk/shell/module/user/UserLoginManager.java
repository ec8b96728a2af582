/*
 * Every public call first resolves the user service, then delegates to it or, when none is found,
 * logs a debug line and falls back to a default login result, the platform None, or no action at
 * all.
 */
package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.base.common.util.LogMessages;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lazy singleton that forwards calls to the module registered as "user", provided it implements
 * UserService, and keeps the SDK-internal login listeners that the user module notifies.
 */
public class UserLoginManager {
    private static final String TAG = "YSDK_USER";
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile UserLoginManager instance;
    /**
     * Static, so listeners can be added before the singleton exists; copy-on-write, so a caller
     * iterating it is not disturbed by a concurrent add.
     */
    private static final List<ShellLoginListener> loginListeners = new CopyOnWriteArrayList<>();
    /**
     * Stays null while no matching module is registered.
     */
    private UserService service;

    private UserLoginManager() {
    }

    public static UserLoginManager getInstance() {
        if (instance == null) {
            synchronized (UserLoginManager.class) {
                if (instance == null) {
                    instance = new UserLoginManager();
                }
            }
        }
        return instance;
    }

    public static List<ShellLoginListener> getLoginListeners() {
        // The live list is returned, not a copy, so whatever a caller adds or removes through it
        // changes the shared listeners.
        return loginListeners;
    }

    /**
     * A listener is kept once; null is ignored.
     */
    public static void addLoginListener(ShellLoginListener listener) {
        if (listener != null && !loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
    }

    /**
     * Cached once found; until then every call looks the module up again.
     */
    private UserService resolveService() {
        // A module registered later is picked up by the next call, but once cached the service is
        // not looked up again.
        if (service == null) {
            ModuleBase module = ModuleManager.getInstance().getModule("user");
            if (module instanceof UserService) {
                service = (UserService) module;
            }
        }
        return service;
    }

    /**
     * Never null: with no user module the result is ret 1, flag 1005.
     */
    public UserLoginRet getLoginRet() {
        UserService userService = resolveService();
        if (userService != null) {
            return userService.getLoginRet();
        }
        Logger.debug(TAG, LogMessages.moduleUnavailable("getLoginRet"));
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = 1005;
        return ret;
    }

    public String getRegChannel() {
        // Relies on getLoginRet never being null; without the module the channel comes from the
        // default result.
        return getLoginRet().getRegChannel();
    }

    /**
     * The platform the game was launched from; None with no user module.
     */
    public PlatformType getLoginPlatform() {
        UserService userService = resolveService();
        // The result is None rather than null, so callers may compare it without a null check.
        return userService != null ? userService.getPlatformType() : PlatformType.None;
    }

    public void login(PlatformType platformType) {
        UserService userService = resolveService();
        if (userService != null) {
            userService.login(platformType);
        } else {
            // Without the module the request is dropped: nothing is called back, so the game gets
            // no login result.
            Logger.debug(TAG, LogMessages.moduleUnavailable("login"));
        }
    }

    public void setUserListener(LoginListener listener) {
        UserService userService = resolveService();
        if (userService != null) {
            userService.setUserListener(listener);
        } else {
            Logger.debug(TAG, LogMessages.moduleUnavailable("setUserListener"));
        }
    }

    public void queryUserInfo(PlatformType platformType, RelationListener listener) {
        UserService userService = resolveService();
        if (userService != null) {
            userService.queryUserInfo(platformType, listener);
        } else {
            Logger.debug(TAG, LogMessages.moduleUnavailable("queryUserInfo"));
        }
    }
}
