package com.huawei.parentcontrol.callback;

/**
 * A function that accepts one argument and produces no result.
 */
public interface StringConsumer {
    /**
     * Performs this operation on the given argument.
     *
     * @param value String value
     */
    void accept(String value);
}
