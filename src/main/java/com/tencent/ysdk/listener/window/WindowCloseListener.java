package com.tencent.ysdk.listener.window;

/**
 * 注册窗口关闭 监听器
 */
public interface WindowCloseListener {
    /**
     * 注册窗口关闭
     */
    void onWindowClose();
}
