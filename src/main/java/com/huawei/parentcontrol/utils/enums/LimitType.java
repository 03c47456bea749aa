/*
 * Gives each limit kind an integer code from -1 to 3; the constructor's string argument is not
 * stored.
 */
package com.huawei.parentcontrol.utils.enums;

public enum LimitType {
    DEFAULT("default", -1),
    SINGLE_APP("single_app", 0),
    GROUP_APP("group_app", 1),
    CONTENT_LIMIT("content_limit", 2),
    DELAY_TIME("delay_time", 3);

    private int value;

    LimitType(String name, int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
