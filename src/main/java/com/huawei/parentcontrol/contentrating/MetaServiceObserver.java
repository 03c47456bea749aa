/*
 * Watches the secure meta service restriction setting and, on each change, re-saves the
 * content-rating snapshot via ContentSettings.update.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.net.Uri;

public class MetaServiceObserver extends SettingsObserver {
    public MetaServiceObserver(Context context) {
        super(context);
    }

    @Override
    String getSettingKey() {
        return "parentcontrol_meta_service_restrict";
    }

    @Override
    void onSettingChanged(boolean selfChange, Uri uri) {
        ContentSettings.create(getContext()).update();
    }
}
