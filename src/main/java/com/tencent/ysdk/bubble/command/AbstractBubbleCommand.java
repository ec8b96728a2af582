package com.tencent.ysdk.bubble.command;

import com.tencent.ysdk.task.Task;
import com.tencent.ysdk.core.common.log.Logger;

/**
 * 执行气泡展现指令的父类
 */
abstract class AbstractBubbleCommand implements Task {

    @Override
    public void execute() {
        // Shows the bubble only when isBusy returns false. Any exception is logged, so
        // execute never throws to the task runner.
        try {
            if (!isBusy()) {
                showBubble();
            }
        } catch (Exception e) {
            Logger.printException("AbstractBubbleCommand", e);
        }
    }

    /**
     * 展现气泡
     */
    protected abstract void showBubble();

    /**
     * 条件满足？
     *
     * @return false-条件满足
     */
    protected abstract boolean isBusy();

}
