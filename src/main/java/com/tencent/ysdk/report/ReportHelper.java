package com.tencent.ysdk.report;

import com.tencent.ysdk.framework.loader.InnerApiInvoker;

import java.util.Map;

/**
 * Unlike ApiBridge, these methods catch nothing, so any exception from InnerApiInvoker reaches the
 * caller.
 */
public class ReportHelper {
    /**
     * 事件分发
     *
     * @param taskId  事件id
     * @param reqbody 事件参数
     * @return 分发结果
     */
    public static Map pipeEventDispatchEvent(int taskId, Map reqbody) {
        return (Map) InnerApiInvoker.invoke("pipeEventDispatchEvent", taskId, reqbody);
    }

    /**
     * 上报统计错误
     *
     * @param exception 上报的参数
     * @param type      上报的异常
     */
    public static void reportStatError(Map exception, Throwable type) {
        InnerApiInvoker.invoke("reportStatError", exception, type);
    }

    /**
     * 上报事件 带设备信息
     */
    public static void reportApiEventWithDeviceInfo(String description, int saveType, String uniqueKey, Map extInfo) {
        InnerApiInvoker.invoke("reportApiEventWithDeviceInfo", description, saveType, uniqueKey, extInfo);
    }

    /**
     * 是否为调试包
     *
     * @return true-调试包；false-非调试包
     */
    public static boolean isDebugVersion() {
        // A null result throws NullPointerException on unboxing.
        return (boolean) InnerApiInvoker.invoke("isDebugVersion");
    }
}
