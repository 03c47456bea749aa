package com.huawei.parentcontrol.util;

import com.huawei.parentcontrol.utils.intent.SafeIntent;

/**
 * Another name of SafeIntent.
 */
public class IntentExtras extends SafeIntent {
}
