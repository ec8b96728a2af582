/*
 * Callbacks the game receives for login results, relation queries and wake-ups.
 */
package com.tencent.ysdk.module.user;

/**
 * 游戏的登录监听
 */
public interface LoginListener {
    void OnLoginNotify(UserLoginRet userLoginRet);

    void OnRelationNotify(UserRelationRet userRelationRet);

    void OnWakeupNotify(WakeupRet wakeupRet);
}
