package com.huawei.parentcontrol.environment;

/**
 * Sets up the application context holder from a component that starts before the application.
 */
public class EnvironmentHelper extends Environment2 {
}
