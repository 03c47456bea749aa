/*
 * Watches the secure music switch setting and re-saves the content-rating snapshot through
 * ContentSettings.update on every change.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.net.Uri;

public class MusicObserver extends SettingsObserver {
    public MusicObserver(Context context) {
        super(context);
    }

    @Override
    String getSettingKey() {
        return "parentcontrol_musicswitch";
    }

    @Override
    void onSettingChanged(boolean selfChange, Uri uri) {
        ContentSettings.create(getContext()).update();
    }
}
