/*
 * Routes login, relation and wakeup results from the QQ, WX, guest and free-login managers to the
 * game after mapping each platform's result flags to a single set of codes. init() must run first:
 * it creates the handler and attaches an InternalUserListener, tagged with its platform, to each
 * manager. Each result is posted to UserHandler, which calls the game's LoginListener if one is
 * set and the native UserNativeListener otherwise. Login results are also passed synchronously to
 * the shell login listeners. loginPlatform is shared state: login() and the login notifications
 * write it, and getLoginRet reads it to choose which manager's record to return.
 */
package com.tencent.ysdk.shell.module.user.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.module.user.LoginListener;
import com.tencent.ysdk.module.user.RelationInfo;
import com.tencent.ysdk.module.user.RelationListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.session.LoginState;
import com.tencent.ysdk.shell.module.user.ShellLoginListener;
import com.tencent.ysdk.shell.module.user.UserLoginManager;
import com.tencent.ysdk.shell.module.user.UserNativeListener;
import com.tencent.ysdk.shell.module.user.UserService;
import com.tencent.ysdk.shell.module.user.freelogin.FreeLoginManager;
import com.tencent.ysdk.shell.module.user.guest.GuestLoginManager;
import com.tencent.ysdk.shell.module.user.qq.QQUserFacade;
import com.tencent.ysdk.shell.module.user.wx.WxLoginManager;
import com.tencent.ysdk.shell.module.sandbox.pipe.SandboxPipe;
import com.tencent.ysdk.core.AvatarCache;
import com.tencent.ysdk.task.TaskManager;
import com.tencent.ysdk.tips.DevTips;

import java.util.HashMap;
import java.util.Map;

public class UserModule extends ModuleBase implements UserService {

	/**
	 * Attached to each platform's manager in init(), with that platform. The flag is mapped with
	 * the platform's mapping before the check, so only a mapped 0 selects the platform.
	 */
	private class InternalUserListener implements LoginListener {
		private final PlatformType platform;

		InternalUserListener(PlatformType platform) {
			this.platform = platform;
		}

		@Override
		public void OnLoginNotify(UserLoginRet ret) {
            // The flag is rewritten in place, so the handler, the game and the shell listeners all
            // see the mapped code. The "YSDKAutoLogin" task is removed on every result, success or
            // failure.
            ret.flag = mapLoginRetFlag(platform, ret.flag);
            if (ret.flag == 0) {
            	// dispatchLoginRet then sets loginPlatform again, from ret.platform, for any
            	// non-null result.
            	loginPlatform = platform;
            }

            TaskManager.getInstance().removeTask("YSDKAutoLogin");
            dispatchLoginRet(ret);
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
            ret.flag = mapRelationRetFlag(ret.flag);
            dispatchRelationRet(ret);
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			dispatchWakeupRet(ret);
		}
	}

