/*
 * Builds and shows usage-time bar charts on a CombinedChart in two layouts: an hourly layout,
 * where fillBarData fills six data sets and showDataOnChart displays them, and a seven-day layout,
 * where showOneDeviceDataOnChart or showWeekUsage turn per-day arrays into label-keyed maps and
 * value lists and hand them to showDataOnChartSeven. In the seven-day layout each bar is a single
 * foreground value, or a stacked foreground/background pair when the device is a child's phone
 * with Optb or setDualDataMode(true) was called. Tapping a seven-day bar looks up its label in the
 * foreground and background maps and shows a popup above the bar. The same maps feed the chart's
 * accessibility description, so they must be set before showDataOnChartSeven runs. The axes and
 * context come from the constructor, and the last popup is kept so dismissPopWindow can close it.
 */
package com.huawei.parentcontrol.utils.manager;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.enums.HourIndex;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.ui.ChartDrawUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理柱状图图表类
 */
public class BarChartManager {
    /**
     * TIME_6_LENGTH groups of TIME_4_LENGTH entries give the 24 values that fillBarData expects
     * for its stacked form.
     */
    private static final int TIME_4_LENGTH = 4;

    private static final int TIME_6_LENGTH = 6;

    private static final int STR_COUNT_TWO = 2;

    private static final String TAG = "BarChartManager";

    /**
     * Volatile so that a value set by setDualDataMode is seen by the reads in the chart-building
     * and click paths.
     */
    private volatile boolean dualDataMode = false;

    private CombinedChart chart;

    /**
     * Holds only the most recently shown popup, which is replaced on each tap and closed by
     * dismissPopWindow or by the next tap.
     */
    private PopWindowManager popWindowManager = null;

    private YAxis leftAxis;

    private YAxis rightAxis;

    private XAxis xAxis;

    private Context context;

    /**
     * Keyed by the x-axis label of each day, and read by the tap popup and by the accessibility
     * description.
     */
    private Map<String, Long> foregroundDataMap;

    private Map<String, Long> backgroundDataMap;

    /**
     * 构造函数
     *
     * @param context 定义Context
     * @param barChart 定义柱状图容器
     */
    public BarChartManager(Context context, CombinedChart barChart) {
        // If either argument is null, every field stays null, and later calls that use the axes or
        // the context depend on them being set.
        if (context == null || barChart == null) {
            ParentControlLogger.logWarn(TAG, "StringSevenAxisValueFormatter:invalid params");
            return;
        }
        this.chart = barChart;
        leftAxis = chart.getAxisLeft();
        rightAxis = chart.getAxisRight();
        xAxis = chart.getXAxis();
        this.context = context;
    }

    /**
     * 扩充y轴坐标最低值
     *
     * @param maxValue 数据最大值
     */
    public static ArrayList<String> buildHourLabels(int maxValue) {
        // The result always has two labels: "0" for the axis bottom and a whole-hour label for the
        // top.
        ArrayList<String> axisValues = new ArrayList<>(STR_COUNT_TWO);
        // One hour expressed in milliseconds, so maxValue is read as milliseconds.
        final int hourUnit = 3600000;
        axisValues.add("0");
        // 最大值非正时按一小时显示
        if (maxValue <= 0) {
            maxValue = hourUnit;
        }
        // The hour count is rounded up. For example, 5,400,000 gives 1 with a remainder of
        // 1,800,000, so the count is 2; exactly 7,200,000 gives 2. The count is passed twice, once
        // to choose the plural form and once as the format argument.
        axisValues.add(SafeResource.getQuantityString(GlobalContextHelper.getAppContext(),
                R.plurals.simple_hour_2, maxValue / hourUnit + (maxValue % hourUnit == 0 ? 0 : 1),
                maxValue / hourUnit + (maxValue % hourUnit == 0 ? 0 : 1)));
        return axisValues;
    }

