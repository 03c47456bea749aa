package com.huawei.parentcontrol.base;

import com.huawei.parentcontrol.environment.Environment2;

/**
 * Another name of the application context holder (see Environment2).
 */
public class Environment extends Environment2 {
}
