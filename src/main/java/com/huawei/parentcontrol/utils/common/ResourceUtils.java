package com.huawei.parentcontrol.utils.common;

/**
 * Tablet string ids under the name some screens call (see StringUtils).
 */
public class ResourceUtils extends StringUtils {
}
