package com.tencent.ysdk.core.module.web.bridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.core.module.web.ShakeDetector;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.common.thread.LooperProvider;
import com.tencent.ysdk.core.util.common.StringUtils;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有bridge的基类
 * 处理一些公共的js调用
 */
public abstract class BaseJsBridge {

    public H5GameReporter jsResponder;    // 通知服务
    protected WebView webView;
    protected Context context;

    /**
     * Null while shaking is disabled; it is created on enable and dropped on disable.
     */
    private ShakeDetector shakeDetector;

    public BaseJsBridge(WebView webView, Context ctx, int typeCode) {
        this.webView = webView;
        context = ctx;
        jsResponder = new H5GameReporter(webView, ctx);
    }

    /**
     * 通过传递的uri分发方法到具体的bridge实现
     */
    private void dispatchMethod(Uri uri, String methodName, int seqId, String callback) {
        // Handlers must be public and take (Uri, int, String, String), and they receive the method
        // name as the third argument. An empty name answers the callback with code -2, and any
        // lookup or invocation exception answers it with -3. With no callback, nothing is sent
        // back.
        try {
            if (!StringUtils.isEmpty(methodName)) {
                Method method = getClass().getMethod(methodName, Uri.class, int.class, String.class, String.class);
                method.invoke(this, uri, seqId, methodName, callback);
            } else {
                if (!StringUtils.isEmpty(callback)) {
                    jsResponder.responseFail(callback, seqId, methodName, -2);
                }
            }
        } catch (Exception e) {
            Logger.debug("JSBridge method has error");
            Logger.error(e.toString());
            if (!StringUtils.isEmpty(callback)) {
                jsResponder.responseFail(callback, seqId, methodName, -3);
            }
        }
    }

    /**
     * 解析jsb url，单个方法直接分发，callBatch则按数组批量分发
     */
    private void handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String methodName = uri.getHost();
        if (TextUtils.isEmpty(methodName)) {
            return;
        }

        List<String> pathSegments = uri.getPathSegments();
        String callback = null;
        int seqId = 0;
        if (pathSegments != null && pathSegments.size() > 0) {
            try {
                // A non-numeric first segment leaves seqId at 0, and dispatch still goes ahead.
                seqId = Integer.parseInt(pathSegments.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pathSegments.size() > 1) {
                callback = pathSegments.get(1);
            }
        }

        if (!"callBatch".equals(methodName)) {
            dispatchMethod(uri, methodName, seqId, callback);
        } else {
            try {
                // Batch parse errors are logged here; entries already dispatched stay done and the
                // rest are skipped.
                handleBatch(uri);
            } catch (Exception e) {
                Logger.error(e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 如果submit一个数组做来分发，那么还需要多做一步,但和上面的方法一样
     */
    private void handleBatch(Uri uri) throws JSONException {
        // Each entry needs method and seqid, while callback and args are optional. A missing
        // required key throws JSONException and ends the batch.
        String param = uri.getQueryParameter("param");
        JSONArray batches = new JSONArray(param);
        for (int i = 0, len = batches.length(); i < len; i++) {
            JSONObject batch = batches.getJSONObject(i);
            String method = batch.getString("method");

            int seqId = batch.getInt("seqid");
            String callback = null;
            if (batch.has("callback")) {
                callback = batch.optString("callback");
            }

            StringBuilder newCommands = new StringBuilder();
            // Rebuilding a jsb URL lets batched calls reach handlers through the same Uri query
            // interface as single calls.
            newCommands.append("jsb://").append(method).append("/").append(seqId).append("/").append(StringUtils.isEmpty(callback) ? "" : callback).append("?");

            JSONObject args = null;
            if (batch.has("args")) {
                args = batch.getJSONObject("args");
            }

            if (args != null) {
                Iterator<String> argsKeys = args.keys();

                while (argsKeys.hasNext()) {
                    String key = argsKeys.next();
                    // Decoding before encoding stops an already-encoded value from being encoded
                    // twice.
                    String value = Uri.decode(args.getString(key));
                    newCommands.append(key).append("=").append(Uri.encode(value)).append("&");
                }
            }

            Uri newUri = Uri.parse(newCommands.toString());
            dispatchMethod(newUri, method, seqId, callback);
        }
    }

    private void setShakeEnabled(boolean enable) {
        if (enable) {
            // A second enable while a detector exists does nothing, so only one detector listens.
            if (null == shakeDetector) {
                shakeDetector = new ShakeDetector(context);
                shakeDetector.registerSensor();
                shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                    @Override
                    public void onShake() {
                        // Each shake calls the page's onShakeCallback with sequence id 0.
                        jsResponder.response("onShakeCallback", 0, null, "onShake");
                    }
                });
            }
        } else {
            if (null != shakeDetector) {
                shakeDetector.unregisterSensor();
                shakeDetector = null;
            }
        }
    }

    /**
     * 在工作线程中处理jsb url
     */
    public void handleUrlAsync(final String url) {
        // Parsing and dispatch run on the provider's looper rather than on the caller's thread.
        LooperProvider.getInstance().post(new Runnable() {
            @Override
            public void run() {
                handleUrl(url);
            }
        });
    }

    /**
     * Lets native code stop shake detection without a jsb call.
     */
    public void disableShake() {
        setShakeEnabled(false);
    }

    /**
     * jsb://setShakeEnabled/seqId/callback?enable=true|false：页面开关摇一摇，摇晃时回调页面的onShakeCallback
     */
    public void setShakeEnabled(Uri uri, int seqId, String method, String callback) {
        // A missing enable value, or any value other than 'true', disables shaking; the callback
        // is answered with success either way.
        setShakeEnabled(Boolean.parseBoolean(uri.getQueryParameter("enable")));
        jsResponder.response(callback, seqId, method, null);
    }
}
