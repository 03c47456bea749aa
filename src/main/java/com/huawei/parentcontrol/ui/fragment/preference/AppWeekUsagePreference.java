/*
 * Shows a seven-day bar chart of foreground and background usage, a formatted total time and a
 * date-range header. Callers store the week arrays with setWeekUsageData and the total with
 * setSelectedTime. onBindView then finds the chart and text views, refreshes the total text and
 * calls drawChart with the stored arrays. drawChart builds the day labels, fills the per-day maps
 * and value lists, reverses them for right-to-left layouts and hands them to a new
 * BarChartManager, whose popup releaseChart later dismisses. Until the first bind the chart and
 * text view are null, so drawing and text updates only log.
 */
package com.huawei.parentcontrol.ui.fragment.preference;

import android.app.Fragment;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.manager.BarChartManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绘制最近1周应用每天使用时长图
 *
 */
public class AppWeekUsagePreference extends Preference implements PreferenceEventListener {
    private static final String LOG_TAG = "LineChartPreference";
    private long mSelectedTime;
    /**
     * Seven fixed slots of foreground usage; drawChart pairs slot i with label i, and slot 6
     * carries the label replaced by the localized today string.
     */
    private long[] mWeekUsage = new long[7];
    private long[] mWeekBackgroundUsage = new long[7];
    /**
     * Keyed by day label and handed to BarChartManager on each draw; put() replaces the value for
     * a label that is already present.
     */
    private Map<String, Long> mUsageMap = new HashMap<>();;
    private Map<String, Long> mBackgroundUsageMap = new HashMap<>();
    /**
     * Assigned in onBindView; while it is null, drawChart logs an error and returns without
     * drawing.
     */
    private CombinedChart chart;
    /**
     * Assigned in onBindView; while it is null, updateTotalTimeText logs a warning instead of
     * writing.
     */
    private TextView mUsedTotalTimeTv;
    private Context mContext;
    /**
     * Replaced by a new instance on every drawChart call, so releaseChart only dismisses the popup
     * of the latest chart.
     */
    private BarChartManager mBarChartManager;

