/*
 * Opens a URL either in another app or in the SDK's own browser view. The public overloads each
 * add one argument and pass nulls for the rest, ending in openUrlInBrowser. A "tmast" scheme goes
 * to openExternal as a VIEW intent. A scheme containing "http" opens a BrowserView sized from
 * orientation-specific query parameters in the URL, or else from entries in the map; other schemes
 * do nothing. Failures are printed rather than thrown.
 */
package com.tencent.ysdk.web.launch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.shell.framework.web.browser.BrowserFactory;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;

import java.util.HashMap;

public class WebLauncher {
    public static void openUrl(Context context, String url, int type) {
        openUrlWithParams(context, url, null, type);
    }
    
    public static void openUrlWithParams(Context context, String url, HashMap<String, String> cookies, int type) {
        openUrlWithSize(context, url, cookies, type, null);
    }
    
    public static void openUrlWithSize(Context context, String url, HashMap<String, String> cookies, int type, HashMap<String, String> map) {
        openUrlInBrowser(context, url, cookies, type, map, null);
    }
    
    public static void openUrlInBrowser(Context context, String url, HashMap<String, String> cookies, int type, HashMap<String, String> map, BrowserView.BrowserCallback browserCallback) {
        try {
            Uri uri = Uri.parse(url);
            // A URL without a scheme gives null here, and the exception this causes is caught
            // below, so nothing opens.
            String scheme = uri.getScheme();
            if (scheme.equals("tmast")) {
                openExternal(context, url);
            } else if (scheme.contains("http")) {
                int[] size = getSizeFromUri(context, uri);
                // If either URL dimension is missing, both are replaced from the map. Example:
                // portrait_width=600 with no portrait_height gives [600, 0], so the map values are
                // used instead.
                if (size[0] == 0 || size[1] == 0) {
                    size = getFallbackSize(context, map);
                }
                // The view is built on the SDK's valid context, not the caller's; with no usable
                // size from the URL or the map, width and height are 0.
                BrowserView browserView = BrowserFactory.create(type, SdkContext.getInstance().getValidContext(), size[0], size[1]);
                browserView.loadUrl(url, cookies, map);
                // The callback is attached only after loadUrl has been called.
                if (browserCallback != null) {
                    browserView.setBrowserCallback(browserCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static int[] getFallbackSize(Context context, HashMap<String, String> map) {
        int width = 0;
        int height = 0;
        if (map != null) {
            String sWidth = "";
            String sHeight = "";
            // Orientation comes from DeviceInfo here, while getSizeFromUri reads the resource
            // configuration. Both keys of the matching pair must exist, or the size stays 0.
            if (DeviceInfo.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                if (map.containsKey("webview_portrait_width") && map.containsKey("webview_portrait_height")) {
                    sWidth = map.get("webview_portrait_width");
                    sHeight = map.get("webview_portrait_height");
                }
            } else if (map.containsKey("webview_landscape_width") && map.containsKey("webview_landscape_height")) {
                sWidth = map.get("webview_landscape_width");
                sHeight = map.get("webview_landscape_height");
            }
            if (!TextUtils.isEmpty(sWidth)) {
                // A non-numeric value throws NumberFormatException, which is not caught here and
                // ends openUrlInBrowser without opening a view.
                width = Integer.parseInt(sWidth);
            }
            if (!TextUtils.isEmpty(sHeight)) {
                height = Integer.parseInt(sHeight);
            }
        }
        return new int[]{width, height};
    }
    
    /**
     * Missing or unparsable parameters leave 0, and parse errors are caught here, so the caller
     * falls back to the map sizes.
     */
    private static int[] getSizeFromUri(Context context, Uri uri) {
        int width = 0;
        int height = 0;
        try {
            String sWidth;
            String sHeight;
            // Any orientation other than portrait, including undefined, reads the landscape pair.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                sWidth = uri.getQueryParameter("portrait_width");
                sHeight = uri.getQueryParameter("portrait_height");
            } else {
                sWidth = uri.getQueryParameter("landscape_width");
                sHeight = uri.getQueryParameter("landscape_height");
            }
            if (!TextUtils.isEmpty(sWidth)) {
                width = Integer.parseInt(sWidth);
            }
            if (!TextUtils.isEmpty(sHeight)) {
                height = Integer.parseInt(sHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{width, height};
    }
    
    public static void openExternal(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A handling activity is checked for first, since starting an unresolved intent would
            // throw ActivityNotFoundException.
            if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                context.startActivity(intent);
                return;
            }
            // No handler for the scheme: ask the user to install the store app and open its page
            Toast.makeText(context, "请下载应用宝后重试", Toast.LENGTH_LONG).show();
            Intent intent2 = new Intent();
            intent2.setAction("android.intent.action.VIEW");
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A fixed store web page is the fallback target; failures in either start are printed
            // and dropped.
            intent2.setData(Uri.parse("http://market.example/#id=detail&appid=YOUR_APP_ID"));
            context.startActivity(intent2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
