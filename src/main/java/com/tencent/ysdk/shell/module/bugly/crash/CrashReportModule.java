/*
 * Registers a crash-report callback with the strategy-configured reporter when the
 * "YSDK_BUGLY_SWITCH" config switch is on, which it is by default. On each crash event the
 * callback logs the event and returns extra data: either a map carrying the SDK version and an
 * extra message, or a byte array. Both extras come from the listener field when it is set, and
 * otherwise from the native BuglyNativeListener. After registration, each login result's openId is
 * forwarded to a_2.d. A task posted to the shared looper records the SDK version in the
 * "BuglySdkInfos" preferences.
 */
package com.tencent.ysdk.shell.module.bugly.crash;

import android.content.Context;
import android.content.SharedPreferences;

import c.e.b.f.e.a_2;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.common.thread.LooperProvider;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.payload.PayloadSource;
import com.tencent.ysdk.shell.module.bugly.BuglyNativeListener;
import com.tencent.ysdk.shell.module.user.ShellLoginListener;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.Map;

public class CrashReportModule extends ModuleBase {

    /**
     * When non-null, this object supplies the crash extras, getBytes() for the data and getName()
     * for the message, in place of the native BuglyNativeListener calls.
     */
    private PayloadSource listener = null;

    public CrashReportModule() {
    	moduleName = "bugly";
    }
    
	/**
	 * If the native method is not linked, the UnsatisfiedLinkError is caught and a zero-length
	 * array is returned, so the crash callback still gets a non-null value.
	 */
	private byte[] getCrashExtData() {
        Logger.debug("YSDK_DOCTOR", "OK-OnCrashExtDataNotify");

        byte[] extra;
        if (listener != null) {
            Logger.debug("YSDK_BUGLY", "mBuglyListener.OnCrashExtDataNotify");
            extra = listener.getBytes();
        } else {
            try {
                Logger.debug("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtDataNotify");
                extra = BuglyNativeListener.OnCrashExtDataNotify();
            } catch (UnsatisfiedLinkError ex) {
                extra = "".getBytes();
                Logger.error("YSDK_DOCTOR", "ERROR-BuglyListener not set");
            }
        }

        return extra;
    }

    /**
     * Starts from an empty value so that a missing native link (UnsatisfiedLinkError) returns it
     * instead of propagating an error out of the crash callback.
     */
    private String getCrashExtMessage() {
        Logger.debug("YSDK_DOCTOR", "OK-OnCrashExtMessageNotify");

        String extra = "";
        if (listener != null) {
            Logger.debug("YSDK_BUGLY", "mBuglyListener.OnCrashExtMessageNotify");
            extra = listener.getName();
        } else {
            try {
                Logger.debug("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtMessageNotify");
                extra = BuglyNativeListener.OnCrashExtMessageNotify();
            } catch (UnsatisfiedLinkError ex) {
                Logger.error("YSDK_DOCTOR", "ERROR-BuglyListener not set");
            }
        }

        return extra;
    }

    /**
     * Categories 0 to 3 get a name, and any other value keeps "unknown". For example, category 5
     * logs "Type:5 TypeName:unknown". All four lines are logged at error level under the same tag.
     */
    private void logCrash(int category, String eventName, String message, String stack) {
        String categoryName = "unknown";
        switch (category) {
            case 0:
                categoryName = "JAVA_CRASH";
                break;
            case 1:
                categoryName = "JAVA_CATCH";
                break;
            case 2:
                categoryName = "JAVA_NATIVE";
                break;
            case 3:
                categoryName = "JAVA_U3D";
                break;
        }

        String tag = "YSDK_BUGLY";
        Logger.error(tag, "Crash Happen Type:" + category + " TypeName:" + categoryName);
        Logger.error(tag, "errorType:" + eventName);
        Logger.error(tag, "errorMessage:" + message);
        Logger.error(tag, "errorStack:" + stack);
    }
    
	@Override
	public void init() {
        super.init();

        // The switch defaults to true when unset. When it is off, init returns before the
        // callback, the login listener and the preferences write are set up.
        boolean is_open = SwitchConfig.getSwitch("YSDK_BUGLY_SWITCH", true);
        if (!is_open) {
            String tag = "YSDK_BUGLY";
            Logger.error(tag, "bugly module is closed!");
            return;
        }

        a_2.b_2 strategy = new a_2.b_2(SdkContext.getInstance().getContext());
        strategy.q("com.tencent.ysdk");
        strategy.s(SdkContext.getInstance().getSdkVersion());
        strategy.p(SdkContext.getInstance().getChannelId());
        strategy.r(5000L);
        // Both overrides are synchronized on this anonymous instance, so crash events reported
        // from different threads are handled one at a time. Each override logs the crash on its
        // own, so an event passed to both is logged twice.
        strategy.u(new a_2.a_3() {
            @Override
            public synchronized Map<String, String> a(
                    int category, String event, String message, String stack) {
                logCrash(category, event, message, stack);

                // The superclass result may be null, so a new map is created before the puts.
                // Entries "ysdkver" and "extmsg" replace any the superclass put under the same
                // keys.
                Map<String, String> extra = super.a(category, event, message, stack);
                if (extra == null) {
                    extra = new HashMap<String, String>();
                }

                extra.put("ysdkver", SdkContext.getInstance().getSdkVersion());
                extra.put("extmsg", getCrashExtMessage());

                return extra;
            }

            @Override
            public synchronized byte[] b(int category, String event, String message, String stack) {
                logCrash(category, event, message, stack);
                return getCrashExtData();
            }
        });

        // Only the openId known at init time is passed here; the login listener below passes later
        // ones.
        String openId = SdkContext.getInstance().getOpenId();
        a_2.a(SdkContext.getInstance().getContext(), openId, false, strategy);
        
        // UserModule.notifyLoginListeners calls every registered ShellLoginListener for every
        // login result, failures included, so ret.openId is passed even when the login did not
        // succeed.
        UserLoginManager.addLoginListener(new ShellLoginListener() {
			@Override
			public void OnLoginNotify(UserLoginRet ret) {
				a_2.d(ret.openId);
			}        	
        });

        // The preferences write runs on the LooperProvider's thread rather than in init, and
        // commit() writes synchronously there.
        LooperProvider.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = SdkContext.getInstance().getContext().getSharedPreferences(
                        "BuglySdkInfos",  Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("900016566",
                        SdkContext.getInstance().getSdkVersion());
                editor.commit();
            }
        });
    }
}
