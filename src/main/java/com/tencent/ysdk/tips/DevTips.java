/*
 * Each method writes one fixed hint. The three init errors and the missing-library hint go out as
 * warnings, and the notify and reporting hints as info, so the warnings stay visible at a stricter
 * log level.
 */
package com.tencent.ysdk.tips;

import com.tencent.ysdk.core.common.log.Logger;

/**
 * Hints for the game's developers, logged under the tag "YSDK_DOCTOR".
 */
public final class DevTips {
    private static final String TAG = "YSDK_DOCTOR";

    private DevTips() {
    }

    public static void logQqInitError() {
        Logger.warn(TAG, "QQ app id is not set: the QQ login module is not loaded. Set it in ysdkconf.ini");
    }

    public static void logWeChatInitError() {
        Logger.warn(TAG, "WeChat app id is not set: the WeChat login module is not loaded. Set it in ysdkconf.ini");
    }

    public static void logPayInitError() {
        Logger.warn(TAG, "App key is not set: the pay module is not loaded. Set it in ysdkconf.ini");
    }

    public static void logLoginNotifyHint() {
        Logger.info(TAG, "Login result goes to the game's UserListener.OnLoginNotify");
    }

    public static void logRelationNotifyHint() {
        Logger.info(TAG, "Relation result goes to the game's UserListener.OnRelationNotify");
    }

    public static void logWakeupNotifyHint() {
        Logger.info(TAG, "Wakeup result goes to the game's UserListener.OnWakeupNotify");
    }

    public static void logBeaconWarning() {
        Logger.info(TAG, "Reporting is on: events are reported from now on");
    }

    /**
     * libName is put into the message as given; a null name prints as "null".
     */
    public static void logCopyLibsHint(String libName) {
        Logger.warn(TAG, libName + " did not load: copy it into the app's native library folder (jniLibs)");
    }
}
