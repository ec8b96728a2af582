package com.tencent.ysdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.ysdk.floating.FloatingWindowManager;

/**
 * Tracks the most recently created or resumed activity, also as SdkContext's current activity; a
 * resume also runs the floating windows that waited for the game's activity. The other callbacks
 * leave the recorded name, class and time unchanged.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	private static String topActivityName = "";
	private static String topActivityClass = "";
	private static long startTime = 0;

	public static String getTopActivityClass() {
		return topActivityClass;
	}

	public static String getTopActivityName() {
		return topActivityName;
	}

	/**
	 * Returns "0" until an activity has been created or resumed.
	 */
	public static String getStartTime() {
		return String.valueOf(startTime);
	}

	@Override
	public void onActivityCreated(Activity act, Bundle savedInstanceState) {
		SdkContext.getInstance().setActivity(act);
		// Stored as whole seconds; for example, 12345 ms becomes 12.
		startTime = System.currentTimeMillis() / 1000;
		topActivityName = act.getClass().getSimpleName();
		topActivityClass = act.getClass().getName();
	}

	@Override
	public void onActivityDestroyed(Activity act) {
	}

	@Override
	public void onActivityPaused(Activity act) {
	}

	@Override
	public void onActivityResumed(Activity act) {
		SdkContext.getInstance().setActivity(act);
		FloatingWindowManager.getInstance().runPendingCommands();
		startTime = System.currentTimeMillis() / 1000;
		topActivityName = act.getClass().getSimpleName();
		topActivityClass = act.getClass().getName();
	}

	@Override
	public void onActivitySaveInstanceState(Activity act, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity act) {

	}

	@Override
	public void onActivityStopped(Activity act) {

	}

}
