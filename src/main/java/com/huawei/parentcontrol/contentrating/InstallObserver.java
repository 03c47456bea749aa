/*
 * Watches the secure app install setting and re-saves the content-rating snapshot through
 * ContentSettings.update on every change.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.net.Uri;

public class InstallObserver extends SettingsObserver {

    public InstallObserver(Context context) {
        super(context);
    }

    @Override
    String getSettingKey() {
        return "parentcontrol_appinstall";
    }

    @Override
    void onSettingChanged(boolean selfChange, Uri uri) {
        ContentSettings.create(getContext()).update();
    }
}
