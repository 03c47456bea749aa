package com.huawei.parentcontrol.utils;

/**
 * Another name of CursorUtils.
 */
public class CursorUtils2 extends CursorUtils {
}
