/*
 * Wires the message box together when its switch is on, with true passed to getSwitch as the
 * default. The view, the controller and the manager are built in that order. Building the manager
 * registers its login listener and starts message fetching. The manager is not kept in a field
 * here.
 */
package com.tencent.ysdk.msgbox;

import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.core.modules.msgbox.MsgBoxInterface;
import com.tencent.ysdk.core.common.log.Logger;

public class MsgBoxModule extends ModuleBase implements MsgBoxInterface {
    private MsgBoxViewImpl view;
    private MsgBoxController controller;

    public MsgBoxModule() {
        this.moduleName = "msgBox";
    }

    @Override
    public void init() {
        super.init();
        if (SwitchConfig.getSwitch("YSDK_MSG_BOX_SWITCH", true)) {
            view = new MsgBoxViewImpl();
            controller = new MsgBoxController(view);
            // The controller is passed in as the callback, so each message the manager delivers
            // reaches the view.
            new MsgBoxManager(controller);
        } else {
            Logger.warn("YSDK MSGBOX", "MsgBox is closed");
        }
    }
}
