/*
 * Holds a single shared free-login state: a JSON login-info string and the cloud user id, token,
 * auto-login flag and platform parsed from it, plus the platform picked in login(). It looks up
 * the "user_free_login" module lazily, registers itself as that module's listener in setListener,
 * and forwards each result to the caller's listener after stamping the picked platform on login
 * results. Calls are expected in order: setLoginInfo before login (the module's request reads
 * getLoginInfo()), and login(platform) before getLoginRecord can return a real record.
 * FreeLoginRet and FreeLoginUserModule read the token, user id and validity back through
 * getInstance().
 */
package com.tencent.ysdk.shell.module.user.freelogin;

import android.text.TextUtils;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.base.common.util.LogMessages;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginService;
import com.tencent.ysdk.shell.module.user.login.LoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeLoginManager implements LoginListener, FreeLoginService {
    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * partly built instance.
     */
    private static volatile FreeLoginManager instance = null;

    private FreeLoginManager() {
    }

    public static FreeLoginManager getInstance() {
        if (instance == null) {
            synchronized (FreeLoginManager.class) {

                // Checked again under the lock because two threads can both pass the first check;
                // without it each would create its own instance.
                if (instance == null) {
                    instance = new FreeLoginManager();
                }
            }
        }
        return instance;
    }


    private LoginPlatform freeLoginModule;
    private LoginListener listener;
    private String loginInfo;

    private String cloudUserId;
    private String cloudToken;
    private String autoLogin;
    /**
     * Stays QQ until setLoginInfo parses a "loginPlatform" value; in this class it is only logged.
     */
    private PlatformType loginPlatform = PlatformType.QQ;
    /**
     * Only the exact string "2" maps to WX; null, empty or anything else, e.g. "1" or "02", maps
     * to QQ.
     */
    private PlatformType parsePlatform(String platformType) {
        if (TextUtils.isEmpty(platformType)) {
            return PlatformType.QQ;
        }
        return "2".equals(platformType) ? PlatformType.WX : PlatformType.QQ;
    }

    //选择的平台
    private PlatformType platform;

    /**
     * 获取免登录模块, 延迟加载方式
     */
    private LoginPlatform getFreeLoginModule() {
        // The module is cached once found; while the lookup fails this returns null and retries on
        // the next call.
        if (freeLoginModule != null) {
            return freeLoginModule;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            ModuleBase moduleBase = moduleManager.getModule("user_free_login");
            // The instanceof test also rejects a null module.
            if (moduleBase instanceof LoginPlatform) {
                freeLoginModule = (LoginPlatform) moduleBase;
            }
        }
        return freeLoginModule;
    }

    /**
     * The listener of the free-login results. This manager listens to the module and passes each
     * result on.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
        LoginPlatform freeLoginModule = getFreeLoginModule();
        if (freeLoginModule != null) {
            // Registering this manager rather than the caller's listener lets OnLoginNotify
            // rewrite the platform first; if the module is missing, the listener is stored but
            // nothing calls it.
            freeLoginModule.setLoginListener(this);
        } else {
            Logger.error("YSDK_LOGIN_FREE", LogMessages.moduleUnavailable("setUserListener"));
        }
    }

    /**
     * The platform chosen in login(), null before the first login.
     */
    public PlatformType getPlatform() {
        return platform;
    }

    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        // Replaces the platform the module set (8 in FreeLoginUserModule) with the one chosen in
        // login(); a null result is forwarded unchanged.
        if (userLoginRet != null && platform != null) {
            userLoginRet.platform = platform.getCode();
        }
        Logger.debug("YSDK_LOGIN", "OnLoginNotify>>>");
        if (listener != null) {
            listener.OnLoginNotify(userLoginRet);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {
        if (listener != null) {
            listener.OnRelationNotify(userRelationRet);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        if (listener != null) {
            listener.OnWakeupNotify(wakeupRet);
        }
    }

    @Override
    public String getLoginInfo() {
        return loginInfo;
    }

    @Override
    public void setLoginInfo(String info) {
        Logger.debug("YSDK_LOGIN", "setLoginInfo>>>" + (TextUtils.isEmpty(info) ? "empty" : "***"));
        // Stored even when it is not valid JSON; the JSONObject constructor then throws before any
        // field is assigned, so the cloud fields keep their earlier values, as they also do for
        // empty info.
        loginInfo = info;
        if (!StringUtils.isEmpty(info)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                // optString gives "" for a missing key, so absent fields become empty strings, not
                // null.
                cloudUserId = jsonObject.optString("cloudUserID");
                cloudToken = jsonObject.optString("cloudToken");
                autoLogin = jsonObject.optString("isAutoLogin");
                loginPlatform = parsePlatform(jsonObject.optString("loginPlatform"));
            } catch (JSONException e) {
                Logger.printException("sandbox", e);
            }
            Logger.debug("YSDK_LOGIN", "info"
                    + ", mGOpenID=" + cloudUserId
                    + ", mGToken=" + (TextUtils.isEmpty(cloudToken) ? "empty" : "***")
                    + ", autoLogin=" + autoLogin
                    + ", loginPlatformFormInfo=" + loginPlatform
            );
        }
    }

    public UserLoginRet getLoginRecord() {
        LoginPlatform freeLoginModule = getFreeLoginModule();
        UserLoginRet userLoginRet;
        // Without the module or before any login(), a new failure record (ret 1, flag 1005) is
        // returned instead.
        if (freeLoginModule == null || platform == null) {
            Logger.debug("YSDK_LOGIN", "getLoginRecord>>>null");
            userLoginRet = new UserLoginRet();
            userLoginRet.ret = 1;
            userLoginRet.flag = 1005;
        } else {
            // This is the module's stored record itself, so the platform and token type set here
            // change what the module keeps.
            userLoginRet = freeLoginModule.getLoginRet();
            userLoginRet.platform = platform.getCode();
            userLoginRet.getToken(6).type = platform == PlatformType.WX ? 3 : 1;

        }
        return userLoginRet;
    }

    /**
     * @return offerid
     */
    public String getOfferId() {
        // loginInfo is parsed again on each call; empty or unparseable info both give "".
        if (StringUtils.isEmpty(loginInfo)) {
            return "";
        }
        String offerId = null;
        try {
            JSONObject jsonObject = new JSONObject(loginInfo);
            offerId = jsonObject.optString("offerid");
        } catch (JSONException e) {
            Logger.printException("sandbox", e);
        }

        return offerId == null ? "" : offerId;
    }

    public String getCloudToken() {
        return cloudToken;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public boolean isLoginInfoValid(int platform) {
        return checkLoginInfoValid(platform, false);
    }

    public boolean checkLoginInfoValid(int platform, boolean report/*是否需要上报*/) {
        // Valid means non-empty info and a platform other than Guest; the content is not checked,
        // so "{}" counts as valid.
        boolean isValid = !(TextUtils.isEmpty(loginInfo) || platform == PlatformType.Guest.getCode());
        Logger.info("YSDK", "isLoginInfoVaild>>>isValid:" + isValid + ", mLoginInfo:" + (TextUtils.isEmpty(loginInfo) ? "empty" : "***") + ", platform:" + platform);
        if (report) {
            FreeLoginRet ret = new FreeLoginRet();
            ret.ret = -1;
            // With report set, the outcome goes out as flag 103103 (valid) or 103102 (invalid),
            // timed with the current time in seconds.
            ret.flag = isValid ? 103103 : 103102;
            ret.msg = isValid ? "login info is valid" : "login info is inValid, " + "platform" + platform + ", loginInfo:" + (TextUtils.isEmpty(loginInfo) ? "empty" : "***");
            FreeLoginUserModule.reportLoginEvent(ret, System.currentTimeMillis() / 1000);
        }
        return isValid;
    }

    public void login(PlatformType platform) {
        // Stored before the module lookup, so getPlatform reflects this call even when the module
        // is missing.
        this.platform = platform;
        LoginPlatform freeLoginModule = getFreeLoginModule();
        if (freeLoginModule != null) {
            // The module's login() posts the message that starts the cloud login request.
            freeLoginModule.login();
        } else {
            Logger.error("YSDK_LOGIN_FREE", LogMessages.moduleUnavailable("login"));
        }
    }

}
