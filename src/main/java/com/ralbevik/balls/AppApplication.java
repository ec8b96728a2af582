/*
 * Keeps the application instance in a static field for context-free callers.
 */
package com.ralbevik.balls;

import android.app.Application;

public class AppApplication extends Application {
    public static AppApplication sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }
}
