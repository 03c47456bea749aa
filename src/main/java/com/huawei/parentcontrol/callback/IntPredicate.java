package com.huawei.parentcontrol.callback;

/**
 * Customized functional interface that tests an int value.
 */
public interface IntPredicate {
    /**
     * Tests the given value.
     *
     * @param value value to test.
     * @return Boolean result. true if the value passes the test, false otherwise.
     */
    boolean test(int value);
}
