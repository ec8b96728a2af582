/*
 * Plain data holder for one instruction execution report, filled by the caller and read field by
 * field by ReportExecuteRequest when it builds its query.
 */
package com.tencent.ysdk.app.module.antiaddiction.impl.instruction;

import com.tencent.ysdk.framework.model.PlatformType;

/**
 * 上报execute流程model
 *
 */
public class ReportExecuteData {

    /**游戏指令规则名*/
    public String ruleName;
    /**游戏指令追踪id*/
    public String instrTraceId;
    /**指令实际执行时间*/
    public int execTime;
    public PlatformType platformType;
    public String extraParams;

}
