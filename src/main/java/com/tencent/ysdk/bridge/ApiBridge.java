/*
 * Routes every call by its method-name string through InnerApiInvoker.invoke, passing the
 * arguments unchanged and casting the returned Object where a value is expected. Each method
 * catches any Exception, prints its stack trace and returns a fallback instead of throwing: an
 * empty string for the three String getters, false for setAntiAddictGameStart, and nothing for the
 * void methods. A caller therefore cannot tell a failed call from a genuine empty or false answer.
 */
package com.tencent.ysdk.bridge;

import com.tencent.ysdk.instruction.event.InstructionEvent;
import com.tencent.ysdk.core.antiaddict.listener.AntiAddictListener;
import com.tencent.ysdk.listener.window.WindowCloseListener;
import com.tencent.ysdk.framework.loader.InnerApiInvoker;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.module.user.LoginListener;

/**
 * 内部接口桥接类
 */
public final class ApiBridge {
    /**
     * 获取渠道ID
     *
     * @return 渠道ID，失败时为空字符串
     */
    public static String getChannelId() {
        try {
            // A null result passes through as null, not as the empty string. A non-String result
            // throws ClassCastException, which the catch turns into the empty string.
            return (String) InnerApiInvoker.invoke("getChannelId");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取注册渠道ID
     *
     * @return 注册渠道ID，失败时为空字符串
     */
    public static String getRegisterChannelId() {
        try {
            return (String) InnerApiInvoker.invoke("getRegisterChannelId");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取SDK版本
     *
     * @return SDK版本，失败时为空字符串
     */
    public static String getVersion() {
        try {
            return (String) InnerApiInvoker.invoke("getVersion");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 登录
     *
     * @param platformType 平台类型
     */
    public static void login(PlatformType platformType) {
        try {
            // Errors are only printed here, so a login that could not be started gives the caller
            // no signal.
            InnerApiInvoker.invoke("login", platformType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户监听
     *
     * @param listener 用户监听
     */
    public static void setUserListener(LoginListener listener) {
        try {
            InnerApiInvoker.invoke("setUserListener", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置注册窗口关闭监听
     *
     * @param listener 注册窗口关闭监听
     */
    public static void setRegisterWindowCloseListener(WindowCloseListener listener) {
        try {
            InnerApiInvoker.invoke("setRegisterWindowCloseListener", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置防沉迷游戏开始
     *
     * @return 调用结果，失败时为false
     */
    public static boolean setAntiAddictGameStart() {
        try {
            // The cast unboxes the Object, so a null or non-Boolean result throws, and the catch
            // returns false.
            return (boolean) InnerApiInvoker.invoke("setAntiAddictGameStart");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置游戏防沉迷的监听
     *
     * @param listener 游戏防沉迷的监听
     */
    public static void setAntiAddictListener(AntiAddictListener listener) {
        try {
            InnerApiInvoker.invoke("setAntiAddictListener", listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报防沉迷指令的执行
     *
     * @param event       防沉迷指令事件
     * @param reportTimes 上报的时间值
     */
    public static void reportAntiAddictExecute(InstructionEvent event, long reportTimes) {
        try {
            // reportTimes is passed as a boxed Long, and the event goes through without a null
            // check.
            InnerApiInvoker.invoke("reportAntiAddictExecute", event, reportTimes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
