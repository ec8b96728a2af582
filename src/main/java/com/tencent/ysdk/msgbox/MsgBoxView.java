/*
 * The view contract: it shows a message and, through ListenerCallback, receives the listener it
 * should start.
 */
package com.tencent.ysdk.msgbox;

import com.tencent.ysdk.callback.ListenerCallback;
import com.tencent.ysdk.model.TaskModel;

interface MsgBoxView extends ListenerCallback<MsgBoxListener> {
    void showMessage(TaskModel message);
}
