/*
 * Shows a remote-guarded user's device usage either for one selected day or for the last seven
 * days. It draws usage bar charts, the total and average used time, a comparison with the previous
 * day, and unlock counts and frequency. onCreateView builds the views for the mode given to
 * setDayMode. A pool thread then queries ParentPhoneUsageDbHelper for today and the seven days
 * before it, covering foreground, background, total and unlock records for userId, and fills maps
 * keyed by device and by day start. refreshOnUiThread marks the data as loaded and calls
 * refreshViews, which first decides between single-device and multi-device display. In day mode
 * the date bar moves dayOffset between 0 and -6 and redraws from the maps already in memory, and
 * chart taps open a PopWindowManager bubble at the tapped bar.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;

import app.usage.chart.ChartDrawUtils;
import app.usage.chart.ParentBarChartManager;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentPhoneUsageTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentPhoneUsageDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.UsageStatUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.RtlCommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.enums.HourIndex;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.manager.BarChartManager;
import com.huawei.parentcontrol.utils.manager.PopWindowManager;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.ui.adapter.LegendViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备日和周使用时长的fragment
 */
public class DeviceUsageFragment extends Fragment {
    private static final String TAG = "BaseDeviceUsageFragment";

    /**
     * Type keys passed to queryByIdGranTypeCycle; loadUsageData also uses the three usage keys to
     * choose which pair of maps a query fills.
     */
    private static final String TOTAL_USAGE_TIME = "deviceTotalUsage";

    private static final String USAGE_TIME = "usageTime";

    private static final String BACKGROUND_USAGE_TIME = "usageBackgroundTime";

    private static final String UNLOCK_USAGE_TIME = "unlockTimes";

    /**
     * Type tag sent with each date report from the date bar.
     */
    private static final String REMOTE_GUARD = "remoteGuard";

    private static final String NORMAL_DATE_INTERVAL_MARK = "-";

    /**
     * Event id for the report sent by refreshSingleDeviceData whenever usage data is non-empty.
     */
    private static final int PARENT_AS_PAGE_REMOTE_GUARD_CLICK_BUTTON = 2876;

    /**
     * Eight daily slots: slot 7 is today and slot 0 is seven days ago. The week views skip slot 0,
     * but the comparison for the oldest selectable day reads it.
     */
    private static final int G8 = 8;

    /**
     * Hours per day; each hourly usage or unlock array must have exactly this length to be kept.
     */
    private static final int G24 = 24;

    /**
     * Five week data sets of this width with no spacing make each group exactly one x unit wide;
     * see fillWeekBars.
     */
    private static final float BAR_CHART_WIDTH_WEEK = 0.2f;

    /**
     * Bar width and spacing values fed to setBarWidth and groupBars; BAR_AXIS_B also serves as the
     * minimum of both axes.
     */
    private static final float BAR_AXIS_A = 0.1f;

    private static final float BAR_AXIS_B = 0;

    private static final float BAR_AXIS_C = 0.1f;

    /**
     * Used as the x granularity and as the padding added after the largest x value.
     */
    private static final float BAR_MAX_X = 1.0f;

    /**
     * Height of the zero-valued filler bars in the week unlock chart.
     */
    private static final float BAR_MIN_Y = 0;

    /**
     * Text size handed to TimeUtils.setUnlockDiffTextSize for the unlock count.
     */
    private static final int UNLOCKED_TIMES_TEXT_SIZE = 36;

    /**
     * Zero constant used for empty counts and the midnight label; NU1 is the constant one, also
     * passed as the query granularity.
     */
    private static final int TIME_POINT0 = 0;

    private static final int NU1 = 1;

    /**
     * Six 24-hour days in milliseconds, added to today's elapsed time so the week's unlock
     * frequency spans seven days.
     */
    private static final long SIX_DAYS_MILLIS = 518400000L;

    /**
     * Below this average interval the unlock frequency is formatted in minutes.
     */
    private static final long ONE_HOUR_MILLIS = 3600000L;

    /**
     * weekChart is the unlock-count chart in both modes; dayChart is the hourly usage chart and is
     * looked up only in day mode.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private CombinedChart weekChart, dayChart;

    /**
     * The current tap bubble; each new tap dismisses and replaces it, and a configuration change
     * dismisses it.
     */
    private PopWindowManager popupManager = null;

    /**
     * Recreated by buildBarData and again by setupDayChart on every day-mode refresh; the day
     * chart's tap listener uses the latest one.
     */
    private ParentBarChartManager dayChartHelper;

    private Context context;

    private View progressView, dayUsageView, weekUsageView;

    private RecyclerView legendView;

    private LinearLayout dataView;

    /**
     * usedTimeLessYesterdayText and compareIcon are bound only in day mode, usedTimeAveText only
     * in week mode, and each is read only in its own mode.
     */
    private TextView usedTimeText, usedTimeLessYesterdayText,

    usedTimeAveText, unlockCountText, unlockFrequencyText, dateText;

    /**
     * previousEndFrame steps forward toward today and backStartFrame steps back; a disabled button
     * is also hidden with alpha 0.
     */
    private FrameLayout previousEndFrame, backStartFrame;

    private ImageView compareIcon;

    /**
     * Combined data last given to the unlock chart; configureXAxis reads its largest x, so
     * setupChart assigns it before configuring the axes.
     */
    private CombinedData chartData;

    // 是否为日视图，false表示周，true表示日
    private boolean dayMode;

    // 0表示今日,-1表示昨天
    private int dayOffset = 0;

    // Set on the main thread once the loaded data is shown; until then a date step only changes the
    // date, and the posted refresh shows the chosen day.
    private boolean dataLoaded = false;

    // 存放各个设备每天的累计使用时间，下标7表示今天
    private final Map<String, long[]> deviceTotalUsage = new HashMap<>();

    // 存放单设备日累计访问时间
    private final Map<String, long[]> usageTimeByDevice = new HashMap<>();

    // 存放单设备后台访问时间
    private final Map<String, long[]> backgroundTimeByDevice = new HashMap<>();

    // 存放当天的总和,0-7表示前7天和今天的
    private long[] dailyTotalUsage = new long[G8];

    // 按天存放各设备每小时的使用时间，0-24
    private final Map<Long, Map<String, long[]>> deviceTotalUsageByCycle = new HashMap<>();

    // 存放单设备一天每小时的访问时间，0-24
    private final Map<Long, Map<String, long[]>> usageTimeByCycle = new HashMap<>();

    // 存放单设备后台一天每小时访问时间，0-24
    private final Map<Long, Map<String, long[]>> backgroundTimeByCycle = new HashMap<>();

