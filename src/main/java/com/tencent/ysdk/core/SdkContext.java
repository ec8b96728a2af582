/*
 * Process-wide singleton holding the SDK's runtime state. init fills in the context, package name,
 * config ids, debug flag, launcher activity name and orientation, and ActivityTracker keeps the
 * current activity up to date. Channel data comes from ChannelConfig and loopers from
 * LooperProvider. Until init runs, initialized is false, context is null and screenOrientation is
 * -1, so code that needs the context depends on init having run. getServerUrl computes its value
 * on first use and caches it once it is non-empty.
 */
package com.tencent.ysdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.core.orientation.ScreenOrientation;
import com.tencent.ysdk.app.util.common.PrefsReader;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.common.thread.LooperProvider;
import com.tencent.ysdk.framework.plugin.LoadedPlugin;

import java.io.File;

public class SdkContext {

	private String serverUrl;
	private boolean initialized = false;
	private String packageName = ""; // 包名
	private boolean debugMode = false; // debug模式

	/**
	 * Stays null when the package has no launch intent, which makes isActivityMatched return
	 * false.
	 */
	private String mainActivityClassName; // 游戏主Activity类名
	private Activity activity = null;
	private Context context = null;
	private String openId = "";
	private String accessToken = "";
	private String appKey = "";
	/**
	 * Holds -1 until init stores the orientation code, 0 to 2.
	 */
	private int screenOrientation = -1;

	private LoadedPlugin loadedPlugin = null;

	/**
	 * 检查当前的currentActivity是不是游戏主Activity
	 *
	 */
	public boolean isActivityMatched() {
		// Compares full class names, and returns false before init or before any activity has been
		// recorded.
		if (activity != null && !TextUtils.isEmpty(mainActivityClassName)) {
			return activity.getClass().getName().equals(mainActivityClassName);
		}
		return false;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	/**
	 * 获取包名，游戏默认context
	 */
	public String getPackageName() {
		if (!TextUtils.isEmpty(this.packageName)) {
			return this.packageName;
		}
		// packageName is empty only before init, and then this reads from the stored context,
		// which init also sets.
		return getInstance().getContext().getPackageName();// 游戏默认context
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 获取渠道号
	 */
	public String getChannelId() {
		return ChannelConfig.getInstance().getChannelId();
	}

	/**
	 * 游戏服务器地址
	 *
	 */
	public String getServerUrl() {
		if (!TextUtils.isEmpty(serverUrl))
			return serverUrl;

		// A string from the debug prefs is kept only if it equals one of the two accepted
		// addresses. Any other value, or a non-string, is replaced by YSDK_URL from config, and if
		// that is also empty, the next call repeats the whole lookup.
		Object http_domain = PrefsReader.get("key_debug_http_domain", "");
		if (http_domain instanceof String) {
			this.serverUrl = (String) http_domain;
		}

		if (!"https://service.example".equals(this.serverUrl) && !"https://service-test.example".equals(this.serverUrl))
			this.serverUrl = SwitchConfig.getStringConfig("YSDK_URL", "");

		return this.serverUrl;
	}

	/**
	 * 获取屏幕横竖屏方向
	 */
	public ScreenOrientation getOrientation() {
		return ChannelConfig.getInstance().getOrientation();
	}

	/**
	 * 获取当前activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * 获取渠道类型
	 */

	public int getChannelType() {
		return ChannelConfig.getInstance().getChannelType();
	}

	/**
	 * 获取渠道类型字符串
	 */
	public String getChannelName() {
		return ChannelConfig.getInstance().getChannelName();
	}

	public Looper getLooper(int type) {
		return LooperProvider.getInstance().getLooper(type);
	}

	public String getAppKey() {
		return this.appKey;
	}

	/**
	 * 获取上下文，优先返回插件的context，否则使用游戏默认context
	 */
	public Context getValidContext() {
		// The plugin context is used only when both the plugin and its pluginContext are non-null.
		if (loadedPlugin != null && loadedPlugin.pluginContext != null) {
			return loadedPlugin.pluginContext;
		}
		return getContext();
	}

	public String getOpenId() {
		return this.openId;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public boolean isDebugMode() {
		return this.debugMode;
	}

	public boolean isChannelValid(String channelId) {
		return ChannelConfig.getInstance().isValidChannel(channelId);
	}
	
	public boolean isInitialized() {
		return this.initialized;
	}

    public void loadNativeLibrary(String libName) throws Error {
        // System.load needs an absolute path, so libName must be the full file name inside the
        // app's native library directory. A missing file throws UnsatisfiedLinkError.
        String soPath  = getContext().getApplicationInfo().nativeLibraryDir + File.separator + libName;
        Logger.debug("YSDK", "soPath = " +  soPath);
        System.load(soPath);
    }

	/**
	 * Fills the SDK state at start: the app's context and package, the ids from ysdkconf.ini (the
	 * QQ app id kept as openId, the WX app id as accessToken, the offer id as appKey), the debug
	 * flag, the launcher activity and the orientation.
	 */
	public synchronized void init(Context context) {
		this.context = context;
		this.packageName = context.getPackageName();
		this.openId = SwitchConfig.getStringConfig("QQ_APP_ID", "");
		this.accessToken = SwitchConfig.getStringConfig("WX_APP_ID", "");
		this.appKey = SwitchConfig.getStringConfig("OFFER_ID", "");
		this.debugMode = SwitchConfig.getSwitch("YSDK_DEBUG", false);
		// The launcher activity's class name is what isActivityMatched compares the current
		// activity against.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launch != null && launch.getComponent() != null) {
			this.mainActivityClassName = launch.getComponent().getClassName();
		}
		// Taken from ChannelConfig; with its default SENSOR, this stores 0.
		this.screenOrientation = getOrientation().getValue();
		// Set only after every field above has been assigned.
		this.initialized = true;
	}

	/**
	 * The loaded core plugin, whose context getValidContext prefers; null in shell mode.
	 */
	public void setPlugin(LoadedPlugin plugin) {
		this.loadedPlugin = plugin;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	private SdkContext() {
	}

	private static volatile SdkContext instance = null;

	/**
	 * The volatile field together with the second null check inside the lock yields a single
	 * instance even when first calls race.
	 */
	public static SdkContext getInstance() {
		if (instance == null) {
			synchronized (SdkContext.class) {
				if (instance == null) {
					instance = new SdkContext();
				}
			}
		}
		return instance;
	}

    public String getSdkTag() {
        return "Tag_YSDK_1.3.0.11_100";
    }

	public String getSdkVersion() {
		return "1.8.3";
	}

}
