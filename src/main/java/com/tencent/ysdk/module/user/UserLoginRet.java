/*
 * Carries the outcome of a login: identity fields and a list of LoginAccount tickets, each looked
 * up by its type number. The token getters choose among those tickets by platform, a guest using
 * its open key for every token, and copy replaces every field with the source's, giving the copy
 * its own account list.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.model.BaseRet;

import java.util.Vector;

/**
 * 登录结果。platform: 1 QQ，2 WX，7 游客，8 免登录；loginType: 0/1 登录，2 定时刷新
 */
public class UserLoginRet extends BaseRet {
    public int platform;
    public String openId = "";
    public String pf = "";
    public String pfKey = "";
    public String nickName = "";
    public long createAt;
    public long updateAt;
    /**
     * Searched in order by getToken: the first account of a type wins, and null entries are
     * skipped.
     */
    public Vector<LoginAccount> accounts = new Vector<>();
    private String regChannel = "";
    private int firstLogin;
    private int loginType;

    public UserLoginRet() {
    }

    public UserLoginRet(UserLoginRet src) {
        super(src);
        copy(src);
    }

    /**
     * A null source changes nothing.
     */
    public void copy(UserLoginRet src) {
        if (src == null) {
            return;
        }
        copyFrom(src);
        this.errorCode = src.errorCode;
        this.platform = src.platform;
        this.openId = src.openId;
        this.pf = src.pf;
        this.pfKey = src.pfKey;
        this.nickName = src.nickName;
        this.createAt = src.createAt;
        this.updateAt = src.updateAt;
        // A new list holding the same LoginAccount objects, so adding to one list leaves the other
        // alone but editing an account shows in both.
        this.accounts = new Vector<>(src.accounts);
        this.regChannel = src.regChannel;
        this.firstLogin = src.firstLogin;
        this.loginType = src.loginType;
    }

    /**
     * Never null: a missing type gives an empty account of that type.
     */
    public LoginAccount getToken(int type) {
        for (LoginAccount account : accounts) {
            if (account != null && account.type == type) {
                return account;
            }
        }
        // The empty account returned here is not added to accounts, so each miss creates a new
        // one.
        return new LoginAccount(type, "", 0);
    }

    /**
     * A guest (platform 7) holds only its open key, which stands for every token.
     */
    public String getAccessToken() {
        if (platform == 7) {
            return getSpecialToken();
        }
        String qq = getToken(1).value;
        // QQ access first, then WX access: with type 1 holding "abc" the result is "abc"; with
        // type 1 absent it is type 3's value, or "" when that is absent too.
        return qq.isEmpty() ? getToken(3).value : qq;
    }

    public String getPayToken() {
        return platform == 7 ? getSpecialToken() : getToken(2).value;
    }

    public String getSpecialToken() {
        return getToken(5).value;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel == null ? "" : regChannel;
    }

    public boolean isFirst() {
        // Only the value 1 counts; 0 or any other number reads as not first.
        return firstLogin == 1;
    }

    public void setFirstLogin(int firstLogin) {
        this.firstLogin = firstLogin;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * 1 would mark a login in anti-addiction visitor mode; nothing sets it, so it is 0.
     */
    public int getUserType() {
        return 0;
    }

    @Override
    public String toString() {
        return "UserLoginRet{platform=" + platform + ", openId='" + openId + "', pf='" + pf
                + "', loginType=" + loginType + ", first=" + firstLogin + ", regChannel='" + regChannel
                + "', accounts=" + accounts + ", " + super.toString() + '}';
    }
}
