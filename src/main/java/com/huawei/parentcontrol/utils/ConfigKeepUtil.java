/*
 * Copies the current content-rating settings from ContentRatingUtils into the store handled by
 * ContentRatingProviderHelper, each under its own key, using the global application context. When
 * that context is null, nothing is saved.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.ContentRatingProviderHelper;

/**
 * configuration keep
 */
public final class ConfigKeepUtil {
    private static final String TAG = "ConfigKeepUtil";

    /**
     * call to save config
     */
    public static void saveConfigToDb() {
        Context context = GlobalContextHelper.getAppContext();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "Context null.");
            return;
        }
        // The app-install value goes through setValue, while the other four go through
        // setValueWithExistCheck. Each result is turned into a string with String.valueOf before
        // storing, except the two grade settings passed as returned.
        ContentRatingProviderHelper.setValue(context, "parentcontrol_appinstall",
                String.valueOf(ContentRatingUtils.getAppInstallSettings(context)));
        ContentRatingProviderHelper.setValueWithExistCheck(context, "appmarket_gradeinfo",
                ContentRatingUtils.getAppMarketGradeSettings(context));
        ContentRatingProviderHelper.setValueWithExistCheck(context, "huaweivideo_gradeinfo",
                ContentRatingUtils.getVideoGradeSettings(context));
        ContentRatingProviderHelper.setValueWithExistCheck(context, "parentcontrol_musicswitch",
                String.valueOf(ContentRatingUtils.getMusicRatingSwitchStatus(context)));
        ContentRatingProviderHelper.setValueWithExistCheck(context, "parentcontrol_readerswitch",
                String.valueOf(ContentRatingUtils.getReaderRatingSwitchStatus(context)));

        // 如果有其它的配置项，需要在此处保存进去

        ParentControlLogger.logInfo(TAG, "Keep config to db.");
    }
}
