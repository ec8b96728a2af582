/*
 * Connects the manager to the view. It receives each message from MsgBoxManager and passes it to
 * the view, and its constructor registers it with the view, whose onResult calls start right away.
 */
package com.tencent.ysdk.msgbox;

import com.tencent.ysdk.model.TaskModel;

/**
 * 消息大厅控制器，供逻辑层使用
 */
public class MsgBoxController implements MsgBoxListener, MsgBoxManager.MsgCallback {
    private MsgBoxView view;
    public MsgBoxController(MsgBoxView view) {
        this.view = view;
        view.onResult(this);
    }

    @Override
    public void onMessage(TaskModel message) {
        view.showMessage(message);
    }

    @Override
    public void start() {

    }
}
