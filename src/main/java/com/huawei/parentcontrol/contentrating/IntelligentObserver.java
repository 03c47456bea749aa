/*
 * Watches the secure assistant restriction setting and, on each change, re-saves the
 * content-rating snapshot through ContentSettings.update.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.net.Uri;

public class IntelligentObserver extends SettingsObserver {
    public IntelligentObserver(Context context) {
        super(context);
    }

    @Override
    String getSettingKey() {
        return "parentcontrol_assistant_restrict";
    }

    @Override
    void onSettingChanged(boolean selfChange, Uri uri) {
        ContentSettings.create(getContext()).update();
    }
}
