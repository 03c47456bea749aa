/*
 * Shows one app's usage for one student, either for a single day or for a seven-slot week, and
 * offers a button that opens the time-limit editor for that app. onCreate reads the extras and
 * builds the layout, and each onResume runs loadUsageData on a worker thread. That load fills the
 * per-device maps and totals from the foreground and background usage tables, then posts refreshUi
 * to the main thread to draw the legend, text and chart. Both methods lock this activity, as does
 * the chart tap listener, so the shared maps are never read while they are being cleared and
 * refilled.
 */
package com.huawei.remoteguard.ui.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.usage.chart.ChartDrawUtils;
import app.usage.chart.ParentBarChartManager;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppBackgroundUsageTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppUsageTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppBackgroundUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppUsageDbHelper;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.UsageStatUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.RtlCommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.manager.BarChartManager;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.remoteguard.ui.adapter.LegendViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page for viewing details of the app usage
 */
public class ParentAppUsageDetailActivity extends BaseActivity {
    private static final String TAG = "ParentAppUsageDetailActivity";

    private static final String THIS_ACTIVITY = TAG;

    // 从上一个界面获取的数据
    // App name
    private String appName = "";
    // The package name of the app
    private String packageName = "";

    /**
     * Student whose usage is queried and whose devices are named in the legend and dialogs; an
     * empty value leaves the limit button without a listener.
     */
    private String studentId = "";

    /**
     * Day offset from the intent; its negation is passed to TimeUtils.getDayStartMillis to select
     * the shown period, so 0 gives the getDayStartMillis(0) period.
     */
    private int dateIndex;
    /**
     * Chooses day mode (cycle 1, compare with the day before) or week mode (cycle 7, daily
     * average); it also decides which view container is used.
     */
    private boolean isDay;

    /**
     * Container for the week layout; only one of the two containers is visible, chosen in
     * initViews.
     */
    private View weekView;

    private View dayView;

    private CombinedChart usageChart;
    private ParentBarChartManager chartHelper;
    private LinearLayout dataView;
    private TextView usedTime;
    private TextView usedTimeLessYesterday;
    private TextView usedTimeAverage;
    private ImageView compareIcon;
    private RecyclerView legendView;

    /**
     * Created once and reused; later calls only replace its message.
     */
    private Dialog alertDialog;

    //key for different devices
    //value for foreground plus background usage
    private final Map<String, long[]> todayUsageMap = new HashMap<>();

    //A map for the foreground usage time of each device
    private final Map<String,long[]> foregroundUsageMap = new HashMap<>();

    //A map for the background usage time of each device
    private final Map<String,long[]> backgroundUsageMap = new HashMap<>();

    /**
     * Set by prepareSingleDeviceData on each refresh: true when at most one device has usage,
     * which switches to the foreground/background split chart and legend.
     */
    private boolean isSingleDevice;

    /**
     * Name of the single device, used as the chart description and in tap dialogs.
     */
    private String chartDescription = "";

    /**
     * Sum over all devices of foreground plus background totals for the shown period.
     */
    private long totalUsageTime;

    /**
     * Day mode only: combined foreground and background usage read by loadYesterdayTotal, compared
     * against totalUsageTime.
     */
    private long yesterdayUsageTime;

    /**
     * Per-slot foreground usage of the single device, or an all-zero array when none is stored.
     */
    private long[] activityUsage;

    /**
     * Per-slot background usage of the single device, or an all-zero array when none is stored.
     */
    private long[] backgroundUsage;

