/*
 * Shows the web blacklist entry in this category only when some activity handles the browser
 * blacklist intent, and opens that activity when the entry is clicked. init must run before
 * update, because update removes the preference that init looked up. checkBrowser builds the
 * intent and resolves it for both paths.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;

import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.ReporterUtils;

/**
 * WebSettingsPreferences.
 *
 */
public class WebSettingsPreferences extends PreferenceCategory implements ICustomPreferences {
    /**
     * Must match the key of the preference in this category's layout, as both init and onClick
     * rely on it.
     */
    private static final CharSequence KEY_PREF_WEB_SETTINGS =
            "preference_web_setting";

    private Preference mWebBlacklistPref;

    /**
     * Constructor.
     * @param context Context
     */
    public WebSettingsPreferences(Context context) {
        super(context);
    }

    /**
     * Consturctor.
     * @param context Context
     * @param attrs attributions
     */
    public WebSettingsPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Consturctor.
     * @param context Context
     * @param attrs attributions
     * @param defStyle style
     */
    public WebSettingsPreferences(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(PreferenceScreen mAppPrefScreen) {
        // Looks the preference up within this category by its key.
        mWebBlacklistPref = findPreference(KEY_PREF_WEB_SETTINGS);
    }

    @Override
    public void update(boolean childModeEnabled) {
        updateWebSettingsPref();
    }

    private void updateWebSettingsPref() {
        Intent intent = checkBrowser();
        if (intent == null) {
            // No activity handles the intent, so the entry is hidden rather than left without a
            // target.
            removePreference(mWebBlacklistPref);
            Logger.d("WebSettingsPreferences", "updateWebSettingsPref(), blacklist preference was moved!");
        }
    }

    private Intent checkBrowser() {
        Intent intent = new Intent("huawei.intent.action.CHILDMODE_BROWSER_BLACKLIST");
        // resolveActivity returns null when no installed activity matches the action.
        if (getContext().getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        return intent;
    }

    @Override
    public boolean onClick(Preference preference, Fragment f) {
        String key = preference.getKey();
        // The click is consumed for this key even when no browser is found, so the caller does
        // nothing more with it.
        if (KEY_PREF_WEB_SETTINGS.equals(key)) {
            ReporterUtils.report(getContext(), 301);
            Logger.i("WebSettingsPreferences", "get in WebBlacklist and history record!");
            Intent intent = checkBrowser();
            if (intent != null) {
                CommonUtils.changeConfig(getContext(), true);
                // Started from the given fragment with a fixed request code, so the result goes to
                // that fragment.
                f.startActivityForResult(intent, 10000);
            }
            return true;
        }
        return false;
    }
}
