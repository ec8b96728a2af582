/*
 * Starts the SDK when Android creates this provider, then exposes the saved context and core mode
 * to the rest of the SDK through static methods. onCreate sets up the SDK in a fixed order:
 * context, loaded plugin, activity tracker, inner init. Both failure hooks log an error and go
 * through reportEvent with code -1 and an empty extra map. The data methods do nothing.
 */
package com.tencent.ysdk.framework;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ysdk.core.ActivityTracker;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.framework.loader.InnerApiInvoker;
import com.tencent.ysdk.framework.plugin.PluginManager;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.util.log.YLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Started by Android with the app (declared in the manifest): keeps the application context and
 * starts the SDK (SdkContext, a stored core plugin, the activity tracker, then the inner API's
 * init). Core mode means a core plugin is loaded and calls go into it.
 */
public class YSDKInitProvider extends ContentProvider {
    private static final String TAG = "YSDKInitProvider";
    /**
     * Written only in onCreate, and null when the provider had no context; getInitContext returns
     * it as is.
     */
    private static Context sInitContext;

    public static Context getInitContext() {
        return sInitContext;
    }

    public static boolean isCoreMode() {
        // Checked on each call, so the result follows whatever plugin the manager holds at that
        // moment.
        return PluginManager.getInstance().getLoadedPlugin() != null;
    }

    public static void onInitFailed(Context context) {
        YLog.error(TAG, "YSDK init failed, context=" + context);
        reportEvent("YSDK_INIT_FAILED", -1, "init failed", new HashMap<String, String>());
    }

    public static void onCallFailed() {
        YLog.error(TAG, "YSDK call failed");
        reportEvent("YSDK_CALL_FAILED", -1, "call failed", new HashMap<String, String>());
    }

    public static void reportEvent(String name, int code, String msg, Map<String, String> extra) {
        YLog.info(TAG, "event " + name + " code=" + code + " msg=" + msg + " extra=" + extra);
        // The event time is taken when reportEvent is called, not when the failure happened.
        ReportHelper.reportWithUser(name, code, msg, extra, System.currentTimeMillis(), true);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The application context is stored instead of the provider's, so the static field is not
        // tied to this component.
        sInitContext = context == null ? null : context.getApplicationContext();
        YLog.info(TAG, "YSDK start");
        SdkContext.getInstance().init(sInitContext);
        PluginManager.getInstance().loadPreloadPlugin(sInitContext);
        // Runs after loadPreloadPlugin, so SdkContext gets the loaded plugin, or null when none
        // was loaded.
        SdkContext.getInstance().setPlugin(PluginManager.getInstance().getLoadedPlugin());
        ((Application) sInitContext).registerActivityLifecycleCallbacks(new ActivityTracker());
        // Inner init runs last, once the context, the plugin and the activity tracker are in
        // place.
        InnerApiInvoker.invoke("init", sInitContext);
        return true;
    }

    /**
     * No data is served: query, getType and insert return null, while delete and update return 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