    /**
     * 创建柱子数据--近七天
     *
     * @param valuesXa   X轴数据
     * @param valuesYa   Y轴数据
     * @param barChart   柱状图
     * @param xForegroundValues 第二条Y轴数据
     * @return BarData
     */
    private BarData createUseTimeBarData(List<String> valuesXa,
            List<Float> valuesYa, List<Float> xForegroundValues, CombinedChart barChart) {
        // With no chart, an empty BarData is returned, so callers still get a non-null object.
        if (barChart == null) {
            ParentControlLogger.logWarn(TAG, "getUseBarChartDataSeven ->xValues "
                    + "or yForegroundValues or barChart is null");
            return new BarData();
        }
        BarDataSet useTimeBarData;
        String strUseTime = SafeResource.getString(context, R.string.activity_use_time);
        BarData barData = new BarData();
        // Uses the same condition as onPointClick and createDialogText, so the stacked bars and
        // the three-value popup text always appear together.
        if (CommonUtils.isChildsPhoneWithOptb(context) || dualDataMode) {
            useTimeBarData = createDualBarData(valuesXa, valuesYa, xForegroundValues);
        } else {
            useTimeBarData = createSingleBarData(context, valuesXa, valuesYa, R.color.theme_primary_activate, strUseTime);
        }
        barData.addDataSet(useTimeBarData);
        // Bar width is in x-axis units, and each bar sits at an integer x, so 0.2 leaves wide gaps
        // between the bars.
        barData.setBarWidth(0.2f);
        return barData;
    }

    /**
     * The key is the x-axis label of the tapped bar, and entry.getX() is its index, which is
     * passed to the weekday label lookup.
     */
    private void onPointClick(CombinedChart barChart, Entry entry, String key, String wrapperDeviceName) {
        if (barChart == null || entry == null || key == null) {
            ParentControlLogger.logWarn(TAG, "onPointClickDay:invalid params");
            return;
        }
        float value = entry.getX();
        // Closes the previous popup first, so that at most one popup stays on screen.
        if (popWindowManager != null) {
            popWindowManager.dismissPopup();
        }
        // This is the default single-value text. In stacked mode it is replaced below by a text
        // that also shows background time, and by a variant that includes the device name when one
        // is given.
        String msg = SafeResource.getString(context, R.string.tips_data, TimeUtils.getWeekDayLabel(context, key, (int) value),
                TimeUtils.formatElapsedTime(context, foregroundDataMap.get(key)));
        if (CommonUtils.isChildsPhoneWithOptb(context) || dualDataMode) {
            String foregroundDateString = TimeUtils.getWeekDayLabel(context, key, (int) value);
            String foregroundTimeString = TimeUtils.formatElapsedTime(context, foregroundDataMap.get(key));
            String backgroundTimeString = TimeUtils.formatElapsedTime(context, backgroundDataMap.get(key));
            if (TextUtils.isEmpty(wrapperDeviceName)) {
                msg = SafeResource.getString(context, R.string.usege_statistic_gorization,
                        foregroundDateString, foregroundTimeString, backgroundTimeString);
            } else {
                msg = SafeResource.getString(context, R.string.remoteguard_usage_statistic_gorization,
                        foregroundDateString, wrapperDeviceName, foregroundTimeString, backgroundTimeString);
            }
        }
        showPopupForEntry(msg, barChart, entry);
    }

    /**
     * Each call makes a new PopWindowManager and stores it in the field, so dismissPopWindow can
     * reach it later.
     */
    private void showPopupForEntry(String msg, CombinedChart barChart, Entry entry) {
        popWindowManager = new PopWindowManager(context);
        popWindowManager.showPopup(ChartDrawUtils.createTotalText(context, msg));
        int chartHeight = SafeResource.getDimensionPixelSize(context, R.dimen.line_chart_height);
        // Converts the entry's data coordinates into chart pixel coordinates against the left
        // axis.
        MPPointD chartPoint = barChart.getPixelForValues(entry.getX(), entry.getY(), YAxis.AxisDependency.LEFT);
        int chartHeightHalf = popWindowManager.measureHeight();
        int chartWidthHalf = popWindowManager.measureWidth();
        // showAsDropDown places the popup below the anchor, so the code passes a negative offset
        // to lift it. It lifts by (chart height minus the bar point's y) to reach the bar top, by
        // the popup's measured height so the popup sits above the bar, and by a further 3dp gap.
        // For example, a height of 600, a point y of 200, a popup height of 80 and 3dp equal to
        // 9px give 489.
        int yValue = chartHeightHalf + chartHeight - (int) chartPoint.y + DisplayUtils.dp2pxSystem(3);
        int xValue = popWindowManager.calculateChartBubbleX(chartWidthHalf, (int) chartPoint.x, barChart);
        // The last argument is the gravity, chosen by layout direction.
        popWindowManager.getPopupWindow().showAsDropDown(barChart, xValue, -yValue, !CommonUtils.isRtlLayout() ? Gravity.NO_GRAVITY : Gravity.LEFT);
    }

