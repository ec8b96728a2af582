package com.tencent.ysdk.shell.module.user.login;

import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Contract for a login backend: current result, login, user info query and listener registration.
 */
public interface LoginPlatform {
	UserLoginRet getLoginRet();

    void login();

    void setLoginListener(LoginListener listener);

    void queryUserInfo(RelationListener listener);
}
