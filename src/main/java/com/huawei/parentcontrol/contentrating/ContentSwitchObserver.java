/*
 * Watches the secure content switch setting and, on each change, re-saves the content-rating
 * snapshot through ContentSettings.update.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.net.Uri;

public class ContentSwitchObserver extends SettingsObserver {
    public ContentSwitchObserver(Context context) {
        super(context);
    }

    @Override
    String getSettingKey() {
        return "parentcontrol_contentswitch";
    }

    @Override
    void onSettingChanged(boolean selfChange, Uri uri) {
        ContentSettings.create(getContext()).update();
    }
}