    /**
     * 表示x轴数据的格式化输出
     *
     * <p>xAxis2
     * .setValueFormatter(new StringSevenAxisValueFormatter(周一..周日));
     */
    public static class StringSevenAxisValueFormatter extends ValueFormatter {
        /**
         * Stays null if the constructor receives null.
         */
        private List<String> xValues;

        /**
         * 构造函数
         *
         * @param labels x轴数据
         */
        public StringSevenAxisValueFormatter(List<String> labels) {
            if (labels == null) {
                ParentControlLogger.logWarn(TAG, "StringSevenAxisValueFormatter:invalid xValues");
                return;
            }
            xValues = labels;
        }

        @Override
        public String getFormattedValue(float value) {
            // Label positions are truncated to an index, so 2.7 shows label 2. Any value below 0
            // or above the last index, such as 6.5 with seven labels, yields an empty label.
            float lastIndex = (float) (xValues.size() - 1);
            return value < 0 || value > lastIndex ? "" : xValues.get((int) value);
        }
    }

    /**
     * 表示x轴数据的格式化输出
     *
     * <p>xAxis2
     * .setValueFormatter(new StringAxisValueFormatter(...));
     */
    public static class StringAxisValueFormatter extends ValueFormatter {
        /**
         * The spacing between labelled x values. Only exact multiples of it get a label.
         */
        private long unit;
        private List<String> values;

        /**
         * 构造函数
         *
         * @param labels x轴数据
         */
        public StringAxisValueFormatter(List<String> labels, long time) {
            if (labels == null) {
                ParentControlLogger.logWarn(TAG, "StringAxisValueFormatter:invalid values");
                return;
            }
            values = labels;
            unit = time;
        }

        @Override
        public String getFormattedValue(float value) {
            // The float is truncated before the arithmetic. For example, with a unit of 6, a value
            // of 12.4 becomes 12, gives index 2 and shows the third label, while 13 shows nothing.
            long intValue = (int) value;
            try {
                if (intValue % unit != 0
                        || values == null
                        || values.size() <= (int) (intValue / unit)) {
                    return "";
                }
            } catch (ArithmeticException exception) {
                ParentControlLogger.logWarn(TAG, "mUnit is zero");
                return "";
            }
            return values.get((int) (intValue / unit));
        }
    }

    /**
     * 设置容器background数据信息
     *
     * @param info 数据集合
     */
    public void setBackgroundDataMap(Map<String, Long> info) {
        // A null argument is ignored, and the previously set map is kept.
        if (info == null) {
            ParentControlLogger.logWarn(TAG, "setBackgroundDataMap:invalid params");
            return;
        }
        backgroundDataMap = info;
    }

