package com.huawei.parentcontrol.util;

import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * Device and display checks under the names the usage preferences call (see CommonUtils).
 */
public class DeviceUtils extends CommonUtils {
}
