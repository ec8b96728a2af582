/*
 * Front for the anti-addiction module: a lazily built singleton fetches the antiAddiction module
 * from ModuleManager once and forwards each call to it. Without a module, every method does
 * nothing beyond a debug log, and checkLoginRules and isLimitEnabled return false. The lookup
 * happens only while the singleton is first built. A module that failed to load at that point is
 * never picked up later.
 */
package com.tencent.ysdk.app.module.antiaddiction;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.core.antiaddict.listener.AntiAddictListener;
import com.tencent.ysdk.instruction.event.InstructionEvent;
import com.tencent.ysdk.listener.window.WindowCloseListener;
import com.tencent.ysdk.login.callback.LoginCallback;
import com.tencent.ysdk.core.common.log.Logger;

import org.json.JSONObject;

/**
 * 防沉迷模块管理器
 */
public class AntiAddictionManager {
    private static volatile AntiAddictionManager instance;
    /**
     * Set at most once, in getInstance; it stays null when ModuleManager returns null or an object
     * that is not an AntiAddictionModule.
     */
    private AntiAddictionModule module = null;

    /**
     * 获取防沉迷模块管理器的实例
     * @return 防沉迷模块管理器的实例
     */
    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionManager.class) {
                if (instance == null) {
                    // The module is resolved on a local instance before the volatile assignment,
                    // so other threads never see a manager whose module field is still unset.
                    AntiAddictionManager newInstance = new AntiAddictionManager();
                    ModuleManager manager = ModuleManager.getInstance();
                    if (manager != null) {
                        ModuleBase module = manager.getModule("antiAddiction");
                        if (module instanceof AntiAddictionModule) {
                            newInstance.module = (AntiAddictionModule) module;
                        } else {
                            Logger.debug("YSDK_AntiAddiction", "getModuleByName anti addiction bad");
                        }
                    }
                    instance = newInstance;
                }
            }
        }
        return instance;
    }

    /**
     * 检查登录过程中的防沉迷规则
     * @param loginData 登录过程接口上报数据
     * @param visitorData 游戏游客模式的相关配置数据
     * @param callback 登录回调
     * @param needShowUI 是否需要弹出相关窗口
     * @return 是否有防沉迷标签
     */
    public boolean checkLoginRules(JSONObject loginData,
                                   JSONObject visitorData,
                                   LoginCallback callback,
                                   boolean needShowUI) {
        if (module != null) {
            // True means the login data held at least one instruction and each was dispatched.
            // False covers a disabled switch, no instructions and a missing module alike.
            return module.checkLoginRules(loginData, visitorData, callback, needShowUI);
        } else {
            Logger.debug("YSDK_RealName", "checkAntiAddictionLoginRules bad");
            return false;
        }
    }

    /**
     * 当前游戏是否开启防沉迷限制
     * @return 是否开启防沉迷限制
     */
    public boolean isLimitEnabled() {
        if (module != null) {
            // Reports the module's limit flag, which the login rule checks set, not the config
            // switch read in init.
            return module.isSwitchOn();
        } else {
            return false;
        }
    }

    /**
     * 实名认证窗口关闭时，通知窗口关闭
     */
    public void onRegisterWindowClose() {
        if (module != null) {
            module.notifyWindowClosed();
        } else {
            Logger.debug("YSDK_RealName", "onRegisterWindowClose bad");
        }
    }

    public void setAntiAddictListener(AntiAddictListener listener) {
        if (module != null) {
            module.setAntiAddictListener(listener);
        } else {
            Logger.debug("YSDK_AntiAddiction", "setAntiAddictListener bad");
        }
    }

    public void setWindowCloseListener(WindowCloseListener listener) {
        if (module != null) {
            module.setWindowCloseListener(listener);
        } else {
            Logger.debug("YSDK_AntiAddiction", "setWindowCloseListener bad");
        }
    }

    public void reportInstruction(InstructionEvent event, long execTime) {
        if (module != null) {
            module.reportInstruction(event, execTime);
        } else {
            Logger.debug("YSDK_AntiAddiction", "reportInstruction bad");
        }
    }
}
