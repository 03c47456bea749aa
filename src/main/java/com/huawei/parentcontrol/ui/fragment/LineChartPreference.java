/*
 * Shows an app's usage over the last seven days as a line chart, with a foreground and a
 * background series, plus a total-time summary. Callers store data with setWeekData and
 * setTotalTime. onBindView chooses the bottom labels, sets the subheader text, then redraws text
 * and chart from the stored fields. updateChart takes day labels from UsageFormatter, replaces the
 * last label with the localized word for today, records each day's values in two maps for the
 * renderer, reverses the lists for right-to-left layouts, and draws through a new
 * LineChartRenderer. release frees the current renderer.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.preference.Preference;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.util.DeviceUtils;
import com.huawei.parentcontrol.util.LineChartRenderer;
import com.huawei.parentcontrol.util.Logger;
import com.huawei.parentcontrol.util.UsageFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LineChartPreference extends Preference implements PreferenceActionListener {
    private Context context;
    private LineChart lineChart;
    /**
     * Values are stored under each day label and kept between updates; a repeated label overwrites
     * its earlier value.
     */
    private Map<String, Long> dailyUsage = new HashMap<>();
    private Map<String, Long> dailyBackground = new HashMap<>();

    /**
     * Seven daily buckets, oldest first, with index 6 for today, matching the x labels.
     */
    private long[] weekData = new long[7];
    private long[] weekBackgroundData = new long[7];
    private LineChartRenderer renderer;
    private long totalTime;
    private TextView totalTimeView;

    public LineChartPreference(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * With no view bound, only a log entry is written. The total is kept and shown at the next
     * bind.
     */
    private void updateTotalText() {
        String mTotalTimeSTimeText = UsageFormatter.formatUsedTime(context, this.totalTime);
        if (totalTimeView != null) {
            SpannableString  usedTotalTimeSSTimeText =
                    UsageFormatter.buildTimeSpan(context, mTotalTimeSTimeText, totalTime, 36);
            totalTimeView.setText(usedTotalTimeSSTimeText);
        } else {
            Logger.error("LineChartPreference", "usedTotalTimeTv is null");
        }
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
        updateTotalText();
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            Logger.error("LineChartPreference", "onBindView -> view is null");
            return;
        }
        lineChart = view.findViewById(R.id.manager_chart);
        // An empty no-data text keeps the chart blank instead of showing the library's default
        // message before data arrives.
        lineChart.setNoDataText("");
        if (DeviceUtils.isLargeFontScale()) {
            ChartLabelStyler.applyBigFontLabel(view);
            View dayLabel = view.findViewById(R.id.chart_bottom_label_bigfont);
            dayLabel.setVisibility(View.VISIBLE);
            view.findViewById(R.id.chart_bottom_label).setVisibility(View.GONE);
        } else {
            ChartLabelStyler.applyNormalLabel(view);
            View dayLabel = view.findViewById(R.id.chart_bottom_label);
            dayLabel.setVisibility(View.VISIBLE);
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }
        // Hides both bottom labels unless the device is a child's phone that supports them; this
        // overrides the choice made above.
        if (!DeviceUtils.isChildsPhone(context) || !DeviceUtils.isBottomLabelSupported()) {
            View dayLabel = view.findViewById(R.id.chart_bottom_label);
            dayLabel.setVisibility(View.GONE);
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }
        totalTimeView = view.findViewById(R.id.summary);
        View lastWeekDivider = view.findViewById(R.id.subheader_last_seven_day);
        lastWeekDivider.setBackgroundColor(context.getResources().getColor(R.color.emui_color_subbg));
        TextView timeSummaryView = lastWeekDivider.findViewById(R.id.hwsubheader_title_left);
        View labelRight = lastWeekDivider.findViewById(R.id.hwsubheader_action_right);
        labelRight.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        timeSummaryView.setText(context.getResources().getString(R.string.use_time_last_week)
                .toUpperCase(Locale.getDefault()));
        updateTotalText();
        updateChart(weekData, weekBackgroundData);
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    public void updateChart(long[] appUseDataWeek, long[] appUseBackgroundDataWeek) {
        if (lineChart != null && appUseDataWeek != null && appUseBackgroundDataWeek != null) {
            // set(6, …) needs at least seven labels, and the loop reads both arrays at every label
            // index, so each array must be at least as long as the label list.
            ArrayList<String> xValue = UsageFormatter.getLastWeekDays();
            String today = context.getResources().getString(R.string.today);
            xValue.set(6, today);
            List<Float> yValue = new ArrayList<>(2);
            List<Float> yBgValue = new ArrayList<>(2);
            int size = xValue.size();
            for (int i = 0; i < size; i++) {
                String key = xValue.get(i);
                // Example: with {0,0,0,0,0,0,3600}, the last point is plotted as 3600 and stored
                // under the today label.
                long value = appUseDataWeek[i];
                long bgValue = appUseBackgroundDataWeek[i];

                dailyUsage.put(key, value);
                dailyBackground.put(key, bgValue);

                yValue.add((float) value);
                yBgValue.add((float) bgValue);
            }

            // Labels and both value lists are reversed together, so each value stays with its day
            // while today moves to the left end.
            if (DeviceUtils.isRtlLayout()) {
                Collections.reverse(xValue);
                Collections.reverse(yValue);
                Collections.reverse(yBgValue);
            }
            // A new renderer is built on every call, and the field keeps only the newest one,
            // which is the one release acts on.
            renderer = new LineChartRenderer(context, lineChart);
            renderer.setUsageData(dailyUsage);
            renderer.setBackgroundData(dailyBackground);
            renderer.drawChart(context, xValue, yValue, yBgValue);
        } else {
            Logger.warn("LineChartPreference", "linchart or weekUseDataArray "
                    + "or weekUseBackgroundDataArray is null");
        }
    }

    public void setWeekData(long[] appWeekDataArray, long[] appWeekBackgroundDataArray) {
        // Only the first array is checked for null; the background array must also be non-null.
        // Both buffers are zero-filled, then up to seven values are copied into each. A 5-element
        // array fills days 0–4 and leaves the last two days, including today, at 0.
        if (appWeekDataArray == null) {
            Logger.error("LineChartPreference", "setmAppWeekDataArray -> parameter is null");
            return;
        }
        Arrays.fill(weekData, 0);
        Arrays.fill(weekBackgroundData, 0);
        System.arraycopy(appWeekDataArray, 0, this.weekData, 0,
                Math.min(appWeekDataArray.length, weekData.length));
        System.arraycopy(appWeekBackgroundDataArray, 0, this.weekBackgroundData,
                0, Math.min(appWeekBackgroundDataArray.length, weekBackgroundData.length));
    }

    public LineChartPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LineChartPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public LineChartPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void update(int type) {

    }

    /**
     * Does nothing before the first updateChart call has created a renderer.
     */
    public void release() {
        if (renderer != null) {
            renderer.release();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference, Fragment fragment) {
        return false;
    }
}
