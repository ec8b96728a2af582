/*
 * Free-login result type, carrying the cloud access token next to the fields of UserLoginRet. The
 * platform is 8 from construction, and fillFrom fills the result from a cloud response plus the
 * user id and token held by FreeLoginManager.
 */
package com.tencent.ysdk.shell.module.user.freelogin;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.cloudlogin.CloudLoginResponse;

public class FreeLoginRet extends UserLoginRet {
    public String accessToken = "";

    public FreeLoginRet() {
        this.platform = 8;
    }

    public void fillFrom(CloudLoginResponse res) {
        ret = res.ret;
        flag = 0;
        // The user id, token, pf and pfKey are copied only when the manager's info is valid for
        // platform 8; otherwise they keep their defaults, while ret and msg are still set.
        if (FreeLoginManager.getInstance().isLoginInfoValid(platform)) {//判断登录有效
            openId = FreeLoginManager.getInstance().getCloudUserId();
            accessToken = FreeLoginManager.getInstance().getCloudToken();
            pf = res.dataJson.optString("pf");
            pfKey = res.dataJson.optString("pfkey");
        }

        msg = "free login succ!";
        platform = 8;
    }

    @Override
    public String toString() {
        return "FreeLoginRet{" +
                "access_token='" + accessToken + '\'' +
                ", platform=" + platform +
                ", open_id='" + openId + '\'' +
                ", nick_name='" + nickName + '\'' +
                ", pf='" + pf + '\'' +
                ", pf_key='" + pfKey + '\'' +
                ", create_timestamp=" + createAt +
                ", update_timestamp=" + updateAt +
                ", token=" + accounts +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
