/*
 * Watches the secure video grade setting. Each change refreshes the content-rating snapshot
 * through ContentSettings.update and then writes the setting's string into the content rating
 * provider with setValue, where AppMarketObserver uses setValueWithExistCheck.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.parentcontrol.helper.ContentRatingProviderHelper;

public class VideoObserver extends SettingsObserver {
    public VideoObserver(Context context) {
        super(context);
    }

    @Override
    String getSettingKey() {
        return "huaweivideo_gradeinfo";
    }

    /**
     * 保存华为视频支持的视频等级值到数据库中
     */
    private void saveGradeInfo(Context context) {
        if (context == null) {
            return;
        }
        String gradeInfo = Settings.Secure.getString(
                getContext().getContentResolver(), "huaweivideo_gradeinfo");
        // When the setting is absent, nothing is written to the provider.
        if (gradeInfo == null) {
            return;
        }
        ContentRatingProviderHelper.setValue(context, "huaweivideo_gradeinfo", gradeInfo);
    }

    @Override
    void onSettingChanged(boolean selfChange, Uri uri) {
        ContentSettings.create(getContext()).update();
        saveGradeInfo(getContext());
    }
}
