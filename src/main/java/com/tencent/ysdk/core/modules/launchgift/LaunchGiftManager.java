/*
 * Lazily creates one shared manager that looks up the module registered as "launchGift" and keeps
 * it as gift when it implements LaunchGiftInterface. The lookup runs only once, at the first
 * getInstance call. A module that appears after that is not picked up.
 */
package com.tencent.ysdk.core.modules.launchgift;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.util.log.YLog;

public class LaunchGiftManager {

    private static volatile LaunchGiftManager instance;

    /**
     * Stays null when the module manager is null or the module is missing or of another type;
     * LaunchGiftHelper checks for this.
     */
    protected LaunchGiftInterface gift = null;

    public static LaunchGiftManager getInstance() {
        if (instance == null) {
            synchronized (LaunchGiftManager.class) {
                if (instance == null) {
                    LaunchGiftManager manager = new LaunchGiftManager();

                    ModuleManager moduleManager = ModuleManager.getInstance();
                    if (moduleManager != null) {
                        ModuleBase module = moduleManager.getModule("launchGift");
                        if (module != null && module instanceof LaunchGiftInterface) {

                            manager.gift = (LaunchGiftInterface) module;

                            YLog.info("YSDK_DOCTOR", "LaunchGiftApi");
                        } else {
                            YLog.info("YSDK_DOCTOR", "LaunchGiftApi module is bad");
                        }
                    }
                    // The volatile field is assigned only after gift is set, so a thread that sees
                    // a non-null instance also sees its finished state.
                    instance = manager;
                }
            }
        }
        return instance;
    }
}
