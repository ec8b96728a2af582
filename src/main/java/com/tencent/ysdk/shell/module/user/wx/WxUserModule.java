/*
 * Runs a WX-platform login and account lookup for the SDK. login() and queryUserInfo() post
 * messages to one handler on an SDK looper, and that thread reads the last stored account from the
 * DAO and classifies its token times. It then either answers the game at once or sends a
 * WxLoginRequest. TokenCheckCallback merges the server response and may hand off to anti-addiction
 * or real-name flows; after that the result is stored, reported and passed to the LoginListener.
 * cachedLoginRet and lastRefreshTime are shared state, and init() must run before login() or
 * queryUserInfo() because it creates the handler.
 */
package com.tencent.ysdk.shell.module.user.wx;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.util.log.YLog;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.task.Task;
import com.tencent.ysdk.task.TaskManager;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.antiaddiction.AntiAddictionManager;
import com.tencent.ysdk.login.callback.LoginCallback;
import com.tencent.ysdk.realname.RealNameListener;
import com.tencent.ysdk.realname.RealNameManager;
import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.instruction.event.InstructionEvent;
import com.tencent.ysdk.module.user.LoginAccount;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationInfo;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.module.user.login.LoginPlatform;
import com.tencent.ysdk.shell.module.user.wx.login.WxLoginRequest;
import com.tencent.ysdk.shell.module.user.wx.login.WxLoginResponse;
import com.tencent.ysdk.shell.module.user.wx.storage.WxUserDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Tickets are ints from 1 to 12 that name the login scenario; they pick the report config, the
 * login type shown to the game, and which checks run.
 */
public class WxUserModule extends ModuleBase implements LoginPlatform {
    /**
     * Maps each ticket to its report config and is filled in the static block; a ticket absent
     * here, such as 4, falls back to a first-login config with login type "0".
     */
    private static final Map<Integer, LoginConfig> loginConfigs = new HashMap();

    /**
     * Receives login and relation results; when it is null, notifyGameLogin only logs.
     */
    LoginListener userListener;

    /**
     * Holds the same handler object as loginHandler after init(), so queries and logins run one at
     * a time on one looper thread.
     */
    private Handler userInfoHandler;
    private Handler loginHandler;
    /**
     * In-memory copy of the last stored result; saveLoginRet updates it together with the
     * database, and checkLoginState overwrites its ret, flag and msg in place.
     */
    private WxUserLoginRet cachedLoginRet = null;
    /**
     * Seconds since the epoch of the last refresh request; because it starts at 0, the first
     * refresh always goes through.
     */
    private long lastRefreshTime = 0L;

    public WxUserModule() {
        moduleName = "user_wx";
    }

    /**
     * Lazily loads the stored result, then sets its ret, flag and msg from the token expiry times
     * in epoch seconds. It returns the same cached object, so every holder of that object sees the
     * new status.
     */
    private WxUserLoginRet checkLoginState() {
        YLog.d("", "getWXUserLoginRet");

        if (cachedLoginRet == null) {
            cachedLoginRet = readLoginRetFromDb();
        }

        // Example: with the refresh token expiring at 100000, any time after 13600 gives flag
        // 3100. Otherwise, an access token expiring at 50000 gives flag 102002 after 48200, and
        // flag 0 before that.
        long curTime = System.currentTimeMillis() / 1000;

        final WxUserLoginRet ret = cachedLoginRet;
        if (curTime > ret.refreshTokenExpire - 24 * 3600) /* refresh token expires within a day */ {
            // Both branches give ret 1 and flag 3100; only the message tells a stored refresh
            // token apart from none.
            if (!StringUtils.isEmpty(ret.refreshToken)) /* there is a refresh token*/ {
                YLog.d("", "UserLoginRet flag：102003;wx refresh token expired！");

                cachedLoginRet.ret = 1;
                cachedLoginRet.flag = 3100;
                cachedLoginRet.msg = "wx refresh token expired!";

            } else {
                YLog.d("", "UserLoginRet flag：3100;get login ret failed, on login recrod in db! ");

                cachedLoginRet.ret = 1;
                cachedLoginRet.flag = 3100;
                cachedLoginRet.msg = "get login ret failed, on login recrod in db!";

            }
        } else {
            if (curTime > ret.accessTokenExpire - 30 * 60) {
                ret.ret = 1;
                ret.flag = 102002;
                ret.msg = "wx access token expired！";
            } else {
                ret.ret = 0;
                ret.flag = 0;
                ret.msg = "wx login succ！";
            }
        }

        return cachedLoginRet;
    }

