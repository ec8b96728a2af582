/*
 * Process-wide singleton that listens for login, wakeup and relation results and forwards them to
 * a pending H5 game task as JSON through H5GameReporter. A login or relation task is pending while
 * its task id and access key are set. The matching report method sends one payload and then clears
 * them, so each pending task gets at most one report. Every listener and report method is
 * synchronized on the instance, so the check, the send and the clear run as one step.
 */
package com.tencent.ysdk.h5game;

import android.text.TextUtils;

import com.tencent.ysdk.core.module.web.bridge.H5GameReporter;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationInfo;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.module.user.ShellLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class H5GameManager implements LoginListener, ShellLoginListener, RelationListener {

    private static H5GameManager instance = null;

    /**
     * Set by H5GameModule.init when the H5 game switch is on; this class does not read it.
     */
    public boolean h5GameEnabled; //h5game模块开关

    private H5GameReporter reporter;
    private String loginTaskId;
    private int loginTaskType;
    private String loginAccessKey;
    private String relationTaskId;
    private int relationTaskType;
    private String relationAccessKey;

    private H5GameManager() {

    }

    /**
     * Lazily creates the single instance; the class lock makes concurrent first calls share it.
     */
    public static synchronized H5GameManager getInstance() {
        if (instance == null) {
            instance = new H5GameManager();
        }
        return instance;
    }

    @Override
    public synchronized void OnLoginNotify(UserLoginRet ret) {
        Logger.debug("H5GameJSSDKManager ", "OnLoginNotify :" + ret.flag);
        // reportLogin repeats this check and also needs a reporter; without one the task stays
        // pending.
        if (!TextUtils.isEmpty(loginTaskId) && !TextUtils.isEmpty(loginAccessKey)) {
            reportLogin(ret);
        }
    }

    private synchronized void reportLogin(UserLoginRet ret) {
        if (reporter != null) {
            if (!TextUtils.isEmpty(loginTaskId) && !TextUtils.isEmpty(loginAccessKey)) {
                JSONObject jo = new JSONObject();
                try {

                    jo.put("flag", ret.flag);
                    jo.put("login_type", ret.getLoginType());
                    jo.put("user_type", ret.getUserType());
                    jo.put("access_token", ret.getAccessToken());
                    jo.put("pay_token", ret.getPayToken());
                    jo.put("reg_channel", ret.getRegChannel());
                    jo.put("nick_name", ret.nickName);
                    jo.put("open_id", ret.openId);
                    jo.put("pf", ret.pf);
                    jo.put("pf_key", ret.pfKey);
                    jo.put("platform", ret.platform);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reporter.report(loginTaskId, loginTaskType, loginAccessKey, jo.toString());

                // Clearing after the send makes later login notifications skip reporting until a
                // new task is set.
                loginTaskId = null;
                loginTaskType = 0;
                loginAccessKey = null;
            }
        }
    }

    @Override
    public synchronized void OnWakeupNotify(WakeupRet wakeupRet) {
        // Wakeup results are only logged and never reported.
        Logger.debug("H5GameJSSDKManager ", "OnWakeupNotify :" + wakeupRet.flag);

    }

    @Override
    public synchronized void OnRelationNotify(UserRelationRet ret) {
        Logger.debug("H5GameJSSDKManager ", "OnRelationNotify :" + ret.flag);
        if (!TextUtils.isEmpty(relationTaskId) && !TextUtils.isEmpty(relationAccessKey)) {
            reportRelation(ret);
        }
    }

    private synchronized void reportRelation(UserRelationRet ret) {
        if (reporter != null) {
            if (!TextUtils.isEmpty(relationTaskId) && !TextUtils.isEmpty(relationAccessKey)) {
                JSONObject jo = new JSONObject();

                try {
                    jo.put("flag", ret.flag);
                    jo.put("info_type", ret.type);
                    jo.put("platform", ret.platform);

                    // Only the first person is reported. persons must not be empty, since
                    // firstElement throws on an empty collection, and a null first entry leaves
                    // the person fields out.
                    RelationInfo info = ret.persons.firstElement();
                    if (info != null) {
                        jo.put("nick_name", info.nickName);
                        jo.put("userid", info.userId);
                        jo.put("openid", info.openId);
                        jo.put("gender", info.gender);
                        jo.put("pic_l", info.pictureLarge);
                        jo.put("pic_m", info.pictureMiddle);
                        jo.put("pic_s", info.pictureSmall);
                        jo.put("country", info.country);
                        jo.put("province", info.province);
                        jo.put("city", info.city);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reporter.report(relationTaskId, relationTaskType, relationAccessKey, jo.toString());
                // Cleared as in reportLogin, so each relation task is reported once.
                relationTaskId = null;
                relationTaskType = 0;
                relationAccessKey = null;
            }
        }
    }
}
