// Stand-in for the mobile services' base SDK's argument checker (not available from any registry).
package com.huawei.hms.utils;

public class Checker {
    public static <T> T checkNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
