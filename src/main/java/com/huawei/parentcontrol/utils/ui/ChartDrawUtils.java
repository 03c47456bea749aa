/*
 * Configures MPAndroidChart CombinedChart usage charts and prepares the usage values they show.
 * Day data goes from 24 hourly ints through translateDayChartShowData and groupDayHours into a 6×4
 * grid, with each row taking four HourIndex positions. For stacked bars, translateDayLowValue and
 * translateWeekLowValue find the tallest bar, where a bar's height is the sum of its y values, and
 * take 5% of it as a floor. translateLowValue then raises small segments to that floor by writing
 * new value arrays back into the caller's BarEntry objects. The axis helpers style the chart and
 * axes, and setRtlYAxis shows the labelled Y axis on the right, or on the left in right-to-left
 * layouts.
 */
package com.huawei.parentcontrol.utils.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.HourIndex;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.manager.BarChartManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 表格绘制工具类
 */
public class ChartDrawUtils {
    private static final String TAG = "ChartDrawUtils";

    /**
     * 小于1小时按照1小时显示，大于1小时按照整小时显示
     *
     * @param totalTime 使用总时长
     * @return 按整小时向上取整后的时长
     */
    public static long roundUpToHour(int totalTime) {
        // Zero usage still gives a one-hour range, so the axis maximum is never zero; e.g. 0 →
        // 3,600,000 ms.
        if (totalTime == 0) {
            return 3600000L;
        } else if (totalTime % 3600000 == 0) {
            // Exact hour multiples are kept as they are, e.g. 7,200,000 → 7,200,000.
            return (totalTime / 3600000) * 3600000L;
        } else {
            // Integer division drops the partial hour and one hour is added back, e.g. 5,400,000
            // (1.5 h) → (1 + 1) × 3,600,000 = 7,200,000; multiplying by a long literal keeps the
            // product from overflowing int.
            return ((totalTime / 3600000) + 1) * 3600000L;
        }
    }

    /**
     * 给字符串设置文字样式
     *
     * @param context 上下文对象
     * @param totalStr 要设置样式的字符串
     * @return 设置成功的字符串
     */
    public static SpannableString createTotalText(Context context, String totalStr) {
        // Returns null rather than an unstyled span, so callers must null-check the result.
        if (context == null || TextUtils.isEmpty(totalStr)) {
            ParentControlLogger.logWarn(TAG, "getDialogText:receive bad parameter. totalStr is null");
            return null;
        }
        SpannableString dialogSpan = new SpannableString(totalStr);
        // The style covers the whole text from index 0 to its length; EXCLUSIVE_EXCLUSIVE keeps
        // text later inserted at either edge unstyled.
        dialogSpan.setSpan((new TextAppearanceSpan(context, R.style.androidhwext_style_constant_text_size_body3)),
                0, totalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return dialogSpan;
    }

    /**
     * 控制柱状图的基础配置
     *
     * @param combinedChart 图表对象
     * @param xAxis X轴对象
     */
    public static void initCombinedChart(CombinedChart combinedChart, XAxis xAxis) {
        if (combinedChart == null || xAxis == null) {
            ParentControlLogger.logWarn(TAG, "initCombinedChart:invalid params");
            return;
        }
        // 图表是否背景色，FALSE为不绘制背景色
        combinedChart.setDrawGridBackground(false);
        // 不绘制边框
        combinedChart.setDrawBorders(false);
        // 获取图形底部的标识
        Legend lengLabel = combinedChart.getLegend();
        // 标识的形状
        lengLabel.setForm(Legend.LegendForm.LINE);
        // 不显示标识框
        lengLabel.setEnabled(false);
        // 字号
        lengLabel.setTextSize(11.0f);
        // 标识在图表底部显示
        lengLabel.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        // 水平对齐方式
        lengLabel.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        // 水平排列
        lengLabel.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        // Only the X grid lines are set here; setXAxisWeekDraw sets the other X axis properties.
        xAxis.setDrawGridLines(false);
    }

    /**
     * 获取BarEntry里数值之和的最大值
     *
     * @param barEntryList BarEntry的集合
     * @param maxValue 最大值
     * @return BarEntry里数值之和的最大值
     */
    private static float maxBarEntryValue(List<BarEntry> barEntryList, float maxValue) {
        // A null or empty list returns the incoming maxValue unchanged, so a running maximum
        // passed in carries through.
        if (barEntryList == null || barEntryList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "maxBarEntryValue:invalid params");
            return maxValue;
        }
        ArrayList<BarEntry> entries = new ArrayList<>(barEntryList);
        // 找出最大值
        for (BarEntry entry : entries) {
            // Each bar's height is the sum of its stacked segments, e.g. {2, 3} → 5; the result is
            // the largest such sum or the incoming maxValue, whichever is bigger.
            maxValue = Math.max(maxValue, sumFloatArray(entry.getYVals()));
        }
        return maxValue;
    }

