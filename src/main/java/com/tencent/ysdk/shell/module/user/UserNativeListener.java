package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * Results for a game that listens on the native side. The bodies live in the game's native
 * library; without it a call throws UnsatisfiedLinkError, which the callers catch.
 */
public class UserNativeListener {
    public static native void OnLoginNotify(UserLoginRet ret);

    public static native void OnRelationNotify(UserRelationRet ret);

    public static native void OnWakeupNotify(WakeupRet ret);
}
