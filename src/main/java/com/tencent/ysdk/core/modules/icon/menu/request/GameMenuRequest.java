/*
 * Builds the request URL for fetching the game menu and hands the outcome to a caller-supplied
 * callback as a GameMenuResponse. getApiName joins fixed query keys with values from the SDK
 * context, the icon manager and the constructor arguments, then appends the shared parameters that
 * buildQuery returns. onSuccess and onFailure each create a fresh response, fill it, and pass it
 * to the callback.
 */
package com.tencent.ysdk.core.modules.icon.menu.request;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.immersiveicon.ImmersiveIconManager;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.model.PlatformType;

public class GameMenuRequest extends ApiRequest {

    private PlatformType platform;
    private String openId;

    private String accessToken;

    /**
     * May be null; the result of the request is then dropped without notice.
     */
    private ResultCallback<GameMenuResponse> resultCallback;

    public GameMenuRequest(PlatformType platformType, String openId, String accessToken, ResultCallback<GameMenuResponse> callback) {
        super("/icon/myapp_game_assist_menu");
        this.platform = platformType;
        this.openId = openId;
        this.accessToken = accessToken;
        this.resultCallback = callback;
    }

    @Override
    protected String getApiName() {
        StringBuilder builder = new StringBuilder();

        builder.append("cmd");
        builder.append("=");
        builder.append("get_game_menu");
        builder.append("&");

        builder.append("pkg_name");
        builder.append("=");
        // The package name and access token are URL-encoded; the icon version, openappid and pf
        // values are appended as they are.
        builder.append(UrlEncoder.encode(SdkContext.getInstance().getContext().getPackageName()));
        builder.append("&");

        builder.append("access_token");
        builder.append("=");
        builder.append(UrlEncoder.encode(accessToken));
        builder.append("&");

        builder.append("icon_version");
        builder.append("=");
        builder.append(ImmersiveIconManager.getInstance().getIconVersion());
        builder.append("&");

        builder.append("openappid");
        builder.append("=");
        builder.append(SdkContext.getInstance().getOpenId());
        builder.append("&");

        builder.append("pf");
        builder.append("=");
        // No "&" is added after the pf value, so whatever buildQuery returns follows it directly.
        builder.append(platform.getCode());

        // If building the shared parameters throws, the error is logged and an empty string is
        // returned instead of a URL.
        try {
            builder.append(buildQuery(platform, openId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // The result has the form base URL +
        // "?cmd=get_game_menu&pkg_name=...&access_token=...&icon_version=...&openappid=...&pf=..."
        // followed by the shared parameters.
        return getUrl() + "?" + builder.toString();
    }

    @Override
    protected void onFailure(int code, String msg) {
        // Failure and success both reach the same onResult, so callers tell them apart by the
        // state of the response, not by which method ran.
        GameMenuResponse response = new GameMenuResponse();
        response.setFailure(code, msg);
        if (resultCallback != null) {
            resultCallback.onResult(response);
        }
    }

    @Override
    protected void onSuccess(int code, HttpResponse responseData) {
        GameMenuResponse response = new GameMenuResponse();
        response.setSuccess(code, responseData);
        if (resultCallback != null) {
            resultCallback.onResult(response);
        }
    }
}
