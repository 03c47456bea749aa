package com.huawei.parentcontrol.util;

import com.huawei.parentcontrol.utils.LogUtils;

/**
 * Another name of the app logger (see LogUtils).
 */
public class Logger extends LogUtils {
}
