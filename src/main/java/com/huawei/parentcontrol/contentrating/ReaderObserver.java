/*
 * Watches the secure reader switch setting and re-saves the content-rating snapshot through
 * ContentSettings.update on every change.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.net.Uri;

public class ReaderObserver extends SettingsObserver {
    public ReaderObserver(Context context) {
        super(context);
    }

    @Override
    String getSettingKey() {
        return "parentcontrol_readerswitch";
    }

    @Override
    void onSettingChanged(boolean selfChange, Uri uri) {
        ContentSettings.create(getContext()).update();
    }
}
