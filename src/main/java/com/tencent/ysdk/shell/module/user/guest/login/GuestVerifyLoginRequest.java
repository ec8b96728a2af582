/*
 * Sends the guest login check to the /auth/guest_verify_login endpoint and hands the outcome to a
 * callback. getApiName builds the full URL from SDK context values, device data and the fields
 * given to the constructor. onSuccess and onFailure each wrap the result in a
 * GuestVerifyLoginResponse. setVisitorSwitch must be called before the URL is built for its value
 * to be sent; otherwise -1 goes out.
 */
package com.tencent.ysdk.shell.module.user.guest.login;

import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.stat.report.StatReportManager;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

public class GuestVerifyLoginRequest extends ApiRequest {
    private ResultCallback<GuestVerifyLoginResponse> callback = null;
    private String openId = "";
    private String regChannel = "";
    private int visitorSwitch = -1;

    public GuestVerifyLoginRequest(String openId, String regChannel, ResultCallback<GuestVerifyLoginResponse> callback) {
        super("/auth/guest_verify_login");
        this.openId = openId;
        this.regChannel = regChannel;
        this.callback = callback;
        includeDeviceInfo = true;
    }

    /**
     * Every parameter value is URL-encoded. openid is sent only when it is non-empty, while mac is
     * always sent, as an empty value when no Wi-Fi MAC is known.
     */
    @Override
    protected String getApiName() {
        SdkContext sdkCtx = SdkContext.getInstance();
        StringBuilder param = new StringBuilder();
        param.append("?");
        param.append("channel").append("=").append(UrlEncoder.encode(sdkCtx.getChannelId()));
        param.append("&");
        param.append("offerid").append("=").append(UrlEncoder.encode(sdkCtx.getAppKey()));
        param.append("&");
        param.append("deviceid").append("=").append(UrlEncoder.encode(StatReportManager.getInstance().getCurrentSessionId()));
        param.append("&");
        param.append("regChannel").append("=").append(UrlEncoder.encode(regChannel));
        if (!StringUtils.isEmpty(openId)) {
            param.append("&");
            param.append("openid").append("=").append(UrlEncoder.encode(openId));
        }

        String wifiMac = DeviceInfo.getWifiMac(SdkContext.getInstance().getContext());
        String mac = StringUtils.isEmpty(wifiMac) ? "" : wifiMac;
        param.append("&");
        param.append("mac").append("=").append(UrlEncoder.encode(mac));
        // The platform value joins the current login platform's alias and the guest alias with an
        // underscore, giving <current>_<guest>.
        String loginPlatform = UserLoginManager.getInstance().getLoginPlatform().getAlias() + "_" + PlatformType.Guest.getAlias();
        Logger.debug("final platform:" + loginPlatform);
        param.append("&");
        param.append("platform").append("=").append(UrlEncoder.encode(loginPlatform));
        // client_hope_switch sends 1 when the YSDK_ANTIADDICTION_SWITCH config is on, and 0 when
        // it is off or unset.
        boolean antiAddictionSwitch = SwitchConfig.getSwitch("YSDK_ANTIADDICTION_SWITCH", false);
        String hopeSwitch = antiAddictionSwitch ? "1" : "0";
        param.append("&");
        param.append("client_hope_switch").append("=").append(UrlEncoder.encode(hopeSwitch));
        param.append("&");
        param.append("visitor_switch").append("=").append(UrlEncoder.encode(String.valueOf(visitorSwitch)));
        String query;
        // If the shared parameters cannot be built, the whole URL is given up and an empty string
        // is returned rather than a partial one.
        try {
            query = buildQuery(PlatformType.Guest, openId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        Logger.debug(param.toString());
        // The shared parameters from buildQuery are appended directly after the last parameter
        // built here.
        return getUrl() + param.append(query).toString();
    }

    @Override
    protected void onFailure(int ysdkRetCode, String resultMsg) {
        // Both outcomes reach the caller as a response object; with no callback the result is
        // dropped.
        GuestVerifyLoginResponse ret = new GuestVerifyLoginResponse();
        ret.setFailure(ysdkRetCode, resultMsg);
        if (callback != null) {
            callback.onResult(ret);
        }
    }

    @Override
    protected void onSuccess(int code, HttpResponse result) {
        GuestVerifyLoginResponse ret = new GuestVerifyLoginResponse();
        ret.setSuccess(code, result);
        if (callback != null) {
            callback.onResult(ret);
        }
    }

    public void setVisitorSwitch(int visitorSwitch) {
        this.visitorSwitch = visitorSwitch;
    }
}
