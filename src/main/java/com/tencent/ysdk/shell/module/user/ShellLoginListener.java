package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * SDK-internal login listener (crash report, beacon, icon, message box...), registered with
 * UserLoginManager.addLoginListener and told of every login result.
 */
public interface ShellLoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