    /**
     * 构造方法
     *
     * @param context 上下文对象
     * @param attrs attrs
     */
    public AppWeekUsagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AppWeekUsagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public AppWeekUsagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public AppWeekUsagePreference(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    private void updateTotalTimeText() {
        // Formats the stored total, then passes that string, the raw value and the size 36 to
        // setTimeDiffTextSize, which builds the text that is shown.
        String sb = TimeUtils.formatElapsedTime(mContext, mSelectedTime);

        if (mUsedTotalTimeTv != null) {
            mUsedTotalTimeTv.setText(
                    TimeUtils.setTimeDiffTextSize(mContext,sb,mSelectedTime,
                            36));
        } else {
            ParentControlLogger.logWarn(LOG_TAG, "mUsedTotalTimeTv is null");
        }
    }

    /**
     * 关闭popupwindow
     */
    public void releaseChart(){
        // Does nothing before the first successful drawChart.
        if(mBarChartManager != null) {
            mBarChartManager.dismissPopWindow();
        }
    }

    public void drawChart(long[] weekUseDataArray, long[] weekUseBackgroundDataArray) {
        if (chart == null || weekUseDataArray == null || weekUseBackgroundDataArray == null) {
            ParentControlLogger.logError(LOG_TAG, "linchart or weekUseDataArray or "
                    + "weekUseBackgroundDataArray is null");
            return;
        }
        // The loop below indexes both arrays by label position, so each array must be at least as
        // long as this list; the arrays stored by this class are always seven long. Index 6 must
        // exist for the today replacement.
        ArrayList<String> xValues = TimeUtils.getLast7DaysLabels();
        //将数据中 6 替换成字符 今天
        xValues.set(6, SafeResource.getString(mContext, R.string.today));

        // 构建一个新的yval，用于设置S1的数据集
        List<Float> yVals1 = new ArrayList<>(2);

        //填充背景后台数据值
        List<Float> yVals2 = new ArrayList<>(2);

        // Example: for i = 2 the label at index 2 maps to weekUseDataArray[2] in mUsageMap, and
        // that value becomes entry 2 of yVals1 as a float.
        int size = xValues.size();
        for (int index = 0; index < size; index++) {
            String xValue = xValues.get(index);
            long useValue = weekUseDataArray[index];
            long backGroundDate = weekUseBackgroundDataArray[index];

            //每天的前台和后台使用数据，key 为当天的标签
            mUsageMap.put(xValue, useValue);
            mBackgroundUsageMap.put(xValue, backGroundDate);

            //添加柱子的数据值
            yVals1.add((float) useValue);
            yVals2.add((float) backGroundDate);
        }

        //反转部分数据
        if (CommonUtils.isRtlLayout()) {

            // Labels and both value lists are reversed together, so label i still lines up with
            // values i; the maps are keyed by label and need no reordering.
            Collections.reverse(xValues);
            Collections.reverse(yVals1);
            Collections.reverse(yVals2);
        }
        // The maps are passed before showDataOnChartSeven so the manager has them when it draws.
        mBarChartManager = new BarChartManager(mContext, chart);
        mBarChartManager.setForegroundDataMap(mUsageMap);
        mBarChartManager.setBackgroundDataMap(mBackgroundUsageMap);

        mBarChartManager.showDataOnChartSeven(xValues, yVals1, chart, yVals2, "");
    }

    /**
     * 设置一周的应用使用数据
     *
     * @param weekData            一周数据
     * @param weekBackgroundData  一周后台数据
     */
    public void setWeekUsageData(long[] weekData, long[] weekBackgroundData) {
        // A null weekData keeps the previously stored arrays unchanged.
        if (weekData == null) {
            ParentControlLogger.logWarn(LOG_TAG, "setmAppWeekDataArray -> parameter is null");
            return;
        }
        // Zeroing first means shorter input leaves the remaining days at 0, and longer input is
        // cut to seven; for example, a four-element array fills slots 0 to 3 and leaves slots 4 to
        // 6 at 0.
        Arrays.fill(mWeekUsage, 0);
        Arrays.fill(mWeekBackgroundUsage, 0);
        System.arraycopy(weekData, 0, mWeekUsage, 0,
                Math.min(weekData.length, mWeekUsage.length));
        System.arraycopy(weekBackgroundData, 0, mWeekBackgroundUsage, 0,
                Math.min(weekBackgroundData.length, mWeekBackgroundUsage.length));
    }

    /**
     * 设置总时长
     *
     * @param selectTime  总时长
     */
    public void setSelectedTime(long selectTime) {
        // If the view is already bound the text changes at once; otherwise onBindView shows this
        // value on the next bind.
        mSelectedTime = selectTime;
        updateTotalTimeText();
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(LOG_TAG, "onBindView -> view is null");
            return;
        }
        //无数据时不显示提示文字
        chart = (CombinedChart) view.findViewById(R.id.manager_chart);
        // An empty no-data text keeps the chart blank instead of showing a message while no data
        // is set.
        chart.setNoDataText("");
        // One of the two bottom labels is shown: the large-font variant when the font scale is
        // large, otherwise the normal one.
        if (CommonUtils.isLargeFontScale()) {
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chart_bottom_label).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.chart_bottom_label).setVisibility(View.VISIBLE);
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }
        // The check below overrides the choice above: both labels are hidden unless the device is
        // a child's phone and isOptbEnabled is true.
        if(!(CommonUtils.isChildsPhone(mContext)) || !(CommonUtils.isOptbEnabled())) {
            view.findViewById(R.id.chart_bottom_label).setVisibility(View.GONE);
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }

        mUsedTotalTimeTv = (TextView) view.findViewById(R.id.summary);
        View headView = view.findViewById(R.id.subheader_last_seven_day);
        headView.setBackgroundColor(SafeResource.getColor(mContext, R.color.emui_color_subbg));

        TextView selectWeek = (TextView)headView.findViewById(R.id.hwsubheader_title_left);
        View toDayView = headView.findViewById(R.id.hwsubheader_action_right);
        toDayView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // The header shows the range from a week ago to today, joined by a dash.
        selectWeek.setText(TimeUtils.getWeekAgoDateText(mContext)
                + "-" + TimeUtils.formatCurrentDate(mContext));
        selectWeek.setTextColor(SafeResource.getColor(mContext, R.color.text_color_secondary));

        // Runs after the views are found, so a total and week data set before binding are shown
        // now.
        updateTotalTimeText();

        drawChart(mWeekUsage, mWeekBackgroundUsage);
        super.onBindView(view);
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public boolean onPreferenceSelected(Preference preference, Fragment fragment) {
        return false;
    }
}
