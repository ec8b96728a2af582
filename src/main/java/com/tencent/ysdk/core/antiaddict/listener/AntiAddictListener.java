package com.tencent.ysdk.core.antiaddict.listener;

import com.tencent.ysdk.instruction.event.InstructionEvent;

/**
 * 防沉迷指令监听（游戏实现）
 */
public interface AntiAddictListener {
    /**
     * 登录时的防沉迷指令
     */
    void onLoginLimitNotify(InstructionEvent instructionEvent);

    /**
     * 游戏时长的防沉迷指令
     */
    void onTimeLimitNotify(InstructionEvent instructionEvent);
}
