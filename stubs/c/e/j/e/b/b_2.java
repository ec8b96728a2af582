// Stand-in for the analytics device-id SDK (c.e.j.e.b.b_2): r() starts it and makes the device id
// (qimei and its 36-character form) from an install id kept in the app's SharedPreferences, mixed
// with ANDROID_ID when the options allow it; the id is then readable through
// external.analytics.device.engine.config.ConfigManager.
package c.e.j.e.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import external.analytics.device.engine.config.ConfigManager;
import external.analytics.device.model.Qimei36Info;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class b_2 {
    private static final String TAG = "DeviceIdStandIn";
    private static final b_2 INSTANCE = new b_2();

    private boolean debug;
    private String appVersion = "";
    // four collection switches (o, n, m, p) the caller sets; kept only
    private boolean switchO = true;
    private boolean switchN = true;
    private boolean switchM = true;
    private boolean switchP = true;

    public static b_2 j() {
        return INSTANCE;
    }

    public void q(boolean on) {
        debug = on;
    }

    public void l(String version) {
        appVersion = version == null ? "" : version;
    }

    public void o(boolean on) {
        switchO = on;
    }

    public void n(boolean on) {
        switchN = on;
    }

    public void m(boolean on) {
        switchM = on;
    }

    public void p(boolean on) {
        switchP = on;
    }

    public synchronized void r(Context context, String appKey, a_2 options) {
        if (context == null) {
            Log.w(TAG, "no context, device id not made");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("device_id_standin", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        String seed = installId;
        if (options == null || options.useAndroidId) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null) {
                seed = seed + androidId;
            }
        }
        String qimei36 = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        String qimei = qimei36.replace("-", "").substring(0, 16);
        ConfigManager.getInstance().setQimei36Info(new Qimei36Info(qimei, qimei36));
        if (debug) {
            Log.d(TAG, "device id for " + appKey + " (version " + appVersion + "): " + qimei36);
        }
    }
}
