// Stand-in helper for the ad network SDK: the main-thread handler the callbacks run on and the plain
// network check before a load, and the view that every served ad shows (a box with the kind and placement id, its colour by kind).
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

final class AdStandIn {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final int NO_AD = 40300;

    private AdStandIn() {
    }

    /** Ads load only over a connected network. */
    static boolean online(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static TextView plainAdView(Context context, String kind, String placementId) {
        TextView view = new TextView(context);
        view.setText("AD " + kind + " " + placementId);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.HSVToColor(new float[]{(kind.hashCode() & 0x7fffffff) % 360, 0.7f, 0.5f}));
        return view;
    }
}
