package com.tencent.ysdk.app.module.antiaddiction;

import com.tencent.ysdk.core.antiaddict.listener.AntiAddictListener;
import com.tencent.ysdk.instruction.event.InstructionEvent;
import com.tencent.ysdk.listener.window.WindowCloseListener;
import com.tencent.ysdk.login.callback.LoginCallback;

import org.json.JSONObject;

/**
 * 防沉迷模块接口
 */
public interface AntiAddictionModule {

    /**
     * 检查登录规则
     *
     * @param loginData      登录过程接口上报数据
     * @param visitorData    游戏游客模式的相关配置数据
     * @param callback       登录回调
     * @param needShowWindow 是否需要弹出相关窗口
     * @return 是否有防沉迷标签
     */
    boolean checkLoginRules(JSONObject loginData, JSONObject visitorData, LoginCallback callback, boolean needShowWindow);

    /**
     * 通知窗口关闭
     */
    void notifyWindowClosed();

    /**
     * 检查当前游戏是否开启了防沉迷限制
     *
     * @return 是否开启防沉迷限制
     */
    boolean isSwitchOn();

    void setAntiAddictListener(AntiAddictListener listener);

    void setWindowCloseListener(WindowCloseListener listener);

    /**
     * 上报防沉迷指令的执行
     */
    void reportInstruction(InstructionEvent event, long execTime);
}
