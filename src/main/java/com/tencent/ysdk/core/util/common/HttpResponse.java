/*
 * Wraps a response body as a JSONObject, parsed from body text or from another object's serialised
 * text.
 */
package com.tencent.ysdk.core.util.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parsed JSON response body.
 */
public class HttpResponse extends JSONObject {

    public HttpResponse(String body) throws JSONException {
        super(body);
    }

    public HttpResponse(JSONObject json) throws JSONException {
        super(json.toString());
    }
}