    /**
     * Uses the same ticket set as isTimerLogin, negated and applied to an attempt; non-timer
     * attempts go through the anti-addiction check.
     */
    private boolean isNotTimerLogin(final LoginAttempt attempt) {
        return attempt.ticket != 9
                && attempt.ticket != 10
                && attempt.ticket != 11;
    }

    private WxUserLoginRet readLoginRetFromDb() {
        YLog.d("", "read Last WXUserLoginRet Form DB");
        return WxUserDao.queryLatest();
    }

    /**
     * Sends a refresh request for the ticket with oldRet's tokens, unless one went out less than
     * 60 seconds ago; TokenCheckCallback handles the answer like any other login.
     */
    private void refreshWxToken(final int ticket, final WxUserLoginRet oldRet) {
        YLog.d("", "refreshWXToken");
        long curTime = System.currentTimeMillis() / 1000;
        // Example: after a refresh at 1000, calls are dropped until 1060; this throttle also
        // covers repeated getLoginRet calls that each see flag 102002.
        if (curTime - lastRefreshTime < 60) {
            YLog.d("", "a refreshWXToken send less than one minute, this one is abandoned");
            return;
        }

        // The time is stamped before sending, so a request that fails still blocks the next one
        // for a minute.
        lastRefreshTime = System.currentTimeMillis() / 1000;

        LoginAttempt attempt = new LoginAttempt();
        attempt.startTime = System.currentTimeMillis();
        attempt.ticket = ticket;
        attempt.loginRet = oldRet;
        TokenCheckCallback callback = new TokenCheckCallback(attempt);
        // The final argument is 0 here, whereas loginAsync passes 1 when the stored tokens are
        // still fresh.
        WxLoginRequest req = new WxLoginRequest(attempt.ticket, oldRet.openId, oldRet.accessToken, oldRet.refreshToken, oldRet.getRegChannel(), 0, callback);
        HttpDispatcher.getInstance().send(req);
    }

    /**
     * Must run before the game is notified so that getLoginRet, which reads cachedLoginRet, sees
     * the new account.
     */
    private void saveLoginRet(final WxUserLoginRet ret) {
        YLog.d("", "save WXUserLoginRet To DB");
        cachedLoginRet = ret;
        WxUserDao.save(ret);
    }

    /**
     * Builds the game-facing result with platform 2 and two accounts: type 3 holds the access
     * token and type 4 the refresh token, each with its expiry.
     */
    private UserLoginRet toUserLoginRet(final WxUserLoginRet srcRet) {
        YLog.d("", "WXUserLoginRet2UserLoginRet");

        final UserLoginRet ret = new UserLoginRet(srcRet);
        ret.platform = 2;
        if (srcRet != null) {
            LoginAccount wxaccess = new LoginAccount();
            wxaccess.type = 3;
            wxaccess.value = srcRet.accessToken /*wxaccess*/;
            wxaccess.expiration = srcRet.accessTokenExpire;
            ret.accounts.add(wxaccess);

            LoginAccount wxRefresh = new LoginAccount();
            wxRefresh.type = 4;
            wxRefresh.value = srcRet.refreshToken /*wxrefresh*/;
            wxRefresh.expiration = srcRet.refreshTokenExpire;
            ret.accounts.add(wxRefresh);

            // An access token near expiry is reported as flag 3102 and a refresh starts in the
            // background with ticket 3; when that request goes out, the callback later notifies
            // the game a second time.
            if (102002 == srcRet.flag) {
                YLog.d("", "getWXUserLoginRet, access token expired, ysdk auto refresh");
                ret.flag = 3102;
                ret.msg = srcRet.msg + "ysdk Login_CheckingToken now";

                refreshWxToken(3, cachedLoginRet);
            }
        }

        return ret;

    }

