/*
 * Content URI of the delay_use rows, plus the _ID and _COUNT column names from BaseColumns.
 */
package com.huawei.parentcontrol.timeover.apply;

import android.net.Uri;
import android.provider.BaseColumns;

public interface DelayUseColumns extends BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.huawei.parentcontrol/delay_use");
}
