package app.usage.chart;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.enums.HourIndex;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.manager.BarChartManager;
import com.huawei.parentcontrol.utils.manager.PopWindowManager;
import com.huawei.parentcontrol.utils.ui.ChartDrawUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Multi-device chart management logic for families to view the use of device pages
 */
public class ParentBarChartManager {
    private static final String TAG = "ParentBarChartManager";
    private static final String DEVICE_USAGE_MATCH_STRING = "device_usage_match";
    private static final int SEVEN_DAY_COUNT = 7;
    private static final int SIX_DEVICE_COUNT = 6;
    private static final int MARGIN_3 = 3;
    private static final int LINE_CHART_Y_LABEL_NUMBER = 2;
    /**
     * Minimum length of a last-day series before it is used.
     */
    private static final int LAST_DAY_HOUR_COUNT = 24;
    /**
     * At most six devices are supported
     */
    private static final int MAX_DRAW_DEVICE_SIZE = 6;

    private CombinedChart chart;
    private Context context;

    /**
     * Y axis left
     */
    private YAxis leftAxis;
    /**
     * Y axis right
     */
    private YAxis rightAxis;

    /**
     * X axis bottom
     */
    private XAxis xAxis;
    /**
     * The last popup shown. It is replaced on every click and dismissed before the next one on the
     * click paths.
     */
    private PopWindowManager popWindowManager = null;
    private int[] barColors = null;

    /**
     * Constructor
     *
     * @param context the instance of the context
     * @param chart the view which will show the data chart
     */
    public ParentBarChartManager(Context context, CombinedChart chart) {
        // On null input the fields stay unset.
        if (context == null || chart == null) {
            ParentControlLogger.logWarn(TAG, "ParentBarChartManager:invalid params");
            return;
        }
        this.chart = chart;
        leftAxis = this.chart.getAxisLeft();
        rightAxis = this.chart.getAxisRight();
        xAxis = this.chart.getXAxis();
        this.context = context;
    }

    private void initBarColors(Context context) {
        barColors = new int[] {SafeResource.getColor(context, R.color.emui_color_1)
            , SafeResource.getColor(context, R.color.emui_color_3)
            , SafeResource.getColor(context, R.color.emui_color_4)
            , SafeResource.getColor(context, R.color.emui_color_5)
            , SafeResource.getColor(context, R.color.emui_color_6)
            , SafeResource.getColor(context, R.color.emui_color_7)};
    }

    /**
     * Shows a PopWindow with the device usage of the clicked day.
     *
     * @param text the text will be showed in the PopWindow
     * @param combinedChart combinedChart which is compute in
     * @param clickedEntry click chart entry
     */
    private void showDevicePopup(String text, CombinedChart combinedChart, Entry clickedEntry) {
        popWindowManager = new PopWindowManager(context);
        popWindowManager.showPopup(ChartDrawUtils.createTotalText(context, text));

        int chartHeight = SafeResource.getDimensionPixelSize(context, R.dimen.line_chart_height);
        MPPointD upPoint = combinedChart.getPixelForValues(
            clickedEntry.getX(), clickedEntry.getY(), YAxis.AxisDependency.LEFT);

        int popupHeight = popWindowManager.measureHeight();
        int popupWidth = popWindowManager.measureWidth();
        int pixelOffset = DisplayUtils.dp2pxSystem(MARGIN_3);
        // Negated below, this lifts the popup from under the anchor by the chart height plus its
        // own height, then lowers it by upPoint.y, leaving a 3 dp gap. For example, chartHeight
        // 600, popupHeight 120, upPoint.y 400 and a 9 px margin give yOffset 329, so the y offset
        // passed is -329.
        int yOffset = chartHeight + popupHeight - (int)upPoint.y + pixelOffset;
        int xOffset = popWindowManager.calculateChartBubbleX(
            popupWidth, (int)upPoint.x, combinedChart);
        int gravity = Gravity.NO_GRAVITY;
        // In RTL, pins the popup to the anchor's left edge, so xOffset is counted from the left in
        // both layout directions.
        if (CommonUtils.isRtlLayout()) {
            gravity = Gravity.LEFT;
        }

        popWindowManager.getPopupWindow().showAsDropDown(combinedChart, xOffset, -yOffset, gravity);
    }

