package com.tencent.ysdk.core.base.net;

import com.tencent.ysdk.core.util.common.HttpResponse;
import com.tencent.ysdk.framework.model.BaseRet;

/**
 * Base of the parsed API replies. The request hands its outcome to setFailure or setSuccess;
 * subclasses read their own fields in handleResponse.
 */
public class ApiResponse extends BaseRet {

    /**
     * No reply was parsed: ret stays non-zero, the request's code goes to flag and the text to
     * msg.
     */
    public void setFailure(int flag, String msg) {
        this.ret = 1;
        this.flag = flag;
        this.msg = msg;
    }

    /**
     * A reply was parsed: ret is its "ret" value, then the subclass reads the body.
     */
    public void setSuccess(int ret, HttpResponse response) {
        this.ret = ret;
        handleResponse(response);
    }

    protected void handleResponse(HttpResponse response) {
        parseCommon(response);
    }

    /**
     * Reads the common fields: "ret", "errcode" (into flag, 0 when a successful reply has none)
     * and "msg".
     */
    protected void parseCommon(HttpResponse response) {
        if (response == null) {
            return;
        }
        this.ret = response.optInt("ret", this.ret);
        this.flag = response.optInt("errcode", this.ret == 0 ? 0 : this.flag);
        this.msg = response.optString("msg", this.msg);
    }
}
