/*
 * Preference that draws one day's app usage as a grouped bar chart with 24 hourly slots and a
 * secondary series, shows the total and the date in a subheader, and pops up a bubble for a tapped
 * bar. Callers push data through setTodayUsedMillis and setHourlyUsage. onBindView finds the views
 * and renders the stored arrays, so hourly data set after binding appears only after another bind
 * or an explicit showUsageChart call. BarChartManager fills the chart and builds the popup text,
 * and PopWindowManager owns the popup, which dismissPopWindow closes.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.app.Fragment;
import android.content.Context;
import android.preference.Preference;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.BarData;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.manager.BarChartManager;
import com.huawei.parentcontrol.utils.manager.PopWindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * app used time chart
 */
public class AppUsageStatPreference extends Preference implements PreferenceEventListener {
    /**
     * Assigned only in onBindView. Until then, showUsageChart logs an error and returns.
     */
    private CombinedChart chart;

    /**
     * Replaced with a new instance on each showUsageChart call. The selection listener uses it to
     * build the popup text.
     */
    private BarChartManager chartRenderer = null;

    /**
     * Holds only the latest popup. A new selection dismisses the previous popup before creating
     * another.
     */
    private PopWindowManager popWindowManager = null;

    private long[] hourlyUsage = new long[24];

    private long[] hourlyUsageSecondary = new long[24];

    private TextView todayUsedText;

    private TextView todayDateText;

    private long todayUsedMillis;

    private Context context;

    public AppUsageStatPreference(Context context) {
        super(context);
        this.context = context;
    }

    public AppUsageStatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AppUsageStatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public AppUsageStatPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * fromRecent counts back from today, where 1 means today. For example, a value of 3 moves the
     * calendar back two days before the full date is formatted.
     */
    public void updateDateTitle(int fromRecent) {
        String titleText;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -(fromRecent - 1));
        Date date = calendar.getTime();
        long dateTime = date.getTime();
        titleText = TimeUtils.formatFullDate(context, dateTime);

