/*
 * Holds one task's metadata together with the Task to run. The metadata covers id, report key,
 * elapsed and start time, name, description, status, titles, delay, priority, retry and repeat
 * counts, extra data, remark, and a nested TaskInfo with a code and message. Every field is a
 * plain getter and setter pair with no validation. copy() builds a new model with the same values
 * except the Task. The Task field is not transient and Task does not extend Serializable, so
 * serializing a model whose task is set requires that Task implementation to be serializable.
 */
package com.tencent.ysdk.model;

import com.tencent.ysdk.task.Task;

import java.io.Serializable;

public class TaskModel implements Serializable {
    //Task的具体实例
    private Task task;
    private String taskId;
    private String reportKey;
    private long elapsedMillis;
    /**
     * This is a boxed Long, unlike elapsedMillis, so an unset start time stays null rather than 0.
     * Unboxing getStartTime() into a long while it is unset throws NullPointerException.
     */
    private Long startTime;
    private String name;
    private String description;
    private int status;
    private TaskInfo taskInfo;
    private String title;
    private String subtitle;
    private long delayMillis;
    private int priority;
    private int retryCount;
    private int repeatCount;
    private String extraData;
    private String remark;

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    // 复制除 task 以外的全部字段
    public TaskModel copy() {
        TaskModel instructionTaskModel = new TaskModel();
        instructionTaskModel.setTaskId(this.getTaskId());
        // The copy shares the same Long object, and because Long is immutable, neither model can
        // change the other's start time through it.
        instructionTaskModel.setStartTime(this.getStartTime());
        instructionTaskModel.setName(this.getName());
        instructionTaskModel.setDescription(this.getDescription());
        instructionTaskModel.setStatus(this.getStatus());
        instructionTaskModel.setTitle(this.getTitle());
        instructionTaskModel.setSubtitle(this.getSubtitle());
        instructionTaskModel.setDelayMillis(this.getDelayMillis());
        instructionTaskModel.setPriority(this.getPriority());
        instructionTaskModel.setRetryCount(this.getRetryCount());
        instructionTaskModel.setRepeatCount(this.getRepeatCount());
        instructionTaskModel.setExtraData(this.getExtraData());
        instructionTaskModel.setRemark(this.getRemark());
        instructionTaskModel.setReportKey(this.getReportKey());
        instructionTaskModel.setElapsedMillis(this.getElapsedMillis());
        // taskInfo is shared by reference, not cloned, so setCode or setMessage on either model's
        // TaskInfo is seen by both.
        instructionTaskModel.setTaskInfo(this.taskInfo);
        // task is left unset, so getTask() on the copy returns null until setTask is called.
        return instructionTaskModel;
    }


    public String getTaskId() {
        return taskId;
    }

    public Task getTask() {
        return task;
    }

    public String getReportKey() {
        return reportKey;
    }

    public long getElapsedMillis() {
        return elapsedMillis;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getRemark() {
        return remark;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public void setReportKey(String reportKey) {
        this.reportKey = reportKey;
    }

    public void setElapsedMillis(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 任务信息
     */
    public static class TaskInfo implements Serializable {
        /**
         * Defaults to code 0 and a null message until the setters run.
         */
        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
