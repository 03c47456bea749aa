/*
 * Formats chart Y-axis values by truncating them to whole numbers and inserting them into the
 * audio_db string resource, so 42.7 is shown as 42.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;

import com.github.mikephil.charting.formatter.ValueFormatter;

import com.huawei.parentcontrol.R;

public class YAxisValueFormatter extends ValueFormatter {
    private Context context;

    public YAxisValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value) {
        return context.getResources().getString(R.string.audio_db, (int) value);
    }
}
