package com.huawei.parentcontrol.util;

import com.huawei.parentcontrol.utils.SharedPreferencesUtils;

/**
 * Another name of SharedPreferencesUtils.
 */
public class SharedPrefs extends SharedPreferencesUtils {
}
