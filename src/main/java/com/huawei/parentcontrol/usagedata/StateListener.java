package com.huawei.parentcontrol.usagedata;

/**
 * Receives a single success-or-failure result whenever a task's state changes.
 */
public interface StateListener {
    /**
     * Call when the state of task changes.
     *
     * @param isSuccess true: success, false: fail.
     */
    void onChanged(boolean isSuccess);
}