    /**
     * 设置Y轴坐标
     *
     * @param context 应用上下文
     * @param leftAxis 左侧Y轴
     * @param rightAxis 右侧Y轴
     * @param yAxisValues Y轴的刻度值
     * @param globalMax Y轴最大值
     */
    private static void setYAxesNormal(Context context, YAxis leftAxis,
                                       YAxis rightAxis, ArrayList<String> yAxisValues, long globalMax) {
        // 隐藏左侧坐标
        leftAxis.setAxisMinimum(0f);
        // The hidden left axis still gets the same 0..globalMax range as the right one, so data
        // plotted against either axis scales the same way.
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMaximum(globalMax);
        // 显示右侧Y轴
        rightAxis.setAxisMinimum(0f);
        // 设置纵坐标最大值
        rightAxis.setAxisMaximum(globalMax);
        rightAxis.setDrawLabels(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(true);
        // Forcing a count of 2 places labels at the ends of the range, 0 and globalMax.
        rightAxis.setLabelCount(2, true);
        rightAxis.setGridColor(SafeResource.getColor(context, R.color.line_chart_grid_line_color));
        // The formatter's step is globalMax split into size − 1 intervals, e.g. globalMax
        // 7,200,000 with 3 strings → 3,600,000; with one or zero strings the step is globalMax,
        // which avoids dividing by zero.
        rightAxis.setValueFormatter(new BarChartManager.StringAxisValueFormatter(yAxisValues, (yAxisValues.size() > 1)
                    ? globalMax / (yAxisValues.size() - 1) : globalMax));
        rightAxis.setCenterAxisLabels(false);
        rightAxis.setTextColor(SafeResource.getColor(context, R.color.switch_preference_summary_enable));
        rightAxis.setXOffset(6f);
    }

    /**
     * 设置Y轴坐标,从右到左布局时显示左侧Y轴
     *
     * @param context 应用上下文
     * @param leftAxis 左侧Y轴
     * @param rightAxis 右侧Y轴
     * @param yAxisValues Y轴的刻度值
     * @param globalMax Y轴最大值
     */
    private static void setYAxesRtl(Context context, YAxis leftAxis, YAxis rightAxis,
                                    ArrayList<String> yAxisValues, long globalMax) {
        // 隐藏右侧Y轴
        rightAxis.setAxisMinimum(0f);
        // Mirror of setYAxesNormal with the roles swapped: the right axis keeps the shared range
        // but draws nothing.
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMaximum(globalMax);
        // 显示左侧Y轴
        leftAxis.setAxisMinimum(0f);
        // 设置纵坐标最大值
        leftAxis.setAxisMaximum(globalMax);
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setLabelCount(2, true);
        leftAxis.setGridColor(SafeResource.getColor(context, R.color.line_chart_grid_line_color));
        // Same step rule as in setYAxesNormal, so both layouts label the axis identically.
        leftAxis.setValueFormatter(new BarChartManager.StringAxisValueFormatter(yAxisValues, (yAxisValues.size() > 1)
                        ? globalMax / (yAxisValues.size() - 1) : globalMax));
        leftAxis.setTextColor(SafeResource.getColor(context, R.color.switch_preference_summary_enable));
        leftAxis.setXOffset(6f);
    }

    /**
     * 设置Y轴坐标，按布局方向区分左右
     *
     * @param context 应用上下文
     * @param leftAxis 左侧Y轴
     * @param rightAxis 右侧Y轴
     * @param yAxisValues Y轴的刻度值
     * @param globalMax Y轴最大值
     */
    public static void setRtlYAxis(Context context, YAxis leftAxis, YAxis rightAxis,
                                   ArrayList<String> yAxisValues, long globalMax) {
        // Both checks log and return before touching either axis, leaving them in their earlier
        // state.
        if (context == null || yAxisValues == null) {
            ParentControlLogger.logWarn(TAG, "setRtlYAxis:invalid params");
            return;
        }
        if (leftAxis == null || rightAxis == null) {
            ParentControlLogger.logWarn(TAG, "setRtlYAxis:invalid axis");
            return;
        }
        // 根据布局方向选择显示的Y轴
        if (CommonUtils.isRtlLayout()) {
            // Right-to-left layouts get their visible labels on the left side.
            setYAxesRtl(context, leftAxis, rightAxis, yAxisValues, globalMax);
        } else {
            setYAxesNormal(context, leftAxis, rightAxis, yAxisValues, globalMax);
        }
    }

    /**
     * 设置7天X轴坐标
     *
     * @param context 应用上下文
     * @param xAxis   X轴坐标对象
     * @param labelList 标签
     * @param max 最大数值
     */
    public static void setXAxisWeekDraw(Context context, XAxis xAxis, List<String> labelList, float max) {
        if (context == null || xAxis == null || labelList == null) {
            ParentControlLogger.logWarn(TAG, "setXAxisWeekDraw:invalid params");
            return;
        }

        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(false);
        // A granularity of 1 keeps labels on whole x values only, never on values such as 0.5
        // between bars.
        xAxis.setGranularity(1.0f);
        // The range is padded by 0.2 on both sides so the bars at x = 0 and x = max aren't cut at
        // the chart edges, e.g. max 6 → −0.2..6.2.
        xAxis.setAxisMaximum(new BigDecimal(max).add(new BigDecimal(0.2f)).floatValue());
        xAxis.setAxisMinimum(-0.2f);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(SafeResource.getColor(context, R.color.switch_preference_summary_enable));

        xAxis.setValueFormatter(new BarChartManager.StringSevenAxisValueFormatter(labelList));
        // One label is requested per list entry; with force set to false the chart may still space
        // them differently.
        xAxis.setLabelCount(labelList.size(), false);
    }

    /**
     * 设置表格数据显示效果
     *
     * @param mDetailChart 表格对象
     */
    public static void showDataChart(CombinedChart mDetailChart) {
        if (mDetailChart == null) {
            ParentControlLogger.logWarn(TAG, "showDataChart:invalid params");
            return;
        }
        // 如果设置为true，则图表将捕获 onTouch()事件
        mDetailChart.setTouchEnabled(true);
        // 不显示描述
        mDetailChart.getDescription().setEnabled(false);
        // 图表是否背景色，FALSE为不绘制背景色
        mDetailChart.setDrawGridBackground(false);
        // 确定是否可以拖动
        mDetailChart.setDragEnabled(false);
        // 如果设置为false，缩放完全禁用
        mDetailChart.setScaleEnabled(false);
        // 如果设置为false，则条形图将不绘制阴影
        mDetailChart.setDrawBarShadow(false);
        // 不高亮整个堆叠柱
        mDetailChart.setHighlightFullBarEnabled(false);
        // MPAndroidChart draws values on bars only while fewer than this many entries are visible.
        mDetailChart.setMaxVisibleValueCount(10);
        // Makes the chart recompute from its current data so the settings above take effect.
        mDetailChart.notifyDataSetChanged();
    }

    /**
     * 求和
     *
     * @param floatArray 需要求和的数组
     * @return 求和结果
     */
    private static float sumFloatArray(float[] floatArray) {
        float sum = 0.0f;
        // A null array sums to 0, so an entry without stacked values counts as a zero-height bar.
        if (floatArray == null) {
            ParentControlLogger.logWarn(TAG, "sumForFloatArray:floatArray is null");
            return sum;
        }

        for (float temp : floatArray) {
            sum += temp;
        }
        return sum;
    }

    /**
     * 日图表数据转换
     *
     * @param usageTimeForHours 把每小时的使用时长转换为二维数据
     * @return 二维数据
     */
    public static int[][] translateDayChartShowData(int[] usageTimeForHours) {
        // 图表显示的必要原始数据
        if (usageTimeForHours == null || usageTimeForHours.length != 24) {
            // A null or wrong-length input still returns a zero-filled 6×4 grid, the same shape as
            // success, so callers can index it without checks.
            ParentControlLogger.logWarn(TAG, "translateDayChartShowData:invalid params");
            return new int[6][4];
        }
        // The values are widened to long only because groupDayHours takes a long array.
        long[] longData = new long[24];

        for (int ind = 0; ind < 24; ind++) {
            longData[ind] = usageTimeForHours[ind];
        }
        // 转换为每天4个点显示
        long[][] tmp = groupDayHours(longData);

        // 转换为int二维数组
        int[][] data = new int[6][4];
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 4; j++) {
                // Narrowing back to int loses nothing, since every value started as an int.
                data[i][j] = (int) tmp[i][j];
            }
        }

