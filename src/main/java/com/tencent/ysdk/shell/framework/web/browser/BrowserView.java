package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.module.web.bridge.WebViewJsBridge;
import com.tencent.ysdk.framework.common.display.DisplayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app browser: a web view with a close button, added as a panel window over the current
 * activity at a size given in percent of the screen (0 or less, or 100 and more, is the whole
 * side). Pages talk to the SDK through jsb:// URLs, which go to a WebViewJsBridge. Closing, by the
 * button, the back key, an outside tap or closeBrowser, removes the window and calls the
 * BrowserCallback.
 */
public class BrowserView extends FrameLayout {

    private static final String TAG = "YSDK_BROWSER";

    /**
     * FLOAT_MENU sits at the bottom centre, beside the float menu, and leaves outside taps to the
     * menu; DIALOG sits in the centre.
     */
    public enum Type {
        DIALOG, FLOAT_MENU
    }

    public interface BrowserCallback {
        void onClose();
    }

    private final WebView webView;
    private final WebViewJsBridge jsBridge;
    private final int typeCode;
    private Type type = Type.DIALOG;
    private BrowserCallback browserCallback;
    private WindowManager windowManager;
    private float widthPercent;
    private float heightPercent;
    /**
     * From the loadUrl map: "webview_outer_close" "false" keeps the page open on outside taps,
     * "webview_showed_delay" "true" shows the view only once the page has loaded.
     */
    private boolean outerClose = true;
    private boolean showAfterLoad = false;

    BrowserView(Context context, int typeCode, float widthPercent, float heightPercent) {
        super(context);
        this.typeCode = typeCode;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        jsBridge = new WebViewJsBridge(webView, context, typeCode);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                if (url != null && url.startsWith("jsb://")) {
                    jsBridge.handleUrlAsync(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                if (showAfterLoad) {
                    setVisibility(View.VISIBLE);
                }
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView closeButton = new TextView(context);
        closeButton.setText("关闭");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(Color.parseColor("#99000000"));
        int padding = DisplayUtil.dip2px(context, 8);
        closeButton.setPadding(padding, padding / 2, padding, padding / 2);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBrowser();
            }
        });
        addView(closeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setBrowserCallback(BrowserCallback callback) {
        this.browserCallback = callback;
    }

    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void loadUrl(String url) {
        loadUrl(url, null, null);
    }

    /**
     * Cookies are set for the URL before it loads; the map carries the window options.
     */
    public void loadUrl(String url, HashMap<String, String> cookies, HashMap<String, String> map) {
        if (cookies != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
            }
        }
        if (map != null) {
            outerClose = !"false".equals(map.get("webview_outer_close"));
            showAfterLoad = "true".equals(map.get("webview_showed_delay"));
        }
        if (showAfterLoad) {
            setVisibility(View.INVISIBLE);
        }
        Logger.debug(TAG, "type " + typeCode + " load " + url);
        attach();
        webView.loadUrl(url);
    }

    public void closeBrowser() {
        if (!isOpen()) {
            return;
        }
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            Logger.printException(TAG, e);
        }
        jsBridge.disableShake();
        webView.destroy();
        if (browserCallback != null) {
            browserCallback.onClose();
        }
    }

    boolean isOpen() {
        return getParent() != null;
    }

    void resize(float widthPercent, float heightPercent) {
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        if (isOpen()) {
            windowManager.updateViewLayout(this, buildLayoutParams());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            closeBrowser();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && type != Type.FLOAT_MENU && outerClose) {
            closeBrowser();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void attach() {
        if (isOpen()) {
            windowManager.updateViewLayout(this, buildLayoutParams());
            return;
        }
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : SdkContext.getInstance().getActivity();
        if (activity == null) {
            Logger.error(TAG, "no activity to show the browser in");
            return;
        }
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, buildLayoutParams());
    }

    /**
     * Outside taps reach the windows below (and come here as ACTION_OUTSIDE), except for a DIALOG
     * that must not close on them: that one is modal and keeps every tap.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.format = PixelFormat.TRANSLUCENT;
        if (type == Type.FLOAT_MENU || outerClose) {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }
        params.gravity = type == Type.FLOAT_MENU ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
        params.width = toPixels(widthPercent, DisplayUtil.getRealScreenWidth(getContext()));
        params.height = toPixels(heightPercent, DisplayUtil.getRealScreenHeight(getContext()));
        return params;
    }

    private static int toPixels(float percent, int screenSize) {
        if (percent <= 0 || percent >= 100) {
            return WindowManager.LayoutParams.MATCH_PARENT;
        }
        return (int) (screenSize * percent / 100);
    }
}
