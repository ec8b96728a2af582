/*
 * Routes a named call to an inner API class by reflection and loads native libraries by name.
 * invoke picks the core class through Reflector when YSDKInitProvider reports core mode, and
 * otherwise the shell class through DynamicLoader. Any Throwable along that path is swallowed and
 * null is returned. A failed "init" is passed to onInitFailed with the init context, and any other
 * failure goes to onCallFailed and is reported as a stat error.
 */
package com.tencent.ysdk.framework.loader;

import com.tencent.ysdk.util.log.YLog;
import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.framework.digest.DynamicLoader;
import com.tencent.ysdk.framework.reflect.Reflector;
import com.tencent.ysdk.report.ReportHelper;

public class InnerApiInvoker {
    private static void loadDefaultSo(String libName) {
        YLog.d("YSDKDynamicUtil", "loadDefaultSo");
        // Throwable is caught because a missing or broken library raises UnsatisfiedLinkError, an
        // Error, so the failure is only logged.
        try {
            System.loadLibrary(libName);
            YLog.d("YSDKDynamicUtil", "YSDKSo module is OK");
        } catch (Throwable th) {
            th.printStackTrace();
            YLog.d("YSDKDynamicUtil", "YSDKSo module is bad");
        }
    }

    public static void loadSo(String libName) {
        loadDefaultSo(libName);
    }

    /**
     * Returns the target method's result, so a caller cannot tell a null result from a failed
     * call.
     */
    public static Object invoke(String method, Object... args) {
        try {
            if (YSDKInitProvider.isCoreMode()) {
                return Reflector.create("com.tencent.ysdk.core.framework.YSDKInnerApi").call(method, args).get();
            }
            return DynamicLoader.create("com.tencent.ysdk.shell.framework.YSDKInnerApi").call(method, args).get();
        } catch (Throwable th) {
            if (method.equals("init")) {
                YSDKInitProvider.onInitFailed(YSDKInitProvider.getInitContext());
            } else {
                YSDKInitProvider.onCallFailed();
                // A failing error report is not reported again.
                if (!method.equals("reportStatError")) {
                    ReportHelper.reportStatError(null, th);
                }
            }
            return null;
        }
    }
}
