/*
 * Extends the common login result with QQ access and pay tokens, their expiry times and a picture
 * URL, and sets the platform to 1.
 */
package com.tencent.ysdk.shell.module.user.qq;

import com.tencent.ysdk.module.user.UserLoginRet;

public class QQUserLoginRet extends UserLoginRet {
    public String accessToken;
    /**
     * Expiry times are in seconds; QQUserModule compares them with the current time divided by
     * 1000.
     */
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
        // pictureUrl is not included in the text.
        String details = "";
        details = details + "access_token : " + this.accessToken + "\n";
        details = details + "access_token_expire : " + this.accessTokenExpireTime + "\n";
        details = details + "pay_token :" + this.payToken + "\n";
        details = details + "pay_token_expire" + this.payTokenExpireTime + "\n";
        details = details + "regChannel" + this.getRegChannel() + "\n";
        return "QQUserLoginRet : \n" + super.toString() + details;
    }
}
