package com.huawei.parentcontrol.callback;

/**
 * Task
 */
public interface Task {
    /**
     * execute the task
     */
    void execute();
}
