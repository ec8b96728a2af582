/*
 * Maps fixed string keys to module classes and creates each module lazily on first request,
 * caching it by key. getModule checks the cache; on a miss, loadModuleByName validates the key and
 * instantiateModule does the rest. That means canLoadModule's SdkContext checks, newInstance,
 * init, then registerModule. Only ModuleBase objects are cached, so any other result leaves null
 * and creation is tried again on the next call. The singleton and its cache are shared across the
 * process, and getModule's lock keeps two threads from creating the same module.
 */
package com.tencent.ysdk.app.module;

import android.text.TextUtils;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.tips.DevTips;
import com.tencent.ysdk.app.module.antiaddiction.impl.AntiAddictionModuleImpl;
import com.tencent.ysdk.floatwindow.IconModuleImpl;
import com.tencent.ysdk.h5game.H5GameModule;
import com.tencent.ysdk.immersiveicon.data.ImmersiveIconModule;
import com.tencent.ysdk.core.modules.launchgift.impl.LaunchGiftModule;
import com.tencent.ysdk.msgbox.MsgBoxModule;
import com.tencent.ysdk.pay.callback.DefaultPayCallback;
import com.tencent.ysdk.realname.RealNameManager;
import com.tencent.ysdk.report.ReportModule;
import com.tencent.ysdk.share.impl.ShareController;
import com.tencent.ysdk.stat.beacon.BeaconModule;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.shell.module.bugly.crash.CrashReportModule;
import com.tencent.ysdk.shell.module.user.login.UserModule;
import com.tencent.ysdk.shell.module.user.freelogin.FreeLoginUserModule;
import com.tencent.ysdk.shell.module.user.guest.GuestUserModule;
import com.tencent.ysdk.shell.module.user.qq.QQUserModule;
import com.tencent.ysdk.shell.module.user.wx.WxUserModule;

import java.util.HashMap;

public class ModuleManager {
    private static final String TAG = "ModuleManager";
    private static volatile ModuleManager instance;

    /**
     * Cache of created modules keyed by the table key; written only inside getModule's
     * synchronized call chain.
     */
    private final HashMap<String, ModuleBase> modules = new HashMap<>();

    /**
     * Filled once in the static block; its keys are the only names getModule can create, and
     * newInstance needs each class to have an accessible no-argument constructor.
     */
    private static final HashMap<String, Class<?>> MODULE_CLASSES = new HashMap<>();

    static {
        // 登录部分
        MODULE_CLASSES.put("user_qq", QQUserModule.class);
        MODULE_CLASSES.put("user_wx", WxUserModule.class);
        MODULE_CLASSES.put("user_guest", GuestUserModule.class);
        MODULE_CLASSES.put("user_free_login", FreeLoginUserModule.class);
        MODULE_CLASSES.put("user", UserModule.class);

        // 上报部分
        MODULE_CLASSES.put("stat", BeaconModule.class);
        MODULE_CLASSES.put("report", ReportModule.class);
        MODULE_CLASSES.put("bugly", CrashReportModule.class);

        // 支付部分
        MODULE_CLASSES.put("pay", DefaultPayCallback.class);

        // 悬浮窗
        MODULE_CLASSES.put("icon", IconModuleImpl.class);
        MODULE_CLASSES.put("immersiveIcon", ImmersiveIconModule.class);

        // 开屏礼包
        MODULE_CLASSES.put("launchGift", LaunchGiftModule.class);

        // 消息盒子
        MODULE_CLASSES.put("msgBox", MsgBoxModule.class);

        // 分享
        MODULE_CLASSES.put("share", ShareController.class);

        // H5游戏
        MODULE_CLASSES.put("h5game", H5GameModule.class);

        // 防沉迷
        MODULE_CLASSES.put("antiAddiction", AntiAddictionModuleImpl.class);

        // 实名认证
        MODULE_CLASSES.put("realName", RealNameManager.class);
    }

    private ModuleManager() {
    }

    /**
     * The unlocked check skips locking once the manager exists; the locked check stops two threads
     * that both saw null from each building a manager.
     */
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs only from getModule, so under its lock; it does nothing for an empty name, a key
     * already cached, or a key missing from the table.
     */
    private void loadModuleByName(String moduleName) {
        Logger.debug(TAG, "loadModuleByName " + moduleName);
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        if (modules.containsKey(moduleName) && modules.get(moduleName) != null) {
            Logger.debug(TAG, "moduleName is exist = " + moduleName);
            return;
        }
        Class<?> moduleClass = MODULE_CLASSES.get(moduleName);
        if (moduleClass == null) {
            return;
        }
        instantiateModule(moduleName, moduleClass);
    }

    /**
     * Returns null when the name is empty or unknown, when a precondition in canLoadModule fails, when
     * creation throws, or when the class is not a ModuleBase. A failed load is retried on the next
     * call.
     */
    public synchronized ModuleBase getModule(String moduleName) {
        // When a load stores nothing the re-read gives null. For user_qq, user_wx or pay, each
        // later call repeats the DevTips log until SdkContext holds the needed value.
        ModuleBase module = modules.get(moduleName);
        if (module == null) {
            loadModuleByName(moduleName);
            module = modules.get(moduleName);
        }
        return module;
    }

    /**
     * Loads every module of the table; each module's own switch decides what it does.
     */
    public void loadAllModules() {
        // HashMap key order is unspecified, so creation order is not fixed; each getModule call
        // takes the lock separately, and keys refused by canLoadModule stay uncreated.
        for (String moduleName : MODULE_CLASSES.keySet()) {
            getModule(moduleName);
        }
    }

    /**
     * After a caught InstantiationException or IllegalAccessException nothing is cached; a created
     * object that is not a ModuleBase is dropped without init.
     */
    private void instantiateModule(String moduleName, Class<?> moduleClass) {
        try {
            if (!canLoadModule(moduleName)) {
                return;
            }
            Object module = moduleClass.newInstance();
            if (module instanceof ModuleBase) {
                ((ModuleBase) module).init();
                registerModule(moduleName, (ModuleBase) module);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * user_qq needs a non-empty open id, user_wx an access token and pay an app key; a refusal
     * logs a DevTips hint, and every other key passes.
     */
    private boolean canLoadModule(String moduleName) {
        if (moduleName.equals("user_qq")) {
            if (StringUtils.isEmpty(SdkContext.getInstance().getOpenId())) {
                DevTips.logQqInitError();
                return false;
            }
        }

        if (moduleName.equals("user_wx")) {
            if (StringUtils.isEmpty(SdkContext.getInstance().getAccessToken())) {
                DevTips.logWeChatInitError();
                return false;
            }
        }

        if (moduleName.equals("pay")) {
            if (StringUtils.isEmpty(SdkContext.getInstance().getAppKey())) {
                DevTips.logPayInitError();
                return false;
            }
        }
        return true;
    }

    /**
     * 注册模块
     * 
     * @param moduleName 模块名称，传入null则获取实例中的moduleName
     * @param module 模块实例
     */
    private void registerModule(String moduleName, ModuleBase module) {
        // The only caller passes the non-empty table key, so that key wins over the instance's own
        // moduleName; a put under an existing key replaces the cached module.
        if (module == null) {
            return;
        }
        // 没有模块唯一id，退出
        if (module.moduleName == null && moduleName == null) {
            return;
        }
        String registerName = moduleName == null ? module.moduleName : moduleName;
        modules.put(registerName, module);
    }
}
