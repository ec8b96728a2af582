/*
 * Builds the request URL for a WeChat login check against "/auth/wx_verify_login" and passes the
 * outcome to a callback supplied by the caller. The constructor stores the tokens, openId, channel
 * and flags, and reads the anti-addiction switch once. getApiName later turns these values into
 * URL-encoded query parameters, appends what buildQuery returns for WX and the openId, and puts
 * getUrl() in front. Success and failure both wrap the result in a WxLoginResponse and hand it to
 * the callback when one was given.
 */
package com.tencent.ysdk.shell.module.user.wx.login;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

public class WxLoginRequest extends ApiRequest {

    private String accessToken;
    private String refreshToken;
    private String openId;
    private String regChannel;
    /**
     * Sent as the plain integer isCheckATK, with no encoding.
     */
    private int checkAtkFlag;
    private int loginType;

    /**
     * No code in this class assigns anything other than -1, so every request sends
     * visitor_switch=-1.
     */
    private int visitorSwitch;
    /**
     * Holds 1 when YSDK_ANTIADDICTION_SWITCH is on and 0 otherwise.
     */
    private int clientHopeSwitch;

    private ResultCallback<WxLoginResponse> callback;

    public WxLoginRequest(int loginType, String openId, String wxAccessToken,
                          String refreshToken,
                          String regChannel,
                          int checkAtkFlag, ResultCallback<WxLoginResponse> callback) {
        super("/auth/wx_verify_login");
        this.accessToken = "";
        this.refreshToken = "";
        this.openId = "";
        this.regChannel = "";
        this.checkAtkFlag = -1;
        this.loginType = -1;
        this.visitorSwitch = -1;
        this.openId = openId;
        this.accessToken = wxAccessToken;
        this.refreshToken = refreshToken;
        this.callback = callback;
        this.checkAtkFlag = checkAtkFlag;
        this.regChannel = regChannel;
        this.includeDeviceInfo = true;
        this.loginType = loginType;
        // The switch is read here, once per request object, so a switch change after construction
        // does not reach a request that already exists.
        this.clientHopeSwitch = SwitchConfig.getSwitch(
                "YSDK_ANTIADDICTION_SWITCH",
                false) ? 1 : 0;
    }

    @Override
    protected String getApiName() {
        // The result has the form getUrl() +
        // "?channel=..&atk=..&offerid=..&rtk=..&regChannel=..&isCheckATK=..&loginType=..&platform=..&client_hope_switch=..&visitor_switch=.."
        // followed by buildQuery's output. For example, with the switch on, the tail before
        // buildQuery reads "&client_hope_switch=1&visitor_switch=-1".
        SdkContext sdk = SdkContext.getInstance();
        StringBuilder params;
        params = new StringBuilder();
        params.append('?');

        params.append("channel");
        params.append('=');
        params.append(UrlEncoder.encode(sdk.getChannelId()));

        params.append('&');
        params.append("atk");
        params.append('=');
        params.append(UrlEncoder.encode(accessToken));

        params.append('&');
        params.append("offerid");
        params.append('=');
        params.append(UrlEncoder.encode(SdkContext.getInstance().getAppKey()));

        params.append('&');
        params.append("rtk");
        params.append('=');
        params.append(UrlEncoder.encode(refreshToken));

        params.append('&');
        params.append("regChannel");
        params.append('=');
        params.append(UrlEncoder.encode(regChannel));

        params.append('&');
        params.append("isCheckATK");
        params.append('=');
        // Integer parameters are appended directly because digits and a minus sign need no URL
        // encoding.
        params.append(checkAtkFlag);

        params.append('&');
        params.append("loginType");
        params.append('=');
        params.append(loginType);

        // platform is the current login's platform name, then "_", then the WX tag.
        // getLoginPlatform() must not be null here.
        String platformString = UserLoginManager.getInstance().getLoginPlatform().getAlias()
                + "_" + PlatformType.WX.getTag();
        Logger.debug("final platform:" + platformString);
        params.append('&');
        params.append("platform");
        params.append('=');
        params.append(UrlEncoder.encode(platformString));

        params.append('&');
        params.append("client_hope_switch");
        params.append('=');
        params.append(UrlEncoder.encode(String.valueOf(clientHopeSwitch)));

        params.append('&');
        params.append("visitor_switch");
        params.append('=');
        params.append(UrlEncoder.encode(String.valueOf(visitorSwitch)));

        // tokens are masked so they do not end up in the log
        Logger.debug(params.toString()
                .replace("atk=" + UrlEncoder.encode(accessToken), "atk=***")
                .replace("rtk=" + UrlEncoder.encode(refreshToken), "rtk=***"));
        // Logging runs before this append, so the common parameters from buildQuery never appear
        // in the debug line.
        try {
            params.append(buildQuery(PlatformType.WX, openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            // An empty string is returned in place of a URL that lacks its common parameters.
            return "";
        }
        return getUrl() + params.toString();
    }

    @Override
    protected void onFailure(int resultCode, String errorInfo) {
        // With a null callback, both this failure result and the success result below are dropped
        // without notice.
        WxLoginResponse loginResponse = new WxLoginResponse();
        loginResponse.setFailure(resultCode, errorInfo);
        if (null != this.callback) {
            this.callback.onResult(loginResponse);
        }

    }

    @Override
    protected void onSuccess(int statusCode, HttpResponse httpRsp) {
        WxLoginResponse loginResponse = new WxLoginResponse();
        loginResponse.setSuccess(statusCode, httpRsp);
        if (null != this.callback) {
            this.callback.onResult(loginResponse);
        }
    }

}
