/*
 * Pay module that registers itself during init as the single PayCallback in PayCallbackHolder; its
 * onPayResult has an empty body, so results delivered to it are discarded.
 */
package com.tencent.ysdk.pay.callback;

import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.pay.receiver.PayCallback;
import com.tencent.ysdk.pay.receiver.PayCallbackHolder;
import com.tencent.ysdk.model.TaskModel;

public class DefaultPayCallback extends ModuleBase implements PayCallback {
    public DefaultPayCallback() {
        moduleName = "pay";
    }

    @Override
    public void init() {
        super.init();
        PayCallbackHolder.getInstance().setCallback(this);
    }

    @Override
    public void onPayResult(boolean isSuccess, TaskModel task) {

    }
}
