/*
 * Sets up the stat module when the SDK initializes it and forwards each reported event. init reads
 * the context, open id and channel from SdkContext and the YSDK_BEACON_SWITCH setting. If the
 * switch is off, init only logs, and later report calls return false without sending anything. If
 * it is on, init loads the native libraries, configures the reporters and registers a login
 * listener. The strategy setup at the end of init runs in both cases. report sends each event
 * twice, once as given and once under a name without its prefix, and returns only the first call's
 * result.
 */
package com.tencent.ysdk.stat.beacon;

import android.content.Context;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.ShellLoginListener;
import com.tencent.ysdk.shell.module.user.UserLoginManager;
import com.tencent.ysdk.stat.report.StatReporter;
import com.tencent.ysdk.tips.DevTips;
import com.tencent.ysdk.core.common.log.Logger;

import java.util.Map;

public class BeaconModule extends ModuleBase implements StatReporter {
    /**
     * Despite its name, this holds the open id that init reads from SdkContext.
     */
    private String appKey;
    private String channel;
    private Context context;
    /**
     * This starts true and is replaced in init by the YSDK_BEACON_SWITCH setting. report and the
     * login listener both check it.
     */
    private boolean enabled;

    // Passes the user id of each successful login on to the beacon reporter.
    private class LoginListener implements ShellLoginListener {
        private LoginListener() {
        }