	/**
	 * what 1 carries a login result, 2 a wakeup result and 3 a relation result; other values are
	 * ignored. Game callbacks run on the looper that init() passes in.
	 */
	private class UserHandler extends Handler {
        public UserHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
    		case 1:
    			notifyLoginAsync((UserLoginRet) msg.obj);
    			break;
    		case 2:
    			notifyWakeupAsync((WakeupRet) msg.obj);
    			break;
    		case 3:
    			notifyRelationAsync((UserRelationRet) msg.obj);
    			break;
    		}
        }
    }

	/**
	 * Game-side listener; while it is null, results go to the native UserNativeListener instead.
	 */
	private LoginListener userListener = null;
	private PlatformType loginPlatform = PlatformType.None;
	private Handler handler = null;
    /**
     * Separate from loginPlatform: getPlatformType reads only this field.
     */
    private PlatformType platformType = PlatformType.None;

    public UserModule() {
        moduleName = "user";
    }

    /**
     * Only 0 and 3201 survive; every other flag becomes -1. For example, 1002 becomes -1.
     */
    private int mapRelationRetFlag(int retFlag) {
        Logger.debug("mapRelationRetFlag:" + retFlag);
        if (retFlag == 0 || retFlag == 3201) {
        	// kept unchanged
        } else {
        	retFlag = -1;
        }
        Logger.debug("mapRelationRetFlag:" + retFlag);
        return retFlag;
    }

    /**
     * 103002 and 103004 both become 3302, and 103003 becomes 3303. Everything else becomes 3301,
     * including 0.
     */
    private int mapWakeupRetFlag(int retFlag) {
        Logger.debug("mapWakeupRetFlag:" + retFlag);
        switch (retFlag) {
        case 103002:
            retFlag = 3302;
            break;
        case 103003:
            retFlag = 3303;
            break;
        case 103004:
            retFlag = 3302;
            break;
        default:
        	retFlag = 3301;
        }
        Logger.debug("mapWakeupRetFlag:" + retFlag);
        return retFlag;
    }

    private void dispatchLoginRet(UserLoginRet ret) {
        // A null result is replaced by a failure (ret 1, flag -1) so that neither the handler nor
        // the listeners receive null. loginPlatform is left unchanged in that case.
        if (ret == null) {
        	ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = -1;
            ret.msg = "notify game login ret is null";
        } else {
        	loginPlatform = PlatformType.fromCode(ret.platform);
        }
        Logger.debug("YSDK_LOGIN", "UserModule#OnLoginNotify>>>ret:" + ret.ret);

        // handler is null until init() runs, so results dispatched earlier throw here. The game
        // callback runs later on the handler's looper, while the shell listeners below run on the
        // caller's thread before this method returns.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = ret;
        handler.sendMessage(msg);

        notifyLoginListeners(ret);
    }

    private void notifyLoginListeners(UserLoginRet ret) {
        // A null or empty listener list ends the call early.
        if (UserLoginManager.getLoginListeners() == null ||
                UserLoginManager.getLoginListeners().size() <= 0) {
            return;
        }

        for (ShellLoginListener listener : UserLoginManager.getLoginListeners()) {
            if (SdkContext.getInstance().isDebugMode()) {
                Logger.debug("YSDK.UserModule", listener.getClass().toString());
            }

            listener.OnLoginNotify(ret);
        }
    }

    /**
     * Builds a failure result with flag 5002 and sends it through the normal login dispatch path.
     */
    private void notifySandboxWxUnsupported() {
        UserLoginRet loginRet = new UserLoginRet();
        loginRet.ret = 1;
        loginRet.flag = 5002;
        loginRet.msg = "wx login is not support in sandbox";
        dispatchLoginRet(loginRet);
    }

    private void notifySandboxLoginNotFound() {
        UserLoginRet loginRet = new UserLoginRet();
        loginRet.ret = 1;
        loginRet.flag = 5001;
        loginRet.msg = "sandbox login info not found";
        dispatchLoginRet(loginRet);
    }

    private void dispatchRelationRet(UserRelationRet ret) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = ret;
        handler.sendMessage(msg);

        // Only a successful relation result of type 1 caches its first person's avatar entry. An
        // empty or null persons list throws inside the try; the exception is caught and printed,
        // and the game has already been sent the message.
        if(ret.ret == 0) {
            if(1 == ret.type) {
                try {
                	RelationInfo info = ret.persons.firstElement();
                    AvatarCache.getInstance().setEntry(info.openId, info.nickName, info.pictureUrl);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyRelationAsync(UserRelationRet ret) {
        Logger.debug("YSDK_DOCTOR", "OK-notifyGameRelationAsync");
        Logger.debug("YSDK.UserModule", "notifyRelationAsync start " + ret.flag);

        DevTips.logRelationNotifyHint();

        // The game listener takes precedence. Without it, an UnsatisfiedLinkError from the native
        // bridge is logged and the result is dropped.
        if (userListener != null) {
        	userListener.OnRelationNotify(ret);
            Logger.debug("YSDK.UserModule", "mUserListener.OnRelationNotify");
        } else {
            try {
            	UserNativeListener.OnRelationNotify(ret);
                Logger.debug("YSDK.UserModule", "UserNativeListener.OnRelationNotify");
            } catch (UnsatisfiedLinkError ex) {
            	Logger.error("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }

        Logger.debug("YSDK.UserModule", "notifyRelationAsync finished");
    }
    
    private void dispatchWakeupRet(WakeupRet ret) {
    	// A null wakeup result is posted unchanged and then forwarded as null.
    	if (ret != null) {
    		ret.flag = mapWakeupRetFlag(ret.flag);
        }
        Message msg = new Message();
        msg.what = 2;
        msg.obj = ret;
        handler.sendMessage(msg);
    }

    private void notifyWakeupAsync(WakeupRet ret) {
    	Logger.debug("YSDK.UserModule", "notifyWakeupAsync start " + ret);
    	DevTips.logWakeupNotifyHint();
    	Logger.debug("YSDK_DOCTOR", "OK-notifyWakeupAsync");
    	if (userListener != null) {
    		userListener.OnWakeupNotify(ret);
	        Logger.debug("YSDK.UserModule", "mUserListener.OnWakeupNotify");
	    } else {
	        try {
	        	UserNativeListener.OnWakeupNotify(ret);
	            Logger.debug("YSDK.UserModule", "mUserListener.OnWakeupNotify");
	        } catch (UnsatisfiedLinkError ex) {
	        	Logger.error("YSDK_DOCTOR", "ERROR-UserListener not set");
	        }
	    }
    	Logger.debug("YSDK.UserModule", "notifyWakeupAsync finished");
    }
    
    /**
     * Checks run in the order success, retry, cancel; retry codes return unchanged. For example,
     * 102002 becomes 0, 2003 stays 2003, 102003 becomes 3100, and 5 becomes 2004.
     */
    int mapWxRetFlag(int retFlag) {
    	if (isSuccessCode(retFlag))
	        retFlag = 0;
	    else if (isRetryCode(retFlag))
	        return retFlag;
	    else if (isCancelCode(retFlag))
	        retFlag = 3100;
	    else
	        retFlag = 2004;
	    return retFlag;
    }

    public void notifyLoginAsync(UserLoginRet ret) {
    	Logger.debug("YSDK.UserModule", "notifyLoginAsync start " + ret.toString());
        Logger.debug("YSDK_DOCTOR", "OK-notifyGameLoginAsync");

        DevTips.logLoginNotifyHint();

        // ret is non-null here, because dispatchLoginRet replaces a null result before posting it.
        if (userListener != null) {
        	userListener.OnLoginNotify(ret);
            Logger.debug("YSDK.UserModule", "mUserListener.OnLoginNotify");
        } else {
            try {
            	UserNativeListener.OnLoginNotify(ret);
                Logger.debug("YSDK.UserModule", "UserNativeListener.OnLoginNotify");
            } catch (UnsatisfiedLinkError ex) {
            	Logger.error("YSDK_DOCTOR", "ERROR-UserListener not set");
            }
        }

        Logger.debug("YSDK.UserModule", "notifyLoginAsync finished");
    }

    @Override
    public UserLoginRet getLoginRet() {
        // A valid free-login record for the current platform takes precedence. Flags are mapped in
        // place on the returned record, but every mapping here leaves an already mapped value
        // unchanged, so repeated calls give the same flag. For example, WX 2004 stays 2004.
        if (FreeLoginManager.getInstance().isLoginInfoValid(loginPlatform.getCode())) {

            UserLoginRet ret = FreeLoginManager.getInstance().getLoginRecord();
            ret.flag = mapCachedRetFlag(ret.flag);

            return ret;
        }

        UserLoginRet ret = null;

        if (loginPlatform == PlatformType.QQ) {
            ret = QQUserFacade.getInstance().getLoginRet();
            ret.flag = mapQqRetFlag(ret.flag);
        } else if (loginPlatform == PlatformType.WX) {
            ret = WxLoginManager.getInstance().getLoginRecord();
            ret.flag = mapWxRetFlag(ret.flag);
        } else if (loginPlatform == PlatformType.Guest) {
            ret = GuestLoginManager.getInstance().getLoginRecord();
            ret.flag = mapGuestRetFlag(ret.flag);
        } else {
            Logger.debug("YSDK.UserModule", "login platform is null");
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 3100;
        }

        return ret;
    }
    
    @Override
    public void setUserListener(LoginListener listener) {
        this.userListener = listener;
    }

    @Override
    public void login(PlatformType platformType) {
        // Sandbox case: a WX login is not attempted. Request 303 is sent with the package name, a
        // 5002 failure is dispatched, and loginPlatform is left unchanged.
        if (platformType.getCode() == PlatformType.WX.getCode()
                && LoginState.isLoggedIn()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("packageName", LoginState.getPackageName());
            SandboxPipe.getInstance().send(303, params);
            notifySandboxWxUnsupported();
            return;
        }

        // Sandbox case: a QQ login without valid free-login info sends request 401 and dispatches
        // a 5001 failure.
        if (platformType.getCode() == PlatformType.QQ.getCode()
         && LoginState.isLoggedIn()
         && !FreeLoginManager.getInstance().isLoginInfoValid(platformType.getCode())) {
            SandboxPipe.getInstance().send(401, null);
            notifySandboxLoginNotFound();
            return;
        }

        // loginPlatform is set when the request is made, before any result arrives. Platforms that
        // match no branch are only logged, and loginPlatform is not touched.
        if (FreeLoginManager.getInstance().checkLoginInfoValid(platformType.getCode(), true)) {
            FreeLoginManager.getInstance().login(platformType);
            loginPlatform = platformType;
        } else {
            if (platformType == PlatformType.QQ) {
                QQUserFacade.getInstance().login();
                loginPlatform = PlatformType.QQ;
            } else if (platformType == PlatformType.WX) {
                WxLoginManager.getInstance().login();
                loginPlatform = PlatformType.WX;
            } else if (platformType == PlatformType.Guest) {
                GuestLoginManager.getInstance().login();
                loginPlatform = PlatformType.Guest;
            } else {
                Logger.debug("YSDK.UserModule", "bad platform id");
            }
        }
    }

	@Override
	public String getOpenId() {
		// Goes through getLoginRet, so it follows the same platform selection.
		return getLoginRet().getOpenId();
	}

	@Override
	public void queryUserInfo(PlatformType type, RelationListener listener) {
		Logger.debug("YSDK.UserModule", "queryUserInfo");

		// Only QQ and WX are handled; for any other type the listener is never called.
		if (type == PlatformType.QQ) {
    		QQUserFacade.getInstance().queryUserInfo(listener);
    	} else if (type == PlatformType.WX) {
    		WxLoginManager.getInstance().queryUserInfo(listener);
        }
    }

    @Override
    public PlatformType getPlatformType() {
        if (platformType == null) {
            platformType = PlatformType.None;
        }
        
        return platformType;
    }

    @Override
    public void init() {
        super.init();

        String tag = "YSDK.UserModule";
        Logger.debug(tag, "UserModule init start");

        // Each listener is tagged with its manager's platform so that mapLoginRetFlag applies that
        // platform's codes. Calling init again replaces the handler and all four listeners.
        Looper looper = SdkContext.getInstance().getLooper(0);
        handler = new UserHandler(looper);
        GuestLoginManager.getInstance().setListener(new InternalUserListener(PlatformType.Guest));
        QQUserFacade.getInstance().setListener(new InternalUserListener(PlatformType.QQ));
        WxLoginManager.getInstance().setListener(new InternalUserListener(PlatformType.WX));
        FreeLoginManager.getInstance().setListener(new InternalUserListener(PlatformType.FreeLogin));

        Logger.debug(tag, "UserModule init end：" + loginPlatform.getTag());
    }
    
    /**
     * A login result is mapped as its platform's codes; a free login's as a cached login's.
     */
    private int mapLoginRetFlag(PlatformType platform, int retFlag) {
        if (platform == PlatformType.QQ) {
            return mapQqRetFlag(retFlag);
        } else if (platform == PlatformType.WX) {
            return mapWxRetFlag(retFlag);
        } else if (platform == PlatformType.FreeLogin) {
            return mapCachedRetFlag(retFlag);
        }
        // Guest and every other platform, None included, use the guest mapping.
        return mapGuestRetFlag(retFlag);
    }

    /**
     * 0 and 3100 are kept, and every other flag becomes 3104.
     */
    private int mapCachedRetFlag(int retFlag) {
        if (retFlag == 0) {
            retFlag = 0;
        } else if (retFlag == 3100) {
            retFlag = 3100;
        } else {
            retFlag = 3104;
        }
        return retFlag;
    }

    /**
     * 0, 3100 and 3103 are kept, and everything else becomes 3000. For example, 2001 becomes 3000.
     */
    private int mapGuestRetFlag(int retFlag) {
        if (retFlag == 0) {
            retFlag = 0;
        } else if (retFlag == 3100) {
            retFlag = 3100;
        } else if (retFlag == 3103) {
        } else {
            retFlag = 3000;
        }
        return retFlag;
    }

    private boolean isCancelCode(int retFlag) {
        if (retFlag != 102003 && retFlag != 3100) {
            return false;
        }
        return true;
    }

    private boolean isRetryCode(int retFlag) {
        if ((retFlag != 2000) && retFlag != 2001
                && retFlag != 2002 && retFlag != 2003
                && retFlag != 3101 && retFlag != 3103) {
            return false;
        }
        return true;
    }

    private boolean isSuccessCode(int retFlag) {
        if (retFlag != 0 && retFlag != 102001 && retFlag != 102002) {
            return false;
        }
        return true;
    }

    // Codes without a branch body are passed through unchanged.
    private int mapQqRetFlag(int retFlag) {
        if (retFlag == 0) {
        } else if (retFlag == 101001) {
            // 101001 and 101002 both become 3100. Any unlisted code becomes 1002; for example,
            // 1003 becomes 1002.
            retFlag = 3100;
        } else if (retFlag == 101002) {
            retFlag = 3100;
        } else if (retFlag == 1001) {
        } else if (retFlag == 3103) {
        } else if (retFlag == 3100) {
        } else if (retFlag == 1004) {
        } else if (retFlag == 1005) {
        } else if (retFlag == 3101) {
        } else {
            retFlag = 1002;
        }
        return retFlag;
    }

}
