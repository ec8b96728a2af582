// Stand-in for the game engine's player view: a plain view with a label that records the calls it
// gets. Once resumed the first time it announces that the game is ready ("openGame" broadcast).
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Imitates the engine's player view as a labelled green view whose lifecycle methods only append
 * their names to calls; the first resume broadcasts "openGame".
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    public static final List<String> sMessages = new ArrayList<>();
    public final List<String> calls = new ArrayList<>();
    private final IUnityPlayerLifecycleEvents mEvents;
    private boolean mAnnounced;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        mEvents = events;
        setBackgroundColor(Color.rgb(20, 90, 50));
        TextView label = new TextView(context);
        label.setText("Game");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Logs the message and stores it in sMessages rather than delivering it to a game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + arg + ")");
        sMessages.add(gameObject + "." + method + "(" + arg + ")");
    }

    public View getView() {
        return this;
    }

    public boolean injectEvent(InputEvent event) {
        calls.add("injectEvent");
        return true;
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
        if (!mAnnounced) {
            mAnnounced = true;
            getContext().sendBroadcast(new Intent("openGame"));
        }
    }

    public void destroy() {
        calls.add("destroy");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void newIntent(Intent intent) {
        calls.add("newIntent");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged:" + hasFocus);
    }

    public void configurationChanged(Configuration configuration) {
        calls.add("configurationChanged");
    }
}
