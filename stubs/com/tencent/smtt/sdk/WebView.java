// Stand-in for the browser core SDK's web view (com.tencent.smtt.sdk.WebView), which the SDK's
// in-app browser and JS bridge use: here it is the platform's android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }
}