        return data;
    }

    /**
     * 按小时分成6组，每组4个
     *
     * @param longData 每天的数据
     * @return 分组后的数据
     */
    public static long[][] groupDayHours(long[] longData) {
        // 转换为每天4个点显示
        if (longData == null || longData.length != 24) {
            // A null or wrong-length input gives an all-zero 6×4 grid instead of indexing out of
            // bounds.
            ParentControlLogger.logWarn(TAG, "translateDayChartShowData:invalid params");
            return new long[6][4];
        }
        // The rows take the HourIndex constants named ZERO, SIX, TWELVE and EIGHTEEN, then ONE,
        // SEVEN, THIRTEEN and NINETEEN, and so on through FIVE, ELEVEN, SEVENTEEN and
        // TWENTY_THREE; the array positions come from getHour().
        long[][] group = {{longData[HourIndex.ZERO_HOUR_INDEX.getHour()],
                longData[HourIndex.SIX_HOUR_INDEX.getHour()],
                longData[HourIndex.TWELVE_HOUR_INDEX.getHour()],
                longData[HourIndex.EIGHTEEN_HOUR_INDEX.getHour()]},
            {longData[HourIndex.ONE_HOUR_INDEX.getHour()],
                longData[HourIndex.SEVEN_HOUR_INDEX.getHour()],
                longData[HourIndex.THIRTEEN_HOUR_INDEX.getHour()],
                longData[HourIndex.NINETEEN_HOUR_INDEX.getHour()]},
            {longData[HourIndex.TWO_HOUR_INDEX.getHour()],
                longData[HourIndex.EIGHT_HOUR_INDEX.getHour()],
                longData[HourIndex.FOURTEEN_HOUR_INDEX.getHour()],
                longData[HourIndex.TWENTY_HOUR_INDEX.getHour()]},
            {longData[HourIndex.THREE_HOUR_INDEX.getHour()],
                longData[HourIndex.NINE_HOUR_INDEX.getHour()],
                longData[HourIndex.FIFTEEN_HOUR_INDEX.getHour()],
                longData[HourIndex.TWENTY_ONE_HOUR_INDEX.getHour()]},
            {longData[HourIndex.FOUR_HOUR_INDEX.getHour()],
                longData[HourIndex.TEN_HOUR_INDEX.getHour()],
                longData[HourIndex.SIXTEEN_HOUR_INDEX.getHour()],
                longData[HourIndex.TWENTY_TWO_HOUR_INDEX.getHour()]},
            {longData[HourIndex.FIVE_HOUR_INDEX.getHour()],
                longData[HourIndex.ELEVEN_HOUR_INDEX.getHour()],
                longData[HourIndex.SEVENTEEN_HOUR_INDEX.getHour()],
                longData[HourIndex.TWENTY_THREE_HOUR_INDEX.getHour()]}};

        return group;
    }

    /**
     * 设置日图表中最小值
     *
     * @param barEntries 原始数据
     */
    public static void translateDayLowValue(List<List<BarEntry>> barEntries) {
        if (barEntries == null || barEntries.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "translateDayLowValue:invalid params");
            return;
        }
        // dayMax must cover every inner list before any floor is applied, which is why there are
        // two passes.
        float dayMax = 0;
        // 里层数组没有数据时也构造空对象
        List<List<BarEntry>> barEntrieCollection = new ArrayList<>();
        for (List<BarEntry> barEntryList : barEntries) {
            // Only the lists are copied. The BarEntry objects are shared, so the values that
            // translateLowValue writes back reach the caller's entries.
            ArrayList<BarEntry> entries = new ArrayList<>(barEntryList);
            barEntrieCollection.add(entries);
            // maxBarEntryValue starts from the running dayMax, so after the loop dayMax is the
            // tallest bar across all lists.
            dayMax = Math.max(dayMax, maxBarEntryValue(entries, dayMax));
        }
        // The floor is 5% of the tallest bar, e.g. tallest 3,600,000 → 180,000.
        float globalMax = dayMax * 0.05f;
        for (List<BarEntry> barEntryList : barEntrieCollection) {
            // Every list gets the same floor, so small bars look alike across the whole day.
            translateLowValue(barEntryList, globalMax);
        }
    }

    /**
     * 设置小于1分钟的数据显示
     *
     * @param usageTimeForMinute 原始数据
     * @return 转换后的数据
     */
    public static long[] translateIfBelowMinute(long[] usageTimeForMinute) {
        // 图表显示的必要原始数据
        if (usageTimeForMinute == null) {
            // A null input gives an empty array, not null.
            ParentControlLogger.logWarn(TAG, "translateIfBelowMinute:invalid params");
            return new long[0];
        }
        long[] displayData = new long[usageTimeForMinute.length];

        for (int i = 0; i < usageTimeForMinute.length; i++) {
            // Positive values under one minute become 59,999 ms, e.g. 12,000 → 59,999; zero,
            // negative and values of 60,000 or more are copied unchanged into a new array, and the
            // input is left as it is.
            if (usageTimeForMinute[i] > 0 && usageTimeForMinute[i] < 60000L) {
                // 设置59.999s
                displayData[i] = 59999L;
            } else {
                displayData[i] = usageTimeForMinute[i];
            }
        }
        return displayData;
    }

    /**
     * 转换为堆叠数
     *
     * @param barEntries 按小时把数据添加到堆叠数组
     * @param globalMax  最小显示值
     */
    private static void translateLowValue(List<BarEntry> barEntries, float globalMax) {
        // A null or empty list is skipped with a warning; nothing is changed.
        if (barEntries == null || barEntries.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "translateLowValue:invalid params");
            return;
        }
        ArrayList<BarEntry> entries = new ArrayList<>(barEntries);
        for (BarEntry entry : entries) {
            float[] value = entry.getYVals();
            // An entry without a value array is skipped, and the others are still processed.
            if (value == null) {
                ParentControlLogger.logWarn(TAG, "translateLowValue:valueArray is null");
                continue;
            }
            // 从末尾起尚未出现正值时为true
            boolean isRemainderZero = true;
            // Walks the segments from last to first. A zero, tested within 1e-6, stays 0 until a
            // positive segment has been seen and becomes 1.0 after that; positive segments are
            // raised to the floor. Example with floor 1000: {0, 500, 0} → i=2 gives 0, i=1 gives
            // 1000 and clears the flag, i=0 gives 1 → {1, 1000, 0}.
            for (int i = value.length - 1; i >= 0; i--) {
                if (Math.abs(value[i] - 0.0f) < 1e-06f) {
                    value[i] = isRemainderZero ? 0.0f : 1.0f;
                } else if (value[i] > 0.0f) {
                    value[i] = Math.max(value[i], globalMax);
                    isRemainderZero = false;
                } else {
                    // Negative values are logged and left unchanged, and they don't clear
                    // isRemainderZero.
                    ParentControlLogger.logWarn(TAG, "translateLowValue:invalid usage value");
                }
            }
            // The edited array is written back so the entry holds the new segment values.
            entry.setVals(value);
        }
    }

    /**
     * 设置周图表中最小值
     *
     * @param barEntries 原始数据
     */
    public static void translateWeekLowValue(List<BarEntry> barEntries) {
        if (barEntries == null || barEntries.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "translateWeekLowValue:invalid params");
            return;
        }
        ArrayList<BarEntry> barEntryList = new ArrayList<>(barEntries);

        float weekMax = 0;
        weekMax = maxBarEntryValue(barEntryList, weekMax);
        // Same 5% floor as the day chart, but the tallest bar is taken from this single list, e.g.
        // weekMax 20,000,000 → 1,000,000.
        float globalMax = weekMax * 0.05f;
        translateLowValue(barEntryList, globalMax);
    }
}
