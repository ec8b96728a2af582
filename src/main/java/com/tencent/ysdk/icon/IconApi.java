/*
 * Lazily built singleton that finds the module registered as icon and forwards version queries to
 * it, answering an empty string when no such module was found.
 */
package com.tencent.ysdk.icon;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.util.log.YLog;

public class IconApi {
    protected IconModule iconModule = null;
    private static volatile IconApi instance = null;

    private IconApi() {
    }

    public static IconApi getInstance() {
        if (instance == null) {
            synchronized (IconApi.class) {
                if (instance == null) {
                    // The module is looked up only once, while the instance is built, and the
                    // instance is published only after iconModule is set, so the volatile read
                    // never sees a half-built object.
                    IconApi self = new IconApi();
                    ModuleManager moduleManager = ModuleManager.getInstance();
                    if (moduleManager != null) {
                        ModuleBase module = moduleManager.getModule("icon");
                        if (module != null && module instanceof IconModule) {
                            self.iconModule = (IconModule) module;
                            YLog.d("YSDK_DOCTOR", "IconApi");
                        } else {
                            YLog.d("YSDK_DOCTOR", "IconApi module is bad");
                        }
                    }
                    instance = self;
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前使用的Icon版本
     * @return 当前使用的icon版本
     */
    public String getIconVersion() {
        if (iconModule != null) {
            return iconModule.getIconVersion();
        }
        return "";
    }
}
