/*
 * Holds one instance over the "remote" preferences file. check() logs the previously stored check
 * time and then stores the current time.
 */
package com.ralbevik.balls.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbevik.balls.utils.LOG;

/**
 * Remote-config check, run on every resume. It keeps the time of the last check.
 */
public class RemoteManager {
    private static final String TAG = "RemoteManager";
    private static RemoteManager sInstance;
    private final SharedPreferences mPreferences;

    public interface CompleteLister {
        default void checkComplete(String key) {
            // The default implementation hands the call to CompleteListerDefaults.
            CompleteListerDefaults.checkComplete(this, key);
        }
    }

    private RemoteManager(Context context) {
        // The application context is used, so the singleton holds no activity.
        mPreferences = context.getApplicationContext().getSharedPreferences("remote", Context.MODE_PRIVATE);
    }

    public static synchronized RemoteManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RemoteManager(context);
        }
        return sInstance;
    }

    public void check() {
        long now = System.currentTimeMillis();
        // 0 is logged when no check has been stored yet.
        LOG.D(TAG, "check, last=" + mPreferences.getLong("last_check", 0));
        mPreferences.edit().putLong("last_check", now).apply();
    }
}
