/*
 * Runs guest login as a LoginPlatform module. login posts a message to a handler, and the handler
 * sends a verification request built from the last stored guest record. GuestLoginCallback passes
 * a successful reply through the anti-addiction rules before it saves, notifies the listener and
 * reports. A rule check that asks for another attempt posts a second message, which repeats the
 * verification with a visitor switch and recheck mode on. init must run before login, because
 * login sends to the handler that init creates.
 */
package com.tencent.ysdk.shell.module.user.guest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.antiaddiction.AntiAddictionManager;
import com.tencent.ysdk.login.callback.LoginCallback;
import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.instruction.event.InstructionEvent;
import com.tencent.ysdk.module.user.LoginAccount;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.module.user.login.LoginPlatform;
import com.tencent.ysdk.shell.module.user.guest.db.GuestUserDao;
import com.tencent.ysdk.shell.module.user.guest.login.GuestVerifyLoginRequest;
import com.tencent.ysdk.shell.module.user.guest.login.GuestVerifyLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule extends ModuleBase implements LoginPlatform {
    private LoginListener loginListener;
    private Handler handler;
    /**
     * Latest guest result. It stays null until it is read from the database or saved.
     */
    private GuestLoginRet cachedLoginRet = null;

    @Override
    public UserLoginRet getLoginRet() {
        Logger.debug("YSDK_DOCTOR", "Guest OK-getLoginRecord");
        // Returns the stored record converted for callers, loading it from the database on first
        // use.
        return toUserLoginRet(getGuestLoginRet());
    }

    @Override
    public void setLoginListener(LoginListener loginListener) {
        Logger.debug("YSDK_DOCTOR", "Guest OK-setUserListener");
        this.loginListener = loginListener;
    }

    @Override
    public void init() {
        super.init();
        Logger.debug("YSDK_USER_GUEST", "GuestUserModule init start");
        // Messages to this module are handled on the looper that SdkContext returns for index 0.
        Looper looper = SdkContext.getInstance().getLooper(0);
        this.handler = new GuestLoginHandler(looper);
        Logger.debug("YSDK_USER_GUEST", "GuestUserModule init end");
    }

    @Override
    public void login() {
        Logger.debug("YSDK_DOCTOR", "Guest OK-login");
        // Only posts message 1; the network work starts in loginAsync on the handler's looper.
        Message message = new Message();
        message.what = 1;
        this.handler.sendMessage(message);
    }

    @Override
    public void queryUserInfo(RelationListener relationListener) {
        Logger.debug("YSDK_DOCTOR", "Guest OK-queryUserInfo");
        // Always answers with a failed relation result (ret 1, a fixed flag). It goes to the given
        // listener, or to the login listener when none is given.
        UserRelationRet userRelationRet = new UserRelationRet();
        userRelationRet.type = 1;
        userRelationRet.platform = 7;
        userRelationRet.ret = 1;
        userRelationRet.flag = 3201;
        if (relationListener != null) {
            Logger.info("notify relation to :" + relationListener.toString());
            relationListener.OnRelationNotify(userRelationRet);
        } else {
            this.loginListener.OnRelationNotify(userRelationRet);
        }
    }

    private GuestLoginRet getGuestLoginRet() {
        Logger.debug("YSDK_USER_GUEST", "getGuestLoginRet");
        // A null database result is not cached, so the next call queries again.
        if (this.cachedLoginRet == null) {
            this.cachedLoginRet = readLastLoginRet();
        }
        return this.cachedLoginRet;
    }

    private UserLoginRet toUserLoginRet(GuestLoginRet guestLoginRet) {
        Logger.debug("YSDK_USER_GUEST", "GuestUserLoginRet2UserLoginRet");
        // Forces platform 7 on the copy. For a non-null input it adds one account of type 5 whose
        // value is the openKey held in extraInfo.
        UserLoginRet userLoginRet = new UserLoginRet(guestLoginRet);
        userLoginRet.platform = 7;
        if (guestLoginRet != null) {
            LoginAccount loginAccount = new LoginAccount();
            loginAccount.type = 5;
            loginAccount.value = guestLoginRet.extraInfo;
            userLoginRet.accounts.add(loginAccount);
        }
        return userLoginRet;
    }

    private void loginAsync() {
        Logger.debug("YSDK_DOCTOR", "Guest OK-loginAsync");
        Logger.debug("YSDK_LOGIN_GUEST", "request guest login");
        // Login time is taken in seconds before the request, so reports carry the start of the
        // attempt.
        long loginTime = System.currentTimeMillis() / 1000;
        GuestLoginCallback guestLoginCallback = new GuestLoginCallback(loginTime, false);
        UserLoginRet loginRet = getGuestLoginRet();
        // The verification reuses the openId and registration channel of the last stored record.
        GuestVerifyLoginRequest guestVerifyLoginRequest = new GuestVerifyLoginRequest(loginRet.openId, loginRet.getRegChannel(), guestLoginCallback);
        HttpDispatcher.getInstance().send(guestVerifyLoginRequest);
    }

    private void notifyLoginResult(GuestLoginRet guestLoginRet) {
        // A null result still reaches the listener, as a failure with ret 1 and a fixed flag.
        if (guestLoginRet == null) {
            guestLoginRet = new GuestLoginRet();
            guestLoginRet.ret = 1;
            guestLoginRet.flag = 3000;
            guestLoginRet.msg = "notify game login ret is null";
        }
        // The login type is reset even when no listener is set.
        guestLoginRet.setLoginType(0);
        if (this.loginListener != null && guestLoginRet != null) {
            Logger.debug("YSDK_LOGIN_GUEST", "login notify ret " + guestLoginRet.ret + " , flag " + guestLoginRet.flag);
            this.loginListener.OnLoginNotify(toUserLoginRet(guestLoginRet));
        }
    }

    private GuestLoginRet readLastLoginRet() {
        Logger.debug("YSDK_USER_GUEST", "read Last GuestUserLoginRet Form DB");
        return GuestUserDao.queryLatestUser();
    }

    private void reportGuestLogin(GuestLoginRet guestLoginRet, long loginTime) {
        // isVisitor only mirrors the loginIsVisitor parameter for the log line.
        boolean isVisitor = true;
        Logger.info("reportGuestLogin");
        Map<String, String> params = new HashMap<>();
        // Parameter building is wrapped, so an exception leaves a partial map, and the event below
        // is still reported.
        try {
            params.put("isFirst", String.valueOf(guestLoginRet.isFirst()));
            params.put("channel", SdkContext.getInstance().getChannelId());
            params.put("regChannel", guestLoginRet.getRegChannel());
            params.put("offerid", SdkContext.getInstance().getAppKey());
            params.put("loginPlatform", "guest");
            params.put("loginType", "6");
            params.put("loginErrorCode", String.valueOf(guestLoginRet.flag));
            params.put("loginResponseErrorCode", String.valueOf(guestLoginRet.errorCode));
            // "1" when the anti-addiction limit is enabled, else "0".
            params.put("loginIsVisitor", AntiAddictionManager.getInstance().isLimitEnabled() ? "1" : "0");
            StringBuilder visitorLog = new StringBuilder().append("loginIsVisitor");
            if (!AntiAddictionManager.getInstance().isLimitEnabled()) {
                isVisitor = false;
            }
            Logger.info(visitorLog.append(isVisitor ? "1" : "0").toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // flag alone picks the event: 0 reports success and any other value reports failure,
        // whatever ret holds.
        if (guestLoginRet.flag == 0) {
            ReportHelper.reportWithEventType("YSDK_User_Login_Success", guestLoginRet.flag, guestLoginRet.msg, 7, guestLoginRet.openId, params, loginTime, true, ReportEventType.Click, "");
        } else {
            ReportHelper.reportWithEventType("YSDK_User_Login_Fail", guestLoginRet.flag, guestLoginRet.msg, 7, guestLoginRet.openId, params, loginTime, true, ReportEventType.Click, "");
        }
    }

    private boolean saveLoginRet(GuestLoginRet guestLoginRet) {
        Logger.debug("YSDK_USER_GUEST", "save saveGuestLoginRetToDB To DB");
        // The cache is updated before the database write, so getLoginRet returns the new result
        // even if saveUser does not store it.
        cachedLoginRet = guestLoginRet;
        return GuestUserDao.saveUser(guestLoginRet);
    }

    /**
     * Repeats the verification with recheck on and the given visitor switch. The passed result
     * only decides whether to send, since the request is built from the stored record.
     */
    private void handleTokenError(GuestLoginRet guestLoginRet, int visitorSwitch) {
        if (guestLoginRet != null) {
            long loginTime = System.currentTimeMillis() / 1000;
            GuestLoginCallback guestLoginCallback = new GuestLoginCallback(loginTime, true);
            UserLoginRet loginRet = getGuestLoginRet();
            GuestVerifyLoginRequest guestVerifyLoginRequest = new GuestVerifyLoginRequest(loginRet.openId, loginRet.getRegChannel(), guestLoginCallback);
            guestVerifyLoginRequest.setVisitorSwitch(visitorSwitch);
            HttpDispatcher.getInstance().send(guestVerifyLoginRequest);
        }
    }

    private class GuestLoginCallback implements ResultCallback<GuestVerifyLoginResponse> {
        private long loginTime = 0;
        /**
         * needRecheck is true only for attempts from handleTokenError. It is passed to
         * checkLoginRules, and on a failed reply it triggers onRegisterWindowClose on the
         * anti-addiction manager.
         */
        private boolean needRecheck = false;

        GuestLoginCallback(long loginTime, boolean needRecheck) {
            this.loginTime = loginTime;
            this.needRecheck = needRecheck;
        }

        @Override
        public void onResult(final GuestVerifyLoginResponse guestVerifyLoginResponse) {
            Logger.debug("YSDK_LOGIN_GUEST", "check token ret " + guestVerifyLoginResponse.ret + " , flag " + guestVerifyLoginResponse.flag);
            // ret 0 means the token was verified. The server's flag is kept, as errorCode, only in
            // the failure branch.
            if (guestVerifyLoginResponse.ret == 0) {
                final GuestLoginRet guestLoginRet = new GuestLoginRet();
                guestLoginRet.fillFrom(guestVerifyLoginResponse);
                // A false return saves, notifies and reports here at once. The LoginCallback
                // methods below handle the outcomes the anti-addiction check reports through them.
                if (!AntiAddictionManager.getInstance().checkLoginRules(guestVerifyLoginResponse.getJudgeLoginData(), guestVerifyLoginResponse.getVisitorLoginData(), new LoginCallback() {
                    @Override
                    public void onLoginSuccess(InstructionEvent instructionEvent) {
                        GuestUserModule.this.saveLoginRet(guestLoginRet);
                        GuestUserModule.this.notifyLoginResult(guestLoginRet);
                        GuestUserModule.this.reportGuestLogin(guestLoginRet, GuestLoginCallback.this.loginTime);
                    }

                    @Override
                    public void onLoginCancel() {
                        // Cancelling turns the result into a visitor login with flag 0, so
                        // reportGuestLogin sends the success event.
                        guestLoginRet.ret = 0;
                        guestLoginRet.flag = 0;
                        guestLoginRet.msg = "visitor login";
                        GuestUserModule.this.saveLoginRet(guestLoginRet);
                        GuestUserModule.this.notifyLoginResult(guestLoginRet);
                        GuestUserModule.this.reportGuestLogin(guestLoginRet, GuestLoginCallback.this.loginTime);
                    }

                    @Override
                    public void onLoginError(int visitorSwitch) {
                        // Posts message 2 so the repeated verification runs on the handler's
                        // looper, with the visitor switch in arg1 and the result in obj.
                        Message message = new Message();
                        message.what = 2;
                        message.arg1 = visitorSwitch;
                        message.obj = guestLoginRet;
                        GuestUserModule.this.handler.sendMessage(message);
                    }

                    @Override
                    public void onLoginFinish() {
                        // Flag 3103 makes reportGuestLogin send the failure event. The result is
                        // not saved, so the stored record stays as it was.
                        guestLoginRet.ret = 1;
                        guestLoginRet.flag = 3103;
                        guestLoginRet.msg = "user need register realname";
                        GuestUserModule.this.notifyLoginResult(guestLoginRet);
                        GuestUserModule.this.reportGuestLogin(guestLoginRet, GuestLoginCallback.this.loginTime);
                    }
                }, this.needRecheck)) {
                    GuestUserModule.this.saveLoginRet(guestLoginRet);
                    GuestUserModule.this.notifyLoginResult(guestLoginRet);
                    GuestUserModule.this.reportGuestLogin(guestLoginRet, this.loginTime);
                }
            } else {
                // Any nonzero ret becomes a failure with ret 1 and a fixed flag, and the server's
                // flag is copied into errorCode for the report.
                GuestLoginRet failedRet = new GuestLoginRet();
                failedRet.ret = 1;
                failedRet.flag = 100105;
                failedRet.errorCode = guestVerifyLoginResponse.flag;
                failedRet.msg = guestVerifyLoginResponse.message;
                GuestUserModule.this.notifyLoginResult(failedRet);
                GuestUserModule.this.reportGuestLogin(failedRet, this.loginTime);
                if (this.needRecheck) {
                    AntiAddictionManager.getInstance().onRegisterWindowClose();
                }
            }
        }
    }

    private class GuestLoginHandler extends Handler {
        public GuestLoginHandler(Looper looper) {
            super(looper);
        }

        // 1: start a guest login, 2: repeat the verification with the visitor switch in arg1
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Logger.debug("YSDK_USER_GUEST", "loginAsync");
                    GuestUserModule.this.loginAsync();
                    return;
                case 2:
                    // A message without a GuestLoginRet in obj is dropped.
                    if (message.obj instanceof GuestLoginRet) {
                        GuestUserModule.this.handleTokenError((GuestLoginRet) message.obj, message.arg1);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
