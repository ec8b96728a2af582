package com.tencent.ysdk.shell.framework;

import android.content.Context;

import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.app.module.antiaddiction.AntiAddictionManager;
import com.tencent.ysdk.app.module.antiaddiction.AntiAddictionModule;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.antiaddict.listener.AntiAddictListener;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.instruction.event.InstructionEvent;
import com.tencent.ysdk.listener.window.WindowCloseListener;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.shell.module.user.UserLoginManager;
import com.tencent.ysdk.stat.report.ReportHelper;

import java.util.Map;

/**
 * The SDK's inner API in shell mode (no core plugin loaded): InnerApiInvoker calls these static
 * methods by name, and each forwards to the module or manager that holds that state.
 */
public final class YSDKInnerApi {
    private static final String TAG = "YSDKInnerApi";

    private YSDKInnerApi() {
    }

    public static void init(Context context) {
        Logger.info(TAG, "init, context=" + context);
        ModuleManager.getInstance().loadAllModules();
    }

    public static String getChannelId() {
        return SdkContext.getInstance().getChannelId();
    }

    public static String getRegisterChannelId() {
        return UserLoginManager.getInstance().getRegChannel();
    }

    public static String getVersion() {
        return SdkContext.getInstance().getSdkVersion();
    }

    public static void login(PlatformType platformType) {
        UserLoginManager.getInstance().login(platformType);
    }

    public static void setUserListener(LoginListener listener) {
        UserLoginManager.getInstance().setUserListener(listener);
    }

    public static void setRegisterWindowCloseListener(WindowCloseListener listener) {
        AntiAddictionManager.getInstance().setWindowCloseListener(listener);
    }

    /**
     * The game has started. The anti-addiction module holds no game-time source (nothing produces
     * a time-limit instruction), so there is nothing to start: the answer is the call's result,
     * false when there is no anti-addiction module.
     */
    public static boolean setAntiAddictGameStart() {
        return ModuleManager.getInstance().getModule("antiAddiction") instanceof AntiAddictionModule;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        AntiAddictionManager.getInstance().setAntiAddictListener(listener);
    }

    public static void reportAntiAddictExecute(InstructionEvent event, long execTime) {
        AntiAddictionManager.getInstance().reportInstruction(event, execTime);
    }

    public static void reportStatError(Map<String, String> params, Throwable e) {
        ReportHelper.reportError(params, e);
    }

    /**
     * Events for the sandbox host app that runs the game; with no host here there is no answer.
     */
    public static Map pipeEventDispatchEvent(int code, Map params) {
        Logger.info(TAG, "pipe event " + code + " " + params + ": no sandbox host");
        return null;
    }

    public static void reportApiEventWithDeviceInfo(String name, int code, String msg, Map<String, String> params) {
        ReportHelper.reportWithUser(name, code, msg, params, System.currentTimeMillis(), true);
    }

    public static boolean isDebugVersion() {
        return SdkContext.getInstance().isDebugMode();
    }
}
