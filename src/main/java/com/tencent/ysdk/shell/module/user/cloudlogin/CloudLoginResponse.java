/*
 * Parses a cloud login reply into the base code and message plus the nested data object's own ret
 * and errmsg, and prints them all in toString for logging.
 */
package com.tencent.ysdk.shell.module.user.cloudlogin;

import com.tencent.ysdk.core.base.net.ApiResponse;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudLoginResponse extends ApiResponse {
    public int dataRet;
    public String dataErrMsg;
    public JSONObject dataJson;

    @Override
    public void handleResponse(HttpResponse httpResponse) {
        Logger.debug("YSDK_FREE_LOGIN", "parseJson:" + (httpResponse == null ? "" : httpResponse.toString()));
        if (httpResponse != null) {
            try {
                // Reads run in order and a missing key throws, so fields after the first missing
                // one keep their defaults. A reply with a code but no data object leaves dataJson
                // null and dataRet 0. A null response leaves every field untouched.
                this.ret = httpResponse.getInt("code");
                this.msg = httpResponse.optString("errmsg");
                this.dataJson = httpResponse.getJSONObject("data");
                this.dataRet = this.dataJson.getInt("ret");
                this.dataErrMsg = this.dataJson.getString("errmsg");

            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "CloudGameFreeloginResponse{" +
                "dataRet=" + this.dataRet +
                ", dataErrMsg='" + this.dataErrMsg + "'" +
                ", mDataJson=" + this.dataJson +
                ", ret=" + this.ret +
                ", flag=" + this.flag +
                ", msg='" + this.msg + "'" +
                "}";
    }
}
