/*
 * Calls into a class inside the active plugin, resolved through the LoadedPlugin's class loader
 * when create runs. call chains by replacing the held DynamicLoader with what its call returns,
 * and get returns the held value.
 */
package com.tencent.ysdk.framework.reflect;

import com.tencent.ysdk.framework.digest.DynamicLoader;
import com.tencent.ysdk.framework.exception.ReflectException;
import com.tencent.ysdk.framework.plugin.LoadedPlugin;
import com.tencent.ysdk.framework.plugin.PluginManager;

/**
 * Function: 反射调用插件内的类
 */
public class Reflector {
    private DynamicLoader target;

    /**
     * The plugin is captured once here: if none is loaded, target stays null and every later get
     * or call throws ReflectException, even after a plugin loads.
     */
    private Reflector(String className) {
        LoadedPlugin loadedPlugin = PluginManager.getInstance().getLoadedPlugin();
        if (loadedPlugin != null) {
            target = DynamicLoader.on(className, loadedPlugin.getClassLoader());
        }
    }

    public static Reflector create(String className) {
        return new Reflector(className);
    }

    public Object get() {
        if (target == null) {
            throw new ReflectException("reflect object is null! the plugin may not loaded!");
        }
        return target.get();
    }

    public Reflector call(String method, Object... params) {
        if (target == null) {
            throw new ReflectException("reflect object is null! the plugin may not loaded!");
        }
        target = target.call(method, params);
        return this;
    }
}
