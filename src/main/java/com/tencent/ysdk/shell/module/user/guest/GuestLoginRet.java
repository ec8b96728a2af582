/*
 * Holds a guest login result, with platform fixed to 7, and copies a verification response into
 * the shared login fields.
 */
package com.tencent.ysdk.shell.module.user.guest;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.guest.login.GuestVerifyLoginResponse;

public class GuestLoginRet extends UserLoginRet {
    public String extraInfo = "";

    public GuestLoginRet() {
        this.platform = 7;
    }

    protected void fillFrom(GuestVerifyLoginResponse guestVerifyLoginResponse) {
        this.ret = guestVerifyLoginResponse.ret;
        // flag is forced to 0 whatever the response says, while ret is copied. extraInfo receives
        // the openKey, which GuestUserModule later exposes as an account value.
        this.flag = 0;
        this.msg = guestVerifyLoginResponse.message;
        this.platform = 7;
        this.openId = guestVerifyLoginResponse.openId;
        this.extraInfo = guestVerifyLoginResponse.openKey;
        this.pf = guestVerifyLoginResponse.pf;
        this.pfKey = guestVerifyLoginResponse.pfKey;
        setRegChannel(guestVerifyLoginResponse.regChannel);
        setFirstLogin(guestVerifyLoginResponse.isFirst);
    }
}
