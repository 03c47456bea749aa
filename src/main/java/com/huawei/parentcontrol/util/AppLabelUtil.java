package com.huawei.parentcontrol.util;

import com.huawei.parentcontrol.utils.common.PackageUtils;

/**
 * Another name of PackageUtils.
 */
public class AppLabelUtil extends PackageUtils {
}
