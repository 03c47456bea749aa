package com.huawei.parentcontrol.utils;

import android.content.Context;

import c.b.a.a.d.g_2;

import com.huawei.parentcontrol.R;

public class YAxisValueFormatter extends g_2 {
    private Context context;

    public YAxisValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String c(float value) {
        // Drops the fraction before formatting; 42.9 is shown as 42.
        return context.getResources().getString(R.string.audio_db, (int) value);
    }
}
