package com.tencent.ysdk.stat.report;

import java.util.Map;

/**
 * 统计上报接口
 */
public interface StatReporter {

    /**
     * 数据上报
     *
     * @param eventName   事件名称
     * @param isSuccess   是否成功事件
     * @param costTime    事件耗时
     * @param logTime     事件产生的客户端时间
     * @param eventTags   公参部分的参数
     * @param eventMaps   业务参数部分
     * @param isPeekAge   是否获取穿透字段
     */
    public boolean report(String eventName, boolean isSuccess, long costTime, long logTime,
                          Map<String, String> eventTags, Map<String, String> eventMaps, boolean isPeekAge);

    /**
     * 返回session Id
     */
    public String getSessionId();

}