    /**
     * Sets the login type from the ticket's category: 0 for launcher or first, 1 for local and 2
     * for timer. A ticket in no category, such as 4 or 12, leaves the type as it was.
     */
    public void notifyGameLogin(WxUserLoginRet ret, int ticket) {
        // A null result still reaches the listener, as a failure with flag 2004.
        if (null == ret) {
            ret = new WxUserLoginRet();
            ret.ret = 1;
            ret.flag = 2004;
            ret.msg = "notify game login ret is null";
        }

        if (isLauncherOrFirstLogin(ticket)) {
            ret.setLoginType(0);
        } else if (isLocalLogin(ticket)) {
            ret.setLoginType(1);
        } else if (isTimerLogin(ticket)) {
            ret.setLoginType(2);
        }
        YLog.d("", "notifyGameLogin:" + ret.toString());

        if (null != userListener) {
            YLog.d("", "notify login ret " + ret.ret + " , flag " + ret.flag);

            userListener.OnLoginNotify(toUserLoginRet(ret));
            YLog.d("", "mWXUserListener.OnLoginNotify");
        } else {
            YLog.info("", "mWXUserListener not set");
        }
    }

    /**
     * The loginType argument is really the ticket; it selects the config whose login-type string
     * and event type go into the report.
     */
    protected void reportLogin(int loginType, final WxUserLoginRet ret, Map<String, String> params, final long startTime, boolean needNetwork) {
        LoginConfig config = null;
        if (loginConfigs.containsKey(loginType)) {
            config = loginConfigs.get(loginType);
        }
        if (null == config) {
            config = new LoginConfig("YSDK_User_Login_FirstLogin_WX", "0", ReportEventType.Default);
        }

        if (null == params) {
            params = new HashMap();
        }

        putLoginReportParams(loginType, ret, config.loginType, params);
        reportLoginResult(ret, startTime, needNetwork, config.eventType, params);
    }

    /**
     * Any non-zero flag is reported as failure, including 3102 and 3103.
     */
    void reportLoginResult(final WxUserLoginRet ret, final long startTime, boolean needNetwork, ReportEventType eventType, Map<String, String> params) {
        final String eventPrefix;
        final int flag = ret.flag;
        if (flag == 0) {
            eventPrefix = "YSDK_User_Login_Success";
        } else {
            eventPrefix = "YSDK_User_Login_Fail";
        }

        ReportHelper.reportWithEventType(eventPrefix, flag, ret.msg, 2, ret.openId, params, startTime, needNetwork, eventType, "");
    }

    @Override
    public UserLoginRet getLoginRet() {
        YLog.d("", "WX OK-getLoginRecord");
        return toUserLoginRet(checkLoginState());
    }

    @Override
    public void login() {
        YLog.d("YSDK_DOCTOR", "WX OK-login");

        // The message is posted rather than handled here, so the login work and its database read
        // happen on the handler's looper thread.
        Message msg = new Message();
        msg.what = 1;
        loginHandler.sendMessage(msg);
    }

    @Override
    public void queryUserInfo(RelationListener listener) {
        YLog.d("", "WX OK-queryUserInfo");

        Message msg = userInfoHandler.obtainMessage(4);
        msg.obj = listener;
        userInfoHandler.sendMessage(msg);

    }

