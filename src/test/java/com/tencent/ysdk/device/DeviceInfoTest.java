/*
 * Checks that device state arranged through Robolectric shadows reaches the parameters of a
 * reported event and DeviceInfo's device string: granted permissions, an ANDROID_ID and an active,
 * connected Wi-Fi network. All of it is set before the SDK's init provider runs. One event is then
 * reported, the newest entry of a_2.events is read back, and the display metrics are compared with
 * both outputs.
 */
package com.tencent.ysdk.device;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.tencent.ysdk.framework.YSDKInitProvider;
import com.tencent.ysdk.stat.report.ReportHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import c.e.a.a.a_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void whatAndroidReportsReachesTheStatParameters() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.setupContentProvider(YSDKInitProvider.class, "com.ralbevik.balls.YSDKInitProvider");

        ReportHelper.reportWithUser("YSDK_Icon_Move_Icon", 0, "icon move", null, System.currentTimeMillis(), true);

        // The newest map in a_2.events is taken as the parameters of the report just made.
        Map<String, String> event = a_2.events.get(a_2.events.size() - 1);
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals("a1b2c3d4e5f60718", event.get("android_id"));
        assertEquals("wifi", event.get("network_type"));
        // resolution is width*height in pixels, so a 1080 by 1920 display would read 1080*1920;
        // dpi holds the density as String.valueOf prints the float.
        assertEquals(dm.widthPixels + "*" + dm.heightPixels, event.get("resolution"));
        assertEquals(String.valueOf(dm.density), event.get("dpi"));
        String device = DeviceInfo.getDeviceInfoString(app);
        // Both fields are searched for between & separators, so each must sit inside the string
        // and not at either end; the whole string is the failure message.
        assertTrue(device, device.contains("&network=wifi&")
                && device.contains("&display=" + dm.widthPixels + "*" + dm.heightPixels + "&"));
    }
}
