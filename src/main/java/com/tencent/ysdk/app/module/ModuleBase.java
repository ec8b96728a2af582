/*
 * Base type for modules that ModuleManager creates, initialises and caches by key.
 */
package com.tencent.ysdk.app.module;

public abstract class ModuleBase {
    /**
     * 模块唯一id
     */
    public String moduleName = null;

    public void init() { }
}
