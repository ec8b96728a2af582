package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.SparseArray;

/**
 * Builds the in-app browser for a type code (1 float menu, 2 anti-addiction, 4 pop-up button, 8
 * message box page). While a browser of the same type is still open, that one is resized and
 * handed back, so the next page replaces the current one instead of stacking a second window.
 */
public class BrowserFactory {

    private static final SparseArray<BrowserView> openBrowsers = new SparseArray<>();

    public static BrowserView create(int type, Context context, float widthPercent, float heightPercent) {
        BrowserView browser = openBrowsers.get(type);
        if (browser != null && browser.isOpen()) {
            browser.resize(widthPercent, heightPercent);
            return browser;
        }
        browser = new BrowserView(context, type, widthPercent, heightPercent);
        openBrowsers.put(type, browser);
        return browser;
    }
}
