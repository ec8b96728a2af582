/*
 * Lazily creates one shared instance. Creating it checks whether the "msgBox" module implements
 * MsgBoxInterface and logs the outcome, but the module itself is not kept. getVersion returns a
 * fixed tag that MsgBoxReporter adds to every report.
 */
package com.tencent.ysdk.core.modules.msgbox;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.ModuleManager;
import com.tencent.ysdk.core.common.log.Logger;

public class MsgBoxManagerApi {

    private static volatile MsgBoxManagerApi instance;

    private MsgBoxManagerApi() {
    }

    public static MsgBoxManagerApi getInstance() {
        if (null == instance) {
            synchronized (MsgBoxManagerApi.class) {
                if (null == instance) {
                    MsgBoxManagerApi api = new MsgBoxManagerApi();

                    ModuleManager moduleManager = ModuleManager.getInstance();
                    if (moduleManager != null) {
                        ModuleBase module = moduleManager.getModule("msgBox");

                        if (module != null && module instanceof MsgBoxInterface) {
                            Logger.info("YSDK_DOCTOR", "MsgBoxAPI");
                        } else {
                            Logger.info("YSDK_DOCTOR", "MsgBoxAPI module is bad");
                        }
                    }
                    // The instance is published whether or not the check passed, so getVersion
                    // keeps working without the module.
                    instance = api;
                }
            }
        }
        return instance;
    }

    public String getVersion(){
        return "YSDK_MSGBOX_1";
    }
}
