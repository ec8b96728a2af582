/*
 * A module registered under the name "launchGift", which LaunchGiftManager looks up. It serves its
 * title and URL from fields that start as empty strings, and its init only defers to the base
 * module.
 */
package com.tencent.ysdk.core.modules.launchgift.impl;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.core.modules.launchgift.LaunchGiftInterface;

public class LaunchGiftModule extends ModuleBase implements LaunchGiftInterface {

    private String title = "";
    private String url = "";

    public LaunchGiftModule() {
        this.moduleName = "launchGift";
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void init() {
        super.init();
    }

}
