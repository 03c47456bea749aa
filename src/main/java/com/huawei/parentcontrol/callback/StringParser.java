package com.huawei.parentcontrol.callback;

/**
 * A functional interface that accepts one argument and produce a result.
 */
public interface StringParser {
    /**
     * Featured method that converts given string value into integer value.
     *
     * @param value String value to be converted.
     * @return Integer result.
     */
    int parse(String value);
}
