/*
 * Runs the free-login network request and keeps its last result. login() posts message 1 to a
 * handler on SDK looper 0, which calls loginAsync to send a CloudLoginRequest built from
 * FreeLoginManager's login info. The response callback turns the reply into a FreeLoginRet
 * (fillFrom on ret 0, flag 100105 otherwise), and notifyLoginResult stores it as the record and
 * passes a platform-adjusted copy to the listener, normally FreeLoginManager. Each outcome is then
 * reported with the request time.
 */
package com.tencent.ysdk.shell.module.user.freelogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.module.user.LoginAccount;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.login.LoginPlatform;
import com.tencent.ysdk.shell.module.user.cloudlogin.CloudLoginRequest;
import com.tencent.ysdk.shell.module.user.cloudlogin.CloudLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class FreeLoginUserModule extends ModuleBase implements LoginPlatform {

    private Handler loginHandler;
    private LoginListener loginListener;
    private UserLoginRet loginRecord;

    public FreeLoginUserModule() {
        // The base init runs before the handlers are created.
        super.init();
        Logger.debug("YSDK_FREE_LOGIN", "FreeLoginUserModule init start");
        Looper loginLooper = SdkContext.getInstance().getLooper(0);
        // Login work runs on the looper 0 handler, not on the thread that calls login().
        loginHandler = new LoginHandler(loginLooper);
        Looper backgroundLooper = SdkContext.getInstance().getLooper(1);
        new BackgroundLoginHandler(backgroundLooper);
        Logger.debug("YSDK_FREE_LOGIN", "FreeLoginUserModule init end");
    }


    /**
     * 上报本地登录事件
     */
    public static void reportLoginEvent(FreeLoginRet ret, long startTime) {
        Logger.debug("reportFreeLoginEvent");
        Map<String, String> params = new HashMap<>();
        // A getter that throws stops filling params, but keys already added stay and the report is
        // still sent.
        try {
            //上报是否首次登录
            params.put("isFirst", String.valueOf(ret.isFirst()));
            params.put("channel", SdkContext.getInstance().getChannelId());
            params.put("regChannel", ret.getRegChannel());
            params.put("offerid", SdkContext.getInstance().getAppKey());
        } catch (Exception e) {
            Logger.printException("sandbox", e);
        }
        // startTime is in seconds, because every caller passes currentTimeMillis() / 1000.
        ReportHelper.reportSimple("YSDK_User_Login_LocalLogin_FREELOGIN",
                ret.flag, ret.msg, 7, ret.openId,
                params, startTime, true);
    }


    private UserLoginRet toUserLoginRet(FreeLoginRet data) {
        Logger.debug("YSDK_LOGIN", "FreeLoginRet2UserLoginRet>>>" + data.toString());
        // The result always gets platform 8 and, for non-null data, one extra account of type 6
        // holding the access token.
        UserLoginRet userLoginRet = new UserLoginRet(data);
        userLoginRet.platform = 8;
        if (data != null) {
            LoginAccount loginAccount = new LoginAccount();
            loginAccount.type = 6;
            loginAccount.value = data.accessToken;
            userLoginRet.accounts.add(loginAccount);
        }
        return userLoginRet;
    }

    /**
     * 登录请求
     */
    private void loginAsync() {
        Logger.debug("YSDK_LOGIN", "free login OK-loginAsync");
        long requestTime = System.currentTimeMillis() / 1000;

        LoginResponseCallback callback = new LoginResponseCallback(requestTime);
        // The login info is read when the request is built, so setLoginInfo must already have run.
        CloudLoginRequest request = new CloudLoginRequest(FreeLoginManager.getInstance().getLoginInfo(), callback);
        HttpDispatcher.getInstance().send(request);
    }


    private void notifyLoginResult(FreeLoginRet ret) {
        // A null result is replaced by a failure (ret 1, flag 3104), so the listener always gets a
        // result.
        if (ret == null) {
            ret = new FreeLoginRet();
            ret.ret = 1;
            ret.flag = 3104;
            ret.msg = "notify game login ret is null";
        }
        ret.setLoginType(0);
        // The stored record keeps platform 8; the listener gets a separate object carrying the
        // platform chosen in FreeLoginManager.
        loginRecord = toUserLoginRet(ret);
        UserLoginRet notifyRet = new UserLoginRet();
        notifyRet.copy(loginRecord);
        notifyRet.platform = FreeLoginManager.getInstance().getPlatform().getCode();
        // The type-6 token gets type 3 for WX and 1 for any other platform.
        notifyRet.getToken(6).type = notifyRet.platform == PlatformType.WX.getCode() ? 3 : 1;
        if (loginListener != null) {
            loginListener.OnLoginNotify(notifyRet);
        }
    }


    @Override
    public UserLoginRet getLoginRet() {
        Logger.debug("YSDK", "Free login getLoginRecord");
        // Before any result arrives, an empty record with platform 8 is created and kept, so
        // callers never get null.
        if (loginRecord == null) {
            loginRecord = new UserLoginRet();
            loginRecord.platform = 8;
        }
        return loginRecord;
    }

    @Override
    public void login() {
        Logger.debug("YSDK_LOGIN", "Free login OK-login");
        Message msg = new Message();
        msg.what = 1;
        // Only queues the work; it returns before the request is sent.
        loginHandler.sendMessage(msg);
    }

    @Override
    public void queryUserInfo(RelationListener listener) {
        Logger.warn("YSDK_DOCTOR", "Free login don't support queryUserInfo!");
        // This module has no relation data, so the listener is called with null.
        if (listener != null) listener.OnRelationNotify(null);
    }

    @Override
    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }


    private class LoginHandler extends Handler {

        public LoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 starts a login; other values are ignored.
            switch (msg.what) {
                case 1:
                    Logger.debug("YSDK_LOGIN", "loginAsync");
                    loginAsync();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 在后台线程处理登录请求
     */
    private class BackgroundLoginHandler extends Handler {
        public BackgroundLoginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Logger.debug("YSDK_LOGIN", "loginAsync in bg");
                    loginAsync();
                    break;
                default:
                    break;
            }
        }
    }


    private class LoginResponseCallback implements ResultCallback<CloudLoginResponse> {

        /**
         * Seconds since the epoch, taken just before the request is sent and used as the report's
         * start time.
         */
        private long requestTime = 0;

        public LoginResponseCallback(long requestTime) {
            this.requestTime = requestTime;
        }

        @Override
        public void onResult(CloudLoginResponse cloudLoginResponse) {
            Logger.debug("YSDK_LOGIN", "FreeLoginUserModule#response>>>" + cloudLoginResponse.toString());

            // ret 0 is success; any other value becomes a failure result.
            if (cloudLoginResponse.ret == 0) {//sucess

                FreeLoginRet ret = new FreeLoginRet();
                ret.fillFrom(cloudLoginResponse);
                notifyLoginResult(ret);
                reportLoginEvent(ret, requestTime);
            } else {
                FreeLoginRet ret = new FreeLoginRet();
                ret.ret = 1;
                ret.flag = 100105;
                // A failed result keeps the server's message so the listener and the report show
                // it.
                ret.msg = cloudLoginResponse.msg;
                notifyLoginResult(ret);
                reportLoginEvent(ret, requestTime);
            }
        }
    }
}
