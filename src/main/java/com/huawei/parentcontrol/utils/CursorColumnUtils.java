package com.huawei.parentcontrol.utils;

/**
 * Another name of CursorUtils.
 */
public class CursorColumnUtils extends CursorUtils {
}
