package com.ralbevik.balls.api;

import android.app.Activity;

import com.ralbevik.balls.utils.LOG;
import com.unity3d.player.UnityPlayer;

import channel.baidu.ads.wrapper.ExpressAdEventHandler;

/**
 * The bridge between the activity and the game: messages go to the game object through
 * UnityPlayer.UnitySendMessage, and the express ads of the game's slots are loaded here.
 */
public class UnityRequest {
    private static final String TAG = "UnityRequest";
    public static final String GAME_OBJECT = "UnityRequest";
    /**
     * Set on pause; the next resume consumes it and loads one splash ad.
     */
    public static boolean canShow = false;
    private static Activity sActivity;
    private static ExpressAdEventHandler sExpressAd;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void ExitReport() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "ExitReport", "");
    }

    /**
     * Tells the game that an ad view has just become active over it.
     */
    public static void setPerActiveAdView() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "setPerActiveAdView", "");
    }

    /**
     * Loads the express interstitial of a slot; it shows as soon as it is loaded.
     */
    public static void fillExpressAD(String slot) {
        if (sActivity == null) {
            LOG.E(TAG, "fillExpressAD before init: " + slot);
            return;
        }
        if (sExpressAd != null) {
            sExpressAd.destroy();
        }
        sExpressAd = new ExpressAdEventHandler(sActivity, slot);
        sExpressAd.load();
    }

    public static void UnityBackPressed(String msg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "UnityBackPressed", msg);
    }

    public static void unityOnPause() {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "unityOnPause", "");
    }

    public static void destroy() {
        if (sExpressAd != null) {
            sExpressAd.destroy();
            sExpressAd = null;
        }
        sActivity = null;
    }
}
