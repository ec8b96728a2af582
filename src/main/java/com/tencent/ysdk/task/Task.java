/*
 * Single-method contract that TaskModel stores, and that TaskModel copies leave out.
 */
package com.tencent.ysdk.task;

public interface Task {
    /**
     * 执行对应任务
     */
    void execute();
}