        // Before onBindView has run, the date view is null, so the title is only logged and is not
        // kept for a later bind.
        if (todayDateText != null) {
            todayDateText.setText(titleText);
        } else {
            ParentControlLogger.logWarn("AppUsageStatPreference", "setTodayDateText mTitleTodayText is null");
        }
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn("AppUsageStatPreference", "onBindView -> view is null");
            return;
        }
        chart = (CombinedChart) view.findViewById(R.id.app_today_use_chart);
        // Chooses the standard or the large-font bottom label according to the font scale.
        if (!CommonUtils.isLargeFontScale()) {
            view.findViewById(R.id.chart_bottom_label).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chart_bottom_label).setVisibility(View.GONE);
        }
        // Both labels are hidden unless this is the child's phone and isOptbEnabled is true, which
        // overrides the choice above.
        if (!CommonUtils.isChildsPhone(context) || !CommonUtils.isOptbEnabled()) {
            view.findViewById(R.id.chart_bottom_label).setVisibility(View.GONE);
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }
        chart.getLegend().setEnabled(false);
        View mSubheaderTodayView = view.findViewById(R.id.subheader_today);
        mSubheaderTodayView.setBackgroundColor(SafeResource.getColor(context, R.color.emui_color_subbg));
        todayUsedText = (TextView) view.findViewById(R.id.summary);
        View subheaderActionTodayView = mSubheaderTodayView.findViewById(R.id.hwsubheader_action_right);
        subheaderActionTodayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        todayDateText = (TextView) mSubheaderTodayView.findViewById(R.id.hwsubheader_title_left);
        todayDateText.setTextColor(SafeResource.getColor(context, R.color.text_color_secondary));
        // Text and chart are redrawn from the stored fields, so values set before binding appear
        // once the view exists.
        refreshTodayUsedText();
        showUsageChart(hourlyUsage, hourlyUsageSecondary);
        super.onBindView(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public boolean onPreferenceSelected(Preference preference, Fragment fragment) {
        return false;
    }

    /**
     * set today used time
     *
     * @param usageInfo app usage info
     */
    public void setTodayUsedMillis(long usageInfo) {
        this.todayUsedMillis = usageInfo;
        refreshTodayUsedText();
    }

    /**
     * set today hour used time
     *
     * @param hour app usage info
     */
    public void setHourlyUsage(long[] hour, long[] hourSr) {
        // Zeroing the buffers first leaves the later hours at 0 when the input is shorter. For
        // example, an input of length 10 fills hours 0-9 and leaves hours 10-23 at 0, while input
        // longer than 24 is cut off at 24. The chart is not redrawn here.
        Arrays.fill(hourlyUsage, 0);
        Arrays.fill(hourlyUsageSecondary, 0);
        System.arraycopy(hour, 0, hourlyUsage, 0, Math.min(hour.length, hourlyUsage.length));
        System.arraycopy(hourSr, 0, hourlyUsageSecondary, 0, Math.min(hourSr.length, hourlyUsageSecondary.length));
    }

    /**
     * app detail used time chart
     *
     * @param appUseDataToday today used time
     * @param appUseDataTodaySr today hour used time in secondary
     */
    public void showUsageChart(long[] appUseDataToday, long[] appUseDataTodaySr) {
        if ((chart == null) || (appUseDataToday == null)) {
            ParentControlLogger.logError("AppUsageStatPreference", "combinedChart or appUseDataToday is null");
            return;
        }

        // The renderer must exist before buildChartData runs, because buildChartData fills the
        // data only when a renderer is present.
        chartRenderer = new BarChartManager(context, chart);
        chartRenderer.showDataOnChart(chart, buildChartData(appUseDataToday, appUseDataTodaySr));
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                if ((entry == null) || (highlight == null)) {
                    ParentControlLogger.logError("AppUsageStatPreference", "onValueSelected get null parameters.");
                    return;
                }

                // The entry's x is multiplied by 6 to get the index used for the popup text. For
                // example, x = 1.5 gives index 9.
                int index = (int) (entry.getX() * 6);
                SpannableString dialogMsg = chartRenderer.createDialogText(context
                        , appUseDataToday, appUseDataTodaySr, index);
                if (popWindowManager != null) {
                    popWindowManager.dismissPopup();
                }
                popWindowManager = new PopWindowManager(context);
                popWindowManager.showPopup(dialogMsg);
                showPopWindow(chart, dialogMsg, entry);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        setChartDescription(appUseDataToday, appUseDataTodaySr);
    }

    private BarData buildChartData(long[] appUseDataToday, long[] appUseDataTodaySr) {
        // With a null renderer, the returned data is empty.
        BarData combinedData = new BarData();
        ArrayList<com.github.mikephil.charting.data.BarDataSet> modes = new ArrayList<>(2);
        if (chartRenderer != null) {
            chartRenderer.fillBarData(combinedData, appUseDataToday, appUseDataTodaySr, modes);
            combinedData.setBarWidth(0.1f);
            // groupBars starts the groups at x = 0, with 0.1 between groups and 0.05 between bars.
            // With two data sets of width 0.1, each group spans 2 * (0.1 + 0.05) + 0.1 = 0.4.
            combinedData.groupBars(0.0f, 0.1f, 0.05f);
        }
        return combinedData;
    }

    /**
     * appusestatpreference pop window
     *
     * @param combinedChart chart view
     * @param s string will show
     * @param e chart entry
     */
    private void showPopWindow(CombinedChart combinedChart, SpannableString s, com.github.mikephil.charting.data.Entry e) {
        // The bar's x is shifted left by 0.05 before its value coordinates are converted to pixels
        // on the left axis.
        MPPointD pos = combinedChart.getPixelForValues(e.getX() - 0.05f, e.getY(), YAxis.AxisDependency.LEFT);

        int totalHeight = SafeResource.getDimensionPixelSize(context, R.dimen.combine_chart_height_app_usage);
        int popupHeight = popWindowManager.measureHeight();
        int popWidth = popWindowManager.measureWidth();
        // showAsDropDown offsets from the anchor's bottom edge. For example, with chart height
        // 600, popup height 100 and pos.y at 250, the offset is -(100 + 600 - 250) = -450, which
        // lifts the popup above the bottom edge.
        int y = - (popupHeight + totalHeight - (int) pos.y);
        // PopWindowManager clamps the bubble's horizontal offset using the popup width, the bar's
        // pixel x and the chart.
        int popoff = popWindowManager.calculateClampedBubbleX(popWidth, (int) pos.x, e, combinedChart);
        // Right-to-left layouts anchor with Gravity.LEFT, and other layouts use no gravity.
        popWindowManager.getPopupWindow().showAsDropDown(combinedChart, popoff, y, CommonUtils.isRtlLayout() ? Gravity.LEFT : Gravity.NO_GRAVITY);
    }

    private void refreshTodayUsedText() {
        String time = TimeUtils.formatElapsedTime(context, todayUsedMillis);
        if (todayUsedText != null) {
            // The raw millis and the value 36 are passed along with the formatted text to
            // setTimeDiffTextSize to style it.
            todayUsedText.setText(TimeUtils.setTimeDiffTextSize(context, time, todayUsedMillis, 36));
        } else {
            ParentControlLogger.logWarn("AppUsageStatPreference", "setTodayUsedTime todayUsedTimeText is null");
        }
    }

    /**
     * Builds the chart's accessibility text. Each hour with usage in either series adds one entry
     * ending in ';', and hours where both are zero are skipped, so a day with no usage gives an
     * empty description. Hour i is labelled with i and i + 1, for example 9 and 10.
     */
    private void setChartDescription(long[] appUseDataToday, long[] appUseDataTodaySr) {
        boolean isSoptbOpen = CommonUtils.isChildsPhoneWithOptb(context);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < appUseDataToday.length; i++) {
            if (appUseDataToday[i] == 0 && appUseDataTodaySr[i] == 0) {
                continue;
            }
            String tips;
            String time = SafeResource.getString(context, R.string.today_time, i, i + 1);
            String foreground = TimeUtils.formatElapsedTime(context, appUseDataToday[i]);
            // The secondary value is included only when isChildsPhoneWithOptb returns true.
            if (isSoptbOpen) {
                String background = TimeUtils.formatElapsedTime(context, appUseDataTodaySr[i]);
                tips = SafeResource.getString(context, R.string.usege_statistic_gorization, time, foreground, background);
            } else {
                tips = SafeResource.getString(context, R.string.tips_data, time, foreground);
            }
            sb.append(tips).append(";");
        }
        // Made focusable so accessibility services can land on the chart and read the description.
        chart.setFocusable(true);
        chart.setContentDescription(sb.toString());
    }

    /**
     * dismiss the chart pop window if there is one
     */
    public void dismissPopWindow() {
        // Does nothing when no popup has been created.
        if (popWindowManager != null) {
            popWindowManager.dismissPopup();
        }
    }
}
