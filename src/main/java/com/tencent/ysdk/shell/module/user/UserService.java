package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The "user" module as UserLoginManager sees it.
 */
public interface UserService {
    UserLoginRet getLoginRet();

    void login(PlatformType platformType);

    void setUserListener(LoginListener listener);

    String getOpenId();

    void queryUserInfo(PlatformType type, RelationListener listener);

    /**
     * The platform the game was launched from.
     */
    PlatformType getPlatformType();
}
