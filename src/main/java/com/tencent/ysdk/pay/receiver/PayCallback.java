/*
 * Receives a pay outcome flag together with its related task model.
 */
package com.tencent.ysdk.pay.receiver;

import com.tencent.ysdk.model.TaskModel;

public interface PayCallback {
    void onPayResult(boolean isSuccess, TaskModel task);
}
