/*
 * Concrete bridge with no methods of its own, so jsb calls resolve to public handlers inherited
 * from BaseJsBridge.
 */
package com.tencent.ysdk.core.module.web.bridge;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * jsb接口实现，用于H5和native交互
 */
public class WebViewJsBridge extends BaseJsBridge {

    public WebViewJsBridge(WebView webView, Context ctx, int typeCode) {
        super(webView, ctx, typeCode);
    }

}