    /**
     * 设置柱状图数据
     *
     * @param barChartData   要设置的数据
     * @param yForegroundValues 前台数据
     * @param yValues        后台数据
     * @param dataSets       要设置的dataSet
     */
    public void fillBarData(BarData barChartData,
         long[] yForegroundValues, long[] yValues, ArrayList<BarDataSet> dataSets) {
        if (barChartData == null || dataSets == null) {
            ParentControlLogger.logWarn(TAG, "setBarData:invalid params");
            return;
        }
        if (yForegroundValues == null || yValues == null) {
            ParentControlLogger.logWarn(TAG, "setBarData:invalid data");
            return;
        }
        // notifyDataChanged is called before the new sets are added below.
        barChartData.notifyDataChanged();
        // The result is six lists, one per data set, each holding four entries placed at x = 0..3.
        List<List<BarEntry>> leftDateList = new ArrayList<>(TIME_6_LENGTH);
        for (int i = 0; i < TIME_6_LENGTH; i++) {
            leftDateList.add(new ArrayList<BarEntry>(TIME_4_LENGTH));
        }
        // The array defaults to all zeros, so the stacked form shows empty background segments
        // unless the device is a child's phone with Optb enabled and at least 24 values were
        // given.
        long[] backgroundValues = new long[24];
        if (yValues.length >= TIME_6_LENGTH * TIME_4_LENGTH && CommonUtils.isChildsPhone(context) && CommonUtils.isOptbEnabled()) {
            backgroundValues = ChartDrawUtils.translateIfBelowMinute(yValues);
        }
        // Foreground values are always converted, while background values are converted only under
        // the condition above.
        long[] foregroundValues = ChartDrawUtils.translateIfBelowMinute(yForegroundValues);
        long[][] foregroundValuesGroup = ChartDrawUtils.groupDayHours(foregroundValues);
        // At least 24 values yields stacked entries of [foreground, background]; fewer yields
        // single-value entries. The grouped arrays are indexed [set j][position i].
        if (yValues.length >= TIME_6_LENGTH * TIME_4_LENGTH) {
            long[][] backgroundValuesGroup = ChartDrawUtils.groupDayHours(backgroundValues);
            for (int i = 0; i < TIME_4_LENGTH; i++) {
                for (int j = 0; j < TIME_6_LENGTH; j++) {
                    leftDateList.get(j).add(new BarEntry(i,
                        new float[]{foregroundValuesGroup[j][i], backgroundValuesGroup[j][i]}));
                }
            }
        } else {
            for (int i = 0; i < TIME_4_LENGTH; i++) {
                for (int j = 0; j < TIME_6_LENGTH; j++) {
                    leftDateList.get(j).add(new BarEntry(i,
                        new float[]{foregroundValuesGroup[j][i]}));
                }
            }
        }
        // Adjusts small values across all six lists before the data sets are built from them.
        ChartDrawUtils.translateDayLowValue(leftDateList);
        for (int j = 0; j < TIME_6_LENGTH; j++) {
            BarDataSet set =
                new BarDataSet(leftDateList.get(j), "");
            // Two colors are given, one for each stack segment: foreground first, then background.
            set.setColors(SafeResource.getColor(context, R.color.theme_primary_activate),
                SafeResource.getColor(context, R.color.emui_color_2));
            set.setDrawValues(false);
            barChartData.addDataSet(set);
        }
    }

    /**
     * 设置single说明信息.
     *
     * @param chart 设置的图标
     */
    private void setChartDescription(CombinedChart chart) {
        long foregroundUsageInDay;
        long backgroundUsageInDay;

        StringBuilder builder = new StringBuilder();
        final int sevenDayIndex = 6;
        // True gives a three-value text with background time, and false gives a two-value text.
        // This does not depend on dualDataMode.
        boolean typePerson = CommonUtils.isChildsPhoneWithOptb(context);
        List<String> periods = TimeUtils.getLast7DaysLabels();
        // 将时间今天替换，大家看得清楚一点
        periods.set(sevenDayIndex, SafeResource.getString(context, R.string.today));
        String content = "";
        int index = 0;
        for (String day : periods) {
            String weekday = TimeUtils.getWeekDayLabel(context, day, index++);
            // getOrDefault treats a missing day as zero. Both maps must be non-null here.
            foregroundUsageInDay = foregroundDataMap.getOrDefault(day, 0L);
            backgroundUsageInDay = backgroundDataMap.getOrDefault(day, 0L);
            // Days with no foreground and no background use are left out of the description.
            if (foregroundUsageInDay == 0 && backgroundUsageInDay == 0) {
                continue;
            } else {
                String foregroundTime = TimeUtils.formatElapsedTime(context, foregroundUsageInDay);
                if (typePerson) {
                    String backgroundTime = TimeUtils.formatElapsedTime(context, backgroundUsageInDay);
                    content = SafeResource.getString(context, R.string.usege_statistic_gorization,
                            weekday, foregroundTime, backgroundTime);
                } else {
                    content = SafeResource.getString(context, R.string.tips_data, weekday, foregroundTime);
                }
            }
            // Each included day ends with ";", so the description is a single string of day
            // entries.
            builder.append(content).append(";");
        }
        // 设置无障碍描述
        chart.setFocusable(true);
        chart.setContentDescription(builder.toString());
    }

    /**
     *  解除图表弹窗
     */
    public void dismissPopWindow() {
        if (popWindowManager != null) {
            popWindowManager.dismissPopup();
        }
    }

