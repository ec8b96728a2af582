/*
 * Process-wide singleton that forwards WeChat login calls to the module registered as "user_wx",
 * provided that module implements LoginPlatform. The delegate is looked up on each call until one
 * is found, and is then cached. When no delegate exists, each method logs and returns, and
 * getLoginRecord hands back an empty UserLoginRet instead of null.
 */
package com.tencent.ysdk.shell.module.user.wx;

import com.tencent.ysdk.base.common.util.LogMessages;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.util.log.YLog;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.login.LoginPlatform;

public class WxLoginManager {

	private static volatile WxLoginManager instance;

	/**
	 * Stays null while the module is missing, so later calls retry the lookup; after it is found
	 * it is reused.
	 */
	private LoginPlatform delegate;

	private WxLoginManager() { }

	public static WxLoginManager getInstance() {
		if (instance == null) {
			synchronized (WxLoginManager.class) {
				if (instance == null) {
					instance = new WxLoginManager();
				}
			}
		}
		return instance;
	}

	private LoginPlatform getDelegate() {
		if (delegate != null) {
			return delegate;
		}

		ModuleManager moduleManager = ModuleManager.getInstance();
		if (moduleManager != null) {
			ModuleBase module = moduleManager.getModule("user_wx");
			// instanceof is also false for a null module, so a missing module leaves delegate
			// unset.
			if (module instanceof LoginPlatform) {
				delegate = (LoginPlatform) module;
			}
		}
		return delegate;
	}

	public  UserLoginRet getLoginRecord() {
		LoginPlatform delegate = getDelegate();
		if (delegate != null) {
			return delegate.getLoginRet();
		} else {
			YLog.warn("YSDK_LOGIN_WX", LogMessages.moduleUnavailable("getLoginRecord"));
		}

		// Reached only when no delegate was found, giving callers a blank result rather than null.
		return new UserLoginRet();
	}

	public void login() {
		LoginPlatform delegate = getDelegate();
		if (delegate != null) {
			YLog.info("YSDK_LOGIN_WX", "wx login");
			delegate.login();
		} else {
			YLog.warn("YSDK_LOGIN_WX",LogMessages.moduleUnavailable("login"));
		}
	}

	public void setListener(LoginListener listener) {
		LoginPlatform delegate = getDelegate();
		if (delegate != null) {
			delegate.setLoginListener(listener);
		} else {
			YLog.warn("YSDK_LOGIN_WX", LogMessages.moduleUnavailable("setUserListener"));
		}
	}

	public void queryUserInfo(final RelationListener listener) {
		LoginPlatform delegate = getDelegate();
		if (delegate != null) {
			delegate.queryUserInfo(listener);
		} else {
			YLog.info("YSDK_LOGIN_WX", LogMessages.moduleUnavailable("queryUserInfo"));
		}
	}
}
