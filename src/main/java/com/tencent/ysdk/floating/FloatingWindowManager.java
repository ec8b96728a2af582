/*
 * Singleton that decides when floating window commands run. Each command is reported, then either
 * runs at once, if the SDK's current activity matches and is not finishing, or waits in a FIFO
 * queue that runPendingCommands drains under the same test. Running a command means posting it to
 * the activity's decor view, so it executes on that activity's UI thread. Priority goes only into
 * the reports and never changes the order.
 */
package com.tencent.ysdk.floating;

import android.app.Activity;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.util.pkg.PackageUtils;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * 游戏浮窗管理器，在合适的时机执行浮窗命令
 * 
 */
public class FloatingWindowManager {

	private static volatile FloatingWindowManager instance = null;

	/**
	 * Commands that arrived while no suitable activity was available, kept in arrival order and
	 * emptied only by runPendingCommands.
	 */
	private Queue<FloatingWindowCommand> pendingCommands = new ArrayDeque<FloatingWindowCommand>();

	private FloatingWindowManager() {
	}

	private void executeCommand(Activity activity, final FloatingWindowCommand command) {
		
		Logger.debug(LOG_TAG, "executeCommand " + activity.toString());
		// Posting queues the command on the activity's UI thread instead of running it inside
		// addCommand or runPendingCommands, so it executes after the caller returns.
		activity.getWindow()
				.getDecorView()
				.post(new Runnable() {
					
					@Override
					public void run() {
						command.execute();
					}
				});
	}

	public static FloatingWindowManager getInstance() {
		// Double-checked locking: the volatile field lets the second null check see an instance
		// built by another thread.
		if (instance == null) {
			synchronized (FloatingWindowManager.class) {
				if (instance == null) {
					instance = new FloatingWindowManager();
				}
			}
		}
		return instance;
	}
	
	private static final String LOG_TAG = "FloatingWindowManager";
	
	private void reportAddWindow(int priority) {
		Map<String, String> addon = new HashMap<String, String>();
		addon.put("app_name", PackageUtils.getAppName(SdkContext.getInstance().getContext()));
		addon.put("media_type", SdkContext.getInstance().getChannelName());
		addon.put("media_version", PackageUtils.getCurrentVersionName(SdkContext.getInstance().getContext()));
		addon.put("media_channel", SdkContext.getInstance().getChannelId());
		addon.put("log_version", SdkContext.getInstance().getSdkVersion());
		addon.put("floating_window_type", String.valueOf(priority));
		
		UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();
		// loginRet is used without a check, so getLoginRet must not return null here.
		ReportHelper.reportSimple("YSDK_Add_Floating_Window", 
				0, "add floating window", loginRet.platform, loginRet.openId, addon, 
				System.currentTimeMillis(), true);
	}
	
	/**
	 * popType is 0 when the command runs straight from addCommand and 1 when it runs from the
	 * pending queue.
	 */
	private void reportShowWindow(int windowType, int popType) {
		Map<String, String> addon = new HashMap<String, String>();
		addon.put("app_name", PackageUtils.getAppName(SdkContext.getInstance().getContext()));
		addon.put("media_type", SdkContext.getInstance().getChannelName());
		addon.put("media_version", PackageUtils.getCurrentVersionName(SdkContext.getInstance().getContext()));
		addon.put("media_channel", SdkContext.getInstance().getChannelId());
		addon.put("log_version", SdkContext.getInstance().getSdkVersion());
		addon.put("floating_window_type", String.valueOf(windowType));
		addon.put("floating_window_display_type", String.valueOf(popType));
		
		UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();
		ReportHelper.reportSimple("YSDK_Show_Floating_Window", 
				0, "show floating window", loginRet.platform, loginRet.openId, addon, 
				System.currentTimeMillis(), true);
	}

	public void addCommand(FloatingWindowCommand command) {

		boolean activityFit = SdkContext.getInstance().isActivityMatched();
		Activity activity = SdkContext.getInstance().getActivity();
		
		// This runs before the availability check, so a queued command is counted as added even if
		// it runs much later.
		reportAddWindow(command.getPriority());

		// 能立刻弹出就直接弹出
		if (activityFit && activity != null && !activity.isFinishing()) {
			reportShowWindow(command.getPriority(), 0);
			executeCommand(activity, command);
		// 不能立刻弹出则加入等待队列
		} else {
			pendingCommands.add(command);
		}
	}

	/**
	 * Runs the waiting commands in arrival order once the game's activity is current again.
	 */
	public void runPendingCommands() {
		Activity activity = SdkContext.getInstance().getActivity();
		// This is the same availability test as addCommand; if it fails, the queue is left
		// untouched for a later call.
		if (!SdkContext.getInstance().isActivityMatched() || activity == null || activity.isFinishing()) {
			return;
		}
		FloatingWindowCommand command;
		while ((command = pendingCommands.poll()) != null) {
			reportShowWindow(command.getPriority(), 1);
			executeCommand(activity, command);
		}
	}

}
