package com.huawei.parentcontrol.utils;

/**
 * Another name of CursorUtils.
 */
public class CursorHelper extends CursorUtils {
}
