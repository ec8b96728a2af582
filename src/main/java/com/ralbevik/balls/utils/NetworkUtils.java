package com.ralbevik.balls.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Shows one "no network" dialog at a time when a network change leaves no connection.
 */
public class NetworkUtils {
    private static AlertDialog sDialog;
    /** The activity of sDialog: a dialog left behind by a destroyed activity does not count. */
    private static Activity sOwner;

    public static void showNetDialog(Activity activity, Intent intent) {
        if (isConnected(activity) || activity.isFinishing() || (sDialog != null && sDialog.isShowing() && sOwner == activity)) {
            return;
        }
        sDialog = new AlertDialog.Builder(activity)
                .setTitle("网络连接已断开")
                .setMessage("请检查网络设置后重试")
                .setPositiveButton("知道了", null)
                .create();
        sOwner = activity;
        sDialog.show();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
