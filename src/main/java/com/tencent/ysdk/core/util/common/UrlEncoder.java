package com.tencent.ysdk.core.util.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlEncoder {

    private UrlEncoder() {
    }

    /**
     * Form-URL-encodes one query value as UTF-8. Null gives "".
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Appends a query string with "?" or, when the url already has a query, "&". An empty url
     * is returned unchanged.
     */
    public static String appendParams(String url, String params) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(params)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }
}
