/*
 * Checks that UnityPlayerActivity reacts to connectivity broadcasts by showing a "network
 * disconnected" alert only when the active network is gone. It also checks that two loss
 * broadcasts in a row give one dialog. Consent is stored first, the network state is set through
 * the ConnectivityManager shadow, and broadcasts are delivered by idling the main looper.
 */
package com.unity3d.player;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkDialogTest {

    @Test
    public void losingTheNetworkWhilePlayingShowsTheDialogOnce() {
        // Stored consent means the launch skips the privacy dialog, so the only dialogs counted
        // come from the network.
        RuntimeEnvironment.getApplication().getSharedPreferences("cf", 0).edit().putBoolean("agree", true).commit();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // A broadcast while connected over Wi-Fi must not show the dialog.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, netDialogs());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second, different broadcast arrives while the network is still down, and the count
        // must stay at one.
        activity.sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, netDialogs());
    }

    /**
     * Counts shown AlertDialogs titled "网络连接已断开", which means the network connection has been
     * lost.
     */
    private static long netDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && "网络连接已断开".contentEquals(shadowOf((AlertDialog) dialog).getTitle())).count();
    }
}
