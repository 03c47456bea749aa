/*
 * Builds the daily usage summary for a parent-control screen. loadUsageData fetches per-app
 * statistics and keeps the top entries plus the full list. The refresh methods then draw that data
 * as a stacked horizontal bar chart, a list of app rows with an extra row for uncovered time, a
 * total-time label and a comparison with the previous day. init must run first with the screen's
 * root view, since the refresh methods draw into the views it looks up. statHolder and
 * mAppUsageInfos are the shared state the refresh methods read; when statHolder is null most of
 * them return without drawing. The day comparison is computed on a pool thread and posted back to
 * the view's handler.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.os.Handler;
import android.util.SparseLongArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.AppUsageStatHelper;
import com.huawei.parentcontrol.helper.AppUsageStatHelper.StatSummaryHolder;
import com.huawei.parentcontrol.metrics.UsageStatsFacade;
import com.huawei.parentcontrol.usagestate.UsageStateProviderFactory;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.view.AppUseView;
import com.huawei.uikit.phone.hwchart.widget.HwChart;

import huawei.android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class AppUsageHelper {
    /**
     * Root of the per-app usage section; it is only used to find appLayoutContainer inside it.
     */
    private LinearLayout appLayout;

    /**
     * Holds the app rows built by refreshAppList; it is emptied at the start of every refresh.
     */
    private LinearLayout appLayoutContainer;

    private LinearLayout mCompareLayout;

    /**
     * Row icons by position: indices 0 to 2 for the top apps and 3 for the remainder row. init
     * fills five entries.
     */
    private List<Integer> iconResId;

    /**
     * elapsedTimes and appNames are parallel lists, rebuilt together by refreshAppList, so index i
     * of each describes the same row.
     */
    private ArrayList<Long> elapsedTimes;

    private ArrayList<String> appNames;

    private TextView timeDiffView;

    private HwChart mStackedHorizontalBarChart;

    private TextView timeUsedText;

    private TextView mNoUsedTextView;

    private List<Long> elapsedTimeList;

    /**
     * Three chart segment percentages, matched by index to barChartColors and barBorderColors.
     */
    private int[] dayPhonePercents;

    /**
     * Denominator for the percentages. getElapsedTimes only updates it when the total used time is
     * non-zero; otherwise it keeps its last such value.
     */
    private long phoneUsedSumTime;

    private Context context;

    /**
     * Fill colours here and border colours below are paired by index, one pair per chart segment.
     */
    private int[] barChartColors;

    private int[] barBorderColors;

    private ImageView icCompare;

    /**
     * Set by loadUsageData and null until that runs.
     */
    private StatSummaryHolder statHolder = null;

    private ArrayList<AppUsageInfo> mAppUsageInfos = null;

    /**
     * Chooses the period start passed to initAppStatData: 1 when true, 0 otherwise.
     */
    private boolean mIsGlobalBind = false;

    private ArrayList<AppUsageInfo> mAllAppUsageInfos = null;

    public AppUsageHelper(Context context) {
        phoneUsedSumTime = 0;
        dayPhonePercents = new int[3];
        barChartColors = new int[] { 0xFF9FCDF6, 0xFF82DA9C, 0xFFF1D742 };
        barBorderColors = new int[] { 0xFF00AAEE, 0xFF47CC47, 0xFFFFBF00 };
        this.context = context;
    }

    /**
     * Create background usage view
     */
    private View createBackgroundUsageView() {
        // Only the value under key 7 of the summary array is shown; SparseLongArray returns 0 for
        // a missing key.
        SparseLongArray sparseLongArray = UsageStatsFacade.getInstance().querySummaryArray();
        String ret = TimeUtils.formatElapsedTime(context, sparseLongArray.get(7));
        View view = LayoutInflater.from(context).inflate(R.layout.app_detail_background_useage_view, null);
        TextView backGroundUsageView = (TextView) view.findViewById(R.id.background_usage_text_view);
        // The label starts with an asterisk, and the formatted time follows the resource text
        // directly.
        String backGroundUsage = "* " + SafeResource.getString(context, R.string.background_use_time) + ret;
        backGroundUsageView.setText(backGroundUsage);
        return view;
    }

    /**
     * Collects each top app's elapsed time and, as a side effect, stores the total in
     * phoneUsedSumTime for getDayPhonePercents. With no statistics, a zero total or no top list,
     * it returns a single 0, so every percentage stays 0.
     */
    private List<Long> getElapsedTimes() {
        List<Long> elapsedTimes = new ArrayList<Long>(2);
        if (statHolder != null && statHolder.getSummary().getTotalUsedTime() != 0 && mAppUsageInfos != null) {
            phoneUsedSumTime = statHolder.getSummary().getTotalUsedTime();
            int size = mAppUsageInfos.size();
            for (int i = 0; i < size; i++) {
                elapsedTimes.add(i, mAppUsageInfos.get(i).getElapsedTime());
            }
        } else {
            elapsedTimes.add(0, (long) 0);
        }
        return elapsedTimes;
    }

    private void setVariationsInUsage(SparseLongArray sparseLongArray) {
        setDayUsageLessThanYesterText(sparseLongArray);
    }

    /**
     * Runs on a pool thread. The daily usage query happens here, off the UI thread, and only the
     * view update is posted to the handler of timeDiffView. getHandler returns null while the view
     * is not attached to a window; in that case nothing is shown.
     */
    private void setDayUsageLessThanYesterdayText() {
        if (timeDiffView == null) {
            ParentControlLogger.logWarn("AppUsageHelper", "setDayUsageLessThanYesterText: mTimeLessYesterdayView is null");
            return;
        }
        Handler handler = timeDiffView.getHandler();
        if (handler == null) {
            ParentControlLogger.logWarn("AppUsageHelper", "setDayUsageLessThanYesterText: handler is null");
            return;
        }
        final SparseLongArray sparseLongArray = UsageStateProviderFactory.getUsageStateProvider().queryDailyUsageArray();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setVariationsInUsage(sparseLongArray);
            }
        });
    }

    /**
     * Returns at once; the comparison text appears later, after the pool task and the posted
     * update have both run.
     */
    private void setApkStatDiffViewUpdateHandler() {
        MyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                setDayUsageLessThanYesterdayText();
            }
        });
    }

    private void setDayUsageLessThanYesterText(SparseLongArray sparseLongArray) {
        // Compares the values under keys 7 and 6 and picks the icon and text by the sign of the
        // difference. For 3600 and 5400 the difference is -1800, so the down icon is shown and
        // 1800 is formatted into the "less" text. Equal values give the no-change icon. Null or
        // empty data leaves the views unchanged.
        if (sparseLongArray == null || sparseLongArray.size() == 0) {
            ParentControlLogger.logWarn("AppUsageHelper", "invalid Data");
            return;
        }
        long timeDiff = sparseLongArray.get(7) - sparseLongArray.get(6);
        if (timeDiff < 0) {
            icCompare.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down));
            int timeLessSeconds = Math.abs((int) timeDiff);
            timeDiffView.setText(context.getResources().getString(R.string.time_less_yesterday,
                    TimeUtils.formatDurationForArabic(context, timeLessSeconds)));
        } else if (timeDiff > 0) {
            icCompare.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up));
            timeDiffView.setText(context.getResources().getString(R.string.time_more_yesterday,
                    TimeUtils.formatDurationForArabic(context, timeDiff)));
        } else {
            icCompare.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_change));
            timeDiffView.setText(context.getResources().getString(R.string.same_as_yesterday));
        }
    }

    private AppUseView createAppUseView(int id, String appName, int bottomMargin, long time) {
        // Each row is wrap-content, and rows are separated by bottomMargin pixels.
        AppUseView appUseView = new AppUseView(context, null);
        appUseView.setIcon(context, id);
        appUseView.setAppName(context, appName);

        LinearLayout.LayoutParams layoutParamsFull = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsFull.bottomMargin = bottomMargin;
        appUseView.setLayoutParams(layoutParamsFull);
        appUseView.setUsageTime(context, time);
        return appUseView;
    }

    /**
     * ArrayList<AppUsageInfo> getter.
     *
     * @return ArrayList<AppUsageInfo>
     */
    public ArrayList<AppUsageInfo> getAllAppUsageInfos() {
        return mAllAppUsageInfos;
    }

    /**
     * StatSummaryHolder getter.
     *
     * @return StatSummaryHolder
     */
    public StatSummaryHolder getStatHolder() {
        return statHolder;
    }

    public ArrayList<AppUsageInfo> getAppUsageInfos() {
        return mAppUsageInfos;
    }

    /**
     * main page init
     *
     * @param view main表示最有三个应用的视图
     */
    public void init(View view) {
        // Collects the view references and resets the row lists. It must run before refreshChart,
        // refreshCompareLayout, refreshTimeUsedText and refreshAppList, which draw into these
        // views.
        if (view == null) {
            ParentControlLogger.logError("AppUsageHelper", "init-> get null parameters.");
            return;
        }
        // Icons are taken by row position in refreshAppList, so this order is the row order.
        iconResId = new ArrayList<Integer>(0);
        iconResId.add(0, R.drawable.ic_blue);
        iconResId.add(1, R.drawable.ic_green);
        iconResId.add(2, R.drawable.ic_yellow);
        iconResId.add(3, R.drawable.ic_gray);
        iconResId.add(4, R.drawable.ic_transparent);
        mStackedHorizontalBarChart = (HwChart) view.findViewById(R.id.app_view);
        timeUsedText = (TextView) view.findViewById(R.id.time_used);
        // In right-to-left layouts the comparison text goes into the alternate view and the
        // default one is hidden; otherwise the default view is used and nothing is hidden.
        if (CommonUtils.isRtlLayout()) {
            timeDiffView = (TextView) view.findViewById(R.id.less_than_yesterday_right);
            timeDiffView.setVisibility(View.VISIBLE);
            View timeDiffContainer = view.findViewById(R.id.less_than_yesterday);
            timeDiffContainer.setVisibility(View.GONE);
        } else {
            timeDiffView = (TextView) view.findViewById(R.id.less_than_yesterday);
        }

        icCompare = (ImageView) view.findViewById(R.id.ic_compare);
        appLayout = (LinearLayout) view.findViewById(R.id.day_usage_time);
        appLayoutContainer = (LinearLayout) appLayout.findViewById(R.id.top_n_app_usage_container);
        mCompareLayout = (LinearLayout) view.findViewById(R.id.compare_layout);
        mNoUsedTextView = (TextView) view.findViewById(R.id.no_usage_time);
        elapsedTimes = new ArrayList<Long>(0);
        appNames = new ArrayList<String>(0);
    }

    /**
     * 加载该日期的应用信息
     *
     * @param context context
     * @param dayOffset date from now
     */
    public void loadUsageData(Context context, int dayOffset) {
        // Replaces statHolder, mAppUsageInfos and mAllAppUsageInfos. Nothing is redrawn until the
        // refresh methods are called afterwards.
        AppUsageStatHelper usageStatHelper = new AppUsageStatHelper();
        ArrayList<AppUsageInfo> allAppUsageInfos = new ArrayList<AppUsageInfo>(0);
        List<String> disabledPackageNames = AppTimeProviderHelper.queryEnabledPackageNames(context);
        final int statPeriodStart = mIsGlobalBind ? 1 : 0;
        usageStatHelper.initAppStatData(context, statPeriodStart, allAppUsageInfos, disabledPackageNames, dayOffset);
        statHolder = usageStatHelper.getStatHolder();
        // Asks for the top three entries from the full list, which initAppStatData has just filled
        // in place.
        mAppUsageInfos = usageStatHelper.getTopAppStatData(context, allAppUsageInfos, 3);
        mAllAppUsageInfos = allAppUsageInfos;
    }

    /**
     * refresh usage time chart
     *
     */
    public void refreshChart() {
        // Recomputing the percentages first also refreshes phoneUsedSumTime.
        dayPhonePercents = getDayPhonePercents();
        mStackedHorizontalBarChart.setBlurEnabled(false);
        mStackedHorizontalBarChart.setTop(16);
        // A zero total passes 0 as the first chart value; any other case, including a null
        // statHolder, passes 100.
        if (statHolder != null && statHolder.getSummary().getTotalUsedTime() == 0) {
            mStackedHorizontalBarChart.setChartData(0, dayPhonePercents, barChartColors, barBorderColors);
        } else {
            mStackedHorizontalBarChart.setChartData(100, dayPhonePercents, barChartColors, barBorderColors);
        }
    }

    /**
     * refresh compare Layout
     *
     * @param context context
     */
    public void refreshCompareLayout(Context context) {
        // The comparison row is shown only when local used time is non-zero, and its text is then
        // filled asynchronously. With zero use, the no-usage text takes its place.
        if (statHolder == null) {
            return;
        }
        if (statHolder.getSummary().getLocalUsedTime() == 0) {
            mCompareLayout.setVisibility(View.GONE);
            mNoUsedTextView.setVisibility(View.VISIBLE);
        } else {
            mCompareLayout.setVisibility(View.VISIBLE);
            mNoUsedTextView.setVisibility(View.GONE);
            setApkStatDiffViewUpdateHandler();
        }
    }

    /**
     * refresh time usage
     */
    public void refreshTimeUsedText() {
        if (statHolder == null) {
            return;
        }
        // A zero local time shows the no-statistics string instead of a formatted 0.
        if (statHolder.getSummary().getLocalUsedTime() == 0) {
            timeUsedText.setText(R.string.no_statistics);
        } else {
            long localUsedSumTime = statHolder.getSummary().getLocalUsedTime();
            String localUsedSumTimeText = TimeUtils.formatElapsedTime(context, localUsedSumTime);
            // The gravity change is applied only in right-to-left layouts and is never reset.
            if (CommonUtils.isRtlLayout()) {
                timeUsedText.setGravity(66);
            }
            timeUsedText.setText(TimeUtils.setTimeDiffTextSize(context, localUsedSumTimeText, localUsedSumTime, 25));
        }
    }

    /**
     * refresh appListLayout, show the usage of top three app per period
     */
    public void refreshAppList() {
        // Returns before touching the container when init has not run, since init creates both
        // lists.
        if (elapsedTimes == null || appNames == null) {
            return;
        }
        // Old rows are removed before the data check, so a refresh with no data leaves the section
        // empty.
        appLayoutContainer.removeAllViews();
        if (statHolder == null || statHolder.getSummary().getTotalUsedTime() == 0 || mAppUsageInfos == null) {
            return;
        }
        // Clearing first keeps repeated refreshes from stacking rows.
        elapsedTimes.clear();
        appNames.clear();
        int appUsageInfoSize = mAppUsageInfos.size();
        long dayAppPhoneTime = 0;
        for (int index = 0; index < appUsageInfoSize; index++) {
            elapsedTimes.add(index, mAppUsageInfos.get(index).getElapsedTime());
            appNames.add(index, mAppUsageInfos.get(index).getAppName());
            dayAppPhoneTime = dayAppPhoneTime + mAppUsageInfos.get(index).getElapsedTime();
        }
        // Time not covered by the top apps becomes an "others" row. For top times 3000, 2000 and
        // 1000 with a total of 8000, a fourth row of 2000 is added with the fourth icon. If the
        // top times add up to the total, no such row is added.
        if (statHolder.getSummary().getTotalUsedTime() - dayAppPhoneTime != 0) {
            elapsedTimes.add(mAppUsageInfos.size(), statHolder.getSummary().getTotalUsedTime() - dayAppPhoneTime);
            appNames.add(mAppUsageInfos.size(), context.getResources().getString(R.string.apk_type_others));
        }
        int elapsedTimesSize = elapsedTimes.size();
        int bottomPadding = DisplayUtils.dp2px(context, 4);
        for (int index = 0; index < elapsedTimesSize; index++) {
            Integer imgId = iconResId.get(index);
            String itemName = appNames.get(index);
            Long elapsedTimes1 = elapsedTimes.get(index);
            AppUseView appUseView = createAppUseView(imgId, itemName, bottomPadding, elapsedTimes1);
            appLayoutContainer.addView(appUseView.getView());
        }
        // The background-usage line always comes last, below any remainder row.
        if (CommonUtils.isChildsPhoneWithOptb(context) && iconResId.size() > 4) {
            appLayoutContainer.addView(createBackgroundUsageView());
        }
        appLayoutContainer.requestLayout();
    }

    public void setGlobalBindState(boolean isGlobalBind) {
        mIsGlobalBind = isGlobalBind;
    }

    /**
     * set percents of time usage, as based data  for  status View
     *
     * @return percent, int[].
     */
    public int[] getDayPhonePercents() {
        // Each percentage is the elapsed time times 100 over phoneUsedSumTime, truncated: 3000 of
        // 12000 gives 25. Zero times are set to 0 directly, which keeps them at 0 even while
        // phoneUsedSumTime is still 0.
        int[] percent = new int[3];
        elapsedTimeList = getElapsedTimes();
        for (int index = 0; index < elapsedTimeList.size(); index++) {
            if (elapsedTimeList.get(index) == 0) {
                percent[index] = 0;
            } else {
                percent[index] = (int) ((elapsedTimeList.get(index) * 100f) / phoneUsedSumTime);
            }
        }
        return percent;
    }

    public void updateUsageSummary(Context context) {
        // Refreshes only the total-time text and the comparison row; the chart and the app list
        // have their own refresh calls.
        refreshTimeUsedText();
        refreshCompareLayout(context);
    }
}
