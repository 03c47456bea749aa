package com.huawei.parentcontrol.utils.common;

/**
 * Another name of StringUtils2.
 */
public class StringUtils extends StringUtils2 {
}
