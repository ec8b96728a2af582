package com.tencent.ysdk.task;

import java.util.HashMap;
import java.util.Map;

/**
 * Named tasks that one part of the SDK registers and another looks up and runs.
 */
public final class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    private final Map<String, Task> tasks = new HashMap<>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no task is registered under the name.
     */
    public synchronized Task getTask(String name) {
        return tasks.get(name);
    }

    public synchronized void removeTask(String name) {
        tasks.remove(name);
    }
}
