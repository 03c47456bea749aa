/*
 * Watches the secure control-mode status and pushes its current int into the DataManager singleton
 * on every change, using -1 when the setting is absent. It is the only observer registered on
 * unsupported rating platforms.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.huawei.parentcontrol.data.DataManager;

public class ControlModeObserver extends SettingsObserver {
    public ControlModeObserver(Context context) {
        super(context);
    }

    @Override
    String getSettingKey() {
        return "parentcontrol_controlmode_status";
    }

    @Override
    void onSettingChanged(boolean selfChange, Uri uri) {
        DataManager.getInstance()
                .setCurrentControlMode(Settings.Secure.getInt(getContext().getContentResolver(),
                        "parentcontrol_controlmode_status", -1));
    }
}
