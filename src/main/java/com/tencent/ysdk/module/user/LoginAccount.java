package com.tencent.ysdk.module.user;

/**
 * 登录票据：1 QQ access，2 QQ pay，3 WX access，4 WX refresh，5 游客 openkey，6 免登录云票据
 */
public class LoginAccount {
    public int type;
    public String value = "";
    public long expiration;

    public LoginAccount() {
    }

    public LoginAccount(int type, String value, long expiration) {
        this.type = type;
        this.value = value;
        this.expiration = expiration;
    }

    @Override
    public String toString() {
        return "LoginAccount{type=" + type + ", expiration=" + expiration + '}';
    }
}