    // 存放每天的解锁次数总和,0-7表示前7天和今天的
    private final int[] dailyUnlockCounts = new int[G8];

    // 按天存放每小时的解锁次数
    private final Map<Long, int[]> unlockCountsByCycle = new HashMap<>();

    // remoteGuard的userId
    private String userId = "";

    // 是否需要显示背景时间
    private boolean singleDevice;

    // 单设备的前台使用时长
    private long[] singleActivityUsage;

    // 单设备的背景使用时长
    private long[] singleBackgroundUsage;

    // 单设备模式下的设备名
    private String singleDeviceName = "";

    // 设置远程守护userId
    public void setUserId(String userId) {
        // Must be set before the view is created, because the background load started from
        // onCreateView queries by this id.
        this.userId = userId;
    }

    // 核心初始化方法，把页面的控件分离出来
    public void initView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "initView -> view is null");
            return;
        }
        // Both subviews are found before initChartViews, which looks up the used-time text inside
        // whichever one applies.
        dayUsageView = view.findViewById(R.id.device_day_usage);
        weekUsageView = view.findViewById(R.id.device_week_usage);
        dataView = view.findViewById(R.id.data_view);
        progressView = view.findViewById(R.id.progress_view_more);

        initChartViews(view);
        // The data area stays hidden behind the progress view until setupDayChart or
        // setupWeekChart runs after loading.
        dataView.setVisibility(View.GONE);
        setProgressVisible(true);

        // dayMode must already be set through setDayMode, since it picks which half of the layout
        // is shown and which legend list is bound.
        if (dayMode) {
            dayUsageView.setVisibility(View.VISIBLE);
            weekUsageView.setVisibility(View.GONE);
            dayChart.getLegend().setEnabled(false);
        } else {
            dayUsageView.setVisibility(View.GONE);
            weekUsageView.setVisibility(View.VISIBLE);
        }
        weekChart.getLegend().setEnabled(false);
        legendView = view.findViewById(dayMode ? R.id.legend_day_view : R.id.legend_week_view);
        // Legend entries are laid out two per row.
        legendView.setLayoutManager(new GridLayoutManager(context, 2));
    }

    /**
     * The same used_time id is searched inside the day or the week subview, so the view for the
     * current mode is chosen.
     */
    private void initChartViews(View view) {
        unlockCountText = view.findViewById(R.id.unlock_count);

        unlockFrequencyText = view.findViewById(R.id.unlock_frequency);

        weekChart = view.findViewById(R.id.manager_chart);
        if (dayMode) {
            usedTimeText = dayUsageView.findViewById(R.id.used_time);

            usedTimeLessYesterdayText = view.findViewById(R.id.used_time_less_yesterday);

            dayChart = view.findViewById(R.id.day_manager_chart);
            compareIcon = view.findViewById(R.id.ic_compare);
        } else {
            usedTimeText = weekUsageView.findViewById(R.id.used_time);

            usedTimeAveText = weekUsageView.findViewById(R.id.used_time_ave);
        }
    }

    /**
     * Read only while the views are built, so it has to be called before onCreateView; changing it
     * later does not rebuild anything.
     */
    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any open bubble is dismissed because its position was computed from the chart's pixel
        // coordinates before the change.
        super.onConfigurationChanged(newConfig);
        if (popupManager != null) {
            popupManager.dismissPopup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is cleared, and the activity is kept as the context used for every
        // resource lookup and chart helper.
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(null);
            }
        }
        context = getActivity();
    }

    /**
     * Both buttons are enabled first and getNextDateText then disables forward when the step
     * reaches today, so the boundary case wins. For example, at dayOffset -1 both are enabled,
     * forward is disabled again, and dayOffset becomes 0.
     */
    private void onForwardClick(View view) {
        if (dayOffset < 0 && dayOffset >= -6) {
            previousEndFrame.setEnabled(true);
            backStartFrame.setEnabled(true);
            previousEndFrame.setAlpha(1f);
            backStartFrame.setAlpha(1f);
        }
        String dateText = getNextDateText();
        this.dateText.setText(dateText);
        ReporterUtils.reportDateWithType(dateText, REMOTE_GUARD);

        // Refreshing redraws from the maps already in memory; no new database query is made.
        if (dataLoaded) {
            refreshViews();
        }
    }

    /**
     * As in onForwardClick, both buttons are enabled first and getPreviousDateText may then
     * disable back. From dayOffset -5 the step lands on -6, the oldest day that can still be
     * compared with slot 0.
     */
    private void onBackClick(View view) {
        if (dayOffset <= 1 && dayOffset >= -5) {
            previousEndFrame.setEnabled(true);
            backStartFrame.setEnabled(true);
            previousEndFrame.setAlpha(1f);
            backStartFrame.setAlpha(1f);
        }
        String dateText = getPreviousDateText();
        this.dateText.setText(dateText);
        ReporterUtils.reportDateWithType(dateText, REMOTE_GUARD);

        if (dataLoaded) {
            refreshViews();
        }
    }

    /**
     * Day mode starts at today with forward hidden and wires both click handlers. Week mode shows
     * a fixed range from a week ago to today, hides both buttons and attaches no listeners, so
     * they never change dayOffset.
     */
    private void initDateBar(View view) {
        View calendarView = view.findViewById(R.id.calendar_date);
        previousEndFrame = calendarView.findViewById(R.id.day_previous_end_frame);
        backStartFrame = calendarView.findViewById(R.id.day_back_start_frame);
        CommonUtils.changeTypeToButton(backStartFrame);
        CommonUtils.changeTypeToButton(previousEndFrame);
        dateText = calendarView.findViewById(R.id.day_date);
        if (dayMode) {
            dateText.setText(TimeUtils.formatCurrentDate(context));
            if (dayOffset == 0) {
                previousEndFrame.setEnabled(false);
                backStartFrame.setEnabled(true);
                previousEndFrame.setAlpha(0f);
                backStartFrame.setAlpha(1f);
            }
            previousEndFrame.setOnClickListener(v -> onForwardClick(v));
            backStartFrame.setOnClickListener(v -> onBackClick(v));
        } else {
            String text = TimeUtils.getWeekAgoDateText(context) + NORMAL_DATE_INTERVAL_MARK
                    + TimeUtils.formatCurrentDate(context);
            dateText.setText(text);
            previousEndFrame.setAlpha(0f);
            backStartFrame.setAlpha(0f);
        }
    }

    // 加载数据，从数据库中加载数据
    private void loadData() {
        // Runs on the pool thread, so every query and map write finishes before the UI thread is
        // asked to redraw.
        loadAllUsageData();

        // 在主线程刷新显示
        refreshOnUiThread();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView:invalid params");
            return null;
        }
        // The order below matters: views are bound and the date bar is set before loadDataAsync,
        // whose completion redraws these views.
        View view;
        // A separate layout is used when the system font scale is large.
        if (CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.remote_statistic_manager_item_older, container, false);
        } else {
            view = inflater.inflate(R.layout.remote_statistic_manager_item, container, false);
        }

        // 视图控制
        initView(view);

        // 日期条目
        initDateBar(view);

        // 加载数据
        loadDataAsync();
        return view;
    }

    /**
     * refreshSingleDeviceData runs first because it sets singleDevice and the single-device arrays
     * that the legend and the chart builders read.
     */
    private void refreshViews() {
        // 判断是什么类型的数据,然后存入
        refreshSingleDeviceData();

        // 设置图例
        refreshLegend();

        // 控件统一在主线程刷新
        // 显示已使用时长
        updateUsedTime();

        // 显示解锁次数相关视图
        updateUnlockViews();

        // Each mode draws its own usage chart; the unlock chart has already been drawn by
        // updateUnlockViews for both modes.
        if (dayMode) {
            // 显示时长昨天的对比
            updateCompareText();
            // 日图表绘制
            setupDayChart();
            // 设置解锁次数图表的描述文本
            setTodayContentDescription();
        } else {
            // 周图表的绘制
            setupWeekChart();
            // 设置解锁次数图表的描述文本
            setWeekContentDescription();
        }
    }

    /**
     * Shows the unlock count and average unlock interval for the selected day or the week, draws
     * the unlock bars on weekChart, and sends taps to a popup.
     */
    private void updateUnlockViews() {
        // 显示解锁次数
        int totalUnlockCount = getUnlockCount();
        String unlockCountStr = SafeResource.getQuantityString(context, R.plurals.unlock_times_count,
                totalUnlockCount, totalUnlockCount);
        unlockCountText.setText(TimeUtils.setUnlockDiffTextSize(context, unlockCountStr, totalUnlockCount,
                UNLOCKED_TIMES_TEXT_SIZE));
        // 设置解锁频率
        unlockFrequencyText.setText(getUnlockFrequencyText());
        // 解锁次数图表的绘制
        setupChart(weekChart, buildBarData());
        // The listener is set again on each refresh, which replaces the previous one; taps resolve
        // their bar through showPopupForEntry.
        weekChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                if (entry == null || highlight == null) {
                    ParentControlLogger.logError(TAG, "onValueSelected get null parameters.");
                    return;
                }
                showPopupForEntry(weekChart, entry);
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    // 后台线程加载数据
    private void loadDataAsync() {
        // Cleared before the task is submitted, so date steps taken while loading runs do not
        // redraw from half-filled maps.
        dataLoaded = false;
        MyThreadPool.getInstance().submit(() -> {
            loadData();
        });
    }

    /**
     * A single device gets foreground and background series through BarChartManager in dual mode.
     * Several devices get one series each from ParentBarChartManager with deviceTotalUsage. The
     * data area then replaces the progress view.
     */
    private void setupWeekChart() {
        CombinedChart CbChart = weekUsageView.findViewById(R.id.manager_line_chartSeven);
        CbChart.setNoDataText("");
        ArrayList<String> weekData = TimeUtils.getLast7DaysLabels();
        // The label at index 6, which stands for slot 7, is replaced with the localized today
        // string.
        weekData.set(G8 - 2, SafeResource.getString(context, R.string.today));
        if (singleDevice) {
            BarChartManager barChartManager = new BarChartManager(context, CbChart);
            barChartManager.setDualDataMode(true);
            barChartManager.showOneDeviceDataOnChart(weekData, singleActivityUsage, singleBackgroundUsage, CbChart,
                    singleDeviceName);
        } else {
            new ParentBarChartManager(context, CbChart).showMultiDevicesDataOnChart(userId, weekData, deviceTotalUsage,
                    CbChart);
        }
        dataView.setVisibility(View.VISIBLE);
        setProgressVisible(false);
    }

    /**
     * Draws the selected day's hourly usage from buildLineData after clearing any old highlight,
     * and wires taps to a per-hour description for the single device or for all devices.
     */
    private void setupDayChart() {
        dayChartHelper = new ParentBarChartManager(context, dayChart);
        dayChart.highlightValues(null);
        dayChartHelper.showDeviceDataOnChart(dayChart, buildLineData());
        dayChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {
                if (entry == null || highlight == null) {
                    ParentControlLogger.logError(TAG, "onValueSelected get null parameters.");
                    return;
                }
                // 选择的转换为0-24小时
                int intEntryX = (int) (entry.getX() * 6);
                Map<String, long[]> dataDeviceDayTotalUsage = getTodayUsageMap();
                SpannableString achieveDialogText =
                        singleDevice ? dayChartHelper.getDialogText(context, singleActivityUsage, singleBackgroundUsage,
                        intEntryX, singleDeviceName)
                        : dayChartHelper.getDeviceDialogText(context, userId, dataDeviceDayTotalUsage, intEntryX);
                dayChartHelper.onPointClickDayUsage(context, dayChart, achieveDialogText, entry);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        dataView.setVisibility(View.VISIBLE);
        setProgressVisible(false);
        dayChart.setFocusable(true);
        dayChart.setContentDescription(
                StringUtils.buildTodayUsageChartDescription(context, singleActivityUsage, singleBackgroundUsage));
    }

    // 设置图表
    private void setupChart(CombinedChart chart, com.github.mikephil.charting.data.BarData lineData) {
        // The chart data is rebuilt from scratch on each refresh, and chartData is assigned before
        // configureXAxis because the axis maximum is derived from its largest x.
        chart.invalidate();
        chartData = new CombinedData();
        chartData.setData(lineData);
        chart.setData(chartData);

        configureXAxis(chart);
        configureYAxis(chart);

        chart.getAxisRight().setEnabled(false);
        chart.setTouchEnabled(true);
        // 隐藏描述
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        // 不支持拖动
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setHighlightFullBarEnabled(false);
    }

    // 配置X轴
    private void configureXAxis(CombinedChart chart) {
        // Day mode labels five points at hours 0, 6, 12, 18 and 24 (NU1 * G8 - 2 is 6, 3 * G8 is
        // 24), so one x unit spans six hours. Week mode uses the seven day labels.
        List<String> dates = new ArrayList<>(2);
        if (dayMode) {
            dates.add(SafeResource.getString(context, R.string.time_clock2, TIME_POINT0));
            dates.add(SafeResource.getString(context, R.string.time_clock2, NU1 * G8 - 2));
            dates.add(SafeResource.getString(context, R.string.time_clock1, NU1 * 12));
            dates.add(SafeResource.getString(context, R.string.time_clock1, 18));
            dates.add(SafeResource.getString(context, R.string.time_clock1, 3 * G8));
        } else {
            dates = getWeekLabels();
        }
        // In RTL the labels are reversed to match the data, which the builders also pass through
        // RtlCommonUtils.
        if (CommonUtils.isRtlLayout()) {
            Collections.reverse(dates);
        }

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(false);
        // Week labels are centred under each one-unit group of bars; day labels are not centred.
        if (!dayMode) {
            xAxis.setCenterAxisLabels(true);
        }
        xAxis.setValueFormatter(new IndexAxisValueFormatter(dates));
        xAxis.setGranularity(BAR_MAX_X);
        xAxis.setAxisMinimum(BAR_AXIS_B);
        xAxis.setAxisMaximum(chartData.getXMax() + BAR_MAX_X);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(SafeResource.getColor(context, R.color.switch_preference_summary_enable));
    }

    // 配置Y轴
    private void configureYAxis(CombinedChart chart) {
        YAxis leftAxis = chart.getAxisLeft();
        // Y starts at zero with labels, axis line and grid hidden, so the bars show only relative
        // heights.
        leftAxis.setAxisMinimum(BAR_AXIS_B);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
    }

    /**
     * A null list becomes an empty set. The label is empty because legends are drawn by
     * legendView, and the chart legend is disabled.
     */
    private BarDataSet createBarDataSet(List<BarEntry> entries) {
        if (entries == null) {
            entries = new ArrayList<>();
        }

        return new BarDataSet(entries, "");
    }

    /**
     * Returns true, and logs, unless the array has exactly the eight daily slots.
     */
    private boolean isNotDayData(int[] dayData) {
        if (dayData.length != G8) {
            ParentControlLogger.logWarn(TAG, "isNotDayData:invalid unlockData");
            return true;
        }
        return false;
    }

    /**
     * LTR reads slots 1 to 7 onto x 0 to 6, skipping slot 0, the day before the week. RTL reads
     * indices 0 to 6 of the array the caller passed through RtlCommonUtils.reverseIntArray. Each x
     * also gets a zero entry for the filler sets.
     */
    private void fillWeekBars(com.github.mikephil.charting.data.BarData barData, int[] dayData, ArrayList<BarDataSet> sets) {
        List<BarEntry> emptyEntries = new ArrayList<>();
        List<BarEntry> positives = new ArrayList<>();
        if (isNotDayData(dayData)) {
            return;
        }
        int max = CommonUtils.isRtlLayout() ? NU1 * 6 : G8 - 1;
        int min = !CommonUtils.isRtlLayout() ? 1 : 0;
        for (int i = min; i <= max; i++) {
            emptyEntries.add(
                    new BarEntry(CommonUtils.isRtlLayout() ? i : i - NU1, BAR_MIN_Y));
            positives.add(
                    new BarEntry(CommonUtils.isRtlLayout() ? i : i - NU1, dayData[i]));
        }
        // Four zero-height sets surround the real one. buildBarData then uses width 0.2 and
        // groupBars with no spacing, so each group of five is 5 × 0.2 = 1 unit wide and the real
        // bar for day i ends up at x = i + 0.5. The filler sets share one entry list.
        sets.add(createBarDataSet(emptyEntries));
        sets.add(createBarDataSet(emptyEntries));
        sets.add(createBarDataSet(positives));
        sets.add(createBarDataSet(emptyEntries));
        sets.add(createBarDataSet(emptyEntries));
        styleDataSets(barData, sets);
    }

    /**
     * Every set gets the same theme colour and no value labels, and sets are added in list order,
     * which is the order groupBars lays them out.
     */
    private void styleDataSets(com.github.mikephil.charting.data.BarData barData, ArrayList<BarDataSet> sets) {
        for (int i = 0, length = sets.size(); i < length; i++) {
            BarDataSet dataSet = sets.get(i);
            dataSet.setColors(SafeResource.getColor(context, R.color.theme_primary_activate));
            dataSet.setDrawValues(false);
            barData.addDataSet(dataSet);
        }
    }

    /**
     * Replaces any open bubble and anchors the new one at the bar's left edge: entry x minus half
     * the 0.1 bar width, at the entry's height.
     */
    private void showDayPopup(CombinedChart chart, SpannableString text, Entry entry) {
        if (popupManager != null) {
            popupManager.dismissPopup();
        }
        popupManager = new PopWindowManager(context);
        popupManager.showPopup(text);
        showPopupWindow(chart, entry, entry.getX() - 0.05f, entry.getY());
    }

    /**
     * x is truncated to the day index, since the real bar sits at index + 0.5, and the bubble is
     * placed at index + 0.45. Its height comes from dailyUnlockCounts rather than from the entry.
     */
    private void showWeekPopup(CombinedChart chart, SpannableString text, Entry entry) {
        if (chart == null || TextUtils.isEmpty(text) || entry == null) {
            ParentControlLogger.logWarn(TAG, "onPointClickWeek:invalid params");
            return;
        }
        if (popupManager != null) {
            popupManager.dismissPopup();
        }
        popupManager = new PopWindowManager(context);
        popupManager.showPopup(text);
        int intEntryX = (int) entry.getX();
        float x;
        x = intEntryX + 0.45f;
        if (intEntryX < 0 || intEntryX >= G8 - NU1) {
            ParentControlLogger.logWarn(TAG, "onPointClickWeek:invalid intEntryX");
            return;
        }
        int c;
        // RTL shows the newest day first, so index 0 reads slot 7 (today); in LTR index 0 reads
        // slot 1, six days ago.
        if (CommonUtils.isRtlLayout()) {
            c = dailyUnlockCounts[G8 - 1 - intEntryX];
        } else {
            c = dailyUnlockCounts[intEntryX + 1];
        }
        showPopupWindow(chart, entry, x, c);
    }

    /**
     * Converts the value point to chart pixels and opens the bubble as a drop-down of the chart,
     * shifted up so its bottom meets the point. For example, chart height 600 px, point at y 200
     * px and a 100 px bubble give popupHeight 500, and moving up 500 from the chart's bottom
     * covers y 100 to 200.
     */
    private void showPopupWindow(CombinedChart chart, Entry entry, float x, float y) {
        MPPointD pos = chart.getPixelForValues(x, y, YAxis.AxisDependency.LEFT);

        int chartHeight = SafeResource.getDimensionPixelSize(context, R.dimen.combine_chart_height_app_usage);
        int measuredHeight = popupManager.measureHeight();
        int measuredWidth = popupManager.measureWidth();
        // popupHeight为点击的点与弹窗之间的距离
        int popupHeight = measuredHeight + chartHeight - (int) pos.y;
        int bubbleX = popupManager.calculateBubbleX(measuredWidth, (int) pos.x, entry);

        popupManager.getPopupWindow()
                .showAsDropDown(chart, bubbleX, -popupHeight, CommonUtils.isRtlLayout() ? Gravity.LEFT : Gravity.NO_GRAVITY);
    }

    /**
     * A single device gets two legend entries, foreground and background. Several devices get one
     * entry per device name, taken from the selected day's map in day mode or from the week map.
     */
    private void refreshLegend() {
        ArrayList<String> entities = new ArrayList<>();
        if (singleDevice) {
            String activityUseText = SafeResource.getString(context, R.string.activity_use_time);
            String backgroundUseText = SafeResource.getString(context, R.string.background_use_time);
            entities.add(activityUseText);
            entities.add(backgroundUseText);
            legendView.setAdapter(new LegendViewAdapter(context, entities, false));
        } else {
            String[] deviceKeyNames;
            if (dayMode) {
                Map<String, long[]> dataDeviceDayTotalUsage = getTodayUsageMap();
                deviceKeyNames = ChartDrawUtils.getDeviceNames(userId, dataDeviceDayTotalUsage.keySet());
            } else {
                deviceKeyNames = ChartDrawUtils.getDeviceNames(userId, deviceTotalUsage.keySet());
            }
            entities.addAll(Arrays.asList(deviceKeyNames));
            legendView.setAdapter(new LegendViewAdapter(context, entities, true));
        }
    }

    /**
     * Day mode reads slot dayOffset + 7, so dayOffset -2 gives slot 5. Week mode sums slots 1 to 7
     * and shows their integer mean over seven days, so a 14 h total gives a 2 h average.
     */
    private void updateUsedTime() {
        long totalTime;
        if (dayMode) {
            int index = dayOffset + G8 - 1;
            // Slot 0 is rejected because it lies before the selectable days.
            if (index < NU1 || index > G8 - 1) {
                ParentControlLogger.logWarn(TAG, "showUsedTotalTime:invalid index");
                return;
            }
            totalTime = dailyTotalUsage[index];
        } else {
            long totalWeekTime = 0;
            for (int i = NU1; i < dailyTotalUsage.length; i++) {
                totalWeekTime += dailyTotalUsage[i];
            }
            long ave = totalWeekTime / (G8 - 1);
            usedTimeAveText.setText(SafeResource.getString(context, R.string.day_ave,
                    TimeUtils.formatElapsedTime(context, ave)));
            totalTime = totalWeekTime;
        }

        ChartDrawUtils.showUsedTotalTime(context, totalTime, usedTimeText);
    }

    private void setProgressVisible(boolean isVisible) {
        progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Subtracts the previous day's total from the selected day's, giving a positive value when
     * more was used. index is kept at least 1 so index - 1 stays in the array, and dayOffset -6
     * compares slot 1 with slot 0.
     */
    private void updateCompareText() {
        int index = dayOffset + G8 - 1;
        if (index < NU1 || index > G8 - 1) {
            ParentControlLogger.logWarn(TAG, "setCompareWithYesterdayText:invalid index");
            return;
        }
        long compare = dailyTotalUsage[index] - dailyTotalUsage[index - 1];
        ChartDrawUtils.setCompareWithYesterdayText(context, compare, compareIcon, usedTimeLessYesterdayText);
    }

    /**
     * Adds one hour range and its count, followed by a semicolon, for each of the 24 hours with
     * any unlocks. A day without unlocks gives an empty description.
     */
    private void setTodayContentDescription() {
        int[] todayUnlockData = getTodayUnlockCounts();
        StringBuilder describe = new StringBuilder();
        for (int i = 0; i < G8 * 3; i++) {
            if (todayUnlockData[i] != TIME_POINT0) {
                String time = SafeResource.getString(context, R.string.today_time, i, i + NU1);
                String unlockCount = SafeResource.getQuantityString(context, R.plurals.unlock_times_count,
                        todayUnlockData[i], todayUnlockData[i]);
                describe.append(SafeResource.getString(context, R.string.tips_data, time, unlockCount));
                describe.append(";");
            }
        }
        weekChart.setFocusable(true);
        weekChart.setContentDescription(describe.toString());
    }

    /**
     * i runs from 0 to 6 through the length variable, pairing label i with slot i + 1 and leaving
     * out days without unlocks.
     */
    private void setWeekContentDescription() {
        StringBuilder describe = new StringBuilder();
        int length;
        for (int i = 0, length1 = G8 - 1; i < length1; i = length) {
            // 下标1-7对应各天的解锁次数
            if (dailyUnlockCounts[i + 1] != TIME_POINT0) {
                String time = TimeUtils.getWeekDayLabel(context, getWeekLabels().get(i), i);
                String unlockCount = SafeResource.getQuantityString(context, R.plurals.unlock_times_count,
                        dailyUnlockCounts[i + 1], dailyUnlockCounts[i + 1]);
                describe.append(SafeResource.getString(context, R.string.tips_data, time, unlockCount));
                describe.append(";");
            }
            length = i + NU1;
        }
        weekChart.setFocusable(true);
        weekChart.setContentDescription(describe.toString());
    }

    /**
     * Loads offsets 0 (today) to 7 into slot 7 - offset. filterEmptyUsage runs after each day's
     * three usage loads, so a device with no usage so far can be dropped while another has usage,
     * and a later day re-adds it with a fresh zeroed array.
     */
    private void loadAllUsageData() {
        for (int i = 0; i < G8; i++) {
            loadUsageData(i, USAGE_TIME);
            loadUsageData(i, BACKGROUND_USAGE_TIME);
            loadUsageData(i, TOTAL_USAGE_TIME);
            filterEmptyUsage();
            loadUnlockData(i);
        }
    }

    /**
     * Each row's 24 hourly values are stored per device under the day start, and their sum is
     * added to the device's eight-slot array and, for total usage, to dailyTotalUsage. Offset 2,
     * for example, writes slot 5.
     */
    private void loadUsageData(int offset, String type) {
        Map<String, long[]> sinDeciceData;
        Map<Long, Map<String, long[]>> longMapMap;
        if (USAGE_TIME.equals(type)) {
            sinDeciceData = usageTimeByDevice;
            longMapMap = usageTimeByCycle;
        } else if (BACKGROUND_USAGE_TIME.equals(type)) {
            sinDeciceData = backgroundTimeByDevice;
            longMapMap = backgroundTimeByCycle;
        } else if (TOTAL_USAGE_TIME.equals(type)) {
            sinDeciceData = deviceTotalUsage;
            longMapMap = deviceTotalUsageByCycle;
        } else {
            ParentControlLogger.logWarn(TAG, "updateTotalUsageData:invalid type");
            return;
        }

        long time = TimeUtils.getDayStartMillis(offset);
        List<ParentPhoneUsageTable> get =
                ParentPhoneUsageDbHelper.getInstance().queryByIdGranTypeCycle(userId, NU1, type, time);
        // The day's entry is stored even when the query returns no rows, so every loaded day has a
        // map, possibly an empty one.
        Map<String, long[]> dataDeviceDayTotalUsage = longMapMap.getOrDefault(time, new HashMap<>());
        longMapMap.put(time, dataDeviceDayTotalUsage);
        for (ParentPhoneUsageTable usage : get) {
            long[] longArray = UsageStatUtils.parseStringToLongArray(usage.getTimeString());
            if (longArray.length != G24) {
                ParentControlLogger.logInfo(TAG, "updateTotalUsageData:invalid time");
                continue;
            }
            String deviceId = usage.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                ParentControlLogger.logWarn(TAG, "updateTotalUsageData:invalid deviceId");
                continue;
            }
            // A second row for the same device on the same day replaces its hourly array but still
            // adds to both daily sums.
            dataDeviceDayTotalUsage.put(deviceId, longArray);
            long[] deviceTotalDayData = sinDeciceData.getOrDefault(deviceId, new long[G8]);
            sinDeciceData.put(deviceId, deviceTotalDayData);
            long usageLong = UsageStatUtils.computeTotalTimeLong(longArray);
            deviceTotalDayData[G8 - 1 - offset] += usageLong;
            if (TOTAL_USAGE_TIME.equals(type)) {
                dailyTotalUsage[G8 - 1 - offset] += usageLong;
            }
        }
    }

    /**
     * Sums every device's hourly unlock counts for one day into a single 24-value array and adds
     * the day's total to slot 7 - offset; rows with no unlocks are ignored.
     */
    private void loadUnlockData(int offset) {
        long time = TimeUtils.getDayStartMillis(offset);
        List<ParentPhoneUsageTable> totalList = ParentPhoneUsageDbHelper.getInstance().queryByIdGranTypeCycle(userId,
                NU1, UNLOCK_USAGE_TIME, time);
        for (ParentPhoneUsageTable total : totalList) {
            int[] longArray = UsageStatUtils.parseStringToIntArray(total.getTimeString());
            int sum = UsageStatUtils.computeTotalTime(longArray);
            if (sum == TIME_POINT0 || longArray.length != G24) {
                ParentControlLogger.logInfo(TAG, "updateUnlockUsageData:invalid time");
                continue;
            }
            // Unlike the usage maps, this map may still lack the day after the query;
            // getTodayUnlockCounts answers that case with zeros.
            if (unlockCountsByCycle.containsKey(time)) {
                int[] storedCounts = unlockCountsByCycle.get(time);
                if (storedCounts == null || storedCounts.length != longArray.length) {
                    ParentControlLogger.logWarn(TAG, "mergeTotalUsageData:invalid timeArray");
                    continue;
                }
                for (int i = 0; i < longArray.length; i++) {
                    storedCounts[i] += longArray[i];
                }
            } else {
                // The first valid row's parsed array is stored itself, and later rows of that day
                // are added into it in place.
                unlockCountsByCycle.put(time, longArray);
            }
            dailyUnlockCounts[G8 - 1 - offset] += sum;
        }
    }

    // 在主线程刷新显示
    private void refreshOnUiThread() {
        // If the fragment has no activity when loading ends, no refresh is posted and dataLoaded
        // stays false.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                dataLoaded = true;
                refreshViews();
            });
        }
    }

    /**
     * Gives the same seven labels as setupWeekChart, with index 6 renamed; used for axis labels,
     * accessibility text and week popups.
     */
    private List<String> getWeekLabels() {
        ArrayList<String> xData = TimeUtils.getLast7DaysLabels();
        xData.set(G8 - 2, SafeResource.getString(context, R.string.today));
        return xData;
    }

    /**
     * Day mode returns the selected day's slot dayOffset + 7, or 0 when that is outside 0 to 7.
     * Week mode sums slots 1 to 7, leaving out slot 0.
     */
    private int getUnlockCount() {
        int unlockCount = 0;
        if (dayMode) {
            // 校验索引范围
            if (dayOffset + G8 - 1 < 0 || dayOffset + G8 - 1 > G8 - 1) {
                ParentControlLogger.logWarn(TAG, "setCompareWithYesterdayText:invalid index");
                return unlockCount;
            }
            unlockCount = dailyUnlockCounts[dayOffset + G8 - 1];
        } else {
            for (int i = 1; i <= G8 - 1; i++) {
                unlockCount += dailyUnlockCounts[i];
            }
        }
        return unlockCount;
    }

    /**
     * Divides elapsed time by the unlock count with integer division. For example, 10 unlocks 5 h
     * into today give 30 min, shown in minutes. In week mode 14 unlocks by noon give (12 h + 144
     * h) / 14, about 11 h 8 min. No unlocks, or fewer milliseconds than unlocks, give 0 and the
     * no-use text.
     */
    private String getUnlockFrequencyText() {
        int totalTimes = getUnlockCount();

        // Elapsed time is measured from the start of today; a past day in day mode uses its full length.
        long usageTimeMillis = System.currentTimeMillis() - TimeUtils.getStartOfToday();
        if (dayMode && dayOffset < 0) {
            usageTimeMillis = TimeUtils.getDayStartMillis(-dayOffset - 1) - TimeUtils.getDayStartMillis(-dayOffset);
        }
        // 锁屏频率显示周的统计
        if (!dayMode) {
            usageTimeMillis += SIX_DAYS_MILLIS;
        }
        long frequentCount = 0;
        if (totalTimes != 0) {
            frequentCount = usageTimeMillis / totalTimes;
        }
        if (frequentCount == TIME_POINT0) {
            // 没有使用手机
            return SafeResource.getString(context, R.string.no_use);
        }
        String showText = null;
        if (frequentCount < ONE_HOUR_MILLIS) {
            showText = TimeUtils.formatMinutesDuration(context, frequentCount);
        } else {
            showText = TimeUtils.formatElapsedTime(context, frequentCount);
        }
        return SafeResource.getString(context, R.string.unlock_frequency_text, showText);

    }

    /**
     * Formats the current time shifted by the new dayOffset. At -5 back is disabled and hidden
     * before the step, so -6 is the furthest reachable day.
     */
    private String getPreviousDateText() {
        Calendar calendar = Calendar.getInstance();
        if (dayOffset == -5) {
            previousEndFrame.setEnabled(true);
            backStartFrame.setEnabled(false);
            previousEndFrame.setAlpha(1f);
            backStartFrame.setAlpha(0f);
        }
        dayOffset--;
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        Date date = calendar.getTime();
        long timeMil = date.getTime();
        return TimeUtils.formatFullDate(context, timeMil);
    }

    /**
     * At -1 forward is disabled and hidden before the step, so 0 (today) is the latest reachable
     * day.
     */
    private String getNextDateText() {
        Calendar calendar = Calendar.getInstance();
        if (dayOffset == -1) {
            previousEndFrame.setEnabled(false);
            backStartFrame.setEnabled(true);
            previousEndFrame.setAlpha(0f);
            backStartFrame.setAlpha(1f);
        }
        dayOffset++;
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        Date date = calendar.getTime();
        long timeMil = date.getTime();
        return TimeUtils.formatFullDate(context, timeMil);
    }

    /**
     * Uses the selected day's map in day mode or the week map. An empty map counts as one device
     * with all-zero arrays, 24 long in day mode and 8 in week mode. Exactly one device takes its
     * arrays from the per-day or eight-slot maps, with zeros when missing. With several devices,
     * singleDevice stays false.
     */
    private void refreshSingleDeviceData() {
        singleDeviceName = "";
        singleDevice = false;
        Map<String, long[]> dataDeviceDayTotalUsage;
        if (dayMode) {
            dataDeviceDayTotalUsage = getTodayUsageMap();
        } else {
            dataDeviceDayTotalUsage = deviceTotalUsage;
        }

        long[] defLong = new long[dayMode ? G24 : G8];
        if (dataDeviceDayTotalUsage == null || dataDeviceDayTotalUsage.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "refreshNeedShowBackground:usage data is null or "
                    + "empty");
            singleDevice = true;
            singleActivityUsage = defLong;
            singleBackgroundUsage = defLong;
        } else {
            List<String> deviceIds = new ArrayList<>(dataDeviceDayTotalUsage.keySet());
            if (deviceIds.size() == 1) {
                singleDevice = true;
                singleDeviceName = ChartDrawUtils.getDeviceName(userId, dataDeviceDayTotalUsage.keySet());
                // -dayOffset matches the load offset, so dayOffset -2 looks up the key that
                // loadUsageData stored for offset 2.
                long cycle = TimeUtils.getDayStartMillis(-dayOffset);
                Map<String, long[]> dayUsageMap = null;
                if (dayMode) {
                    dayUsageMap = usageTimeByCycle.get(cycle);
                } else {
                    dayUsageMap = usageTimeByDevice;
                }
                singleActivityUsage =
                        dayUsageMap == null ? defLong : dayUsageMap.getOrDefault(deviceIds.get(0), defLong);
                Map<String, long[]> backgroundMap = null;
                if (dayMode) {
                    backgroundMap = backgroundTimeByCycle.get(cycle);
                } else {
                    backgroundMap = backgroundTimeByDevice;
                }
                singleBackgroundUsage =
                        backgroundMap == null ? defLong : backgroundMap.getOrDefault(deviceIds.get(0), defLong);
            }
            // Reported only when some usage data exists, carrying the singleDevice flag, the
            // device count and the anonymized user id.
            Map<String, Object> contentMap = ReporterUtils.buildParam("ISMULTYDEVICE", String.valueOf(singleDevice));
            contentMap.put("COUNT", deviceIds.size());
            contentMap.put("USERID", ReporterUtils.anonymizeId(userId));
            ReporterUtils.reportEventWithContent(PARENT_AS_PAGE_REMOTE_GUARD_CLICK_BUTTON, contentMap);
        }
    }

    /**
     * Returns the per-device hourly usage of the selected day, not only of today. ensureCycleData
     * makes sure the key exists, so the result is not null.
     */
    private Map<String, long[]> getTodayUsageMap() {
        long cycle = TimeUtils.getDayStartMillis(-dayOffset);
        ensureCycleData(cycle);
        return deviceTotalUsageByCycle.get(cycle);
    }

    /**
     * When the selected day has no entry, it creates one that gives every device seen on any
     * loaded day a shared all-zero 24-hour array, so the legend and chart still list all devices.
     * Existing entries are left unchanged.
     */
    private void ensureCycleData(long cycle) {
        List<String> allFetchDeviceIds = new ArrayList<>();
        for (long eachCycle : deviceTotalUsageByCycle.keySet()) {
            for (String deviceId : deviceTotalUsageByCycle.get(eachCycle).keySet()) {
                if (!allFetchDeviceIds.contains(deviceId)) {
                    allFetchDeviceIds.add(deviceId);
                }
            }
        }
        if (!deviceTotalUsageByCycle.containsKey(cycle)) {
            ParentControlLogger.logWarn(TAG, "can't get usageTime, cycle time =" + cycle + ", start "
                    + "init data");
            Map<String, long[]> cycleMap = new HashMap<>();
            long[] emptyHourly = new long[G24];
            for (String fetch : allFetchDeviceIds) {
                cycleMap.put(fetch, emptyHourly);
            }
            deviceTotalUsageByCycle.put(cycle, cycleMap);
        }
    }

    /**
     * Returns the selected day's summed hourly unlock counts, or 24 zeros when nothing was stored
     * for that day.
     */
    private int[] getTodayUnlockCounts() {
        long cycle = TimeUtils.getDayStartMillis(-dayOffset);
        if (!unlockCountsByCycle.containsKey(cycle)) {
            ParentControlLogger.logWarn(TAG, "don't get today usageTime");
            return new int[G24];
        }
        return unlockCountsByCycle.get(cycle);
    }

    /**
     * Builds foreground and background bars for a single device, or one series per device
     * otherwise, reversed for RTL. Bars are 0.1 wide, with 0.1 space between groups and 0.05
     * between bars.
     */
    private com.github.mikephil.charting.data.BarData buildLineData() {
        com.github.mikephil.charting.data.BarData lineData = new com.github.mikephil.charting.data.BarData();
        Map<String, long[]> dataDeviceDayTotalUsage = getTodayUsageMap();
        if (singleDevice) {
            dayChartHelper.setTodayBarData(lineData,
                    CommonUtils.isRtlLayout() ? RtlCommonUtils.reverseLongArray(singleActivityUsage)
                    : singleActivityUsage,
                    CommonUtils.isRtlLayout() ? RtlCommonUtils.reverseLongArray(singleBackgroundUsage)
                    : singleBackgroundUsage);
        } else {
            dayChartHelper.setAllDeviceTodayBarData(lineData, CommonUtils.isRtlLayout()
                    ? RtlCommonUtils.reverseDataForRtl(dataDeviceDayTotalUsage): dataDeviceDayTotalUsage);
        }
        lineData.setBarWidth(BAR_AXIS_C);
        lineData.groupBars(BAR_AXIS_B, BAR_AXIS_C, BAR_AXIS_A / 2);
        return lineData;
    }

    /**
     * Week data goes through fillWeekBars. Day data is the selected day's 24 unlock counts widened
     * to long for fillTodayBarData, with dayChartHelper replaced here before setupDayChart
     * replaces it again.
     */
    private com.github.mikephil.charting.data.BarData buildBarData() {
        com.github.mikephil.charting.data.BarData barData = new com.github.mikephil.charting.data.BarData();
        ArrayList<BarDataSet> sets = new ArrayList<>(2);
        if (!dayMode) {
            fillWeekBars(barData,
                    CommonUtils.isRtlLayout() ? RtlCommonUtils.reverseIntArray(dailyUnlockCounts) : dailyUnlockCounts,
                    sets);
        } else {
            dayChartHelper = new ParentBarChartManager(context, dayChart);
            long[] unlockCounts = Arrays.stream(getTodayUnlockCounts()).mapToLong(count -> count).toArray();
            dayChartHelper.fillTodayBarData(barData,
                    CommonUtils.isRtlLayout() ? RtlCommonUtils.reverseLongArray(unlockCounts) : unlockCounts, sets);
        }

        if (dayMode) {
            barData.setBarWidth(BAR_AXIS_C);
            // Day groups get 0.1 group space and 0.05 bar space; week groups get none, as
            // fillWeekBars expects.
            barData.groupBars(BAR_AXIS_B, BAR_AXIS_A + BAR_AXIS_B, BAR_AXIS_A / 2);
        } else {
            barData.setBarWidth(BAR_CHART_WIDTH_WEEK);
            barData.groupBars(BAR_AXIS_B, BAR_AXIS_B, BAR_AXIS_B);
        }
        return barData;
    }

    // 有设备存在使用时长时，移除使用时长为0的设备数据
    private void filterEmptyUsage() {
        // Applied to the per-device eight-slot map and to every per-day hourly map loaded so far.
        removeEmptyUsage(deviceTotalUsage);
        for (Map<String, long[]> value : deviceTotalUsageByCycle.values()) {
            removeEmptyUsage(value);
        }
    }

    /**
     * Drops zero-usage entries only when the map has at least two entries and at least one is
     * non-zero, so a lone or all-idle device stays listed. For example, with eight-slot arrays A =
     * [5,0,…,0] and B = [0,…,0,3], A counts as zero because slot 0 is excluded, B has usage, and A
     * is removed.
     */
    private void removeEmptyUsage(Map<String, long[]> usageMap) {
        if (usageMap == null || usageMap.size() <= 1) {
            return;
        }

        boolean hasUsageData = false;
        for (long[] longs : usageMap.values()) {
            long usageLong;
            // Hourly arrays have 24 entries; any other length is treated as the eight-slot weekly
            // array, whose slot 0 lies before the week.
            if (longs.length == G24) {
                usageLong = UsageStatUtils.computeTotalTimeLong(longs);
            } else {
                usageLong = UsageStatUtils.computeTotalTimeLong(longs) - (longs.length > 0 ? longs[0] : 0);
            }
            if (usageLong != 0) {
                hasUsageData = true;
                break;
            }
        }

        if (hasUsageData) {
            usageMap.entrySet().removeIf(entry -> {
                long[] value = entry.getValue();
                long totalTimeLong;
                if (value.length == G24) {
                    totalTimeLong = UsageStatUtils.computeTotalTimeLong(value);
                } else {
                    totalTimeLong = UsageStatUtils.computeTotalTimeLong(value) - (value.length > 0 ? value[0] : 0);
                }
                return totalTimeLong == 0;
            });
        }
    }

    /**
     * Builds the hour range or day label followed by the count. Returns an empty string for a null
     * context or a week index outside the labels.
     */
    private SpannableString buildPopupText(Context targetContext, int index) {
        if (targetContext == null) {
            ParentControlLogger.logWarn(TAG, "getDialogText -> context is null");
            return new SpannableString("");
        }
        String msg;
        String unlockTime;
        String yesInf;

        if (dayMode) {
            if (CommonUtils.isRtlLayout()) {
                // The RTL hour order is reversed, so the index is mirrored against
                // HourIndex.TWENTY_THREE_HOUR_INDEX to recover the hour.
                index = HourIndex.TWENTY_THREE_HOUR_INDEX.getHour() - index;
            }
            yesInf = SafeResource.getString(context, R.string.today_time, index, index + 1);
            int[] todayUnlockCounts = getTodayUnlockCounts();
            if (todayUnlockCounts.length != G24) {
                ParentControlLogger.logWarn(TAG, "getDialogText:invalid unLockCountData");
            }
            msg = SafeResource.getQuantityString(context, R.plurals.count, todayUnlockCounts[index],
                    todayUnlockCounts[index]);
        } else {
            List<String> weekLabels = getWeekLabels();
            if (index < 0 || index >= weekLabels.size()) {
                ParentControlLogger.logWarn(TAG, "getDialogText -> out of dateNumber");
                return new SpannableString("");
            }
            if (CommonUtils.isRtlLayout()) {
                // RTL shows today first, so index 0 becomes 6, the today label.
                index = G8 - 1 - index - 1;
            }
            yesInf = TimeUtils.getWeekDayLabel(context, weekLabels.get(index), index);
            // Label i maps to slot i + 1 in both directions.
            int slot = index + 1;
            msg = SafeResource.getQuantityString(context, R.plurals.count, dailyUnlockCounts[slot],
                    dailyUnlockCounts[slot]);
        }
        unlockTime = SafeResource.getString(context, R.string.tips_data, yesInf, msg);

        SpannableString msp = new SpannableString(unlockTime);
        msp.setSpan(new TextAppearanceSpan(targetContext, R.style.androidhwext_style_constant_text_size_body3), 0,
                unlockTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return msp;
    }

    /**
     * Day bars map x to an hour by multiplying by 6 and truncating. Week bars use the truncated x
     * as the day index, since each day's bar sits at its index + 0.5.
     */
    private void showPopupForEntry(CombinedChart chart, Entry entry) {
        if (dayMode) {
            int index = (int) (entry.getX() * 6);
            SpannableString text = buildPopupText(context, index);
            showDayPopup(chart, text, entry);
        } else {
            int index = (int) entry.getX();
            SpannableString text = buildPopupText(context, index);
            showWeekPopup(chart, text, entry);
        }
    }
}