    private void showUsagePopup(Context context, CombinedChart combinedChart,
        Entry clickedEntry, float xValue, float yValue) {
        MPPointD upPoint = combinedChart.getPixelForValues(xValue, yValue, YAxis.AxisDependency.LEFT);

        int chartHeight = SafeResource.getDimensionPixelSize(context,
            R.dimen.combine_chart_height_app_usage);
        int popupWidth = popWindowManager.measureWidth();
        // Same placement as showDevicePopup but without the 3 dp gap, using the app-usage chart
        // height instead. popWindowManager must already hold the popup being shown, which
        // onPointClickDayUsage sets up before calling here.
        int yOffset = chartHeight + popWindowManager.measureHeight() - (int)upPoint.y;
        int xOffset = popWindowManager.calculateClampedBubbleX(
            popupWidth, (int)upPoint.x, clickedEntry, combinedChart);
        int gravity = Gravity.NO_GRAVITY;
        if (CommonUtils.isRtlLayout()) {
            gravity = Gravity.LEFT;
        }

        popWindowManager.getPopupWindow().showAsDropDown(combinedChart, xOffset, -yOffset, gravity);
    }

    /**
     * Sets x axis mark.
     *
     * @param highest the highest x value of the chart data
     */
    private void setupTimeAxis(float highest) {
        List<String> listInfo = new ArrayList<>(2);
        listInfo.add(SafeResource.getString(context, R.string.time_clock2, 0));
        listInfo.add(SafeResource.getString(context, R.string.time_clock2,
            HourIndex.SIX_HOUR_INDEX.getHour()));
        listInfo.add(SafeResource.getString(context, R.string.time_clock1,
            HourIndex.TWELVE_HOUR_INDEX.getHour()));
        listInfo.add(SafeResource.getString(context, R.string.time_clock1,
            HourIndex.EIGHTEEN_HOUR_INDEX.getHour()));
        listInfo.add(SafeResource.getString(context, R.string.time_clock1, 24));
        // Reversed so that in RTL the first index shows 24 and the last shows 0.
        if (CommonUtils.isRtlLayout()) {
            Collections.reverse(listInfo);
        }
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(false);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(listInfo));
        xAxis.setGranularity(1.0f);
        xAxis.setAxisMinimum(0.0f);
        // With bars at x 0 to 3, highest is 3 and the value given here is 4. That matches index 4
        // of the five labels, from 0 up to 24 hours.
        BigDecimal bigDecimalHighest = new BigDecimal(highest);
        BigDecimal bigDecimalOne = new BigDecimal(1);
        xAxis.setAxisMaximum(bigDecimalHighest.add(bigDecimalOne).floatValue());
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(SafeResource.getColor(context, R.color.switch_preference_summary_enable));
    }

    /**
     * configure chart y axis right
     *
     * @param hourList hour list for axis label
     * @param maxRange the max value for axis
     */
    private void configureRightAxis(ArrayList<String> hourList, long maxRange) {
        // Both axes get the same 0 to maxRange range, so bars line up whichever axis they depend
        // on. Only the right axis shows labels and grid lines.
        leftAxis.setAxisMinimum(0);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMaximum(maxRange);

        rightAxis.setAxisMinimum(0);
        rightAxis.setAxisMaximum(maxRange);
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.setLabelCount(LINE_CHART_Y_LABEL_NUMBER, true);
        rightAxis.setGridColor(SafeResource.getColor(context, R.color.line_chart_grid_line_color));
        int size = hourList.size();
        // Spreads the labels evenly from 0 to maxRange. For example, 3 labels and maxRange 120
        // give unit 60, so labels sit at 0, 60 and 120. Long division truncates, and a maxRange
        // smaller than size - 1 gives unit 0, which leaves every label blank. With one label or
        // none, unit is maxRange.
        long unit = size > 1 ? (maxRange / (size - 1)) : maxRange;
        rightAxis.setValueFormatter(new LabelAxisFormatter(hourList, unit));
        rightAxis.setTextColor(SafeResource.getColor(context, R.color.switch_preference_summary_enable));
        rightAxis.setXOffset(6);
    }

    /**
     * configure chart y axis left
     *
     * @param hourList hour list for axis label
     * @param maxRange the max value for axis
     */
    private void configureLeftAxis(ArrayList<String> hourList, long maxRange) {
        // Mirror of configureRightAxis for RTL. Both axes share the range, and only the left axis
        // shows labels.
        rightAxis.setAxisMinimum(0);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMaximum(maxRange);

        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisMaximum(maxRange);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setLabelCount(LINE_CHART_Y_LABEL_NUMBER, true);
        leftAxis.setGridColor(SafeResource.getColor(context, R.color.line_chart_grid_line_color));
        int size = hourList.size();
        // Same spacing rule as configureRightAxis. For example, 3 labels and maxRange 120 give
        // unit 60, and a maxRange below size - 1 gives unit 0 and blank labels.
        long unit = size > 1 ? (maxRange / (size - 1)) : maxRange;
        leftAxis.setValueFormatter(new LabelAxisFormatter(hourList, unit));
        leftAxis.setTextColor(SafeResource.getColor(context, R.color.switch_preference_summary_enable));
        leftAxis.setXOffset(6);
    }

    /**
     * Add bar data.
     *
     * @param barData bar chart data
     * @param dataSets all data for chart
     */
    private void addBarDataSets(BarData barData, ArrayList<BarDataSet> dataSets) {
        int size = dataSets.size();
        for (int i = 0; i < size; ++i) {
            BarDataSet set = dataSets.get(i);
            // Every set gets the same two colours. In setTodayBarData each stack holds today first
            // and the last day second.
            set.setColors(SafeResource.getColor(context, R.color.theme_primary_activate),
                SafeResource.getColor(context, R.color.emui_color_2));
            // no highlight
            set.setDrawValues(false);
            barData.addDataSet(set);
        }
    }

    /**
     * Add colored bar data.
     *
     * @param dataSets all hours data for every device
     * @param barData bar chart data
     */
    private void addColoredBarData(ArrayList<BarDataSet> dataSets, BarData barData) {
        if (barData == null || dataSets == null) {
            return;
        }
        // barColors is created on first use from this.context and then reused for all later data.
        if (barColors == null) {
            initBarColors(context);
        }
        int size = dataSets.size();
        for (int i = 0; i < size; ++i) {
            BarDataSet set = dataSets.get(i);
            // A missing colour is logged, and the set is still added without its colours.
            try {
                set.setColors(barColors);
            } catch (Resources.NotFoundException e) {
                ParentControlLogger.logWarn(TAG, "setBarData -> getColor NotFoundException");
            }
            // no highlight
            set.setDrawValues(false);
            barData.addDataSet(set);
        }
    }

    /**
     * Get the text for display on the chart.
     *
     * @param context the instance of the context
     * @param studentId the userId of current child user
     * @param deviceUseDurationMapByDay usage durations of every device, indexed by hour
     * @param hourTime index of the hour to which the user clicks point on chart
     * @return the text
     */
    public SpannableString getDeviceDialogText(Context context, String studentId,
            Map<String, long[]> deviceUseDurationMapByDay, int hourTime) {
        if (context == null || deviceUseDurationMapByDay == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "getDeviceDialogText:invalid params");
            return new SpannableString("");
        }
        int hourIndex = hourTime;
        if (CommonUtils.isRtlLayout()) {
            // In RTL the hours are drawn in reverse, so the clicked index is mirrored. For
            // example, a click on index 0 reads hour 23. Every device array must have more than
            // hourIndex entries.
            hourIndex = HourIndex.TWENTY_THREE_HOUR_INDEX.getHour() - hourTime;
        }
        List<String> deviceUseList = new ArrayList<>();
        String time;
        String textContent;
        boolean isHaveData = false;
        // Only devices with a nonzero duration in that hour are listed. When none has one, the
        // joined text is replaced by the no-usage tip.
        for (Map.Entry<String, long[]> deviceUse : deviceUseDurationMapByDay.entrySet()) {
            long useDuration = deviceUse.getValue()[hourIndex];
            if (useDuration != 0) {
                isHaveData = true;
                String deviceName = ParentUserLoginDeviceDbHelper.getInstance()
                    .queryDeviceNameByUserIdAndDeviceId(studentId, deviceUse.getKey());
                time = TimeUtils.formatElapsedTime(context, useDuration);
                textContent = context.getResources()
                    .getString(R.string.chart_device_time, deviceName, time);
                deviceUseList.add(textContent);
            }
        }
        // Devices are joined in map iteration order.
        String deviceData = app.usage.chart.ChartDrawUtils.getMultiDeviceString(this.context, deviceUseList,
            DEVICE_USAGE_MATCH_STRING);
        if (!isHaveData) {
            deviceData = SafeResource.getString(context, R.string.no_usage_data_tip);
        }
        // like xx:xx to xx:xx, xx is hour
        String todayTime = SafeResource.getString(this.context, R.string.today_time,
            hourIndex, hourIndex + 1);
        String dialogText = SafeResource.getString(this.context, R.string.chart_tips_data,
            todayTime, deviceData);
        SpannableString spannableString = new SpannableString(dialogText);
        spannableString.setSpan(
            new TextAppearanceSpan(context, R.style.androidhwext_style_constant_text_size_body3),
            0, dialogText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Get the bar chart data when user choose device week view information, and fill in the y-axis.
     *
     * @param allDeviceData weekly usage data of every device
     * @return the bar chart data
     */
    public BarData buildSevenDayBarData(Map<String, long[]> allDeviceData) {
        BarData barData = new BarData();
        // A null or empty map returns an empty BarData rather than null, so callers can always
        // attach the result.
        if (allDeviceData == null) {
            ParentControlLogger.logWarn(TAG, "getDeviceUseBarChartDataSeven ->"
                    + "appUseEveryDayDataMap is null");
            return barData;
        }
        if (allDeviceData.size() < 1) {
            ParentControlLogger.logWarn(TAG, "getDeviceUseBarChartDataSeven ->"
                    + "appUseEveryDayDataMap size Less than one ");
            return barData;
        }
        barData.notifyDataChanged();
        int deviceCount = allDeviceData.size();
        int day = 0;
        float[][] useDuration = new float[deviceCount][];
        // Rows follow the map's iteration order, so a device's stack position, and therefore its
        // colour, depends on that order. Each translated array needs at least 8 entries, because
        // days are read from indexes 1 to 7.
        for (Map.Entry<String, long[]> weekEntryData : allDeviceData.entrySet()) {
            float[] eachDeviceWeekDataList = new float[SEVEN_DAY_COUNT];
            long[] sumDayData = ChartDrawUtils.translateIfBelowMinute(weekEntryData.getValue());
            // Circulation every day of the week, day values start at index 1
            for (int dayOfWeek = 0; dayOfWeek < SEVEN_DAY_COUNT; ++dayOfWeek) {
                eachDeviceWeekDataList[dayOfWeek] = sumDayData[dayOfWeek + 1];
            }
            useDuration[day++] = eachDeviceWeekDataList;
        }

        // Bar-chart data per day per section
        List<BarEntry> barEntries = new ArrayList<>(2);
        // Transposes device-by-day rows into one stacked entry per day, at x 0 to 6, holding one
        // value per device.
        for (int dayOfWeek = 0; dayOfWeek < SEVEN_DAY_COUNT; ++dayOfWeek) {
            // Each item in one week
            // per day
            float[] eachDayListDuration = new float[deviceCount];
            // device count
            for (int deviceCountIndex = 0; deviceCountIndex < deviceCount; ++deviceCountIndex) {
                eachDayListDuration[deviceCountIndex] = useDuration[deviceCountIndex][dayOfWeek];
            }
            BarEntry barEntry = new BarEntry(dayOfWeek, eachDayListDuration);
            barEntries.add(barEntry);
        }
        ChartDrawUtils.translateWeekLowValue(barEntries);
        ArrayList<BarDataSet> dataSets = new ArrayList<>();
        BarDataSet barDataSet = new BarDataSet(barEntries, "");
        dataSets.add(barDataSet);
        // The six colours are applied by stack position, so device i in map order gets colour i.
        if (barColors == null) {
            initBarColors(context);
        }
        for (BarDataSet set : dataSets) {
            try {
                set.setColors(barColors);
            } catch (Resources.NotFoundException e) {
                ParentControlLogger.logWarn(TAG, "setBarData -> getColor NotFoundException");
            }
            set.setDrawValues(false);
            barData.addDataSet(set);
            barData.setBarWidth(0.2f);
        }
        return barData;
    }

    /**
     * Get the text for display on the chart.
     *
     * @param context the application context
     * @param brightScreen the bright screen
     * @param darkScreen the dark screen
     * @param hourIndex index of the hour to handle logic data
     * @param category category of the string
     * @return the text
     */
    public SpannableString getDialogText(Context context, long[] brightScreen,
            long[] darkScreen, int hourIndex, String category) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getDialogText -> context is null");
            return new SpannableString("");
        }
        if (brightScreen == null || darkScreen == null) {
            ParentControlLogger.logWarn(TAG, "getDialogText:invalid data");
            return new SpannableString("");
        }
        int realHourIndex = hourIndex;
        if (CommonUtils.isRtlLayout()) {
            // Mirrors the clicked index for RTL, as in getDeviceDialogText. Both arrays must have
            // more than realHourIndex entries.
            realHourIndex = HourIndex.TWENTY_THREE_HOUR_INDEX.getHour() - hourIndex;
        }
        // like xx:xx to xx:xx, xx is hour
        String timeStr = SafeResource.getString(context, R.string.today_time,
            realHourIndex, realHourIndex + 1);
        String highlightText = TimeUtils.formatElapsedTime(context, brightScreen[realHourIndex]);
        String lowlightText = TimeUtils.formatElapsedTime(context, darkScreen[realHourIndex]);
        String textContent;
        // An empty or null category selects the text without a category field.
        if (TextUtils.isEmpty(category)) {
            textContent = SafeResource.getString(context,
                R.string.usege_statistic_gorization, timeStr, highlightText, lowlightText);
        } else {
            textContent = SafeResource.getString(context,
                R.string.remoteguard_usage_statistic_gorization,
                timeStr, category, highlightText, lowlightText);
        }
        // Set text with enlarged font
        SpannableString spannableString = new SpannableString(textContent);
        spannableString.setSpan(new TextAppearanceSpan(context,
                R.style.androidhwext_style_constant_text_size_body3),
            0, textContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Operation to respond to individual device and then view daily
     * device usage for all devices.
     *
     * @param studentId the userId of current child user
     * @param combinedChart combinedChart which is compute in
     * @param sourceData source data of the chart value
     * @param dayOfWeek the date label of the clicked day
     * @param allDeviceData weekly usage data of every device
     */
    public void onDevicePointClickDay(final String studentId, final CombinedChart combinedChart,
            final Entry sourceData, final String dayOfWeek,
            final Map<String, long[]> allDeviceData) {
        if (combinedChart == null || sourceData == null || allDeviceData == null) {
            ParentControlLogger.logWarn(TAG, "onDevicePointClickDay:invalid params");
            return;
        }
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(dayOfWeek)) {
            ParentControlLogger.logWarn(TAG, "onDevicePointClickDay:invalid studentId or date");
            return;
        }
        // Closes any open popup first, so only one popup is visible after a click.
        if (popWindowManager != null) {
            popWindowManager.dismissPopup();
        }

        StringBuilder deviceInfo = new StringBuilder();
        String time;
        boolean isHaveData = false;
        for (Map.Entry<String, long[]> deviceUse : allDeviceData.entrySet()) {
            // day values start at index 1
            long weekUseData = deviceUse.getValue()[(int)sourceData.getX() + 1];
            time = TimeUtils.formatElapsedTime(context, weekUseData);
            if (weekUseData != 0) {
                isHaveData = true;
                ParentUserLoginDeviceDbHelper parentUserLoginDeviceDbHelper
                    = ParentUserLoginDeviceDbHelper.getInstance();
                String deviceName = parentUserLoginDeviceDbHelper
                    .queryDeviceNameByUserIdAndDeviceId(studentId, deviceUse.getKey());
                deviceInfo.append(deviceName).append(" ").append(time).append("; ");
            }
        }
        if (isHaveData) {
            // Removes the trailing "; " left by the loop. For example, "A 1h; B 2h; " becomes "A
            // 1h; B 2h".
            deviceInfo.delete(deviceInfo.length() - 2, deviceInfo.length());
        } else {
            deviceInfo.append(SafeResource.getString(context, R.string.no_usage_data_tip));
        }
        String todayDate = TimeUtils.getWeekDayLabel(context, dayOfWeek, (int)sourceData.getX());
        String dialogText = SafeResource.getString(context,
            R.string.chart_tips_data, todayDate, deviceInfo.toString());
        showDevicePopup(dialogText, combinedChart, sourceData);
    }

    /**
     * Execute the events generated when a user clicks on the chart
     *
     * @param context the application context
     * @param combinedChart combinedChart which is compute in
     * @param dialogText Tip text display
     * @param clickedEntry click chart entry
     */
    public void onPointClickDayUsage(Context context, CombinedChart combinedChart,
            SpannableString dialogText, Entry clickedEntry) {
        if (context == null || combinedChart == null
                || TextUtils.isEmpty(dialogText) || clickedEntry == null) {
            ParentControlLogger.logWarn(TAG, "onPointClickDayUsage:invalid params");
            return;
        }
        if (popWindowManager != null) {
            popWindowManager.dismissPopup();
        }
        // A new PopWindowManager replaces the dismissed one, and showUsagePopup relies on it being
        // set.
        popWindowManager = new PopWindowManager(context);
        popWindowManager.showPopup(dialogText);
        float xValue = clickedEntry.getX();
        float yValue = clickedEntry.getY();
        // The popup is positioned from 0.05 left of the entry's x value.
        showUsagePopup(context, combinedChart, clickedEntry, xValue - 0.05f, yValue);
    }

    /**
     * Get the bar chart data when user choose all device today view information,
     * and fill in the y-axis.
     *
     * @param barChartData the bar chart data, the data need to
     *                     draw is included in the barChartData
     * @param allDeviceData duration of the current day for every device, at most
     *                        {@link #MAX_DRAW_DEVICE_SIZE} devices are drawn
     */
    public void setAllDeviceTodayBarData(BarData barChartData, Map<String, long[]> allDeviceData) {
        if (barChartData == null || allDeviceData == null) {
            ParentControlLogger.logWarn(TAG, "setAllDeviceTodayBarData:invalid params");
            return;
        }
        // Clears earlier sets before the new day data is added.
        barChartData.notifyDataChanged();
        int deviceId = 0;
        List<long[][]> allDeviceTwoDimensionArrays = new ArrayList<>();

        // Only the first six devices in map iteration order are drawn, matching the six colours in
        // barColors; the rest are dropped. An empty map gives entries with empty stacks.
        for (Map.Entry<String, long[]> deviceUseEntry : allDeviceData.entrySet()) {
            long[] todayItr = deviceUseEntry.getValue();
            todayItr = ChartDrawUtils.translateIfBelowMinute(todayItr);
            allDeviceTwoDimensionArrays.add(ChartDrawUtils.groupDayHours(todayItr));
            ++deviceId;
            if (deviceId == MAX_DRAW_DEVICE_SIZE) {
                ParentControlLogger.logWarn(TAG,
                    "only support display the usage statistics of a maximum of six devices");
                break;
            }
        }

        final int hourCount = 4;
        List<List<BarEntry>> entryGroup = new ArrayList<>(SIX_DEVICE_COUNT);
        for (int i = 0; i < SIX_DEVICE_COUNT; ++i) {
            entryGroup.add(new ArrayList<BarEntry>(hourCount));
        }

        // Each groupDayHours result is read as [0..5][0..3]. There are six data sets of four
        // entries at x 0 to 3, and each entry stacks one value per device in map iteration order.
        // For example, set 2 at x 1 holds currentDeviceData[2][1] of every device.
        for (int hour = 0; hour < hourCount; ++hour) {
            for (int time = 0; time < SIX_DEVICE_COUNT; ++time) {
                int index = 0;
                float[] valueArray = new float[allDeviceTwoDimensionArrays.size()];
                for (long[][] currentDeviceData : allDeviceTwoDimensionArrays) {
                    // Pull out the long[][] array information of each device and fill in the float
                    valueArray[index] = currentDeviceData[time][hour];
                    ++index;
                }
                entryGroup.get(time).add(new BarEntry(hour, valueArray));
            }
        }
        ChartDrawUtils.translateDayLowValue(entryGroup);
        ArrayList<BarDataSet> dataSets = new ArrayList<>(SIX_DEVICE_COUNT);
        for (int index = 0; index < SIX_DEVICE_COUNT; ++index) {
            List<BarEntry> entry = entryGroup.get(index);
            dataSets.add(new BarDataSet(entry, ""));
        }
        addColoredBarData(dataSets, barChartData);
    }

    /**
     * Use-filled chart data.
     *
     * @param data the bar chart data, the data need to draw is included in the data
     * @param todayDurationDaily duration of today by every hour
     * @param dataSets all data for chart
     */
    public void fillTodayBarData(BarData data, long[] todayDurationDaily,
            ArrayList<BarDataSet> dataSets) {
        if (data == null || todayDurationDaily == null || dataSets == null) {
            ParentControlLogger.logWarn(TAG, "setBarData:invalid params");
            return;
        }
        final int hoursCount = 4;
        List<List<BarEntry>> entryGroup = new ArrayList<>(SIX_DEVICE_COUNT);
        for (int i = 0; i < SIX_DEVICE_COUNT; ++i) {
            entryGroup.add(new ArrayList<BarEntry>(hoursCount));
        }
        long[][] arrUseDuration = ChartDrawUtils.groupDayHours(todayDurationDaily);
        for (int hour = 0; hour < hoursCount; ++hour) {
            for (int time = 0; time < SIX_DEVICE_COUNT; ++time) {
                entryGroup.get(time).add(new BarEntry(hour, new float[] {arrUseDuration[time][hour]}));
            }
        }
        // Appends to the caller's dataSets and leaves data's existing sets in place. Durations are
        // used as given, with no translateIfBelowMinute or translateDayLowValue step.
        for (int i = 0; i < SIX_DEVICE_COUNT; ++i) {
            ArrayList<BarEntry> entry = (ArrayList<BarEntry>) entryGroup.get(i);
            BarDataSet barDataSet = new BarDataSet(entry, "");
            dataSets.add(barDataSet);
        }
        addBarDataSets(data, dataSets);
    }

    /**
     * Use-filled chart data.
     *
     * @param data the bar chart data, the data need to draw is included in the data
     * @param todayDurationDaily duration of today by every hour
     * @param lastDurationDaily duration of last day by every hour
     */
    public void setTodayBarData(BarData data, long[] todayDurationDaily,
            long[] lastDurationDaily) {
        if (data == null || todayDurationDaily == null || lastDurationDaily == null) {
            ParentControlLogger.logWarn(TAG, "setBarData:invalid params");
            return;
        }
        // Clears earlier sets so repeated calls don't stack old bars.
        data.notifyDataChanged();
        todayDurationDaily = ChartDrawUtils.translateIfBelowMinute(todayDurationDaily);
        // A last-day series shorter than 24 hours, or any series when isOptbEnabled is false, is
        // replaced by 24 zeros. Each entry then stacks today's value first and the last day's
        // value second.
        if (lastDurationDaily.length < LAST_DAY_HOUR_COUNT
                || !CommonUtils.isOptbEnabled()) {
            lastDurationDaily = new long[LAST_DAY_HOUR_COUNT];
        }else {
            lastDurationDaily = ChartDrawUtils.translateIfBelowMinute(lastDurationDaily);
        }

        final int hoursCount = 4;
        List<List<BarEntry>> entryGroup = new ArrayList<>(SIX_DEVICE_COUNT);
        for (int i = 0; i < SIX_DEVICE_COUNT; ++i) {
            entryGroup.add(new ArrayList<BarEntry>(hoursCount));
        }

        long[][] arrUseDurationDaily = ChartDrawUtils.groupDayHours(todayDurationDaily);
        if (lastDurationDaily.length < LAST_DAY_HOUR_COUNT) {
            for (int hour = 0; hour < hoursCount; ++hour) {
                for (int time = 0; time < SIX_DEVICE_COUNT; ++time) {
                    entryGroup.get(time).add(new BarEntry(hour,
                        new float[]{arrUseDurationDaily[time][hour]}));
                }
            }
        }else {
            long[][] lastDurationDailyGroup = ChartDrawUtils.groupDayHours(lastDurationDaily);
            for (int hour = 0; hour < hoursCount; ++hour) {
                for (int time = 0; time < SIX_DEVICE_COUNT; ++time) {
                    entryGroup.get(time).add(new BarEntry(hour,
                        new float[]{arrUseDurationDaily[time][hour],
                            lastDurationDailyGroup[time][hour]}));
                }
            }
        }
        ChartDrawUtils.translateDayLowValue(entryGroup);
        ArrayList<BarDataSet> dataSets = new ArrayList<>(SIX_DEVICE_COUNT);
        for (int i = 0; i < SIX_DEVICE_COUNT; ++i) {
            ArrayList<BarEntry> entry = (ArrayList<BarEntry>) entryGroup.get(i);
            BarDataSet barDataSet = new BarDataSet(entry, "");
            dataSets.add(barDataSet);
        }
        addBarDataSets(data, dataSets);
    }

    /**
     * Display the today's duration on the chart.
     *
     * @param combinedChart combinedChart which is compute in
     * @param barData the bar chart data, the data that needs to
     * draw is included in the barData.
     */
    public void showDeviceDataOnChart(CombinedChart combinedChart, BarData barData) {
        if (combinedChart == null || barData == null) {
            ParentControlLogger.logWarn(TAG, "showDeviceDataOnChart:invalid params");
            return;
        }
        // The data is attached before the axes are configured, because the axis range and labels
        // are derived from it.
        combinedChart.invalidate();
        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);
        combinedChart.setData(combinedData);

        // Set x axis, refresh view
        setupTimeAxis(combinedData.getXMax());
        int barPointsCount = (int) barData.getYMax();
        ArrayList<String> hoursList = BarChartManager.buildHourLabels(barPointsCount);
        long roundUpToHour = ChartDrawUtils.roundUpToHour(barPointsCount);
        // In RTL the labelled y axis goes on the left, and otherwise on the right. Both axes get
        // the same range either way.
        if (CommonUtils.isRtlLayout()) {
            configureLeftAxis(hoursList, roundUpToHour);
        }else {
            configureRightAxis(hoursList, roundUpToHour);
        }
        combinedChart.setTouchEnabled(true);
        combinedChart.getDescription().setEnabled(false);
        combinedChart.setDrawGridBackground(false);
        combinedChart.setDragEnabled(false);
        combinedChart.setScaleEnabled(false);
        combinedChart.setDrawBarShadow(false);
        combinedChart.setHighlightFullBarEnabled(false);
        combinedChart.notifyDataSetChanged();
        combinedChart.invalidate();
    }

    /**
     * User chooses multi device of a week view, displays the chart,
     * and fills in the chart data
     *
     * @param userId the userId of current child user
     * @param date date labels of the week
     * @param allDeviceData weekly data of every device
     * @param combinedChart combinedChart which is compute in
     */
    public void showMultiDevicesDataOnChart(String userId, ArrayList<String> date,
            Map<String, long[]> allDeviceData, CombinedChart combinedChart) {
        if (combinedChart == null || TextUtils.isEmpty(userId) || date == null) {
            ParentControlLogger.logWarn(TAG, "showMultiDevicesDataOnChart:invalid params");
            return;
        }
        // A null allDeviceData still yields an empty chart, because buildSevenDayBarData returns
        // an empty BarData.
        BarData ChartData = buildSevenDayBarData(allDeviceData);
        ChartDrawUtils.initCombinedChart(chart, xAxis);
        CombinedData combinedData = new CombinedData();
        combinedData.setData(ChartData);
        combinedChart.setData(combinedData);
        combinedChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                if (entry == null || highlight == null) {
                    ParentControlLogger.logError(TAG, "onValueSelected get null parameters.");
                    return;
                }
                int index = (int)entry.getX();
                // A click whose x has no matching date label is ignored. The date list is captured
                // by reference, so later changes to it affect clicks.
                if (index < date.size()) {
                    // List<String> index value is 0 to 6 int cast to coordinate value
                    String dayOfWeek = date.get(index);
                    onDevicePointClickDay(userId, combinedChart, entry, dayOfWeek, allDeviceData);
                }
            }

            @Override
            public void onNothingSelected() {
                // the point not selected
            }
        });
        ChartDrawUtils.setXAxisWeekDraw(context, xAxis, date, combinedData.getXMax());
        int barPointsCount = (int) ChartData.getYMax();
        ArrayList<String> hoursList = BarChartManager.buildHourLabels(barPointsCount);
        long roundUpToHour = ChartDrawUtils.roundUpToHour(barPointsCount);
        ChartDrawUtils.setRtlYAxis(context, leftAxis, rightAxis, hoursList, roundUpToHour);
        ChartDrawUtils.showDataChart(combinedChart);
    }

    /**
     * Maps a y value to a label only when it falls exactly on a multiple of unit and that multiple
     * has a label. For example, with unit 60 and labels [0h, 1h, 2h], 120 gives "2h", while 90 and
     * 180 give "". A unit of 0 makes the modulo throw an ArithmeticException, which is logged and
     * yields "".
     */
    private static class LabelAxisFormatter extends ValueFormatter {
        private List<String> labels;
        private long unit;

        /**
         * Constructor
         *
         * @param hourList Hourly data required for Y-axis labels
         * @param perHour the value interval between two labels
         */
        public LabelAxisFormatter(List<String> hourList, long perHour) {
            this.labels = hourList;
            this.unit = perHour;
        }

        @Override
        public String getFormattedValue(float value) {
            int val = (int)value;
            try {
                if (val % unit != 0) {
                    return "";
                }
                if (labels == null) {
                    return "";
                }
                if (labels.size() > val / unit) {
                    return labels.get((int) (val / unit));
                }
            } catch (ArithmeticException e) {
                ParentControlLogger.logWarn(TAG, "mUnit is zero");
            } catch (IndexOutOfBoundsException e) {
                ParentControlLogger.logWarn(TAG, "get IndexOutOfBoundsException");
            }
            return "";
        }
    }
}
