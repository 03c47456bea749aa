/*
 * Supplies the settings-search index with a single raw entry for the screen time page, built by
 * buildRawData with the app icon, the home activity intent and the package name. getRawDataToIndex
 * returns an empty list when the context is null or the device reports a demo version, so nothing
 * is indexed in those cases.
 */
package com.huawei.parentcontrol.settingsearch;

import android.content.Context;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ui.activity.HomeActivity;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * screen search index
 *
 */
public class ScreenSearchIndexProvider extends IndexableDataProvider {
    /**
     * Fields left unset keep their defaults: rowId 0, order -1, summary null, and empty keywords,
     * header, footer and extra text.
     */
    private SearchIndexableRaw buildRawData(Context context, String title, String key) {
        SearchIndexableRaw raw = new SearchIndexableRaw(context);
        raw.setKey(key);
        raw.setSettingsTitle(context.getString(StringUtils.toTabletResId(R.string.title_in_settings)));
        raw.setTitle(title);
        raw.setIconResId(R.drawable.ic_about_digital_balance);
        raw.setIntentAction("huawei.intent.action.ENTER_PARENT_HOMEACTIVITY");
        raw.setTargetClass(HomeActivity.class.getName());
        raw.setPackageName("com.huawei.parentcontrol");
        return raw;
    }

    @Override
    public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean isRestricted) {
        if (context == null) {
            ParentControlLogger.logWarn("ScreenSearchIndexProvider", "getRawDataToIndex context is null!");
            return new ArrayList<SearchIndexableRaw>(0);
        }
        if (CommonUtils.isDemoVersion(context)) {
            ParentControlLogger.logDebug("ScreenSearchIndexProvider", "getRawDataToIndex is demo!");
            return new ArrayList<SearchIndexableRaw>(0);
        }
        List<SearchIndexableRaw> rawList = new ArrayList<>(1);
        rawList.add(buildRawData(context, context.getString(R.string.screen_time), "screen_time"));
        return rawList;
    }
}
