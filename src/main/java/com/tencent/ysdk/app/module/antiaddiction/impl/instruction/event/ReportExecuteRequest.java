/*
 * Sends one instruction execution report: the constructor passes the endpoint path to ApiRequest
 * and keeps the ReportExecuteData, and getApiName later turns that data into the request address.
 */
package com.tencent.ysdk.app.module.antiaddiction.impl.instruction.event;

import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.app.module.antiaddiction.impl.instruction.ReportExecuteData;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.core.common.log.Logger;

/**
 * 上报指令执行结果
 *
 */
public class ReportExecuteRequest extends ApiRequest {


    private ReportExecuteData reportData;

    public ReportExecuteRequest(ReportExecuteData reportData){
        super(
                "/hope/reportExecute"
        );

        this.reportData = reportData;

    }


    @Override
    protected String getApiName() {
        // Builds the query in a fixed order, e.g. ruleName r1, trace id t9 and time 30 give
        // ?ruleName=r1&instrTraceId=t9&execTime=30, and then buildQuery appends the platform and
        // extra parameters.
        String urlPram = "?";

        urlPram += "ruleName"
                + "=" + UrlEncoder.encode(reportData.ruleName);

        urlPram += "&" + "instrTraceId"
                + "=" + UrlEncoder.encode(reportData.instrTraceId);

        urlPram += "&" + "execTime"
                + "=" + UrlEncoder.encode(String.valueOf(reportData.execTime));
        // If the shared parameters cannot be built, an empty string is returned instead of a
        // partial address.
        try {
            urlPram += buildQuery(reportData.platformType, reportData.extraParams);
        } catch (Exception e){
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return  "";
        }

        return getUrl() + urlPram;

    }


    @Override
    protected void onSuccess(int flag, HttpResponse response) {

    }

    @Override
    protected void onFailure(int flag, String msg) {

    }
}
