/*
 * Holds one lazily created instance over the "preferences" file and stores the app's first-start
 * time there as a long.
 */
package com.ralbevik.balls.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbevik.balls.AppApplication;

public class PreferencesManager {
    private static final String FIRST_START_TIME = "first_start_time";
    private static PreferencesManager sInstance;
    private final SharedPreferences mPreferences;

    private PreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance() {
        if (sInstance == null) {
            // sApp is set in AppApplication.onCreate, so the first call must come after it.
            sInstance = new PreferencesManager(AppApplication.sApp);
        }
        return sInstance;
    }

    /**
     * 0 means the app has never started before.
     */
    public long getFirstStartTime() {
        return mPreferences.getLong(FIRST_START_TIME, 0);
    }

    public void setFirstStartTime(long time) {
        // apply() writes to disk in the background, while the new value is readable at once.
        mPreferences.edit().putLong(FIRST_START_TIME, time).apply();
    }
}
