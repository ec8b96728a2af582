package com.tencent.ysdk.shell.module.user.qq;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * QQ login result carrying access and pay tokens. Expire times are in seconds, matching how
 * QQUserModule compares them with the current time in seconds. Defaults are empty tokens, zero
 * expiry and platform 1.
 */
public class QQUserLoginRet extends UserLoginRet {
    public String accessToken;
    public long accessTokenExpireTime;
    public String payToken;
    public long payTokenExpireTime;
    public String pictureUrl = "";

    public QQUserLoginRet() {
        this.accessToken = "";
        this.accessTokenExpireTime = 0L;
        this.payToken = "";
        this.payTokenExpireTime = 0L;
        this.platform = 1;
    }

    @Override
    public String toString() {
        String str = "";
        str = str + "access_token : " + this.accessToken + "\n";
        str = str + "access_token_expire : " + this.accessTokenExpireTime + "\n";
        str = str + "pay_token :" + this.payToken + "\n";
        str = str + "pay_token_expire" + this.payTokenExpireTime + "\n";
        str = str + "regChannel" + this.getRegChannel() + "\n";
        return "QQUserLoginRet : \n" + super.toString() + str;
    }
}