        @Override // com.tencent.ysdk.shell.module.user.ShellLoginListener
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            // A null login result is ignored without logging.
            if (userLoginRet != null) {
                if (BeaconModule.this.enabled) {
                    c.e.a.a.a_2.s(userLoginRet.openId);
                } else {
                    Logger.warn("YSDK SModule", "beacon module is closed!");
                }
            }
        }
    }

    public BeaconModule() {
        moduleName = "stat";
        this.context = null;
        this.appKey = null;
        this.channel = null;
        this.enabled = true;
    }

    private void initStrategy() {
        c.e.j.e.b.a_2.a_3 builder = c.e.j.e.b.a_2.a();
        builder.b(false);
        builder.c(false);
        builder.d(false);
        c.e.j.e.b.a_2 strategyConfig = builder.a();
        // The value passed to q follows the SDK's debug mode.
        if (SdkContext.getInstance().isDebugMode()) {
            c.e.j.e.b.b_2.j().q(true);
        } else {
            c.e.j.e.b.b_2.j().q(false);
        }
        c.e.j.e.b.b_2.j().l(SdkContext.getInstance().getSdkVersion());
        c.e.j.e.b.b_2.j().r(this.context, "YOUR_BEACON_APP_KEY", strategyConfig);
    }

    private void loadNativeLibs() {
        String sdkVersion = SdkContext.getInstance().getSdkVersion();
        Logger.debug("YSDK SModule", "versionName = " + sdkVersion);
        try {
            // Each library is loaded in its own try block, so a missing first library does not
            // stop the second. A load failure only logs an error and a copy hint, and init goes
            // on.
            SdkContext.getInstance().loadNativeLibrary("libydkqmp.so");
        } catch (UnsatisfiedLinkError e) {
            Logger.error("YSDK SModule", e);
            DevTips.logCopyLibsHint("libydkqmp.so");
        }
        try {
            SdkContext.getInstance().loadNativeLibrary("libQimei.so");
        } catch (UnsatisfiedLinkError e2) {
            Logger.error("YSDK SModule", e2);
            DevTips.logCopyLibsHint("libQimei.so");
        }
    }

    // Reports the event once more through the app key's tunnel, without the SDK prefixes in its name.
    private void reportBeacon(String eventName, boolean isSuccess, long costTime, long logTime, Map<String, String> eventTags, Map<String, String> eventMaps, boolean isPeekAge) {
        // Removal is case-sensitive and "YSDK_" goes first. For example, "YSDK_Login" becomes
        // "Login" and "ysdkPay" becomes "Pay". eventMaps is not passed on.
        String name = eventName.replace("YSDK_", "").replace("ysdk", "");
        c.e.a.a.a_2.j("YOUR_BEACON_APP_KEY", name, isSuccess, costTime, logTime, eventTags, isPeekAge, false);
    }

    /**
     * All eight settings get the same value. init calls this with false before it checks the
     * switch.
     */
    public void switchBeaconStrategy(boolean on) {
        Logger.debug("YSDK SModule", "switchBeaconStrategy " + on);
        c.e.a.c.d_2.h = on;
        c.e.a.c.d_2.i = on;
        c.e.a.c.d_2.k = on;
        c.e.a.c.d_2.j = on;
        c.e.j.e.b.b_2.j().o(on);
        c.e.j.e.b.b_2.j().n(on);
        c.e.j.e.b.b_2.j().m(on);
        c.e.j.e.b.b_2.j().p(on);
    }

    @Override // com.tencent.ysdk.stat.report.StatReporter
    public String getSessionId() {
        // The session id is the device IMEI. If reading it throws, the empty string is returned.
        String sessionId = "";
        try {
            sessionId = DeviceInfo.getImei(SdkContext.getInstance().getContext());
            return sessionId;
        } catch (Exception e) {
            e.printStackTrace();
            return sessionId;
        }
    }

    @Override // com.tencent.ysdk.app.module.ModuleBase
    public void init() {
        super.init();
        this.context = SdkContext.getInstance().getContext();
        this.appKey = SdkContext.getInstance().getOpenId();
        this.channel = SdkContext.getInstance().getChannelId();
        // Whatever this returns decides whether init does the full setup or only logs a warning.
        this.enabled = SwitchConfig.getSwitch("YSDK_BEACON_SWITCH", true);
        // This runs before the switch is checked, so the strategy flags are false whether the
        // module is on or off.
        switchBeaconStrategy(false);
        if (!this.enabled) {
            Logger.warn("YSDK SModule", "stat module is closed!");
        } else {
            DevTips.logBeaconWarning();
            if (SdkContext.getInstance().isDebugMode()) {
                c.e.a.a.a_2.r(true, true);
            } else {
                c.e.a.a.a_2.r(false, false);
            }
            loadNativeLibs();
            c.e.a.a.a_2.p(false);
            c.e.a.a.a_2.q(false);
            c.e.a.a.a_2.o(false);
            c.e.a.a.a_2.m(SdkContext.getInstance().getSdkVersion());
            c.e.a.a.a_2.d(this.context);
            // A failure while setting the key is logged, and init goes on to set the channel and
            // register the listener.
            try {
                c.e.a.a.a_2.l(this.appKey);
            } catch (Exception e) {
                Logger.debug("YSDK SModule", "UserAction setAppKey error");
                e.printStackTrace();
            }
            c.e.a.a.a_2.n(this.channel);
            // The listener is registered only when the module is on.
            UserLoginManager.addLoginListener(new LoginListener());
            c.e.a.a.a_2.k(new c.e.a.c.b_2("YOUR_BEACON_APP_KEY"));
        }
        // This runs after the enabled branch, and also when the module is off.
        initStrategy();
    }

    @Override // com.tencent.ysdk.stat.report.StatReporter
    public boolean report(String eventName, boolean isSuccess, long costTime, long logTime, Map<String, String> eventTags, Map<String, String> eventMaps, boolean isPeekAge) {
        if (!this.enabled) {
            Logger.warn("YSDK SModule", "beacon module is closed!");
            return false;
        }
        // The debug log is built inside a try block, so an exception while reading eventTags does
        // not stop the report.
        try {
            if (SdkContext.getInstance().isDebugMode()) {
                StringBuilder sb = new StringBuilder();
                sb.append("eventName:" + eventName);
                sb.append(";elapse:" + costTime);
                if (eventTags != null) {
                    for (Map.Entry<String, String> entry : eventTags.entrySet()) {
                        sb.append(";Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    }
                }
                Logger.debug("YSDK SModule", sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SdkContext.getInstance().isDebugMode()) {
            Logger.debug("YSDK SModule", "reportEvent: commonparams " + eventTags);
        }
        boolean reported = c.e.a.a.a_2.h(eventName, isSuccess, costTime, logTime, eventTags, isPeekAge);
        // The second send's result is ignored, so a failure there does not change the value
        // returned.
        reportBeacon(eventName, isSuccess, costTime, logTime, eventTags, eventMaps, isPeekAge);
        return reported;
    }
}
