/*
 * Callback that receives a method name and its boolean result.
 */
package com.tencent.ysdk.callback;

public interface ResultCallback {
    /**
     * 结果回调
     */
    void call(String method, boolean result);
}
