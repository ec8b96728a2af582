package com.tencent.ysdk.shell.module.user.qq;

import android.os.Handler;
import android.os.Message;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.module.user.LoginAccount;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.login.LoginPlatform;
import com.tencent.ysdk.shell.module.user.qq.db.QQUserDao;

/**
 * The "user_qq" LoginPlatform, backed by the last login stored through QQUserDao. Work is posted
 * to handlers as messages 1 and 4.
 */
public class QQUserModule extends ModuleBase implements LoginPlatform {
    private Handler loginHandler = null;
    private Handler queryHandler = null;
    private QQUserLoginRet cachedLoginRet = null;

    public QQUserModule() {
        moduleName = "user_qq";
        Logger.debug("YSDK_DOCTOR", "new QQUserModule");
    }

    @Override
    public void init() {
        Logger.debug("YSDK_USER_QQ", "QQUserModule init start");
    }

    /**
     * Loads the stored result once and reuses it, but recomputes flag and errorCode on every call.
     * Access expiry is checked first, so 101001 takes precedence over 101002.
     */
    private QQUserLoginRet getCachedLoginRet() {
        Logger.debug("YSDK_USER_QQ", "getQQUserLoginRet");
        if (this.cachedLoginRet == null) {
            this.cachedLoginRet = this.readLastLoginRet();
        }

        long curTime = System.currentTimeMillis();
        // Expiry times are in seconds. Example: an access expiry of 1,000,000 is flagged once the
        // time passes 913,600 (1,000,000 - 86,400); a pay expiry of 1,000,000 once it passes
        // 956,800 (1,000,000 - 43,200).
        curTime /= 1000L;
        // Tokens count as expired one day (access) or half a day (pay) before their expiry time
        if (curTime > this.cachedLoginRet.accessTokenExpireTime - 24L * 60L * 60L) {
            this.cachedLoginRet.flag = 1;
            this.cachedLoginRet.errorCode = 101001;
        } else if (curTime > this.cachedLoginRet.payTokenExpireTime - 12L * 60L * 60L) {
            this.cachedLoginRet.flag = 1;
            this.cachedLoginRet.errorCode = 101002;
        } else {
            this.cachedLoginRet.flag = 0;
            this.cachedLoginRet.errorCode = 0;
        }

        Logger.debug("YSDK_USER_QQ", "getQQUserLoginRet：" + this.cachedLoginRet.errorCode);
        return this.cachedLoginRet;
    }

    /**
     * Copies the base fields and adds two tokens in a fixed order: type 1 for access, then type 2
     * for pay. A null src gets no tokens.
     */
    private UserLoginRet toUserLoginRet(QQUserLoginRet src) {
        Logger.debug("YSDK_USER_QQ", "QQUserLoginRet2UserLoginRet");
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

    @Override
    public UserLoginRet getLoginRet() {
        Logger.debug("YSDK_USER_QQ", "QQ OK-getLoginRecord");
        return this.toUserLoginRet(this.getCachedLoginRet());
    }

    @Override
    public void login() {
        Logger.debug("YSDK_DOCTOR", "QQ OK-login");
        // Posts message 1, so the work runs on loginHandler's thread rather than the caller's.
        Message msg = new Message();
        msg.what = 1;
        this.loginHandler.sendMessage(msg);
    }

    @Override
    public void queryUserInfo(RelationListener relationListener) {
        Logger.debug("YSDK_USER_QQ", "QQ OK-queryUserInfo");
        // The listener travels as msg.obj of a what-4 message taken from the handler's message
        // pool.
        Message msg = this.queryHandler.obtainMessage(4);
        msg.obj = relationListener;
        this.queryHandler.sendMessage(msg);
    }

    @Override
    public void setLoginListener(LoginListener loginListener) {
        Logger.debug("YSDK_DOCTOR", "QQ OK-setUserListener");
    }
}
