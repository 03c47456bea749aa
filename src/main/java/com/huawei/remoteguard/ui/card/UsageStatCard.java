/*
 * Shows the selected child's device usage for today as a grouped bar chart, with the total time, a
 * comparison to yesterday and a device legend. When data is stale or missing it shows a tip text
 * instead. refreshStudentUsage first works out how many days the uploaded data lags behind today.
 * Any non-zero lag routes to the tip path; otherwise today's totals and per-device hourly arrays
 * are read synchronously and drawn. The guardStatusValid flag, set by these paths and by the
 * public tip methods, decides whether tapping the card opens the device statistics screen.
 */
package com.huawei.remoteguard.ui.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.usage.chart.ChartDrawUtils;
import app.usage.chart.ParentBarChartManager;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.huawei.android.content.IntentExEx;
import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.data.ParentPhoneUsageTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeviceStatusDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentPhoneUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUsageHistoryDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.UsageStatUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.RtlCommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.ui.activity.DeviceStatisticManageActivity;
import com.huawei.remoteguard.ui.adapter.BindDeviceLegendAdapter;
import com.huawei.remoteguard.ui.adapter.LegendViewAdapter;

import huawei.android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsageStatCard extends BaseCard {
    private static final String LOG_TITLE = "UsageStatCard";

    private View rootView;

    private RelativeLayout noDeviceUsageLayout;

    private LinearLayout deviceUsageLayout;

    private TextView abnormalTipsText;

    private TextView useTimeText;

    private TextView thanYesterdayText;

    private ImageView compareIcon;

    private RecyclerView legendView;

    private Context context = null;

    private String studentId = "";

    // 判断是否在查询
    private volatile boolean loading = false;

    /**
     * Replaced on each draw, and it must be set before buildTodayUsageData runs because that
     * method fills its bar data through it.
     */
    private ParentBarChartManager chartRenderer;

    /**
     * -1 means there is no upload date to measure from, 0 means up to date, and a positive value
     * is the number of whole days the latest upload lags behind today.
     */
    private int missingUsageDays = 0;

    /**
     * Gates onClick: true only after a successful refresh or the 1–6 day tip, and false after any
     * other tip.
     */
    private boolean guardStatusValid;

    /**
     * Cached by refreshView for getBindDeviceList.
     */
    private List<String> bindDeviceNames;

    private CombinedChart usageChart;

    /**
     * ctor
     *
     * @param context Context
     */
    public UsageStatCard(Context context) {
        // With a null context nothing is inflated, and getView returns null.
        if (context == null) {
            ParentControlLogger.logWarn(LOG_TITLE, "UsageStatCard -> null para");
            return;
        }
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            return;
        }
        rootView = inflater.inflate(R.layout.usagestat_card_layout, null);
        rootView.setOnClickListener(this);
        // Stays hidden until a tip path or a chart draw makes it visible.
        rootView.setVisibility(View.GONE);
        deviceUsageLayout = rootView.findViewById(R.id.device_usage_layout);
        noDeviceUsageLayout = rootView.findViewById(R.id.no_device_usage);
        abnormalTipsText = rootView.findViewById(R.id.abnormal_tips);
        usageChart = rootView.findViewById(R.id.usage_stat_chart);
        useTimeText = rootView.findViewById(R.id.use_time_text);
        thanYesterdayText = rootView.findViewById(R.id.than_yesterday);
        compareIcon = rootView.findViewById(R.id.ic_compare);
        legendView = rootView.findViewById(R.id.legend_view);
        legendView.setLayoutManager(new GridLayoutManager(context, 2));
        usageChart.getLegend().setEnabled(false);
    }

    /**
     * In MPAndroidChart's groupBars(fromX, groupSpace, barSpace), groups start at x 0 with 0.1
     * between groups and 0.05 between bars. Each group spans groupSpace + n*(barWidth + barSpace);
     * with two devices that is 0.1 + 2*0.15 = 0.4. The bar width is set first because groupBars
     * uses it.
     */
    private void configureChartAxis(BarData barData) {
        // 设置柱形图宽度
        float barWidth = 0.1f;
        barData.setBarWidth(barWidth);
        // 设置柱形图组内起始点x的偏移量
        barData.groupBars(0f, barWidth, 0.05f);
    }

    /**
     * Two sources feed the lag. Today-granularity rows take priority, using the latest cycle time
     * among bound devices. Without any such rows, the history flag and the latest history cycle
     * time across bound devices are used instead.
     */
    private void updateMissingUsageDays(String studentId) {
        // 查询已绑定的子设备
        List<String> bindDevices = ParentUserLoginDeviceDbHelper.getInstance()
                .queryDeviceList(studentId);
        boolean hasHistoryUseData = false;
        long latestHistoryCycleTime = 0L;
        for (String deviceId : bindDevices) {
            // 检测是否上传过当天之前使用数据
            hasHistoryUseData = hasHistoryUseData
                    || ParentUsageHistoryDbHelper.getInstance().hasHistoryUsageData(studentId, deviceId);
            // 获取当天之前数据最近一次上传的CycleTime
            long latestHistoryCycleTimeTmp = ParentUsageHistoryDbHelper.getInstance().
                    getHistoryUsageCycleTime(studentId, deviceId);
            latestHistoryCycleTime = Math.max(latestHistoryCycleTimeTmp, latestHistoryCycleTime);
        }

        List<ParentPhoneUsageTable> dayUsages = ParentPhoneUsageDbHelper.getInstance().
                queryByIdGranType(studentId, 1, "deviceTotalUsage");
        if (dayUsages.isEmpty()) {
            if (!hasHistoryUseData) {
                // 无当天之前的使用数据
                missingUsageDays = -1;
                ParentControlLogger.logInfo(LOG_TITLE, "no usage data and no history usage flag");
            } else {
                // Example: if the latest history upload was at the start of the day three days
                // ago, the difference is three DAY_IN_MILLIS and the result is 3. Partial days are
                // truncated by the integer division.
                long diffCycleTime = TimeUtils.getTodayStartTime() - latestHistoryCycleTime;
                if (diffCycleTime == 0) {
                    missingUsageDays = -1;
                    ParentControlLogger.logInfo(LOG_TITLE, "no usage data but has history usage "
                            + "flag, diffCycleTime is zero");
                } else {
                    // 不为0，则直接换算天数
                    missingUsageDays = (int) (diffCycleTime / DateUtils.DAY_IN_MILLIS);
                    ParentControlLogger.logInfo(LOG_TITLE, "no usage data but has history usage "
                            + "flag, diffCycleTime is not zero");
                }
            }
        } else {
            long latestCycleTime = 0L;
            // 取最近一次有效上报的cycleTime
            for (ParentPhoneUsageTable dayUsage : dayUsages) {
                String deviceId = dayUsage.getDeviceId();
                // Rows from devices not in the bound list are skipped, so an unbound device cannot
                // make the data look current.
                if (TextUtils.isEmpty(deviceId) || !bindDevices.contains(deviceId)) {
                    ParentControlLogger.logWarn(LOG_TITLE, "dayUsage:invalid deviceId");
                    continue;
                }
                latestCycleTime = Math.max(dayUsage.getCycleTime(), latestCycleTime);
            }
            long diffCycleTime = TimeUtils.getTodayStartTime() - latestCycleTime;
            // Example: a row stamped with today's start gives 0, so the chart path runs; one
            // stamped with yesterday's start gives 1.
            missingUsageDays = (int) (diffCycleTime / DateUtils.DAY_IN_MILLIS);
        }
    }

    /**
     * The renderer is created before buildTodayUsageData, which relies on it. The description
     * built from the same map becomes the chart's accessibility text.
     */
    private void drawTodayUsageChart(Map<String, long[]> todayUsageTimeMap) {
        chartRenderer = new ParentBarChartManager(context, usageChart);
        BarData barChartData = buildTodayUsageData(todayUsageTimeMap);
        chartRenderer.showDeviceDataOnChart(usageChart, barChartData);
        rootView.setVisibility(View.VISIBLE);
        usageChart.setFocusable(true);
        String description = StringUtils.buildTodayUsageDescription(context, todayUsageTimeMap);
        ParentControlLogger.logInfo(LOG_TITLE, "drawTodayUseDataChart -->" + description);
        usageChart.setContentDescription(description);
        CommonUtils.changeTypeToClickView(usageChart);
    }

    private BarData buildTodayUsageData(Map<String, long[]> todayUsageTimeMap) {
        BarData barChartData = new BarData();
        // An empty map yields null; refreshView calls this path only with a non-empty map.
        if (todayUsageTimeMap.isEmpty()) {
            ParentControlLogger.logWarn(LOG_TITLE, "todayUsageTimeMap is invalid");
            return null;
        }

        // In right-to-left layouts the data is reversed so the device order reads in the layout's
        // direction.
        Map<String, long[]> originTimeMap = (CommonUtils.isRtlLayout())
                ? RtlCommonUtils.reverseDataForRtl(todayUsageTimeMap) : todayUsageTimeMap;

        chartRenderer.setAllDeviceTodayBarData(barChartData, originTimeMap);

        configureChartAxis(barChartData);
        return barChartData;
    }

    /**
     * missingUsageDays both picks the plural form and is formatted into the text, along with the
     * tap word. If the tap word cannot be found in the final text, indexOf gives -1 and
     * applyClickableSpan leaves it as plain text.
     */
    private void showUnableToGetStatsTip() {
        String toCheckStr = context.getString(R.string.card_click);
        String tipText = context.getResources().getQuantityString(
                R.plurals.unable_to_get_statistics_tip, missingUsageDays,
                missingUsageDays, toCheckStr);
        abnormalTipsText.setText(tipText);
        SpannableString spannable = new SpannableString(tipText);
        int start = spannable.toString().indexOf(toCheckStr);
        int end = start + toCheckStr.length();
        applyClickableSpan(abnormalTipsText, spannable, start, end);
    }

    private void showNoDeviceUsage() {
        rootView.setVisibility(View.VISIBLE);
        noDeviceUsageLayout.setVisibility(View.VISIBLE);
        deviceUsageLayout.setVisibility(View.GONE);
        // Under a large font scale the tip text is held to 14 so it fits the tip layout.
        if (CommonUtils.isLargeFontScale()) {
            CommonUtils.setLimitedTextSize(abnormalTipsText, 14.0F);
        }
    }

    /**
     * Precedence is as follows. Bound device names replace every lag tip. Then -1 shows the
     * refresh tip. Then 7 or more days shows the one-week tip. Then 1–6 days shows the plural tip
     * with a link and re-enables card taps. Only positive lags are reported with their day count
     * and the anonymized id.
     */
    private void refreshByStudentDevices(String studentId) {
        showNoDeviceUsage();
        List<String> strings = ParentDeviceStatusDbHelper.getInstance().queryNameListByStudentId(studentId);
        if (!strings.isEmpty()) {
            String bindDeviceString = ChartDrawUtils.getBindDeviceString(strings);
            abnormalTipsText.setText(bindDeviceString);
        } else if (missingUsageDays == -1) {
            showRefreshTip();
            ReporterUtils.reportUserReason(this.studentId, 2);
        } else {
            if (missingUsageDays > 0) {
                // 上报使用统计报错未更新到今天天数
                Map<String, Object> params = ReporterUtils.buildParam("DAY", missingUsageDays);
                params.put("USERID", ReporterUtils.anonymizeId(this.studentId));
                ReporterUtils.reportEventWithContent(2874, params);
            }
            // Every lag of 7 days or more shares one message formatted with 7.
            if (missingUsageDays >= 7) {
                abnormalTipsText.setText(context.getString(
                        R.string.unable_to_get_statistics_week_tip, 7));
            } else if (missingUsageDays > 0) {
                guardStatusValid = true;
                showUnableToGetStatsTip();
            }
        }
    }

    private void refreshView(String studentId, long todayTotalUse, long yesterdayTotalUse,
                             Map<String, long[]> todayUsageTimeMap) {
        if (super.isVisible()) {
            ParentControlLogger.logWarn(LOG_TITLE, "refreshView:should show tip");
            return;
        }
        // Results for a child other than the one last requested are ignored.
        if (TextUtils.isEmpty(studentId) || !studentId.equals(this.studentId)) {
            ParentControlLogger.logWarn(LOG_TITLE, "refreshView:invalid studentId");
            return;
        }
        deviceUsageLayout.setVisibility(View.VISIBLE);
        noDeviceUsageLayout.setVisibility(View.GONE);
        // 显示总应用使用时长
        ChartDrawUtils.showUsedTotalTime(MyApplication.getInstance(), todayTotalUse, useTimeText);
        // 今日比昨日是否增加
        ChartDrawUtils.setCompareWithYesterdayText(MyApplication.getInstance(),
                todayTotalUse - yesterdayTotalUse, compareIcon, thanYesterdayText);
        // 根据Map确定绑定设备名称
        Set<String> deviceIds = todayUsageTimeMap.keySet();
        // Legend names come from the keys of today's map, so the legend lists exactly the devices
        // that are charted.
        String[] deviceNames = ChartDrawUtils.getDeviceNames(this.studentId, deviceIds);
        List<String> lists = new ArrayList<>(Arrays.asList(deviceNames));
        bindDeviceNames = ParentDeviceStatusDbHelper.getInstance().queryNameListByStudentId(this.studentId);

        // With no bound device names the plain legend adapter is used; otherwise the bound names
        // are handed to the adapter alongside the charted ones.
        RecyclerView.Adapter sAdapter =
                bindDeviceNames.isEmpty()
                ? new LegendViewAdapter(context, lists, true)
                : new BindDeviceLegendAdapter(context, lists, bindDeviceNames);
        legendView.setAdapter(sAdapter);

        // 更新条形图
        if (todayUsageTimeMap.isEmpty()) {
            // 今日无应用使用情况
            ParentControlLogger.logWarn(LOG_TITLE, "todayUsageDataMap is empty");
            // The refresh tip also clears guardStatusValid, which refreshStudentUsage had just
            // set, so taps on the card then do nothing.
            showRefreshTip();
        } else {
            drawTodayUsageChart(todayUsageTimeMap);
        }
    }

    private void applyClickableSpan(TextView textView, SpannableString spannableString,
        int start, int end) {
        // Example: a tap word missing from the text gives start -1, and the text is shown without
        // a link.
        if (start < 0 || start >= end || end > spannableString.toString().length()) {
            textView.setText(spannableString);
            return;
        }
        // The link span and a medium typeface span cover the same range, so the tap word is both
        // clickable and emphasized.
        spannableString.setSpan(new DeviceStatisticLinkSpan(), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TypefaceSpan boldSpan = new TypefaceSpan(Typeface.create("HwChinese-medium", Typeface.NORMAL));
        spannableString.setSpan(boldSpan, start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod a ClickableSpan receives no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class DeviceStatisticLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            // Opens the same screen as the card tap, but without the report event that onClick
            // sends.
            Intent intent = new Intent(context, DeviceStatisticManageActivity.class);
            intent.putExtra("studentId", studentId);
            IntentExEx.addHwFlags(intent, 16);
            SafeContext.startActivitySafely(context, intent,
                "UsageStatCard: UsageStatActivity");
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            if (textPaint == null) {
                ParentControlLogger.logWarn(LOG_TITLE,
                        "updateDrawState -> get null params");
                return;
            }
            // Without an app context the span keeps the default link style from super, underline
            // included.
            Context appContext = GlobalContextHelper.getAppContext();
            if (appContext == null) {
                return;
            }
            textPaint.setColor(appContext.getColor(R.color.color_control_high_light));
            textPaint.setUnderlineText(false);
        }
    }

    /**
     * Every refresh-tip display makes card taps inert.
     */
    private void showRefreshTip() {
        guardStatusValid = false;
        String tipText = SafeResource.getString(context, R.string.statistic_sreflash_tip,
                "HarmonyOS 3.1");
        abnormalTipsText.setText(tipText);
    }

    /**
     * Example: device A with total 30 and device B with total 0 yield only A. If both are 0, both
     * are kept, so the map can hold all-zero devices. Rows with no device id or without exactly 24
     * values are skipped.
     */
    private Map<String, long[]> queryTodayUsageMap(String studentId) {
        Map<String, long[]> todayUsageMap = new HashMap<>();
        boolean hasUsed = false;
        List<ParentPhoneUsageTable> todayUsageTableList =
                ParentPhoneUsageDbHelper.getInstance().queryByIdGranTypeCycle(
                        studentId, 1,
                        "deviceTotalUsage", TimeUtils.getTodayStartTime());
        for (ParentPhoneUsageTable usageTable : todayUsageTableList) {
            String deviceId = usageTable.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                ParentControlLogger.logWarn(LOG_TITLE, "dayUsage:invalid deviceId");
                continue;
            }
            long[] timeString = UsageStatUtils.parseStringToLongArray(usageTable.getTimeString());
            if (timeString.length != 24) {
                ParentControlLogger.logWarn(LOG_TITLE, "dayUsage:invalid timeString");
                continue;
            }
            if (UsageStatUtils.computeTotalTimeLong(timeString) != 0) {
                hasUsed = true;
            }
            // A device with several rows keeps only the last one read, since put overwrites.
            todayUsageMap.put(deviceId, timeString);
        }

        if (hasUsed) {
            todayUsageMap.entrySet().removeIf(
                    deviceEntry -> UsageStatUtils.computeTotalTimeLong(deviceEntry.getValue()) == 0);
        }
        return todayUsageMap;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * 获得绑定的设备列表
     *
     * @param studentId 孩子id
     * @return 绑定设备列表
     */
    public List<String> getBindDeviceList(String studentId) {
        // Returns the cached names only for the child of the last refreshView; otherwise it
        // returns a new empty list, never null.
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(LOG_TITLE, "getBindDeviceList:invalid params");
            return new ArrayList<>();
        }
        if (bindDeviceNames == null || !studentId.equals(this.studentId)) {
            return new ArrayList<>();
        }
        return bindDeviceNames;
    }

    /**
     * 返回缺失使用时长数据的天数
     *
     * @return missingUsageDays
     */
    public int getMissingUsageDays() {
        return missingUsageDays;
    }

    @Override
    public void onClick(View view) {
        ParentControlLogger.logInfo(LOG_TITLE, "onClick");
        // Only the successful refresh and the 1–6 day tip enable navigation from a card tap.
        if (!guardStatusValid) {
            // 孩子守护状态不可用
            ParentControlLogger.logWarn(LOG_TITLE, "onClick: child guardStatus is invalid");
            return;
        }
        Map<String, Object> evenInfo = ReporterUtils.buildParam("USERID", ReporterUtils.anonymizeId(studentId));
        ReporterUtils.reportEventWithContent(2853, evenInfo);
        Intent intent = new Intent(context, DeviceStatisticManageActivity.class);
        intent.putExtra("studentId", studentId);
        IntentExEx.addHwFlags(intent, 16);
        SafeContext.startActivitySafely(context, intent, "UsageStatCard: UsageStatActivity");
    }

    /**
     * 显示退出远程守护提示
     */
    public void showExitRemoteGuardTip() {
        // Both tip methods switch to the tip layout and turn off card navigation.
        showNoDeviceUsage();
        guardStatusValid = false;
        abnormalTipsText.setText(R.string.exit_remote_guard_tip);
    }

    /**
     * 显示设备版本不匹配提示
     */
    public void showNoMatchVersionTip() {
        showNoDeviceUsage();
        guardStatusValid = false;
        String tipText = SafeResource.getString(context, R.string.no_match_version_device_tip,
                "HarmonyOS 3.1");
        abnormalTipsText.setText(tipText);
    }

    /**
     * 刷新当前选择的孩子使用时长数据
     *
     * @param studentId 选择的孩子id
     */
    public void refreshStudentUsage(String studentId) {
        // Cleared first, so even an invalid id leaves the card non-clickable.
        guardStatusValid = false;
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(LOG_TITLE, "invalid studentId");
            return;
        }
        this.studentId = studentId;
        // 守护状态校验
        updateMissingUsageDays(studentId);
        // Any non-zero lag, including -1, shows a tip and skips the chart entirely.
        if (missingUsageDays != 0) {
            refreshByStudentDevices(studentId);
            return;
        }
        // 当同种数据正在查询时直接返回
        String lastStudentId = this.studentId;
        if (loading && studentId.equals(lastStudentId)) {
            ParentControlLogger.logWarn(LOG_TITLE, "refreshAppUsageStatData:now is loading");
            return;
        }
        // 更新状态
        loading = true;
        guardStatusValid = true;
        // 获取当天使用时间
        long todayTotalUse = UsageStatUtils.getOneDayMultiDeviceTotalUsage(studentId, TimeUtils.getTodayStartTime());
        long yesterdayTotalUse = UsageStatUtils.getOneDayMultiDeviceTotalUsage(studentId, TimeUtils.getDayStartMillis(1));
        Map<String, long[]> todayUsageTimeMap = queryTodayUsageMap(studentId);
        // 刷新当天使用时间控件
        refreshView(studentId, todayTotalUse, yesterdayTotalUse, todayUsageTimeMap);
        loading = false;
    }
}
