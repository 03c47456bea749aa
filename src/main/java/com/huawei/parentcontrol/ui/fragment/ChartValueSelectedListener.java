package com.huawei.parentcontrol.ui.fragment;

import android.text.SpannableString;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.huawei.parentcontrol.util.ChartPopup;
import com.huawei.parentcontrol.util.Logger;

/**
 * Shows the usage of the tapped hour of today's chart in a popup above the bar.
 */
class ChartValueSelectedListener implements OnChartValueSelectedListener {
    private final AppUsageStatPreference preference;

    private final long[] usage;

    private final long[] backgroundUsage;

    ChartValueSelectedListener(AppUsageStatPreference preference, long[] usage, long[] backgroundUsage) {
        this.preference = preference;
        this.usage = usage;
        this.backgroundUsage = backgroundUsage;
    }

    @Override
    public void onValueSelected(Entry entry, Highlight highlight) {
        if (entry == null || highlight == null || preference.chartRenderer == null) {
            Logger.error("ChartValueSelectedListener", "onValueSelected get null parameters.");
            return;
        }
        int hour = (int) (entry.getX() * 6);
        SpannableString usageText = preference.chartRenderer.createDialogText(preference.context, usage,
                backgroundUsage, hour);
        // Only one popup is shown at a time.
        preference.refreshPopup();
        preference.chartPopup = new ChartPopup(preference.context);
        preference.chartPopup.showPopup(usageText);
        preference.showPopup(preference.chart, usageText, entry);
    }

    @Override
    public void onNothingSelected() {
    }
}
