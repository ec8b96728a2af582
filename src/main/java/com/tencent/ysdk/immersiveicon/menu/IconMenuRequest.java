/*
 * Describes the menu request to the /icon/myapp_game_assist_menu path. getApiName builds the full
 * URL with its query string. onSuccess and onFailure each wrap the outcome in a new
 * IconMenuResponse and pass it to the callback, which may be null.
 */
package com.tencent.ysdk.immersiveicon.menu;

import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.ApiRequest;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.icon.IconApi;
import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.core.util.common.UrlEncoder;
import com.tencent.ysdk.core.common.log.Logger;

public class IconMenuRequest extends ApiRequest {
	private ResultCallback<IconMenuResponse> callback;

	private PlatformType platformInfo;
	private String openId;
	private String accessToken;
	private String menuTag;

	public IconMenuRequest(PlatformType platformInfo, String openId, String accessToken, String menuTag, ResultCallback<IconMenuResponse> callback) {
		super("/icon/myapp_game_assist_menu");
		this.platformInfo = platformInfo;
		this.openId = openId;
		this.accessToken = accessToken;
		this.menuTag = menuTag;
		this.callback = callback;
	}

	@Override
	protected void onFailure(int code, String errorMsg) {
		IconMenuResponse resp = new IconMenuResponse();
		resp.setFailure(code, errorMsg);
		if (callback != null){
			callback.onResult(resp);
		}
	}

	@Override
	protected void onSuccess(int respCode, HttpResponse resp) {
		IconMenuResponse response = new IconMenuResponse();
		response.setSuccess(respCode, resp);
		if (callback != null){
			callback.onResult(response);
		}
	}

	@Override
	protected String getApiName(){
		// Query order is cmd=get_menu, pkg_name, access_token, icon_version, menu_tag, openappid,
		// pf, then the shared parameters from buildQuery. Package name, token and menu tag are
		// URL-encoded; the other values are appended as they are.
		StringBuilder sbParams = new StringBuilder();
		sbParams.append("cmd").append("=").append("get_menu");
		sbParams.append("&").append("pkg_name")
				.append("=").append(UrlEncoder.encode(SdkContext.getInstance().getContext().getPackageName()));
		String encodedToken = UrlEncoder.encode(accessToken);
		sbParams.append("&").append("access_token")
				.append("=").append(encodedToken);
		sbParams.append("&").append("icon_version").append("=").append(IconApi.getInstance().getIconVersion());
		sbParams.append("&").append("menu_tag").append("=").append(UrlEncoder.encode(menuTag));

		sbParams.append("&").append("openappid").append("=").append(SdkContext.getInstance().getOpenId());
		sbParams.append("&").append("pf").append("=").append(platformInfo.getCode());

		// the access token is masked in the log
		Logger.info(sbParams.toString().replace("access_token=" + encodedToken, "access_token=***"));

		// The log line above is written before buildQuery appends the shared parameters, so it
		// holds only the first seven pairs, with the token value replaced by ***.
		try {
			sbParams.append(buildQuery(platformInfo, openId));

		} catch (Exception e) {
			// If the shared parameters cannot be built, the method returns an empty string instead
			// of a URL.
			e.printStackTrace();
			Logger.error("YSDK_DOCTOR", "获取URL通用参数异常");
			return "";
		}

		return getUrl() + "?" + sbParams.toString();
	}
}
