/*
 * Module that sets H5GameManager.h5GameEnabled during init when YSDK_H5GAME_SWITCH is on; the
 * switch defaults to off, which leaves the flag false.
 */
package com.tencent.ysdk.h5game;

import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.core.common.log.Logger;

public class H5GameModule extends ModuleBase {

    public H5GameModule() {
        moduleName = "h5game";
    }

    @Override
    public void init() {
        super.init();
        if (SwitchConfig.getSwitch("YSDK_H5GAME_SWITCH", false) == true) {
            H5GameManager.getInstance().h5GameEnabled = true;
        } else {
            Logger.warn("YSDK H5GAME", "H5GameModule is closed");
        }
    }
}
