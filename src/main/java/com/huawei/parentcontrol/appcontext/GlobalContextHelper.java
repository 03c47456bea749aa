package com.huawei.parentcontrol.appcontext;

import com.huawei.parentcontrol.environment.Environment2;

/**
 * Holder of the application context; shares its state with Environment2.
 */
public class GlobalContextHelper extends Environment2 {
}