    /**
     * Runs on every refresh; if the button is missing or the student or package is empty, no click
     * handler is attached.
     */
    private void setButtonListener() {
        Button smartButton = findViewById(R.id.remote_add_app_limit_button);
        if (smartButton == null || TextUtils.isEmpty(studentId) || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "setButtonListener: invalid button/studentId/packageName");
            return;
        }
        smartButton.setOnClickListener(this::onAddLimitClick);
    }

    private void updateDayCompare() {
        // Passes today minus the compared total, so 5400000 against 3600000 gives 1800000, and a
        // negative value means less use.
        ChartDrawUtils.setCompareWithYesterdayText(this, totalUsageTime - yesterdayUsageTime,
                compareIcon, usedTimeLessYesterday);
    }

    /**
     * Worker-thread entry: the maps are cleared first so a reload after resume does not add onto
     * the previous results. The UI is only touched through runOnUiThread.
     */
    private synchronized void loadUsageData() {
        totalUsageTime = 0;
        foregroundUsageMap.clear();
        todayUsageMap.clear();
        backgroundUsageMap.clear();
        // cycle 1 is a single day, cycle 7 is a week
        if (isDay) {
            loadUsageForCycle(1);
            loadYesterdayTotal();
        } else {
            loadUsageForCycle(7);
        }
        runOnUiThread(this::refreshUi);
    }

    private void showAlertDialog(String content) {
        // Shows a one-button alert with the given message.
        if (alertDialog == null) {
            // The dialog cannot be cancelled by back or outside taps; only its confirm button
            // dismisses it.
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_confirm_text, (dialog, which) -> dialog.dismiss()).create();
        } else {
            ((AlertDialog) alertDialog).setMessage(content);
        }
        SafeContext.showDialogSafety(this, alertDialog);
    }

    /**
     * usedTimeAverage exists only in week mode, because initChartViews sets it only there, so it
     * is used only when isDay is false.
     */
    private void updateUsageText() {
        if (!isDay) {
            // Integer division over seven days, e.g. a total of 3500007 gives 500001 and drops the
            // remainder.
            long average = totalUsageTime / 7L;
            usedTimeAverage.setText(SafeResource.getString(this, R.string.day_ave,
                    TimeUtils.formatDurationForArabic(this, average)));
        }
        ChartDrawUtils.showUsedTotalTime(this, totalUsageTime, usedTime);
    }

    /**
     * Fills the maps for one cycle code at the shown day start. Devices whose total is zero are
     * skipped, so they get no legend entry and no bar.
     */
    private void loadUsageForCycle(int cycleCode) {
        totalUsageTime = 0;
        List<ParentAppUsageTable> usageTableList = ParentAppUsageDbHelper.getInstance()
                .queryByStudentIdGranPackageCycle(studentId, cycleCode,
                        TimeUtils.getDayStartMillis(-dateIndex), packageName);
        for (ParentAppUsageTable eachDevice : usageTableList) {
            long[] foregroundUsageTime = UsageStatUtils.parseStringToLongArray(eachDevice.getTimeString());
            long totalTime = (isDay) ? UsageStatUtils.computeTotalTimeLong(foregroundUsageTime) :
                    sumUsage(foregroundUsageTime);
            // Zero-use devices are dropped here, which also keeps prepareSingleDeviceData counting
            // only devices that have data.
            if (totalTime == 0) {
                continue;
            }
            totalUsageTime += totalTime;
            // mergeTotalUsage later adds background time into the todayUsageMap array in place, so
            // foregroundUsageMap is given its own array rather than sharing it.
            foregroundUsageMap.put(eachDevice.getDeviceId(), CommonUtils.copyLongArray(foregroundUsageTime));
            todayUsageMap.put(eachDevice.getDeviceId(), CommonUtils.copyLongArray(foregroundUsageTime));
        }
        // Background rows are merged per device, so a device with only background use still gets a
        // todayUsageMap entry through mergeTotalUsage.
        List<ParentAppBackgroundUsageTable> tableList = ParentAppBackgroundUsageDbHelper.getInstance()
                .queryByStudentIdGranPackageCycle(studentId, cycleCode,
                        TimeUtils.getDayStartMillis(-dateIndex), packageName);
        for (ParentAppBackgroundUsageTable eachDevice : tableList) {
            long[] usageTimeLong = UsageStatUtils.parseStringToLongArray(eachDevice.getBackgroundTimeString());
            long totalTime = (isDay) ? UsageStatUtils.computeTotalTimeLong(usageTimeLong) :
                    sumUsage(usageTimeLong);
            if (totalTime == 0) {
                continue;
            }
            totalUsageTime += totalTime;
            backgroundUsageMap.put(eachDevice.getDeviceId(), usageTimeLong);
            mergeTotalUsage(eachDevice.getDeviceId(), usageTimeLong);
        }
    }

    /**
     * Main-thread counterpart of loadUsageData. prepareSingleDeviceData must run first because the
     * legend, text and charts all read isSingleDevice, activityUsage and backgroundUsage.
     */
    private synchronized void refreshUi() {
        prepareSingleDeviceData();
        setLegendAdapter();
        updateUsageText();
        if (isDay) {
            updateDayCompare();
            showDayChart();
        } else {
            showWeekChart();
        }
        setButtonListener();
    }

    /**
     * Queries both tables with cycle 1 at getDayStartMillis(-dateIndex + 1) and sums every device.
     * Zero-use devices simply add 0, and isDay is true here, so sumUsage keeps slot 0.
     */
    private void loadYesterdayTotal() {
        yesterdayUsageTime = 0;
        List<ParentAppUsageTable> yesterdayUsageTableList = ParentAppUsageDbHelper.getInstance()
                .queryByStudentIdGranPackageCycle(studentId, 1,
                        TimeUtils.getDayStartMillis(-dateIndex + 1), packageName);
        for (ParentAppUsageTable eachDevice : yesterdayUsageTableList) {
            long[] foregroundUsageTime = UsageStatUtils.parseStringToLongArray(eachDevice.getTimeString());
            yesterdayUsageTime += sumUsage(foregroundUsageTime);
        }
        List<ParentAppBackgroundUsageTable> yesterdayBackUsageTableList = ParentAppBackgroundUsageDbHelper
                .getInstance()
                .queryByStudentIdGranPackageCycle(studentId, 1,
                        TimeUtils.getDayStartMillis(-dateIndex + 1), packageName);
        for (ParentAppBackgroundUsageTable eachDevice : yesterdayBackUsageTableList) {
            long[] backUsageTimeLong = UsageStatUtils.parseStringToLongArray(
                    eachDevice.getBackgroundTimeString());
            yesterdayUsageTime += sumUsage(backUsageTimeLong);
        }
    }

    @Override
    protected void attachContentView(View view) {
        super.attachContentView(view);
        initActionBar();
    }

    /**
     * Uses the toolbar set up by the base class, enables the home-as-up arrow handled in
     * onOptionsItemSelected, and titles the bar with the app name, which must be read before this
     * runs.
     */
    private void initActionBar() {
        setActionBar(toolbar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        getActionBar().setTitle(appName);
    }

    /**
     * Blocks the editor in three cases: a type of 0, a package listed in the
     * app_usage_visible_app_in_white_array resource, or a table row with a group id above 0. Each
     * case shows the matching alert and returns false.
     */
    private boolean canJumpToLimitActivity(SimpleAppInfo simpleAppInfo, ParentAppTimeTable parentAppTimeTable) {
        if (simpleAppInfo != null &&
                simpleAppInfo.getType() == 0) {
            ParentControlLogger.logWarn(TAG, "canJumpToActivity -> packageName is "
                    + simpleAppInfo.getPackageName());
            showAlertDialog(getString(R.string.no_way_to_always_allowed));
            return false;
        }
        // Blank entries in the resource list are ignored; any exact package match is rejected.
        String[] apps = this.getResources().getStringArray(R.array.app_usage_visible_app_in_white_array);
        if (apps != null && apps.length > 0) {
            for (String app : apps) {
                if (TextUtils.isEmpty(app)) {
                    continue;
                }
                if (app.equals(packageName)) {
                    showAlertDialog(getString(R.string.no_way_to_always_allowed));
                    ParentControlLogger.logWarn(TAG, "canJumpToActivity -> packageName is " + app);
                    return false;
                }
            }
        }
        // A positive group id gets the separate batches message rather than the always-allowed
        // one.
        if (parentAppTimeTable != null && parentAppTimeTable.getGroupId() > 0) {
            showAlertDialog(getString(R.string.no_way_to_batches));
            ParentControlLogger.logWarn(TAG, "canJumpToActivity -> packageName is " +
                    parentAppTimeTable.getPackageName());
            return false;
        }
        return true;
    }

    /**
     * Null or empty input gives 0. In week mode slot 0 is zeroed in the caller's array before
     * summing, so [5,1,2,3,4,5,6,7] becomes [0,1,...,7] and sums to 28, and the stored array keeps
     * that zero.
     */
    private long sumUsage(long[] usageTimes) {
        if (usageTimes == null || usageTimes.length == 0) {
            ParentControlLogger.logWarn(TAG, "updateTotalTime:invalid params");
            return 0L;
        }
        if (!isDay) {
            usageTimes[0] = 0;
        }
        long timeSum = 0;
        for (long usageTime : usageTimes) {
            timeSum += usageTime;
        }
        return timeSum;
    }

    /**
     * Label index 6 is replaced, so this expects seven labels with today last.
     */
    private void showWeekChart() {
        ArrayList<String> labels = TimeUtils.getLast7DaysLabels();
        // the last label is today
        labels.set(6, SafeResource.getString(this, R.string.today));
        // One device draws the two series, foreground and background, side by side. Several
        // devices draw one combined series per device from todayUsageMap.
        if (isSingleDevice) {
            BarChartManager barChartManager = new BarChartManager(this, usageChart);
            barChartManager.setDualDataMode(true);
            barChartManager.showWeekUsage(labels, activityUsage, backgroundUsage, usageChart, chartDescription);
        } else {
            chartHelper = new ParentBarChartManager(this, usageChart);
            // The chart gets a new map holding the same entries, so later clear calls on
            // todayUsageMap do not empty what the chart was given.
            chartHelper.showMultiDevicesDataOnChart(studentId, labels, new HashMap<>(todayUsageMap), usageChart);
        }
        dataView.setVisibility(View.VISIBLE);
    }

    /**
     * chartHelper is assigned before buildChartData because buildChartData calls it to fill the
     * bars.
     */
    private void showDayChart() {
        chartHelper = new ParentBarChartManager(this, usageChart);
        chartHelper.showDeviceDataOnChart(usageChart, buildChartData());
        usageChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                if (entry == null || highlight == null) {
                    ParentControlLogger.logError(THIS_ACTIVITY, "onValueSelected get null parameters.");
                    return;
                }
                // The tapped x value is scaled by 6 and truncated to pick the slot passed to the
                // dialog helpers, e.g. x = 2.5 gives slot 15.
                int pos = (int) (entry.getX() * 6.0F);
                // Locks the activity so a reload running loadUsageData cannot clear the maps while
                // the dialog text is built from them.
                synchronized (ParentAppUsageDetailActivity.this) {
                    if (todayUsageMap.isEmpty()) {
                        ParentControlLogger.logWarn(THIS_ACTIVITY, "todayUsageTimeMap is invalid");
                        return;
                    }
                    SpannableString msg;
                    if (isSingleDevice) {
                        msg= chartHelper.getDialogText(ParentAppUsageDetailActivity.this,
                                activityUsage, backgroundUsage, pos, chartDescription);
                    } else {
                        msg = chartHelper.getDeviceDialogText(ParentAppUsageDetailActivity.this,
                                studentId, todayUsageMap, pos);
                    }
                    chartHelper.onPointClickDayUsage(ParentAppUsageDetailActivity.this, usageChart, msg, entry);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
        dataView.setVisibility(View.VISIBLE);
        usageChart.setFocusable(true);
        usageChart.setContentDescription(StringUtils.buildTodayUsageChartDescription(this, activityUsage, backgroundUsage));
    }
    
    /**
     * Returns null when no device has usage; otherwise fills per-slot bars from either the single
     * device's two arrays or every device in todayUsageMap.
     */
    private BarData buildChartData() {
        BarData data = new BarData();
        if (todayUsageMap.isEmpty()) {
            ParentControlLogger.logWarn(THIS_ACTIVITY, "todayUsageTimeMap is invalid");
            return null;
        }
        if (isSingleDevice) {
            // In right-to-left layouts the slot order is reversed so the time axis runs in the
            // layout direction.
            chartHelper.setTodayBarData(data,
                    CommonUtils.isRtlLayout() ? RtlCommonUtils.reverseLongArray(activityUsage) : activityUsage,
                    CommonUtils.isRtlLayout() ? RtlCommonUtils.reverseLongArray(backgroundUsage) : backgroundUsage);
        } else {
            chartHelper.setAllDeviceTodayBarData(data,
                    CommonUtils.isRtlLayout() ? RtlCommonUtils.reverseDataForRtl(todayUsageMap) : todayUsageMap);
        }
        // Each bar is 0.1 wide, grouped from x = 0 with 0.1 between groups and 0.05 between bars;
        // these spacings set the x positions that the tap listener maps back to slots.
        data.setBarWidth(0.1F);
        // 设置柱形图x轴的起始点
        data.groupBars(0.0F, 0.1F, 0.05F);
        return data;
    }

    /**
     * Binds the text, icon and chart references from the visible container only, so views of the
     * other mode stay null and must not be used.
     */
    private void initChartViews() {
        if (isDay) {
            usedTime = dayView.findViewById(R.id.used_time);
            usedTimeLessYesterday = dayView.findViewById(R.id.used_time_less_yesterday);
            usageChart = dayView.findViewById(R.id.day_manager_chart);
            compareIcon = dayView.findViewById(R.id.ic_compare);
        } else {
            usedTime = weekView.findViewById(R.id.used_time);
            usedTimeAverage = weekView.findViewById(R.id.used_time_ave);
            usageChart = weekView.findViewById(R.id.manager_line_chartSeven);
            // An empty no-data text keeps the week chart blank rather than showing a placeholder
            // while data loads.
            usageChart.setNoDataText("");
        }
    }

    /**
     * dayView and weekView must be found before initChartViews, which reads from them.
     */
    private void initViews() {
        View view = findViewById(R.id.sub_header);
        view.setBackgroundColor(SafeResource.getColor(this, R.color.emui_color_subbg));
        View clearMenu = view.findViewById(R.id.hwsubheader_action_right);
        clearMenu.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        TextView subTitleView = view.findViewById(R.id.hwsubheader_title_left);
        subTitleView.setText(isDay ? TimeUtils.formatFullDate(this, TimeUtils.getDayStartMillis(-dateIndex)) :
                TimeUtils.getWeekAgoDateText(this) + "-" + TimeUtils.formatCurrentDate(this));
        subTitleView.setTextColor(SafeResource.getColor(this, R.color.text_color_secondary));

        dayView = findViewById(R.id.device_day_usage);
        weekView = findViewById(R.id.device_week_usage);

        dataView = findViewById(R.id.data_view);

        initChartViews();
        // Hidden until showDayChart or showWeekChart makes it visible after the first load.
        dataView.setVisibility(View.GONE);

        if (isDay) {
            dayView.setVisibility(View.VISIBLE);
            weekView.setVisibility(View.GONE);
            // The chart's built-in legend is turned off in day mode; the legend RecyclerView found
            // below is used instead.
            usageChart.getLegend().setEnabled(false);
        } else {
            dayView.setVisibility(View.GONE);
            weekView.setVisibility(View.VISIBLE);
        }
        // Legend entries are laid out in a two-column grid.
        legendView = findViewById(isDay ? R.id.legend_day_view : R.id.legend_week_view);
        legendView.setLayoutManager(new GridLayoutManager(this, 2));
    }

    /**
     * Requires a network connection and a stored app-list entry for this student and package. It
     * then builds the app info from the stored time settings and opens the limit editor only if
     * canJumpToLimitActivity allows it.
     */
    private void onAddLimitClick(View view) {
        NetworkState networkState = NetworkState.getInstance();
        if (!networkState.checkNetworkConnectWithToast(this)) {
            ParentControlLogger.logWarn(TAG, "onClick -> no network connection");
            return;
        }
        // With no stored app-list row for this package, the failure alert is shown instead of
        // opening the editor.
        if (CollectionUtils.isEmpty(ParentAppListDbHelper.getInstance().queryByIdPackage(
                studentId, packageName))) {
            ParentControlLogger.logWarn(TAG, "setButtonListener -> appList is null");
            showAlertDialog(getString(R.string.text_data_acquisition_failed));
            return;
        }
        SimpleAppInfo simpleAppInfo = new SimpleAppInfo(packageName);
        simpleAppInfo.setLabel(appName);
        // The stored limit minutes, background minutes, status (1 means enabled) and type are
        // copied into the app info passed to the editor.
        ParentAppTimeTable parentAppTimeTable = ParentAppTimeDbHelper.getInstance()
                .queryAppTimeByPackageName(packageName, studentId);
        simpleAppInfo.setRestrictedTimeMin(parentAppTimeTable.getTimeTotal());
        simpleAppInfo.setRestrictedBackgroundTimeMin(parentAppTimeTable.getBackgroundTime());
        simpleAppInfo.setTimeEnabled(parentAppTimeTable.getStatus() == 1);
        simpleAppInfo.setType(parentAppTimeTable.getType());

        if (!simpleAppInfo.isTimeEnabled() && simpleAppInfo.getType() != 0) {
            // enable the limit, defaulting to 30 minutes when no limit is set
            simpleAppInfo.setTimeEnabled(true);
            // For example, status 0, type 1 and 0 minutes gives an enabled limit of 30 minutes and
            // 0 background minutes. An existing nonzero limit is kept and only enabled.
            if (simpleAppInfo.getRestrictedTimeMin() == 0) {
                simpleAppInfo.setRestrictedTimeMin(30);
                simpleAppInfo.setRestrictedBackgroundTimeMin(0);
            }
        }

        if (canJumpToLimitActivity(simpleAppInfo, parentAppTimeTable)) {
            Intent intent = new Intent(this, ParentTimeLimitActivity.class);
            intent.putExtra("set_time_limit_app", simpleAppInfo);
            intent.putExtra("set_time_limit_is_batch", false);
            // The editor also receives the stored app type from the same row under the
            // is_meta_service key.
            intent.putExtra("is_meta_service", parentAppTimeTable.getAppType());
            SafeContext.startActivitySafely(this, intent, THIS_ACTIVITY + ":ParentTimeLimitActivity");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "onCreate -> intent is null");
            return;
        }
        // 获取从上一个界面传过来的app名和应用包名
        appName = SafeIntent.getStringExtra(intent, "appName");
        // Extras are read before the layout is attached because the action bar title uses appName,
        // and initViews uses isDay and dateIndex.
        packageName = SafeIntent.getStringExtra(intent, "packageName");
        dateIndex = SafeIntent.getIntExtra(intent, "dateIndex", 0);

        studentId = SafeIntent.getStringExtra(intent, "studentId");

        isDay = SafeIntent.getBooleanExtra(intent, "isDay", false);
        // 注意填充界面的代码一定要在应用包名获取完成之后执行
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_app_usage_details, null);
        // attachContentView also sets up the action bar, so it must come before initViews.
        attachContentView(contentView);
        initViews();
    }

    /**
     * Adds one device's background slots into its todayUsageMap array in place, slot by slot, or
     * stores the background array itself when the device had no foreground entry.
     */
    private void mergeTotalUsage(String deviceId, long[] usageTimes) {
        if (todayUsageMap.containsKey(deviceId)) {
            long[] longArray = todayUsageMap.get(deviceId);
            // When the lengths differ the background is not merged into the per-slot data,
            // although totalUsageTime already counts it.
            if (longArray.length != usageTimes.length) {
                ParentControlLogger.logWarn(TAG, "mergeTotalUsages:different array lengths");
                return;
            }
            for (int i = 0; i < longArray.length; i++) {
                longArray[i] += usageTimes[i];
            }
        } else {
            todayUsageMap.put(deviceId, usageTimes);
        }
    }

    /**
     * A single device gets two fixed entries, foreground and background; several devices get one
     * name per todayUsageMap key. The boolean passed to the adapter differs between the two cases.
     */
    private void setLegendAdapter() {
        ArrayList<String> namesList = new ArrayList<>();
        if (isSingleDevice) {
            String defActivityUseTime = SafeResource.getString(this, R.string.activity_use_time);
            String backgroundUseTime = SafeResource.getString(this, R.string.background_use_time);
            namesList.add(defActivityUseTime);
            namesList.add(backgroundUseTime);
            legendView.setAdapter(new LegendViewAdapter(this, namesList, false));
        } else {
            // Names are looked up from the map's key set, so their order follows that set's
            // iteration order.
            String[] deviceNameArray = ChartDrawUtils.getDeviceNames(studentId, todayUsageMap.keySet());
            namesList.addAll(Arrays.asList(deviceNameArray));
            legendView.setAdapter(new LegendViewAdapter(this, namesList, true));
        }
    }

    /**
     * only one device will be shown in the chart
     * if there is no or only one device with usage data to show
     */
    private void prepareSingleDeviceData() {
        // With two or more devices this only clears the single-device flag; the chart and legend
        // then read todayUsageMap directly.
        List<String> keyList = new ArrayList<>(todayUsageMap.keySet());
        if (keyList.size() > 1) {
            isSingleDevice = false;
            return;
        }
        isSingleDevice = true;
        chartDescription = ChartDrawUtils.getDeviceName(studentId, todayUsageMap.keySet());
        // Zero fallback of 24 slots for a day or 8 for a week. For example, a device with only
        // background use in day mode gets 24 zeros as activityUsage.
        long[] newUsage = new long[isDay ? 24 : 8];
        // With no device both fields point to this same zero array; with one device each falls
        // back to it only when that device has no foreground or no background entry.
        activityUsage = (keyList.size() == 1) ? foregroundUsageMap.getOrDefault(keyList.get(0), newUsage) : newUsage;
        backgroundUsage = (keyList.size() == 1) ? backgroundUsageMap.getOrDefault(keyList.get(0), newUsage) : newUsage;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected item null");
            return false;
        }
        int id = item.getItemId();
        // The up arrow closes the page; the item is still passed to the base implementation
        // afterward.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so values changed in the limit editor or elsewhere show when
        // returning; the database work stays off the main thread.
        MyThreadPool.getInstance().submit(this::loadUsageData);
    }
}
