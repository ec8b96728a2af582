package com.tencent.ysdk.msgbox;

import com.tencent.ysdk.callback2.ResultCallback;
import com.tencent.ysdk.model.TaskModel;

/**
 * onResult, inherited from ResultCallback, is how the controller registers itself with the view.
 */
interface MsgBoxView extends ResultCallback<MsgBoxListener> {
    void showMessage(TaskModel message);
}
