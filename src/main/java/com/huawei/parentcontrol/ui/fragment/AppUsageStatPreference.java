/*
 * Shows today's usage of an app: a formatted used-time summary and a grouped bar chart of 24
 * hourly buckets, with one foreground and one background series. Callers store data with setData
 * and setTodayUsedTime. onBindView finds the chart and text views, picks bottom labels by font
 * scale and device type, then redraws text and chart from the stored fields. updateChart builds a
 * new UsageChartRenderer on each call and installs a ChartValueSelectedListener bound to this
 * preference and the given arrays. showPopup places chartPopup relative to a chart entry and needs
 * chartPopup to be non-null.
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

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.utils.MPPointD;

import com.github.mikephil.charting.charts.CombinedChart;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.util.ChartPopup;
import com.huawei.parentcontrol.util.DeviceUtils;
import com.huawei.parentcontrol.util.Logger;
import com.huawei.parentcontrol.util.UsageChartRenderer;
import com.huawei.parentcontrol.util.UsageFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class AppUsageStatPreference extends Preference implements PreferenceActionListener {
    UsageChartRenderer chartRenderer = null;
    ChartPopup chartPopup = null;
    private TextView todayUsedView;
    Context context;
    private long todayUsedTime;
    CombinedChart chart;
    /**
     * Fixed buffers of 24 hourly values. setData copies into these arrays instead of keeping the
     * caller's arrays.
     */
    private long[] todayData = new long[24];
    private long[] todayBackgroundData = new long[24];

    public AppUsageStatPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            Logger.error("AppUsageStatPreference", "onBindView -> view is null");
            return;
        }
        // 获取控件
        chart = view.findViewById(R.id.app_today_use_chart);
        // In large font scale the big-font bottom label and its styling are used; otherwise the
        // normal label is shown and the big-font label is hidden.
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
        // overrides the choice made just above.
        if (!DeviceUtils.isChildsPhone(context) || !DeviceUtils.isBottomLabelSupported()) {
            View dayLabel = view.findViewById(R.id.chart_bottom_label);
            dayLabel.setVisibility(View.GONE);
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }
        chart.getLegend().setEnabled(false);
        View timeTodayDivider = view.findViewById(R.id.subheader_today);
        timeTodayDivider.setBackgroundColor(context.getResources().getColor(R.color.emui_color_subbg));
        todayUsedView = view.findViewById(R.id.summary);

        View labelView = timeTodayDivider.findViewById(R.id.hwsubheader_action_right);
        labelView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        TextView timeSummaryView = timeTodayDivider.findViewById(R.id.hwsubheader_title_left);
        timeSummaryView.setText(context.getResources().getString(R.string.use_time_today)
                .toUpperCase(Locale.getDefault()));
        // Redraws from the stored fields, so data set before the view existed shows up at this
        // bind.
        updateTodayUsedText();
        updateChart(todayData, todayBackgroundData);
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    private void updateTodayUsedText() {
        String todayUsedTime1 = UsageFormatter.formatUsedTime(context, todayUsedTime);
        // Before a view is bound, only a log entry is written. The stored time is kept and shown
        // at the next bind.
        if (todayUsedView != null) {
            SpannableString usedTime = UsageFormatter.buildTimeSpan(context, todayUsedTime1, todayUsedTime, 36);
            todayUsedView.setText(usedTime);
        } else {
            Logger.error("AppUsageStatPreference", "setTodayUsedTime todayUsedTimeText is null");
        }
    }

    /**
     * Fills the two data sets only when a renderer exists; otherwise an empty BarData comes back.
     * Bar width 0.1, group space 0.1 and bar space 0.05 make each pair of bars span
     * (0.1+0.05)*2+0.1 = 0.4 x-units, with grouping starting at x = 0.
     */
    private BarData buildChartData(long[] usageDataToday, long[] usageBackgroundDataToday) {
        BarData chartData = new BarData();
        ArrayList<BarDataSet> sets = new ArrayList<>(2);
        if (chartRenderer != null) {
            chartRenderer.fillChartData(chartData, usageDataToday, usageBackgroundDataToday, sets);
            chartData.setBarWidth(0.1f);
            chartData.groupBars(0.0f, 0.1f, 0.05f);
        }

        return chartData;
    }

    public void setTodayUsedTime(long mTodayUsedTime) {
        this.todayUsedTime = mTodayUsedTime;
        updateTodayUsedText();
    }

    public void updateChart(long[] appUseDataToday, long[] appUseBackgroundDataToday) {
        if (chart != null && appUseDataToday != null) {
            // The renderer is created before buildChartData runs, so fillChartData has a renderer
            // to work with.
            chartRenderer = new UsageChartRenderer(context, chart);
            chartRenderer.setupChart(chart, buildChartData(appUseDataToday, appUseBackgroundDataToday));
            chart.setOnChartValueSelectedListener(new ChartValueSelectedListener(this,
                    appUseDataToday, appUseBackgroundDataToday));
        } else {
            Logger.warn("AppUsageStatPreference", "combinedChart or appUseDataToday is null");
        }
    }

    public AppUsageStatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Zero-fills both buffers, then copies at most 24 values into each. A 10-element array fills
     * hours 0–9 and leaves the rest at 0, and longer input is cut off. Both arguments must be
     * non-null. Nothing is redrawn here; the new data appears at the next bind or updateChart
     * call.
     */
    public void setData(long[] appTodayData, long[] appTodayBackgroundData) {
        Arrays.fill(todayData, 0);
        Arrays.fill(todayBackgroundData, 0);
        System.arraycopy(appTodayData, 0, this.todayData, 0, Math.min(appTodayData.length,
                todayData.length));
        System.arraycopy(appTodayBackgroundData, 0, this.todayBackgroundData, 0,
                Math.min(appTodayBackgroundData.length, todayBackgroundData.length));
    }

    final void showPopup(CombinedChart combinedChart, SpannableString usageText, com.github.mikephil.charting.data.Entry entry) {
        // Converts the entry's value to pixels on the left axis, with x shifted 0.05 units to the
        // left.
        MPPointD pos = combinedChart.getPixelForValues(entry.getX() - 0.05f, entry.getY(), YAxis.AxisDependency.LEFT);
        int cHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.combine_chart_height_app_usage);
        // showAsDropDown places the popup below the chart, and the negated yOfs lifts it. Example:
        // popup height 100, chart dimension 600, point y 250 gives yOfs 450. The popup's top then
        // lands 150 px below the chart top, and its bottom lands at y 250, on the point, when the
        // chart height equals the dimension.
        int yOfs = chartPopup.getPopupHeight() + cHeight - (int) pos.y;
        int xOfs = chartPopup.calculateOffsetX(chartPopup.getPopupWidth(), (int) pos.x, entry, combinedChart);
        chartPopup.getPopupWindow().showAsDropDown(combinedChart, xOfs, -yOfs);
    }

    public AppUsageStatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AppUsageStatPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public void update(int type) {

    }

    @Override
    public boolean onPreferenceClick(Preference preference, Fragment fragment) {
        return false;
    }

    /**
     * Does nothing until chartPopup has been assigned.
     */
    public void refreshPopup() {
        if (chartPopup != null) {
            chartPopup.refresh();
        }
    }
}