    @Override
    public void setLoginListener(final LoginListener listener) {
        YLog.d("YSDK_DOCTOR", "WX OK-setUserListener");
        this.userListener = listener;

    }

    @Override
    public void init() {
        YLog.d("", "WXUserModule init start");
        // Both handler fields share one looper, so a login and a query never run at the same time.
        Looper looper = SdkContext.getInstance().getLooper(0);
        loginHandler = new WxUserHandler(looper);
        userInfoHandler = loginHandler;
    }

    /**
     * There is no WX app on the device to authorise a first login: a login (ticket 2, local
     * login) takes the stored account, read again now. With none it answers the not-installed
     * flag 2000; a refresh token past its time answers 3100; otherwise the server checks the
     * access token, or refreshes it when it is near its expiry.
     */
    private void loginAsync() {
        // The stored result is re-read on every login, so a result saved elsewhere is picked up;
        // checkLoginState then works on this fresh copy.
        cachedLoginRet = readLoginRetFromDb();
        WxUserLoginRet stored = checkLoginState();
        if (StringUtils.isEmpty(stored.openId)) {
            WxUserLoginRet ret = new WxUserLoginRet();
            ret.ret = 1;
            ret.flag = 2000;
            ret.msg = "no stored WX account and no WX app to sign in with";
            notifyGameLogin(ret, 2);
            return;
        }
        if (stored.flag == 3100) {
            notifyGameLogin(stored, 2);
            return;
        }
        LoginAttempt attempt = new LoginAttempt();
        attempt.startTime = System.currentTimeMillis();
        attempt.ticket = 2;
        attempt.loginRet = stored;
        // Ticket 2 marks a local login. The last argument is 1 when both tokens are fresh (flag 0)
        // and 0 when the access token is near expiry (flag 102002).
        WxLoginRequest req = new WxLoginRequest(attempt.ticket, stored.openId, stored.accessToken, stored.refreshToken, stored.getRegChannel(), stored.flag == 0 ? 1 : 0, new TokenCheckCallback(attempt));
        HttpDispatcher.getInstance().send(req);
    }

    /**
     * Answers the stored account's nickname; with no stored account ret 1, flag 3201. With no
     * relation listener the login listener hears it.
     */
    private void queryUserInfoAsync(RelationListener listener) {
        if (cachedLoginRet == null) {
            cachedLoginRet = readLoginRetFromDb();
        }
        UserRelationRet relationRet = new UserRelationRet();
        relationRet.type = 1;
        relationRet.platform = 2;
        // Success depends only on the stored openId; nickName is passed on as stored.
        if (StringUtils.isEmpty(cachedLoginRet.openId)) {
            relationRet.ret = 1;
            relationRet.flag = 3201;
        } else {
            relationRet.ret = 0;
            relationRet.flag = 0;
            RelationInfo info = new RelationInfo();
            info.openId = cachedLoginRet.openId;
            info.nickName = cachedLoginRet.nickName;
            relationRet.persons.add(info);
        }
        if (listener != null) {
            listener.OnRelationNotify(relationRet);
        } else if (userListener != null) {
            userListener.OnRelationNotify(relationRet);
        }
    }

    /**
     * An exception stops further keys from being filled but is only logged, so the caller still
     * sends the report with the keys already set.
     */
    void putLoginReportParams(int ticket, final WxUserLoginRet loginRet, final String loginType, final Map<String, String> params) {
        try {
            params.put("ticket", ticket + "");
            params.put("isFirst", String.valueOf(loginRet.isFirst()));

            params.put("channel", SdkContext.getInstance().getChannelId());
            params.put("regChannel", loginRet.getRegChannel());
            params.put("offerid", SdkContext.getInstance().getAppKey());

            params.put("loginPlatform", "");
            params.put("loginType", loginType);
            params.put("loginErrorCode", String.valueOf(loginRet.flag));
            params.put("loginResponseErrorCode", String.valueOf(loginRet.errorCode));

            // Writes "1" when anti-addiction limits are enabled, reported under the visitor key.
            params.put("loginIsVisitor", AntiAddictionManager.getInstance().isLimitEnabled() ? "1" : "0");

            YLog.v("loginIsVisitor" + (AntiAddictionManager.getInstance().isLimitEnabled() ? "1" : "0"));
        } catch (Exception e) {
            YLog.error("", e);
        }

    }

