package com.tencent.ysdk.module.user.impl.freelogin;

/**
 * Free login: the login info (JSON text) handed over by the host.
 */
public interface FreeLoginService {
    String getLoginInfo();

    void setLoginInfo(String info);
}