    /**
     * 构建土司文本
     *
     * @param context        上下文
     * @param foregroundData foreground数据
     * @param backgroundData background数据
     * @param position       点击坐标
     * @return SpannableString
     */
    public SpannableString createDialogText(Context context, long[] foregroundData,
        long[] backgroundData, int position) {
        String startTimeString;
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getDialogText -> context is null");
            return new SpannableString("");
        }
        if (foregroundData == null || backgroundData == null) {
            ParentControlLogger.logWarn(TAG, "getDialogText:invalid data");
            return new SpannableString("");
        }
        // In RTL layouts the bars are mirrored, so the tapped position is reflected against
        // TWENTY_THREE_HOUR_INDEX's hour. For example, if that hour is 23, position 5 reads slot
        // 18.
        int currentPosition = CommonUtils.isRtlLayout()
            ? (HourIndex.TWENTY_THREE_HOUR_INDEX.getHour() - position)
            : position;
        final int startQuarterHour1 = currentPosition;
        final int startQuarterHour2 = currentPosition + 1;
        // The label covers the hour range from currentPosition to currentPosition + 1. Both arrays
        // need an element at currentPosition.
        startTimeString = SafeResource.getString(this.context, R.string.today_time, startQuarterHour1, startQuarterHour2);
        String foregroundTime = TimeUtils.formatElapsedTime(context, foregroundData[currentPosition]);
        String backgroundTime = TimeUtils.formatElapsedTime(context, backgroundData[currentPosition]);
        String text;
        // Falls back to the single-value text only when neither the child-phone Optb condition nor
        // dualDataMode holds.
        if (!CommonUtils.isChildsPhoneWithOptb(this.context) && !dualDataMode) {
            text = SafeResource.getString(this.context, R.string.tips_data, startTimeString, foregroundTime);
        } else {
            text = SafeResource.getString(this.context, R.string.usege_statistic_gorization,
                    startTimeString, foregroundTime, backgroundTime);
        }
        SpannableString spannableString = new SpannableString(text);
        // Applies the body3 text appearance across the whole text.
        spannableString.setSpan(new TextAppearanceSpan(context,
            R.style.androidhwext_style_constant_text_size_body3), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 默认为false,不启用前台，后台分色，需要的地方显示调用
     *
     * @param dual 是否使用前台，后台分色
     */
    public void setDualDataMode(boolean dual) {
        // This takes effect only on charts and texts built after the call.
        dualDataMode = dual;
    }

    /**
     * 在图表上设置数据——从今日到...
     *
     * @param chart  图表
     * @param chartData 要显示的数据
     */
    public void showDataOnChart(CombinedChart chart,
        BarData chartData) {
        if (chart == null || chartData == null) {
            ParentControlLogger.logWarn(TAG, "showDataOnChart:invalid params");
            return;
        }
        // The BarData is wrapped in CombinedData because the chart is a CombinedChart.
        CombinedData data = new CombinedData();
        data.setData(chartData);
        chart.setData(data);
        // The x-axis maximum is derived from the data's largest x. The y-axis labels and range
        // come from its largest y, rounded up to a whole hour.
        setupXAxisLabels(data.getXMax());
        ArrayList<String> labels = buildHourLabels((int) chartData.getYMax());
        long chartRange = ChartDrawUtils.roundUpToHour((int) chartData.getYMax());
        ChartDrawUtils.setRtlYAxis(context, leftAxis, rightAxis, labels, chartRange);
        ChartDrawUtils.showDataChart(chart);
    }

    /**
     * 在图表上设置数据——近7天
     */
    public void showDataOnChartSeven(ArrayList<String> xValues,
        List<Float> yForegroundValues, CombinedChart barChart, List<Float> yXValues, String wrapperDeviceName) {
        if (null == barChart || xValues == null) {
            ParentControlLogger.logWarn(TAG, "showDataOnChartSeven " + "->xValues or barChart is null");
            return;
        }
        if (yForegroundValues == null || yXValues == null) {
            ParentControlLogger.logWarn(TAG, "showDataOnChartSeven:invalid data");
            return;
        }
        // Builds single or stacked bars using the same mode rule as the tap popup.
        BarData singleChartData = createUseTimeBarData(xValues, yForegroundValues, yXValues, barChart);
        // 初始化柱状图设置
        ChartDrawUtils.initCombinedChart(chart, xAxis);
        // 创建组合数据
        CombinedData data = new CombinedData();
        data.setData(singleChartData);
        barChart.setData(data);
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                if (entry == null || highlight == null) {
                    ParentControlLogger.logError(TAG, "get null parameters.");
                    return;
                }

                // 获取所点击的点
                int clickPoint = (int) entry.getX();
                // Taps beyond the last label are ignored.
                if (clickPoint >= xValues.size()) {
                    // 超出范围则忽略
                    return;
                }
                // 查询点击当天前台运行时间
                String curString = xValues.get(clickPoint);
                onPointClick(barChart, entry, curString, wrapperDeviceName);
            }

            @Override
            public void onNothingSelected() {
                // 不处理
            }
        });
        // The weekday labels and the axis range are set only after the data is attached, because
        // data.getXMax() depends on it.
        ChartDrawUtils.setXAxisWeekDraw(context, xAxis, xValues, data.getXMax());
        ArrayList<String> labels = buildHourLabels((int) singleChartData.getYMax());
        long chartRange = ChartDrawUtils.roundUpToHour((int) singleChartData.getYMax());
        ChartDrawUtils.setRtlYAxis(context, leftAxis, rightAxis, labels, chartRange);
        ChartDrawUtils.showDataChart(barChart);
        // The description is built last. It reads the foreground and background maps, which must
        // already be set.
        setChartDescription(barChart);
    }

    /**
     * 绘制单个设备的使用时长,仅用于家长设备界面
     *
     * @param xValues xValues
     * @param foregroundValues foregroundUsage
     * @param backgroundValues backgroundUsage
     * @param device device
     */
    public void showOneDeviceDataOnChart(ArrayList<String> xValues, long[] foregroundValues,
        long[] backgroundValues, CombinedChart barChart, String device) {
        if (barChart == null || xValues == null) {
            ParentControlLogger.logWarn(TAG, "showOneDeviceDataOnChart:invalid params");
            return;
        }
        if (foregroundValues == null || backgroundValues == null) {
            ParentControlLogger.logWarn(TAG, "showOneDeviceDataOnChart:invalid data array");
            return;
        }
        // Fresh maps replace any maps set through the setters, so the popup and the description
        // use only this call's data.
        foregroundDataMap = new HashMap<>();
        backgroundDataMap = new HashMap<>();
        List<Float> yForegroundValues = new ArrayList<>();
        List<Float> yBackgroundValues = new ArrayList<>();
        // Slot 0 of the week arrays is the extra day before the week, so label i takes slot i + 1.
        int index = 1;
        // Both arrays need at least xValues.size() + 1 entries. If a label repeats, the map keeps the
        // later value while both lists keep every value.
        for (String key : xValues) {
            foregroundDataMap.put(key, foregroundValues[index]);
            backgroundDataMap.put(key, backgroundValues[index]);
            yForegroundValues.add((float) foregroundValues[index]);
            yBackgroundValues.add((float) backgroundValues[index]);
            index++;
        }
        if (CommonUtils.isRtlLayout()) {
            Collections.reverse(yForegroundValues);
            Collections.reverse(yBackgroundValues);
            // Reverses the caller's xValues list in place, keeping the labels aligned with the
            // reversed bars. The map keys are unaffected.
            Collections.reverse(xValues);
        }
        showDataOnChartSeven(xValues, yForegroundValues, barChart, yBackgroundValues, device);
    }

    private void setupXAxisLabels(float data) {
        List<String> xValues = new ArrayList<>(STR_COUNT_TWO);
        // Five labels mark hours 0, 6, 12, 18 and 24, using two string templates.
        // IndexAxisValueFormatter shows label k at x = k.
        xValues.add(SafeResource.getString(context, R.string.time_clock2, 0));
        xValues.add(SafeResource.getString(context, R.string.time_clock2,
                HourIndex.SIX_HOUR_INDEX.getHour()));
        xValues.add(SafeResource.getString(context, R.string.time_clock1,
                HourIndex.TWELVE_HOUR_INDEX.getHour()));
        xValues.add(SafeResource.getString(context, R.string.time_clock1,
                HourIndex.EIGHTEEN_HOUR_INDEX.getHour()));
        xValues.add(SafeResource.getString(context, R.string.time_clock1, 24));
        if (CommonUtils.isRtlLayout()) {
            Collections.reverse(xValues);
        }
        xAxis.setAxisMinimum(0f);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xValues));
        // Must run after the formatter is set; it fixes the styling and sets the maximum to data +
        // 1.
        configureXAxis(data);
    }

    private void configureXAxis(float data) {
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(false);
        xAxis.setGranularity(1f);
        // BigDecimal of a float keeps its exact binary value. For example, 3.0 gives an axis
        // maximum of 4.0.
        BigDecimal bigDecimal = new BigDecimal(data);
        BigDecimal bigDecimal1 = new BigDecimal(1);
        BigDecimal chartRange = bigDecimal.add(bigDecimal1);
        xAxis.setAxisMaximum(chartRange.floatValue());
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextColor(SafeResource.getColor(context, R.color.switch_preference_summary_enable));
    }

    private BarDataSet createDualBarData(List<String> valuesXa,
        List<Float> valuesYa, List<Float> valuesYb) {
        // Returns null when either value list is empty.
        if (valuesYa.size() == 0 || valuesYb.size() == 0) {
            return null;
        }
        List<BarEntry> yValues = new ArrayList<>(0);
        int valuesXaSize = valuesXa.size();
        // The loop runs over the label count, so both value lists need at least that many
        // elements. Each entry stacks [first list, second list] at x = i.
        for (int i = 0; i < valuesXaSize; i++) {
            float xValue = valuesYa.get(i);
            float yValue = valuesYb.get(i);
            yValues.add(new BarEntry(i, new float[]{xValue, yValue}));
        }
        ChartDrawUtils.translateWeekLowValue(yValues);
        com.github.mikephil.charting.data.DataSet set;
        set = new BarDataSet(yValues, "");
        ((BarDataSet) set).setColors(SafeResource.getColor(context, R.color.theme_primary_activate),
            SafeResource.getColor(context, R.color.emui_color_2));
        set.setDrawValues(false);
        return (BarDataSet) set;
    }

    /**
     * 创建柱子数据——近七天
     *
     * @param valuesX   X轴数据：使用该坐标分辨是哪一排数据
     * @param valuesY   Y轴数据
     * @param colorId   柱子颜色
     * @param titleText 柱子旁边信息显示
     */
    public BarDataSet createSingleBarData(Context context,
        List<String> valuesX, List<Float> valuesY, int colorId, String titleText) {
        if (context == null || valuesX == null || valuesY == null) {
            ParentControlLogger.logWarn(TAG, "setBarSevenData:invalid params");
            return null;
        }

        // An empty label or value list gives null rather than an empty data set.
        if (valuesX.size() == 0) {
            ParentControlLogger.logWarn(TAG, "setBarSevenData ->valuesX is null");
            return null;
        }
        if (valuesY.size() == 0) {
            ParentControlLogger.logWarn(TAG, "setBarSevenData ->valuesY is null");
            return null;
        }

        List<BarEntry> yValues = new ArrayList<>(0);
        // Y轴数据
        int valuesXSize = valuesX.size();
        // One entry is made per label at x = i. valuesY must have at least as many elements as
        // valuesX.
        for (int i = 0; i < valuesXSize; i++) {
            float value = valuesY.get(i);
            BarEntry entry = new BarEntry(i, value);
            yValues.add(entry);
        }
        ChartDrawUtils.translateWeekLowValue(yValues);
        BarDataSet set = new BarDataSet(yValues, titleText);
        // 设置柱子颜色
        set.setColor(SafeResource.getColor(context, colorId));
        // 点击显示或隐藏柱子顶部数据值
        set.setDrawValues(false);
        return set;
    }

    /**
     * 设置容器前台数据信息
     *
     * @param info 数据集合
     */
    public void setForegroundDataMap(Map<String, Long> info) {
        // A null argument is ignored, and the previously set map is kept.
        if (info == null) {
            ParentControlLogger.logWarn(TAG, "setForegroundDataMap:invalid params");
            return;
        }
        foregroundDataMap = info;
    }

    /**
     * Same behavior as showOneDeviceDataOnChart, including the in-place reversal of xValues in RTL
     * layouts.
     */
    public void showWeekUsage(ArrayList<String> xValues, long[] foregroundValues, long[] backgroundValues,
        CombinedChart barChart, String device) {
        showOneDeviceDataOnChart(xValues, foregroundValues, backgroundValues, barChart, device);
    }
}
