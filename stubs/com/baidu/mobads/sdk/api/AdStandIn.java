// Stand-in helper for the ad network SDK: the main-thread handler the callbacks run on, the plain
// view that every served ad shows (a box with the kind and placement id, its colour by kind), the
// ad that a load serves (built from the placement id), the fields the ad objects keep it in, and
// the dialog that plays a video ad; ads load only over a connected network.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import standin.StandInServer;

final class AdStandIn {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final int NO_AD = 40300;
    static final long PLAY_MILLIS = 15000;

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

    /**
     * The one ad a load serves, built from the placement id. An app ad also names the app, its
     * version, publisher, privacy and permission pages.
     */
    static JSONObject servedAd(String kind, String placementId, boolean app) {
        String base = StandInServer.URL + "/ad/" + kind + "/" + placementId;
        Map<String, Object> ad = new HashMap<>();
        ad.put("tit", kind + " ad " + placementId);
        ad.put("desc", "A plain " + kind + " ad for placement " + placementId);
        ad.put("icon", base + "/icon.png");
        ad.put("w_picurl", base + "/image.png");
        ad.put("curl", base + "/click");
        ad.put("brand_name", "Brand " + placementId);
        ad.put("adlogo", StandInServer.URL + "/ad/logo.png");
        ad.put("baidulogo", StandInServer.URL + "/ad/union.png");
        if (kind.contains("video")) {
            ad.put("vurl", base + "/video.mp4");
        }
        if (app) {
            ad.put("appname", "App " + placementId);
            ad.put("pk", "standin.app.p" + Integer.toHexString(placementId.hashCode()));
            ad.put("apk_name", "App " + placementId + ".apk");
            ad.put("app_version", "1.0");
            ad.put("publisher", "Publisher " + placementId);
            ad.put("privacy_link", base + "/privacy");
            ad.put("permission_link", base + "/permission");
            ad.put("deepLinkUrl", "standin://app/" + placementId);
        }
        return new JSONObject(ad);
    }

    /** A served ad the way the ad objects keep it: mAdProd.j.adProdTemplate.f.p = {"ad": [ad]}. */
    static class AdProd {
        private Response j;
    }

    static final class SplashProd extends AdProd {
    }

    static final class VideoProd extends AdProd {
    }

    static final class Response {
        private Template adProdTemplate;
    }

    static class Template {
        private Data f;
    }

    static final class VideoTemplate extends Template {
    }

    static final class Data {
        private final JSONObject p;

        Data(JSONObject p) {
            this.p = p;
        }
    }

    static AdProd serve(String kind, String placementId) {
        boolean video = kind.contains("video");
        Map<String, Object> served = new HashMap<>();
        served.put("ad", new JSONArray().put(servedAd(kind, placementId, true)));
        AdProd prod = video ? new VideoProd() : new SplashProd();
        prod.j = new Response();
        prod.j.adProdTemplate = video ? new VideoTemplate() : new Template();
        prod.j.adProdTemplate.f = new Data(new JSONObject(served));
        return prod;
    }

    /**
     * Plays a video ad in a dialog over the activity: a tap is a click, onEnd runs when the video
     * has played PLAY_MILLIS, and closing the dialog gives onClose the share of the video played.
     */
    static void playVideo(Activity activity, String kind, String placementId,
                            Runnable onClick, Runnable onEnd, Consumer<Float> onClose) {
        TextView view = plainAdView(activity, kind, placementId);
        view.setOnClickListener(v -> onClick.run());
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        long start = SystemClock.uptimeMillis();
        Runnable end = onEnd::run;
        MAIN.postDelayed(end, PLAY_MILLIS);
        dialog.setOnDismissListener(d -> {
            MAIN.removeCallbacks(end);
            onClose.accept(Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) PLAY_MILLIS));
        });
        dialog.show();
    }
}
