package com.huawei.parentcontrol.utils;

import java.util.UUID;

/**
 * Makes the trace id that ties a cloud request to its log lines; each call gives a new one.
 */
public class TraceIdUtils {
    public static String generateTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