    /**
     * Covers tickets 1, 6, 7 and 8; of these, 1 and 6 are the only tickets that open the real-name
     * register page.
     */
    boolean isLauncherOrFirstLogin(int ticket) {
        return ticket == 1
                || ticket == 6
                || ticket == 7
                || ticket == 8;
    }

    boolean isLocalLogin(int ticket) {
        return ticket == 5
                || ticket == 2
                || ticket == 3;
    }

    boolean isTimerLogin(int ticket) {
        return ticket == 11
                || ticket == 9
                || ticket == 10;
    }

    static {

        // Tickets in the same category share one config; ticket 12 has its own scan-login key but
        // falls in no login-type category.
        loginConfigs.put(1, new LoginConfig("YSDK_User_Login_FirstLogin_WX", "1", ReportEventType.Click));
        loginConfigs.put(12, new LoginConfig("YSDK_User_Login_FirstScanLogin_WX", "1", ReportEventType.Default));

        loginConfigs.put(2, new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2", ReportEventType.Default));
        loginConfigs.put(3, new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2", ReportEventType.Default));
        loginConfigs.put(5, new LoginConfig("YSDK_User_Login_LocalLogin_WX", "2", ReportEventType.Default));

        loginConfigs.put(6, new LoginConfig("YSDK_User_Login_LauncherLogin_WX", "4", ReportEventType.Default));
        loginConfigs.put(7, new LoginConfig("YSDK_User_Login_LauncherLogin_WX", "4", ReportEventType.Default));
        loginConfigs.put(8, new LoginConfig("YSDK_User_Login_LauncherLogin_WX", "4", ReportEventType.Default));

        loginConfigs.put(9, new LoginConfig("YSDK_User_Login_TimerLogin_WX", "3", ReportEventType.Default));
        loginConfigs.put(10, new LoginConfig("YSDK_User_Login_TimerLogin_WX", "3", ReportEventType.Default));
        loginConfigs.put(11, new LoginConfig("YSDK_User_Login_TimerLogin_WX", "3", ReportEventType.Default));
    }

    /**
     * Handles the server answer for one LoginAttempt: success goes to handleTokenValid, flag 1200
     * to handleRegisterRequired, and anything else to handleTokenError.
     */
    private class TokenCheckCallback implements ResultCallback<WxLoginResponse> {
        private LoginAttempt attempt;

        public TokenCheckCallback(LoginAttempt attempt) {
            this.attempt = attempt;
        }

        /**
         * Returns true only when the failure was handed to the auto-login task and the game must
         * not be told yet.
         */
        private boolean handleTokenError(WxLoginResponse response) {
            // 针对 timer登录场景 有特殊处理

            if ((9 == attempt.ticket || 10 == attempt.ticket)
                    && (100000 == response.flag
                    || 100101 == response.flag
                    || 100102 == response.flag
                    || -65 == response.flag)) {

                // Only tickets 9 and 10 qualify, not 11. If no task named "YSDKAutoLogin" is
                // registered nothing runs, yet true is still returned.
                Task checkTokenTask = TaskManager.getInstance().getTask("YSDKAutoLogin");
                if (checkTokenTask != null) {
                    checkTokenTask.execute();

                }
                return true;
            }

            // The server's own flag is kept in errorCode, while the game sees the generic flag
            // 100105.
            WxUserLoginRet failedRet = new WxUserLoginRet();
            failedRet.ret = 1;
            failedRet.flag = 100105;
            failedRet.errorCode = response.flag;
            failedRet.msg = response.msg;
            failedRet.openId = response.openId;
            reportLogin(attempt.ticket, failedRet, null, attempt.startTime, true);
            notifyGameLogin(failedRet, attempt.ticket);

            return false;
        }

        private void handleRegisterRequired(WxLoginResponse response) {
            // The response is merged before either branch, so the register page and the stored
            // result both use the server's tokens.
            attempt.loginRet.applyLoginResult(response);
            // only first and launcher logins show the register page
            if ((6 == attempt.ticket
                    || 1 == attempt.ticket)) {
                // register realname
                RegisterCallbackImpl register = new RegisterCallbackImpl(this);
                YLog.d("", "showRegisterPage");
                RealNameManager.getInstance().showRegisterPage(PlatformType.WX,
                        attempt.loginRet.openId, attempt.loginRet.accessToken, attempt.loginRet.pf, register);
            } else {
                YLog.d("", "need register real name but not first login:"
                        + attempt.ticket);
                // Without the register page, the merged result is still stored and passed on,
                // carrying the server's ret and flag.
                saveLoginRet(attempt.loginRet);
                reportLogin(attempt.ticket, attempt.loginRet, null, attempt.startTime, true);
                notifyGameLogin(attempt.loginRet, attempt.ticket);

            }

        }

        private void handleTokenValid(WxLoginResponse response) {

            // Merges the server data first. For non-timer tickets, when checkLoginRules returns
            // true, the outcome is left to the LoginResultHandler callbacks and nothing is saved
            // or reported here.
            attempt.loginRet.applyLoginResult(response);

            // 非timer登录，都需要检测防沉迷

            if (isNotTimerLogin(attempt) &&
                    AntiAddictionManager.getInstance()
                            .checkLoginRules(response.judgeLoginData, response.visitorLoginData, new LoginResultHandler(this.attempt), attempt.registerWindowShown)) {
                return;
            }

            // Reached for timer tickets, or when anti-addiction needs no further step.
            saveLoginRet(attempt.loginRet);
            reportLogin(attempt.ticket, attempt.loginRet, null, attempt.startTime, true);
            notifyGameLogin(attempt.loginRet, attempt.ticket);
        }

        /**
         * Sends a diagnostic report of the raw response before any handling; its failures are only
         * logged, so they never stop onResult.
         */
        private void reportTokenCheck(final WxLoginResponse response) {
            try {
                Map params = new HashMap();
                params.put("wx_login_request", attempt.loginRet.toString());
                params.put("wx_login_response_errcode", String.valueOf(response.flag));
                params.put("loginType", String.valueOf(attempt.loginRet.getLoginType()));
                long curTime = System.currentTimeMillis();
                // Records the seconds left on each token when the answer arrives, negative if
                // already past; for example, expiry 5000 with the time now 4000 gives "1000".
                params.put("wx_login_atk_expire_second", String.valueOf(attempt.loginRet.accessTokenExpire - curTime / 1000));
                params.put("wx_login_rtk_expire_second", String.valueOf(attempt.loginRet.refreshTokenExpire - curTime / 1000));

                // Only the event type is taken from the config, with the same fallback as
                // reportLogin.
                WxUserModule.LoginConfig config = null;
                if (loginConfigs.containsKey(attempt.ticket)) {
                    config = loginConfigs.get(attempt.ticket);
                }

                if (null == config) {
                    config = new LoginConfig("YSDK_User_Login_FirstLogin_WX", "0", ReportEventType.Default);
                }

                ReportHelper.reportWithEventType("YSDK_Wx_Login_Response", response.flag, response.msg, 2, response.openId, params, attempt.startTime, true, config.eventType, "");
            } catch (Exception e) {
                YLog.error("", e);
            }

        }

        @Override
        public void onResult(WxLoginResponse response) {
            YLog.d("", "loginType:" + attempt.ticket);
            YLog.d("", response.toString());

            reportTokenCheck(response);
            YLog.d("", "wx check token " + response.ret + " , flag " + response.flag);

            if (0 == response.ret) {
                // token valid
                // need merge with local info
                handleTokenValid(response);

            } else {
                // token invalid
                // might need register realname

                if (1200 == response.flag) {
                    // check user need register realname
                    handleRegisterRequired(response);
                } else {
                    // token has error 
                    if (handleTokenError(response)) {
                        return;
                    }
                }

                // Reached after the register path or a reported error; tells anti-addiction that a
                // register window shown for this attempt is now gone.
                if (attempt.registerWindowShown) {
                    AntiAddictionManager.getInstance().onRegisterWindowClose();
                }
            }

        }
    }

    /**
     * Per-request state shared by the callbacks: startTime in milliseconds for report durations,
     * the ticket, the result that responses merge into, and whether a register window was shown.
     */
    protected class LoginAttempt {
        public long startTime;
        public WxUserLoginRet loginRet = new WxUserLoginRet();
        public int ticket = 0;
        public boolean registerWindowShown = false;
    }

    /**
     * Receives the anti-addiction outcome deferred from handleTokenValid and finishes the same
     * attempt.
     */
    private class LoginResultHandler implements LoginCallback {

        private LoginAttempt attempt;

        public LoginResultHandler(LoginAttempt attempt) {
            this.attempt = attempt;
        }

        @Override
        public void onLoginSuccess(InstructionEvent event) {
            // 检测正常，需要在本地记录登录态，并通知游戏方
            saveLoginRet(attempt.loginRet);
            // Here the game is notified before the report, the reverse of the order in
            // handleTokenValid.
            notifyGameLogin(attempt.loginRet, attempt.ticket);
            reportLogin(attempt.ticket, attempt.loginRet, null, attempt.startTime, true);
        }

        @Override
        public void onLoginCancel() {
            // reset ret, 改命令字和信息
            WxUserLoginRet newRet = attempt.loginRet;
            // Cancelling turns the attempt into a successful visitor login, which is stored like
            // any other.
            newRet.ret = 0;
            newRet.flag = 0;
            newRet.msg = "visitor login";
            saveLoginRet(newRet);
            notifyGameLogin(attempt.loginRet, attempt.ticket);
            reportLogin(attempt.ticket, attempt.loginRet, null, attempt.startTime, true);
        }

        @Override
        public void onLoginError(int errorCode) {
            // Instead of notifying directly, hands the error code in arg1 and the attempt's result
            // in obj to the shared handler as message 5.
            Message msg = new Message();
            msg.what = 5;
            msg.arg1 = errorCode;
            msg.obj = attempt.loginRet;

            userInfoHandler.sendMessage(msg);
        }

        @Override
        public void onLoginFinish() {
            // 未完成登录
            WxUserLoginRet newRet = attempt.loginRet;
            // Unlike cancel, this failure with flag 3103 is not saved, so the stored account keeps
            // its previous state.
            newRet.ret = 1;
            newRet.flag = 3103;
            newRet.msg = "user need register realname";
            notifyGameLogin(newRet, attempt.ticket);
            reportLogin(attempt.ticket, newRet, null, attempt.startTime, true);
        }

    }

    private class RegisterCallbackImpl implements RealNameListener {

        public RegisterCallbackImpl(TokenCheckCallback instance) {

        }

    }

    /**
     * Runs on the looper given in init(); any message code other than 1 and 4 falls to the default
     * case.
     */
    private class WxUserHandler extends Handler {
        WxUserHandler(Looper looper) {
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

    /**
     * Report settings for one ticket: the login-type string written to the params and the event
     * type passed to ReportHelper.
     */
    static class LoginConfig {
        private String loginType;
        private ReportEventType eventType;

        public LoginConfig(String reportKey,
                           String loginType,
                           ReportEventType reportType) {
            this.loginType = loginType;
            eventType = reportType;

        }
    }
}
