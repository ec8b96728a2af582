/*
 * Serves QQ login from the account stored by QQUserDao instead of signing in live. init must run
 * before login or queryUserInfo, because it creates the handler on SDK looper 0 that both of them
 * post to. That handler runs loginAsync or queryUserInfoAsync and reports through the listeners.
 * getLoginRet runs on the caller's thread and shares cachedLoginRet with the handler, which
 * reloads it only when it is null or when loginAsync reads the database again.
 */
package com.tencent.ysdk.shell.module.user.qq;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.module.user.LoginAccount;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationInfo;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.module.user.login.LoginPlatform;
import com.tencent.ysdk.shell.module.user.qq.db.QQUserDao;

public class QQUserModule extends ModuleBase implements LoginPlatform {
    private Handler loginHandler = null;
    private Handler queryHandler = null;
    private QQUserLoginRet cachedLoginRet = null;
    private LoginListener loginListener;

    public QQUserModule() {
        moduleName = "user_qq";
        Logger.debug("YSDK_DOCTOR", "new QQUserModule");
    }

    @Override
    public void init() {
        Logger.debug("YSDK_USER_QQ", "QQUserModule init start");
        Looper looper = SdkContext.getInstance().getLooper(0);
        loginHandler = new QQUserHandler(looper);
        // One handler serves both kinds of message, so logins and info queries run one at a time,
        // in the order they were posted.
        queryHandler = loginHandler;
    }

    /**
     * Loads the stored result once and reuses it, but recomputes ret and flag on every call.
     * Access expiry is checked first, so 101001 takes precedence over 101002.
     */
    private QQUserLoginRet getCachedLoginRet() {
        Logger.debug("YSDK_USER_QQ", "getQQUserLoginRet");
        if (this.cachedLoginRet == null) {
            this.cachedLoginRet = this.readLastLoginRet();
        }

        long curTime = System.currentTimeMillis();
        // This converts milliseconds to seconds to match the stored expiry times. Example: with
        // accessTokenExpireTime 1,000,000 and a current time of 930,000 seconds, the cut-off is
        // 1,000,000 − 86,400 = 913,600. Because 930,000 exceeds it, the result is ret 1, flag
        // 101001, even though the token has 70,000 seconds left.
        curTime /= 1000L;
        // Tokens count as expired one day (access) or half a day (pay) before their expiry time
        if (curTime > this.cachedLoginRet.accessTokenExpireTime - 24L * 60L * 60L) {
            // The flags are written into the cached object itself, so every caller sees the latest
            // check.
            this.cachedLoginRet.ret = 1;
            this.cachedLoginRet.flag = 101001;
        } else if (curTime > this.cachedLoginRet.payTokenExpireTime - 12L * 60L * 60L) {
            this.cachedLoginRet.ret = 1;
            this.cachedLoginRet.flag = 101002;
        } else {
            this.cachedLoginRet.ret = 0;
            this.cachedLoginRet.flag = 0;
        }

        Logger.debug("YSDK_USER_QQ", "getQQUserLoginRet：" + this.cachedLoginRet.flag);
        return this.cachedLoginRet;
    }

    private UserLoginRet toUserLoginRet(QQUserLoginRet src) {
        Logger.debug("YSDK_USER_QQ", "QQUserLoginRet2UserLoginRet");
        // A new object is built on each call, so callers' changes to its ret and flag, such as the
        // 1004 flag set in loginAsync, do not reach cachedLoginRet. The access token goes in as
        // account type 1 and the pay token as type 2, each with its expiry time.
        UserLoginRet ret = new UserLoginRet(src);
        ret.platform = 1;
        if (src != null) {
            LoginAccount accessToken = new LoginAccount();
            accessToken.type = 1;
            accessToken.value = src.accessToken;
            accessToken.expiration = src.accessTokenExpireTime;
            ret.accounts.add(accessToken);
            LoginAccount payToken = new LoginAccount();
            payToken.type = 2;
            payToken.value = src.payToken;
            payToken.expiration = src.payTokenExpireTime;
            ret.accounts.add(payToken);
        }

        return ret;
    }

    private QQUserLoginRet readLastLoginRet() {
        Logger.debug("YSDK_USER_QQ", "read Last QQUserLoginRet Form DB");
        return QQUserDao.queryLatest();
    }

    /**
     * There is no QQ app on the device to sign in with: a login answers the stored account, read
     * again now, with its expiry rules, and with no stored account the not-installed flag 1004.
     */
    private void loginAsync() {
        // Reading the database again replaces the cached result, so an account stored since the
        // last load is picked up; getLoginRet then applies the expiry rules to it.
        this.cachedLoginRet = this.readLastLoginRet();
        UserLoginRet ret = this.getLoginRet();
        if (StringUtils.isEmpty(ret.openId)) {
            ret.ret = 1;
            // Flag 1004 replaces whatever expiry flag getLoginRet computed.
            ret.flag = 1004;
            ret.msg = "no stored QQ account and no QQ app to sign in with";
        }
        // With no listener set, the result is dropped.
        if (this.loginListener != null) {
            this.loginListener.OnLoginNotify(ret);
        }
    }

    /**
     * Answers the stored account's nickname and picture; with no stored account ret 1, flag 3201.
     * With no relation listener the login listener hears it.
     */
    private void queryUserInfoAsync(RelationListener relationListener) {
        // Unlike loginAsync, this uses the cached result without reading the database again.
        QQUserLoginRet stored = this.getCachedLoginRet();
        UserRelationRet relationRet = new UserRelationRet();
        relationRet.type = 1;
        relationRet.platform = 1;
        if (StringUtils.isEmpty(stored.openId)) {
            relationRet.ret = 1;
            relationRet.flag = 3201;
        } else {
            relationRet.ret = 0;
            relationRet.flag = 0;
            RelationInfo info = new RelationInfo();
            info.openId = stored.openId;
            info.nickName = stored.nickName;
            info.pictureUrl = stored.pictureUrl;
            relationRet.persons.add(info);
        }
        if (relationListener != null) {
            relationListener.OnRelationNotify(relationRet);
        } else if (this.loginListener != null) {
            this.loginListener.OnRelationNotify(relationRet);
        }
    }

    @Override
    public UserLoginRet getLoginRet() {
        Logger.debug("YSDK_USER_QQ", "QQ OK-getLoginRecord");
        return this.toUserLoginRet(this.getCachedLoginRet());
    }

    @Override
    public void login() {
        Logger.debug("YSDK_DOCTOR", "QQ OK-login");
        // A message with what 1 is posted, so the result arrives later through the login listener,
        // not as a return value; loginHandler stays null until init has run.
        Message msg = new Message();
        msg.what = 1;
        this.loginHandler.sendMessage(msg);
    }

    @Override
    public void queryUserInfo(RelationListener relationListener) {
        Logger.debug("YSDK_USER_QQ", "QQ OK-queryUserInfo");
        // The listener travels in the message's obj and may be null, in which case the login
        // listener is told instead.
        Message msg = this.queryHandler.obtainMessage(4);
        msg.obj = relationListener;
        this.queryHandler.sendMessage(msg);
    }

    @Override
    public void setLoginListener(LoginListener loginListener) {
        Logger.debug("YSDK_DOCTOR", "QQ OK-setUserListener");
        // The field is read later on the handler's thread; a login handled while it is still null
        // reports to no one.
        this.loginListener = loginListener;
    }

    private class QQUserHandler extends Handler {
        QQUserHandler(Looper looper) {
            super(looper);
        }

        // 1: login, 4: query user info (the listener in obj)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loginAsync();
                    break;
                case 4:
                    queryUserInfoAsync((RelationListener) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
