/*
 * Gives the rest of the SDK one entry point to the QQ login module. Each public method first looks
 * up the module registered as user_qq through ModuleManager and passes the call on when the module
 * is present. When it is absent, the call is logged as unavailable, and getLoginRet returns a
 * failure result.
 */
package com.tencent.ysdk.shell.module.user.qq;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.base.common.util.LogMessages;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.login.LoginPlatform;

public class QQUserFacade {
    private static volatile QQUserFacade instance;
    private LoginPlatform module;

    private QQUserFacade() {
    }

    /**
     * Double-checked locking on the volatile field creates the single facade on first use.
     */
    public static QQUserFacade getInstance() {
        if (instance == null) {
            synchronized (QQUserFacade.class) {
                if (instance == null) {
                    instance = new QQUserFacade();
                }
            }
        }

        return instance;
    }

    /**
     * Caches the module once it is found. While the lookup finds nothing, or finds something that
     * is not a LoginPlatform, null is returned and the lookup runs again on the next call.
     */
    private LoginPlatform resolveModule() {
        if (module != null) {
            return module;
        } else {
            ModuleManager moduleManager = ModuleManager.getInstance();
            ModuleBase qqUserModule = null;
            if (moduleManager != null) {
                qqUserModule = moduleManager.getModule("user_qq");
                Logger.debug("YSDK.QQApi", "user_qq");
                if (qqUserModule instanceof LoginPlatform) {
                    module = (LoginPlatform) qqUserModule;
                }
            }

            return module;
        }
    }

    /**
     * With no module, returns a failure result (ret 1, flag 1005) instead of null.
     */
    public UserLoginRet getLoginRet() {
        LoginPlatform qqUserModule = resolveModule();
        UserLoginRet ret;
        if (qqUserModule != null) {
            ret = qqUserModule.getLoginRet();
        } else {
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 1005;
        }

        return ret;
    }

    /**
     * login, setListener and queryUserInfo return nothing, so with no module the caller gets no
     * callback, only a debug log.
     */
    public void login() {
        LoginPlatform qqUserModule = resolveModule();
        if (qqUserModule != null) {
            Logger.debug(" YSDK_LOGIN_QQ", "login");
            qqUserModule.login();
        } else {
            Logger.debug(" YSDK_LOGIN_QQ", LogMessages.moduleUnavailable("login"));
        }

    }

    /**
     * Set the listener before login so the module has somewhere to deliver its answer.
     */
    public void setListener(LoginListener loginListener) {
        LoginPlatform qqUserModule = resolveModule();
        if (qqUserModule != null) {
            qqUserModule.setLoginListener(loginListener);
        } else {
            Logger.debug(" YSDK_LOGIN_QQ", LogMessages.moduleUnavailable("setUserListener"));
        }
    }

    public void queryUserInfo(RelationListener relationListener) {
        LoginPlatform qqUserModule = resolveModule();
        if (qqUserModule != null) {
            qqUserModule.queryUserInfo(relationListener);
        } else {
            Logger.debug(" YSDK_LOGIN_QQ", LogMessages.moduleUnavailable("queryUserInfo"));
        }

    }
}
