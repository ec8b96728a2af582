/*
 * Builds and sends the message-push request for the "/msg/msg_push" path, then hands the HTTP
 * outcome to an optional callback as a MsgPushResponse. getApiName returns the full request URL,
 * not a name: the base URL, "?", URL-encoded pairs for the token, message list, app and channel
 * ids, scene, visitor flag and pay error code, then the common parameters from buildQuery. The
 * constructor captures everything except payErrCode, so setPayErrCode must be called before the
 * request builds its URL. Both onSuccess and onFailure wrap the result in a new MsgPushResponse
 * and skip delivery when the callback is null.
 */
package com.tencent.ysdk.msg.push;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.app.module.antiaddiction.AntiAddictionManager;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

public class MsgPushRequest extends ApiRequest {
    /**
     * Null until setPayErrCode is called, and read only while getApiName builds the URL.
     */
    private String payErrCode;

    /**
     * The constant's name() is sent verbatim as the scene parameter; for example, afterpayFailed
     * becomes "scene=afterpayFailed".
     */
    public enum MsgScene {
        login,afterpay,afterpayFailed
    }

    private String accessToken;
    private String msgList;
    private PlatformType platform;
    private String openId;
    private ResultCallback<MsgPushResponse> resultCallback;
    private String scene;
    /**
     * Sent as "1" or "0" in the is_visitor parameter.
     */
    private boolean isVisitor;

    public MsgPushRequest(MsgScene scene,PlatformType platform, String openId, String accessToken,String msgList, ResultCallback<MsgPushResponse> callback) {
        super("/msg/msg_push");
        this.msgList = msgList;
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.resultCallback = callback;
        this.scene = scene.name();
        // This snapshot of the anti-addiction limit state is taken once, so a state change after
        // construction does not reach this request.
        isVisitor = AntiAddictionManager.getInstance().isLimitEnabled();
    }

    @Override
    protected String getApiName() {
        // The request-specific pairs are built first so that they can be logged before the common
        // parameters are added.
        StringBuilder sb = new StringBuilder();
        sb.append("access_token").append("=")
            .append(UrlEncoder.encode(this.accessToken)).append("&")
            .append("msg_list").append("=").append(UrlEncoder.encode(this.msgList)).append("&")
            .append("openappid").append("=")
            .append(SdkContext.getInstance().getOpenId()).append("&")
            .append("regChannel").append("=")
            .append(UrlEncoder.encode(UserLoginManager.getInstance().getRegChannel())).append("&")
            .append("channel").append("=")
            .append(UrlEncoder.encode(SdkContext.getInstance().getChannelId())).append("&")
            .append("offerid").append("=")
            .append(UrlEncoder.encode(SdkContext.getInstance().getAppKey())).append("&")
            .append("offerid").append("=")
            .append(UrlEncoder.encode(SdkContext.getInstance().getAppKey())).append("&")
            .append("scene").append("=")
            .append(UrlEncoder.encode(this.scene)).append("&")
            .append("is_visitor").append("=")
            .append(UrlEncoder.encode(this.isVisitor ? "1" : "0")).append("&")
            .append("pay_errcode").append("=")
            .append(UrlEncoder.encode(this.payErrCode));

        // the access token is kept out of the log
        Logger.debug("access_token=***" + sb.substring(sb.indexOf("&")));
        // The common parameters are appended after the log line, so the debug log never shows
        // them; any exception here yields an empty string instead of a partial URL.
        try {
            sb.append(buildQuery(this.platform, this.openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return getUrl() + "?" + sb.toString();
    }

    @Override
    protected void onFailure(int retCode, String response) {
        // The failure code and raw body travel inside a fresh response object, so the callback
        // gets the same type on both paths.
        MsgPushResponse rsp = new MsgPushResponse();
        rsp.setFailure(retCode, response);
        if (this.resultCallback != null) {
            this.resultCallback.onResult(rsp);
        }
    }

    @Override
    protected void onSuccess(int code, HttpResponse response) {
        // The whole response body is logged at info level before it is wrapped.
        Logger.info("MSG_PUSH", response.toString());
        MsgPushResponse rsp = new MsgPushResponse();
        rsp.setSuccess(code, response);
        if (this.resultCallback != null) {
            this.resultCallback.onResult(rsp);
        }
    }
    /**
     * This must run before the request is sent, because getApiName reads the field only when it
     * builds the URL.
     */
    public void setPayErrCode(String payErrCode){
        this.payErrCode=payErrCode;
    }
}
