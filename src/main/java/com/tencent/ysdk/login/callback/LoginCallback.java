package com.tencent.ysdk.login.callback;

import com.tencent.ysdk.instruction.event.InstructionEvent;

/**
 * 用户登录流程的回调
 *
 */
public interface LoginCallback {

    /**
     * 用户登录成功
     *
     * @param event 命中的防沉迷指令
     */
    void onLoginSuccess(InstructionEvent event);

    /**
     * 用户登录出现错误
     *
     * @param retCode 错误码
     */
    void onLoginError(int retCode);

    /**
     * 取消登录
     */
    void onLoginCancel();

    /**
     * 用户登录的流程结束
     */
    void onLoginFinish();
}
