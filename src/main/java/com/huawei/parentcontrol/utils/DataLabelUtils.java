package com.huawei.parentcontrol.utils;

import android.content.Context;

/**
 * Records the data security level (S1, S2 ...) given to each of the app's data files.
 */
public class DataLabelUtils {
    private static final String PREF_NAME = "data_sf_labels";

    public static void setDataSfLabel(Context context, String level, String fileName) {
        if (context == null || fileName == null) {
            ParentControlLogger.logWarn("DataLabelUtils", "setDataSfLabel -> null params");
            return;
        }
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(fileName, level).apply();
    }
}
