package com.huawei.parentcontrol.utils;

/**
 * Another name of the app logger (see LogUtils).
 */
public class AppLogger extends LogUtils {
}
