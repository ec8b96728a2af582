/*
 * Builds the body of a cloud login check and turns its HTTP outcome into a CloudLoginResponse for
 * the caller. The constructor adds device, channel, platform, version and account fields to the
 * caller's login JSON, encodes the result into requestBody and stores the callback. getApiName
 * supplies the command URL. The ApiRequest base then calls onSuccess or onFailure, and each wraps
 * the result and hands it to the callback if one was given.
 */
package com.tencent.ysdk.shell.module.user.cloudlogin;

import android.text.TextUtils;

import com.tencent.ysdk.bridge.ApiBridge;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.shell.module.user.UserLoginManager;
import com.tencent.ysdk.shell.module.user.freelogin.FreeLoginManager;
import com.tencent.ysdk.shell.module.user.freelogin.FreeLoginRet;
import com.tencent.ysdk.shell.module.user.freelogin.FreeLoginUserModule;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudLoginRequest extends ApiRequest {
    private String loginInfo;
    private ResultCallback<CloudLoginResponse> callback = null;

    public CloudLoginRequest(String loginInfo, ResultCallback<CloudLoginResponse> callback) {
        super("");

        // Empty or null input skips parsing and goes to the encoder as it is.
        if (!TextUtils.isEmpty(loginInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(loginInfo);
                // opt returns null for a missing key, and String.valueOf then yields the text
                // "null"; a numeric hostAppid such as 1234 becomes the string "1234".
                jsonObject.put("hostAppid", String.valueOf(jsonObject.opt("hostAppid")));
                jsonObject.put("hostUserID", String.valueOf(jsonObject.opt("hostUserID")));
                jsonObject.put("imei", DeviceInfo.getQimei());
                jsonObject.put("channel", ApiBridge.getChannelId());
                jsonObject.put("regchannel", ApiBridge.getRegisterChannelId());
                // Joins the current login platform's alias and the QQ alias with an underscore.
                jsonObject.put("platform", UserLoginManager.getInstance().getLoginPlatform().getAlias() + "_" + PlatformType.QQ.getAlias());
                jsonObject.put("version", ApiBridge.getVersion());
                jsonObject.put("openappid", SdkContext.getInstance().getOpenId());
                jsonObject.put("offerid", FreeLoginManager.getInstance().getOfferId());
                this.loginInfo = jsonObject.toString();
            } catch (JSONException exception) {
                FreeLoginRet loginRet = new FreeLoginRet();
                loginRet.ret = -1;
                loginRet.flag = 103101;
                loginRet.msg = "request exception:" + exception.toString() + ", loginInfo:" + loginInfo;
                FreeLoginUserModule.reportLoginEvent(loginRet, System.currentTimeMillis() / 1000);
                this.loginInfo = loginInfo;
                Logger.printException("sandbox", exception);

            }

        } else {
            this.loginInfo = loginInfo;
        }
        // Both branches set this.loginInfo, so the encoded body is either the extended JSON or the
        // caller's original text.
        requestBody = StringUtils.encode(this.loginInfo);
        this.callback = callback;
    }

    @Override
    protected String getApiName() {
        // The URL is built when the name is requested, so its timestamp and matching token reflect
        // that moment rather than construction time.
        return CloudRequestUtil.buildCmdUrl("CloudCheckLogin");
    }

    @Override
    protected void onFailure(int code, String responseBody) {
        CloudLoginResponse cloudLoginResponse = new CloudLoginResponse();
        cloudLoginResponse.setFailure(code, responseBody);
        if (this.callback != null) {
            this.callback.onResult(cloudLoginResponse);
        }
    }

    @Override
    protected void onSuccess(int code, HttpResponse httpResponse) {
        CloudLoginResponse cloudLoginResponse = new CloudLoginResponse();
        cloudLoginResponse.setSuccess(code, httpResponse);
        if (this.callback != null) {
            this.callback.onResult(cloudLoginResponse);
        }
    }
}
