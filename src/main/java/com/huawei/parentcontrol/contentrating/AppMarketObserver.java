/*
 * Watches the secure setting "appmarket_gradeinfo". On each change it refreshes the content-rating
 * snapshot through ContentSettings.update and then copies the setting's current string into the
 * content rating provider with setValueWithExistCheck.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.parentcontrol.helper.ContentRatingProviderHelper;

public class AppMarketObserver extends SettingsObserver {
    public AppMarketObserver(Context context) {
        super(context);
    }

    @Override
    String getSettingKey() {
        return "appmarket_gradeinfo";
    }

    /**
     * 保存应用市场支持的app等级值到数据库中
     */
    private void saveGradeInfo(Context context) {
        if (context == null) {
            return;
        }
        String gradeInfo = Settings.Secure.getString(
                getContext().getContentResolver(), "appmarket_gradeinfo");
        // When the setting is absent, the provider value is left untouched.
        if (gradeInfo == null) {
            return;
        }
        ContentRatingProviderHelper.setValueWithExistCheck(context,
                "appmarket_gradeinfo", gradeInfo);
    }

    @Override
    void onSettingChanged(boolean selfChange, Uri uri) {
        // update() returns early on unsupported rating platforms, but saveGradeInfo below still
        // runs either way.
        ContentSettings.create(getContext()).update();
        saveGradeInfo(getContext());
    }
}
