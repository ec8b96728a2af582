package com.tencent.ysdk.shell.module.user;

import android.content.ContentValues;

import com.tencent.ysdk.bridge.ApiBridge;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginService;
import com.tencent.ysdk.shell.module.user.freelogin.FreeLoginManager;
import com.tencent.ysdk.shell.module.user.qq.QQUserFacade;
import com.tencent.ysdk.shell.module.user.qq.db.QQUserDbHelper;
import com.tencent.ysdk.shell.module.user.wx.WxUserLoginRet;
import com.tencent.ysdk.shell.module.user.wx.storage.WxUserDao;
import com.tencent.ysdk.shell.module.user.wx.storage.WxUserDbHelper;
import com.tencent.ysdk.storage.EncryptedColumnHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import c.e.a.a.a_2;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QQ, WX and free logins and user-info queries, as the game calls them through the bridge. The
 * stored accounts are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginsTest {
    /**
     * One day in seconds (86400). Expiry times here are Unix seconds, from currentTimeMillis() /
     * 1000.
     */
    private static final long DAY = 24 * 3600;
    private final List<UserLoginRet> results = new ArrayList<>();
    /**
     * Collects user-info answers that reach the game listener's relation callback.
     */
    private final List<UserRelationRet> relations = new ArrayList<>();

    /** The game's part: its login listener records what it hears. */
    private final LoginListener game = new LoginListener() {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            results.add(ret);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            relations.add(ret);
        }

        // Wakeup notifications are not part of these tests and are ignored.
        @Override
        public void OnWakeupNotify(WakeupRet ret) {
        }
    };

    @Before
    public void start() {
        StandInServer.start();
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");
        // Deleting every row from both account tables means each test starts with no stored QQ or
        // WX account.
        QQUserDbHelper.getInstance().delete("qq_user_info", null, null);
        WxUserDbHelper.getInstance().delete("wx_user_info", null, null);
        ((FreeLoginService) FreeLoginManager.getInstance()).setLoginInfo("");
        ApiBridge.setUserListener(game);
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    /**
     * Starts a login on the given platform through the bridge, waits until the listener hears a
     * new result and returns the newest one.
     */
    private UserLoginRet login(PlatformType platform) throws InterruptedException {
        int before = results.size();
        ApiBridge.login(platform);
        GuestLoginTest.waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /**
     * The callback passed here is relations::add itself, so the answer is collected even if it
     * never reaches the game listener.
     */
    private UserRelationRet queryUserInfo(PlatformType platform) throws InterruptedException {
        int before = relations.size();
        UserLoginManager.getInstance().queryUserInfo(platform, relations::add);
        GuestLoginTest.waitFor(() -> relations.size() > before);
        return relations.get(relations.size() - 1);
    }

    private static StandInServer.Request lastRequest(String path) {
        StandInServer.Request last = null;
        for (StandInServer.Request request : StandInServer.REQUESTS) {
            if (request.path.equals(path)) {
                last = request;
            }
        }
        return last;
    }

    /** A QQ row as the DAO reads it (tokens, pf and regc encrypted). */
    static class QQRow extends EncryptedColumnHelper {
        /**
         * Writes one QQ account row whose tokens are derived from the open id. For example, open
         * id QQ0001 gets access token QQATK-QQ0001 and pay token QQPAY-QQ0001, which lets the
         * tests check that the login decrypts them back.
         */
        static void store(String openId, long accessExpire, long payExpire) {
            ContentValues values = new ContentValues();
            putString(values, "open_id", openId);
            putEncrypted(values, "access_token", "QQATK-" + openId);
            putLong(values, "access_token_expire", accessExpire);
            putEncrypted(values, "pay_token", "QQPAY-" + openId);
            putLong(values, "pay_token_expire", payExpire);
            putEncrypted(values, "pf", "desktop_m_qq-2001-android");
            putString(values, "nickname", "QQ " + openId);
            putString(values, "pictureUrl", "http://127.0.0.1:18790/avatar/" + openId);
            // Unlike the two expiry columns, which take seconds from the caller, update_at is
            // written in milliseconds.
            putLong(values, "update_at", System.currentTimeMillis());
            QQUserDbHelper.getInstance().insert("qq_user_info", null, values);
        }
    }

    /**
     * Saves one WX account with fixed open id and tokens through the DAO. Only the two expiry
     * times vary from test to test.
     */
    private static void storeWx(long accessExpire, long refreshExpire) {
        WxUserLoginRet ret = new WxUserLoginRet();
        ret.openId = "oWX0001STANDIN";
        ret.accessToken = "WXATK0001";
        ret.accessTokenExpire = accessExpire;
        ret.refreshToken = "WXRTK0001";
        ret.refreshTokenExpire = refreshExpire;
        WxUserDao.save(ret);
    }

    @Test
    public void withNothingStoredTheGameIsToldTheSignInAppIsMissing() throws Exception {
        // A guest login runs first through the game, with a throwaway list, before the results
        // listener is registered here.
        GuestLoginTest.loginThroughTheGame(new ArrayList<>());
        UserLoginManager.addLoginListener(results::add);

        assertEquals(1004, login(PlatformType.QQ).flag);
        // The dialog says Mobile QQ is not installed and asks the user to install it and retry.
        assertEquals("手机未安装手Q，请安装后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2000, login(PlatformType.WX).flag);
        // The dialog says WeChat is not installed and asks the user to install it and retry.
        assertEquals("手机未安装微信，请安装后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wxLoginRefreshesANearlyExpiredTokenThenChecksIt() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The access token expires in 600 s (ten minutes) and the refresh token in 20 days, so the
        // first login should refresh instead of just checking.
        storeWx(now + 600, now + 20 * DAY);

        UserLoginRet refreshed = login(PlatformType.WX);
        assertEquals(0, refreshed.flag);
        assertEquals(2, refreshed.platform);
        StandInServer.Request sent = lastRequest("/auth/wx_verify_login");
        assertEquals("WXATK0001", sent.param("atk"));
        assertEquals("WXRTK0001", sent.param("rtk"));
        // isCheckATK 0 marks the refresh call, which sends both stored tokens.
        assertEquals("0", sent.param("isCheckATK"));
        String token = refreshed.getAccessToken();
        assertNotEquals("WXATK0001", token);
        // The refreshed token is written back, so the next login starts from it.
        assertEquals(token, WxUserDao.queryLatest().accessToken);

        UserLoginRet checked = login(PlatformType.WX);
        assertEquals(0, checked.flag);
        // The second login finds a fresh token, so it only checks it (isCheckATK 1) and keeps the
        // same value.
        assertEquals("1", lastRequest("/auth/wx_verify_login").param("isCheckATK"));
        assertEquals(token, checked.getAccessToken());

        UserRelationRet info = queryUserInfo(PlatformType.WX);
        assertEquals(0, info.flag);
        assertEquals("Standin WX Player", info.persons.get(0).nickName);
    }

    @Test
    public void qqLoginAnswersTheStoredAccountAndItsUserInfo() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The access token is good for 3 days and the pay token for 2, so both are well clear of
        // the expiry limits tested in tokensNearTheirExpiryEndTheLogin.
        QQRow.store("QQ0001", now + 3 * DAY, now + 2 * DAY);

        UserLoginRet ret = login(PlatformType.QQ);
        assertEquals(0, ret.flag);
        assertEquals(1, ret.platform);
        assertEquals("QQ0001", ret.openId);
        assertEquals("QQATK-QQ0001", ret.getAccessToken());
        assertEquals("QQPAY-QQ0001", ret.getPayToken());

        UserRelationRet info = queryUserInfo(PlatformType.QQ);
        assertEquals(0, info.flag);
        assertEquals("QQ QQ0001", info.persons.get(0).nickName);
        assertEquals("http://127.0.0.1:18790/avatar/QQ0001", info.persons.get(0).pictureUrl);
    }

    @Test
    public void tokensNearTheirExpiryEndTheLogin() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The access token ends in 86340 s, just under a day. The login fails with 3100, and the
        // QQ facade keeps the cause as 101001.
        QQRow.store("QQ0002", now + DAY - 60, now + 2 * DAY);
        assertEquals(3100, login(PlatformType.QQ).flag);
        assertEquals(101001, QQUserFacade.getInstance().getLoginRet().flag);

        // This later row has a good access token, but its pay token ends in 43140 s, just under 12
        // hours. The cause becomes 101002.
        QQRow.store("QQ0003", now + 3 * DAY, now + 12 * 3600 - 60);
        assertEquals(3100, login(PlatformType.QQ).flag);
        assertEquals(101002, QQUserFacade.getInstance().getLoginRet().flag);

        // The request count before the WX login is used to prove that no request was sent.
        int sent = StandInServer.REQUESTS.size();
        // A refresh token ending just under a day away stops the WX login locally, with 3100 and
        // no server call, even though the access token still has an hour left.
        storeWx(now + 3600, now + DAY - 60);
        assertEquals(3100, login(PlatformType.WX).flag);
        assertEquals(sent, StandInServer.REQUESTS.size());
    }

    @Test
    public void freeLoginRunsTheCloudCheckForTheChosenPlatform() throws Exception {
        // The free-login info names a cloud user and token, the host app and user, and login
        // platform "1".
        JSONObject info = new JSONObject().put("cloudUserID", "CLOUD0001").put("cloudToken", "CLOUDTOKEN0001")
                .put("hostAppid", 1001).put("hostUserID", 2002).put("loginPlatform", "1");
        ((FreeLoginService) FreeLoginManager.getInstance()).setLoginInfo(info.toString());

        UserLoginRet qq = login(PlatformType.QQ);
        assertEquals(0, qq.flag);
        assertEquals(1, qq.platform);
        assertEquals("CLOUD0001", qq.openId);
        assertEquals("CLOUDTOKEN0001", qq.getToken(1).value);
        assertTrue(qq.pf.startsWith("desktop_m_qq_m"));
        // hostAppid goes into the check body as a string even though it was stored as a number.
        JSONObject body = new JSONObject(lastRequest("/cmd/CloudCheckLogin").bodyText());
        assertEquals("1001", body.getString("hostAppid"));
        assertEquals("1106000001", body.getString("openappid"));

        UserLoginRet wx = login(PlatformType.WX);
        assertEquals(0, wx.flag);
        assertEquals(2, wx.platform);
        // The same cloud token serves a WX login, read as token type 3 instead of type 1.
        assertEquals("CLOUDTOKEN0001", wx.getToken(3).value);

        ((FreeLoginService) FreeLoginManager.getInstance()).setLoginInfo(info.put("cloudToken", "STALE").toString());
        assertEquals(3104, login(PlatformType.QQ).flag);
    }

    @Test
    public void aGuestLoginReportsTheFreeLoginInfoMasked() throws Exception {
        ((FreeLoginService) FreeLoginManager.getInstance()).setLoginInfo(new JSONObject().put("cloudToken", "CLOUDTOKEN0002").toString());
        assertEquals(0, login(PlatformType.Guest).flag);
        String report = null;
        // The last event whose name ends in LocalLogin_FREELOGIN is kept as the report.
        for (Map<String, String> event : new ArrayList<>(a_2.events)) {
            if (String.valueOf(event.get("event")).endsWith("LocalLogin_FREELOGIN")) {
                report = event.toString();
            }
        }
        assertTrue(report.contains("login info is inValid"));
        // The report calls the info invalid but must not contain the token itself.
        assertFalse(report.contains("CLOUDTOKEN0002"));
    }
}
