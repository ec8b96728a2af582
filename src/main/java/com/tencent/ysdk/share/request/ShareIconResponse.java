package com.tencent.ysdk.share.request;

import com.tencent.ysdk.core.base.net.ApiResponse;
import com.tencent.ysdk.core.util.common.HttpResponse;

/**
 * Reply to a ShareInfoRequest: on ret 0, "icon_url" is where the uploaded image can be fetched.
 */
public class ShareIconResponse extends ApiResponse {
    public String iconUrl = "";

    @Override
    protected void handleResponse(HttpResponse response) {
        super.handleResponse(response);
        if (ret == 0) {
            iconUrl = response.optString("icon_url", "");
        }
    }

    @Override
    public String toString() {
        return "ShareIconResponse{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', iconUrl='" + iconUrl + "'}";
    }
}
