/*
 * Shows device usage statistics for either a single day (hourly charts) or the last seven days
 * (daily charts); setDayMode picks the mode before the view is created. Each onResume calls
 * refreshData, which fills the delay and unlock texts and the unlock bar chart on the main thread
 * and then starts two background tasks. One loads total and foreground/background usage for the
 * charts and counts down dataLatch. The other loads per-app usage, then sends MSG_RELOAD_DATA so
 * that a pool thread waits on the latch before the app list is filled on the main thread.
 * dayOffset (0 for today, negative for earlier days) becomes the 1-based day number |dayOffset| +
 * 1 used by every query.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.util.SparseLongArray;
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
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.data.LaunchAppInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.helper.UsageStatAsyncExecutor;
import com.huawei.parentcontrol.helper.LaunchAppProviderHelper;
import com.huawei.parentcontrol.helper.UnlockCountHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.AppUsageStatHelper.StatSummaryHolder;
import com.huawei.parentcontrol.metrics.UsageStatsFacade;
import com.huawei.parentcontrol.timeover.apply.DelayUseDbHelper;
import com.huawei.parentcontrol.ui.activity.AppUsageDetailActivity;
import com.huawei.parentcontrol.ui.adapter.AppStatisticAdapter;
import com.huawei.parentcontrol.usagestate.UsageStateProviderFactory;
import com.huawei.parentcontrol.utils.AppUsageHelper;
import com.huawei.parentcontrol.utils.FileDeleteUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.enums.HourIndex;
import com.huawei.parentcontrol.utils.image.PictureUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.manager.BarChartManager;
import com.huawei.parentcontrol.utils.manager.PopWindowManager;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.ChartDrawUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppStatFragment extends Fragment {
    private static final String TAG = "BaseAppStatFragment";

    /**
     * Static, so it is shared by every instance of this fragment; it holds the time of the last
     * call to isDoubleClick.
     */
    private static long lastClickTime;

    /**
     * Returned as the total unlock count while unlockCounts has not been loaded, so callers can
     * see -1 rather than a real sum.
     */
    private static int defaultCount = -1;

    /**
     * Also used as the +1 that turns a non-positive dayOffset into a 1-based day number, and as
     * the start key of the week usage arrays.
     */
    private static final int ONE_DAY = 1;

    private static final int ONE_WEEK = 7;

    /**
     * Used mostly as an initial list capacity; TWO_DAY + ONE_DAY (3) is also the app count above
     * which the "see more" row is shown.
     */
    private static final int TWO_DAY = 2;

    /**
     * The only message code that uiHandler handles itself; any other code goes to the default
     * Handler handling.
     */
    private static final int MSG_RELOAD_DATA = 10;

    private UnlockCountHelper unlockCountHelper;

    private AppUsageHelper usageHelper;

    /**
     * Summary of the last app usage load; showStatisticInfo reads the total time from it to size
     * each row in the adapter.
     */
    private StatSummaryHolder totalUsageInfo;

    private RecyclerView appListView;

    private AppStatisticAdapter appAdapter;

    private TextView loadMoreView;

    private LinearLayout dataView;

    private View progressView;

    private BarChartManager dayChartHelper;

    private CombinedChart barChart;

    private CombinedChart dayLineChart;

    private CombinedChart weekLineChart;

    private TextView usedTimeView;

    private TextView usedTimeLessYesterdayView;

    private TextView delayCountView;

    private TextView delayTotalTimeView;

    private TextView unlockCountView;

    private TextView unlockFrequencyView;

    private TextView usedTimeAveView;

    private TextView dateView;

    private View dayUsageView;

    private View weekUsageView;

    private View delayViewContainer;

    /**
     * Unlock counts per slot: per hour of the chosen day in day mode, or per day in week mode. The
     * order is reversed under an RTL layout. The bar chart, the popups and the accessibility text
     * all index into this array.
     */
    private int[] unlockCounts;

    /**
     * Daily usage totals keyed 1 to 7, where key 7 is today. It is loaded once and then only
     * today's entry is updated (see refreshWeekTotalData). It is written on the executor thread
     * and read on the main thread.
     */
    private SparseLongArray weekTotalDataArray;

    private ImageView compareIcon;

    /**
     * 0 means today and -1 yesterday. The date buttons keep it between -6 and 0, so the derived
     * day number runs from 1 to 7.
     */
    private int dayOffset = 0;

    private FrameLayout previousDateButton;

    private FrameLayout nextDateButton;

    /**
     * True while the full app list is shown instead of the short list; onShowMoreClick toggles it
     * and showStatisticInfo reads it.
     */
    private boolean expanded = false;

    /**
     * Must be set before onCreateView, because initView, findChartViews and initDateBar all branch
     * on it and fetch different views for each mode.
     */
    private boolean dayMode;

    private Context context;

    /**
     * Set by setupChart before setupXAxis runs, because the x axis maximum is taken from this
     * data's largest x value.
     */
    private com.github.mikephil.charting.data.CombinedData chartData;

    /**
     * A new latch with count 1 is created on every refreshData. loadChartData counts it down and
     * loadAppUsageData waits on it, so the app list normally appears only after the chart queries
     * have finished.
     */
    private CountDownLatch dataLatch;

    /**
     * The complete app list, shown when expanded is true.
     */
    private ArrayList<AppUsageInfo> allAppUsageInfos;

    /**
     * The short app list, shown when collapsed. It is also the list whose app info is resolved and
     * whose icons are cached.
     */
    private ArrayList<AppUsageInfo> appUsageInfos;

    /**
     * Keyed by the day label shown on the week chart; a refresh overwrites entries that have the
     * same label. Handed to the chart manager together with the background map.
     */
    private final Map<String, Long> foregroundUsageByDate = new HashMap<>();

    private final Map<String, Long> backgroundUsageByDate = new HashMap<>();

    /**
     * At most one popup is kept. Every show method dismisses the previous one before creating a
     * new manager.
     */
    private PopWindowManager popWindowManager = null;

    /**
     * Hourly foreground usage keyed by day number. It is concurrent because the executor thread
     * fills it. Only past days (day number above 1) are served from it, so today is always queried
     * again.
     */
    private final ConcurrentHashMap<Integer, SparseLongArray> foregroundCache = new ConcurrentHashMap<>();

    /**
     * Hourly background usage keyed by day number, filled and read together with foregroundCache.
     */
    private final ConcurrentHashMap<Integer, SparseLongArray> backgroundCache = new ConcurrentHashMap<>();


    /**
     * Builds five bar data sets over x = 0..6, where only the third holds the unlock counts and
     * the others hold zeros. With bar width 0.2 and no spacing (see buildBarData) the five bars
     * fill each one-unit day group, so the visible count bar sits in the middle fifth, from i +
     * 0.4 to i + 0.6. The colour loop covers every set in dataSets, which buildBarData passes in
     * empty.
     */
    private void setupWeekBarData(BarData barData, final int[] unlockCounts,
                                  ArrayList<com.github.mikephil.charting.data.BarDataSet> dataSets) {
        List<BarEntry> zeroEntries = new ArrayList<>(TWO_DAY);
        List<BarEntry> countEntries = new ArrayList<>(TWO_DAY);
        // Reads unlockCounts[0..6], so the week counts array needs at least seven entries.
        for (int i = 0; i < ONE_WEEK; i++) {
            int index = i;
            zeroEntries.add(new BarEntry(index, 0f));
            countEntries.add(new BarEntry(index, unlockCounts[i]));
        }

        com.github.mikephil.charting.data.BarDataSet set1 = new com.github.mikephil.charting.data.BarDataSet(zeroEntries, "");
        // The four zero sets share one entry list; their bars have zero height and only keep the
        // count bar centred.
        com.github.mikephil.charting.data.BarDataSet set2 = new com.github.mikephil.charting.data.BarDataSet(zeroEntries, "");
        com.github.mikephil.charting.data.BarDataSet set3 = new com.github.mikephil.charting.data.BarDataSet(countEntries, "");
        com.github.mikephil.charting.data.BarDataSet set4 = new com.github.mikephil.charting.data.BarDataSet(zeroEntries, "");
        com.github.mikephil.charting.data.BarDataSet set5 = new com.github.mikephil.charting.data.BarDataSet(zeroEntries, "");
        dataSets.add(set1);
        dataSets.add(set2);
        dataSets.add(set3);
        dataSets.add(set4);
        dataSets.add(set5);
        for (DataSet<BarEntry> set : dataSets) {
            set.setColor(SafeResource.getColor(context, R.color.theme_primary_activate));
            set.setDrawValues(false);
            barData.addDataSet(set);
        }
    }

    /**
     * Sums keys 1 to 7 of the week totals; a missing key reads as 0. The daily average uses
     * integer division by 7, so 7 hours in total shows 1 hour per day.
     */
    private void showSevenDayTotal(SparseLongArray weekTotalDataArray) {
        long weekTotalDataDiff = 0;
        for (int i = 1; i < ONE_WEEK + 1; i++) {
            weekTotalDataDiff += weekTotalDataArray.get(i);
        }
        ParentControlLogger.logInfo(TAG, "seven day total usage =" + weekTotalDataDiff);
        showUsageTime(weekTotalDataDiff);

        usedTimeAveView.setText(SafeResource.getString(context, R.string.day_ave, TimeUtils.formatElapsedTime(context,
                weekTotalDataDiff / ONE_WEEK)));
    }

    /**
     * Returns true when the previous call was less than 500 ms ago. The stored time is updated on
     * every call, even a rejected one, so a rapid series keeps being rejected: calls at 0, 300 and
     * 700 ms give false, true and true (700 - 300 = 400 < 500). It is static and synchronized, so
     * every instance shares one clock.
     */
    private static synchronized boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        boolean doubleClick;
        if (currentTime - lastClickTime < 500L) {
            doubleClick = true;
        } else {
            doubleClick = false;
        }
        lastClickTime = currentTime;
        return doubleClick;
    }

    /**
     * Copies the 1-based day keys 1..7 into 0-based arrays for the week chart; key i + 1 lands at
     * index i and missing days become 0.
     */
    private void fillWeekArrays(SparseLongArray foregroundUsage,
        SparseLongArray backgroundUsage) {
        long[] foregroundArray = new long[ONE_WEEK];
        long[] backgroundArray = new long[ONE_WEEK];
        for (int i = 0; i < ONE_WEEK; i++) {
            long foreground = foregroundUsage.get(i + ONE_DAY, 0);
            long background = backgroundUsage.get(i + ONE_DAY, 0);
            foregroundArray[i] = foreground;
            backgroundArray[i] = background;
        }
        showWeekLineChart(foregroundArray, backgroundArray);
    }

    /**
     * Runs on a pool thread. Returns FALSE without work when context is not yet set; otherwise
     * caches launch info and an icon for each app in the given copy of the list.
     */
    private Boolean cacheAppInfoAndIcons(ArrayList<AppUsageInfo> appUsageInfoList) {
        if (context == null) {
            return Boolean.FALSE;
        }
        PackageManager pm = context.getPackageManager();
        for (AppUsageInfo appUsageInfo : appUsageInfoList) {
            cacheAppIcon(context, pm, appUsageInfo);
        }
        return Boolean.TRUE;
    }

    /**
     * Opens the detail screen for a tapped app row, ignoring a tap within 500 ms of the previous
     * one. The reported event id depends on the mode. dateIndex is the 1-based day number; in week
     * mode dayOffset stays 0, so it is always 1 there.
     */
    private void onAppItemClick(View view, AppUsageInfo appUsageInfo, int position) {
        if ((view != null) && (appUsageInfo != null)) {
            if (!isDoubleClick()) {
                String appName = appUsageInfo.getAppName();
                String appPkg = appUsageInfo.getAppPkgName();
                int eventId;
                if (isDayMode()) {
                    eventId = 1912;
                } else {
                    eventId = 1922;
                }
                Map<String, Object> eventMap = ReporterUtils.buildParam("APPNAME", appName);
                eventMap.put("PACKAGENAME", appPkg);
                ReporterUtils.reportEventWithMap(eventId, eventMap);
                Intent intent = new Intent(context, AppUsageDetailActivity.class);
                intent.putExtra("appName", appName);
                intent.putExtra("packageName", appPkg);
                intent.putExtra("dateIndex", Math.abs(dayOffset) + ONE_DAY);
                startActivity(intent);
            }
        } else {
            ParentControlLogger.logError(TAG, "setOnItemClickListener: param is null");
        }
    }

    /**
     * Toggles between the short and full app list, reports a different event for each direction
     * and mode, and swaps the row label. reloadData then rebuilds the list, and showStatisticInfo
     * picks the list from the new expanded value.
     */
    private void onShowMoreClick(View view) {
        ParentControlLogger.logInfo(TAG, "onClick -> show more");
        if (expanded) {
            int eventId;
            if (isDayMode()) {
                eventId = 1911;
            } else {
                eventId = 1921;
            }
            ReporterUtils.reportEvent(eventId);
            expanded = !expanded;
            loadMoreView.setText(SafeResource.getString(context, R.string.see_more));
        } else {
            int eventId;
            if (isDayMode()) {
                eventId = 1910;
            } else {
                eventId = 1920;
            }
            ReporterUtils.reportEvent(eventId);
            expanded = !expanded;
            loadMoreView.setText(SafeResource.getString(context, R.string.click_close));
        }
        reloadData();
    }

    /**
     * Runs on the app usage executor thread. The message is sent even when usageHelper is null, so
     * the app list reload still runs.
     */
    private void loadUsageData(final int dayNum) {
        if (usageHelper != null) {
            long start = System.currentTimeMillis();
            usageHelper.loadUsageData(context, dayNum);
            long end = System.currentTimeMillis();
            ParentControlLogger.logInfo(TAG, "refreshAppUsageStatData cost time:" + (end - start) + "ms");
        }
        // Hands control back to the main thread; uiHandler turns this into reloadData, which waits
        // on dataLatch on a pool thread.
        uiHandler.sendEmptyMessage(MSG_RELOAD_DATA);
    }

    /**
     * Runs on the main thread. The comparison and total come from weekTotalDataArray, which
     * loadChartData has just refreshed; the hourly charts come from the arrays passed in.
     */
    private void refreshDayData(int dayNum, SparseLongArray foreground, SparseLongArray background) {
        updateDayCompare(dayNum, weekTotalDataArray);
        showDayData(foreground, background);
    }

    /**
     * Runs on the main thread. It shows the week total and average first, then draws the seven-day
     * chart.
     */
    private void refreshWeekData(SparseLongArray foregroundUsage, SparseLongArray backgroundUsage) {
        showSevenDayTotal(weekTotalDataArray);
        fillWeekArrays(foregroundUsage, backgroundUsage);
    }

    /**
     * Runs on the total usage executor thread. weekTotalDataArray is refreshed first in both
     * modes, because the day comparison and the week total read it. The chart update is then
     * posted to the main thread and the latch is counted down.
     */
    private void loadChartData(final int dayNum) {
        if (dayMode) {
            refreshWeekTotalData();
            final SparseLongArray foregroundUsage;
            final SparseLongArray backgroundUsage;
            // Cached arrays are reused only for past days (day number 2 to 7). Today (day number
            // 1) is always queried again, and its result still overwrites the cache entry.
            if ((foregroundCache.get(dayNum) != null) && (backgroundCache.get(dayNum) != null)
                && (dayNum > ONE_DAY)) {
                foregroundUsage = foregroundCache.get(dayNum);
                backgroundUsage = backgroundCache.get(dayNum);
            } else {
                foregroundUsage = UsageStatsFacade.getInstance().queryHourlyUsage(dayNum);
                foregroundCache.put(dayNum, foregroundUsage);
                backgroundUsage = UsageStatsFacade.getInstance().queryHourlyArrayByDay(dayNum);
                backgroundCache.put(dayNum, backgroundUsage);
            }
            uiHandler.post(() -> refreshDayData(dayNum, foregroundUsage, backgroundUsage));
        } else {
            refreshWeekTotalData();
            SparseLongArray foregroundUsage = UsageStatsFacade.getInstance().queryTodayHourly();
            SparseLongArray backgroundUsage = UsageStatsFacade.getInstance().querySummaryArray();
            ParentControlLogger.logInfo(TAG, "week foreground =" + foregroundUsage + ", background ="
                    + backgroundUsage);
            uiHandler.post(() -> refreshWeekData(foregroundUsage, backgroundUsage));
        }
        // Counted down after the queries return. If a query throws, this line is not reached and
        // the waiting app list load goes on only after its three-second timeout.
        if (dataLatch != null) {
            dataLatch.countDown();
        }
    }

    /**
     * Called when loadAppUsageData finishes on the pool; the result carries nothing and is
     * ignored, and the list update is moved to the main thread.
     */
    private void onDataLoaded(Object result) {
        uiHandler.post(this::showStatisticInfo);
    }

    /**
     * Runs on a pool thread. It takes both lists from the helper loaded by loadUsageData, resolves
     * app info for the short list only, then blocks on dataLatch for up to three seconds so the
     * charts are normally ready before the list is shown.
     */
    private Object loadAppUsageData() {
        allAppUsageInfos = usageHelper.getAllAppUsageInfos();
        appUsageInfos = new ArrayList<>(TWO_DAY);
        appUsageInfos = usageHelper.getAppUsageInfos();
        for (AppUsageInfo appUsageInfo : appUsageInfos) {
            appUsageInfo.resolveAppInfo(context, appUsageInfo.getAppPkgName());
        }
        awaitDataLatch();
        return new Object();
    }

    /**
     * Runs on the main thread. Icon caching is started in the background first. The "see more" row
     * is shown only when more than three apps exist in total: 3 apps hide it and 4 show it.
     * Without a summary the method returns early, and the progress view stays up with the data
     * view hidden.
     */
    private void showStatisticInfo() {
        cacheLaunchInfoAndIcon(appUsageInfos);
        if (allAppUsageInfos.size() <= TWO_DAY + ONE_DAY) {
            loadMoreView.setVisibility(View.GONE);
        } else {
            loadMoreView.setVisibility(View.VISIBLE);
        }
        totalUsageInfo = usageHelper.getStatHolder();
        if (totalUsageInfo == null || totalUsageInfo.getSummary() == null) {
            ParentControlLogger.logWarn(TAG, "showStatisticInfo:can't get totalTime");
            return;
        }
        if (expanded) {
            appAdapter.setDataWithTotal(allAppUsageInfos, totalUsageInfo.getSummary().getTotalTime());
        } else {
            appAdapter.setDataWithTotal(appUsageInfos, totalUsageInfo.getSummary().getTotalTime());
        }
        // Replaces the progress view with the data view once the adapter has its rows.
        setLoadMoreVisible(false);
        dataView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the shown day one step toward today. The buttons are first re-enabled for any offset
     * from -6 to -1; switchDate then hides this button again when the move from -1 reaches 0. That
     * second step depends on this order.
     */
    private void onNextDayClick(View view) {
        if ((dayOffset < 0) && (dayOffset >= -6)) {
            enableDateButtons();
        }
        String currentDate = switchDate(true);
        dateView.setText(currentDate);
        ReporterUtils.reportDateWithType(currentDate, "local");
        refreshData();
    }

    /**
     * Moves the shown day one step back. The buttons are re-enabled for offsets from -5 to 1
     * before switchDate; when the move from -5 reaches -6, switchDate hides the backward button.
     */
    private void onPreviousDayClick(View view) {
        if ((dayOffset <= 1) && (dayOffset >= -5)) {
            enableDateButtons();
        }
        String currentDate = switchDate(false);
        dateView.setText(currentDate);
        ReporterUtils.reportDateWithType(currentDate, "local");
        refreshData();
    }

    /**
     * Shows the hourly unlock popup above the bar chart. The x value is shifted left by 0.05 from
     * the selected bar before it is turned into pixels.
     */
    private void showDayPopWindow(CombinedChart barChartView, SpannableString composeText, Entry entry) {
        if (popWindowManager != null) {
            popWindowManager.dismissPopup();
        }
        popWindowManager = new PopWindowManager(context);
        popWindowManager.showPopup(composeText);
        showAbovePopWindow(barChartView, entry, entry.getX() - 0.05f, entry.getY());
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the fragment. Background work reaches the views only through posts and messages
     * to this handler, and onDestroy clears its queue.
     */
    private final Handler uiHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (msg.what == MSG_RELOAD_DATA) {
                reloadData();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private void onDayChartValueSelected(CombinedChart barChartView, Entry entry) {
        if (dayMode) {
            // the day chart has six bar groups, so the x position maps to an hour index
            int index = (int) (entry.getX() * 6.0f);
            // After groupBars each bar's x lies inside its group, so multiplying by six and
            // truncating yields row * 6 + column; a bar centred at about x = 1.275 gives 7.65 and
            // so hour index 7.
            showDayPopWindow(barChartView, buildDialogText(context, index), entry);
        } else {
            showBarPopWindow(barChartView, entry);
        }
    }

    /**
     * Used for the hourly usage chart in day mode; the popup is placed below the selected point by
     * showBelowPopWindow.
     */
    private void showWeekPopWindow(CombinedChart lineChartView, SpannableString composeText, Entry entry) {
        if (popWindowManager != null) {
            popWindowManager.dismissPopup();
        }
        popWindowManager = new PopWindowManager(context);
        popWindowManager.showPopup(composeText);
        showBelowPopWindow(lineChartView, entry, entry.getX() - 0.05f, entry.getY());
    }

    /**
     * Week mode: the x value is truncated to the day index. The popup is anchored at x = i + 0.4,
     * the left edge of the middle bar, at the height of that day's unlock count.
     */
    private void showBarPopWindow(CombinedChart barChartView, Entry entry) {
        if (popWindowManager != null) {
            popWindowManager.dismissPopup();
        }
        popWindowManager = new PopWindowManager(context);
        int i = (int) entry.getX();
        float count = unlockCounts[i];
        SpannableString composeText = buildDialogText(context, i);
        popWindowManager.showPopup(composeText);
        showAbovePopWindow(barChartView, entry, i + 0.4f, count);
    }

    /**
     * showAsDropDown places the popup under the anchor's bottom edge. The offset therefore goes up
     * by the chart height less the point's y, then by the popup height, then by a 25 dp gap,
     * leaving the popup's bottom 25 dp above the point. For example, with chart 600 px, point y
     * 200 px, popup 100 px and a 75 px gap, offsetY is -(100 + 600 - 200 + 75) = -575. This relies
     * on the chart's real height matching the dimension resource.
     */
    private void showAbovePopWindow(CombinedChart chartView, Entry entry, float xValue, float yValue) {
        com.github.mikephil.charting.utils.MPPointD chartPoint =
                chartView.getPixelForValues(xValue, yValue, com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
        Resources resources = context.getResources();
        int chartHeight = resources.getDimensionPixelSize(R.dimen.combine_chart_height);
        int popHeight = popWindowManager.measureHeight();
        int popWidth = popWindowManager.measureWidth();
        int offsetY = -(popHeight + chartHeight - (int) chartPoint.y + DisplayUtils.dp2pxSystem(25));
        int offsetX = popWindowManager.calculateBubbleX(popWidth, (int) chartPoint.x, entry);
        popWindowManager.getPopupWindow().showAsDropDown(chartView, offsetX, offsetY,
            CommonUtils.isRtlLayout() ? Gravity.LEFT : Gravity.NO_GRAVITY);
    }

    /**
     * Same placement as showAbovePopWindow but without the gap, and with the app usage chart
     * height. The horizontal offset is clamped against dayLineChart, whichever view is passed.
     */
    private void showBelowPopWindow(CombinedChart dayLineChartView, Entry entry, float xValue,
                                    float yValue) {
        com.github.mikephil.charting.utils.MPPointD chartPoint =
                dayLineChartView.getPixelForValues(xValue, yValue, com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT);
        int chartHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.combine_chart_height_app_usage);
        int popWidth = popWindowManager.measureWidth();
        int offsetX = popWindowManager.calculateClampedBubbleX(popWidth, (int) chartPoint.x, entry, dayLineChart);
        int offsetY = -(popWindowManager.measureHeight() + chartHeight - (int) chartPoint.y);
        popWindowManager.getPopupWindow().showAsDropDown(dayLineChartView, offsetX, offsetY,
            CommonUtils.isRtlLayout() ? Gravity.LEFT : Gravity.NO_GRAVITY);
    }

    /**
     * Queues loadUsageData on the app usage executor, separate from the total usage executor used
     * by loadChartData.
     */
    private void loadAppUsageAsync(final int dayNum) {
        UsageStatAsyncExecutor.get().executeAppUsageTask(() -> loadUsageData(dayNum));
    }

    /**
     * Static and synchronized, so icon and launch-info writes are serialised across every instance
     * and pool thread. When no launch record exists, one is built from the package label and
     * inserted. A missing package is only logged and the icon is still saved. The icon is stored
     * as a grayscale PNG named after the package in the files directory, and only when that file
     * does not exist yet, so an existing file is never replaced.
     */
    private static synchronized void cacheAppIcon(Context context, PackageManager pm, AppUsageInfo appUsageInfo) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "context is null");
            return;
        }
        String pkgName = appUsageInfo.getAppPkgName();
        LaunchAppInfo launchAppInfo = LaunchAppProviderHelper.queryLaunchAppInfo(context, pkgName);
        if (launchAppInfo == null) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
                String appName = PackageUtils.loadAppLabel(context, applicationInfo, pm);
                launchAppInfo = new LaunchAppInfo(pkgName, appName, 0);
                LaunchAppProviderHelper.insertLaunchAppInfo(context, launchAppInfo);
            } catch (PackageManager.NameNotFoundException e) {
                ParentControlLogger.logWarn(TAG, pkgName + " PackageManager.NameNotFoundException");
            }
        }
        File iconFile = new File(FileDeleteUtils.getFilesDirPath(context) +
                File.separator +
                pkgName +
                ".png");
        if (!iconFile.exists()) {
            iconFile = new File(FileDeleteUtils.getFilesDirPath(context), pkgName + ".png");
            // Nothing is written when the app's drawable cannot be turned into a bitmap.
            Bitmap bitmap = CommonUtils.bitmapFromDrawable(appUsageInfo.getAppIcon());
            if (bitmap != null) {
                PictureUtils.saveBitmap(PictureUtils.toGrayscale(bitmap), iconFile, Bitmap.CompressFormat.PNG);
            }
        }
    }

    /**
     * Queues loadChartData on the total usage executor; it runs alongside the app usage task
     * started next in refreshData.
     */
    private void loadTotalUsageAsync(final int dayNum) {
        UsageStatAsyncExecutor.get().executeTotalUsageTask(() -> loadChartData(dayNum));
    }

    /**
     * The list is copied before it is handed to the pool, so later changes to the field's list do
     * not affect the background loop. A null list is only logged.
     */
    private void cacheLaunchInfoAndIcon(final ArrayList<AppUsageInfo> appUsageInfos) {
        if (appUsageInfos == null) {
            ParentControlLogger.logWarn(TAG, "cacheLaunchInfoAndIcon() param is null");
            return;
        }
        final ArrayList<AppUsageInfo> modifiedAppInfos = new ArrayList<>(appUsageInfos);
        MyThreadPool.getInstance().submit(() -> cacheAppInfoAndIcons(modifiedAppInfos), null);
    }

    /**
     * Must run before setupBarChart and updateChartDescription, which both read the unlockCounts
     * loaded here.
     */
    private void updateUnlockInfo(int dayNum) {
        unlockCounts = getUnlockCounts(dayNum);
        int totalCount = getTotalUnlockCount();
        String unlockCount = SafeResource.getString(context, R.string.times_count, totalCount);
        unlockCountView.setText(TimeUtils.setUnlockDiffTextSize(context, unlockCount, totalCount,
                36));
        String unlockFrequencyText = computeUnlockFrequency();
        unlockFrequencyView.setText(unlockFrequencyText);
    }

    /**
     * Waits at most three seconds. On timeout or interrupt it only logs, and the app list is then
     * shown with whatever chart data exists.
     */
    private void awaitDataLatch() {
        try {
            if (dataLatch != null) {
                boolean awaitRes = dataLatch.await(3, TimeUnit.SECONDS);
                ParentControlLogger.logInfo(TAG, "countDownLatchAwait result: " + awaitRes);
            }
        } catch (InterruptedException e) {
            ParentControlLogger.logWarn(TAG, "countDownLatchAwait error.");
        }
    }

    /**
     * Order matters here: unlock counts are loaded before the bar chart and description use them,
     * and the new latch is created before the two background tasks start, so loadChartData counts
     * down this refresh's latch.
     */
    private void refreshData() {
        int delayedCount;
        if (dayMode) {
            delayedCount = DelayUseDbHelper.countRecords(context, dayOffset);
        } else {
            // In week mode the delay records are counted from offset -6 (ONE_DAY - ONE_WEEK),
            // covering the seven shown days.
            delayedCount = DelayUseDbHelper.countRecords(context, -ONE_WEEK + ONE_DAY);
        }
        if (delayedCount > 0) {
            delayCountView.setText(SafeResource.getString(context, R.string.delay_count, delayedCount));
            String totalTime = TimeUtils.formatDelayTime(context, delayedCount);
            delayTotalTimeView.setText(totalTime);
        } else {
            delayCountView.setText(SafeResource.getString(context, R.string.delay_count, 0));
            delayTotalTimeView.setText(R.string.delay_no_time);
        }
        updateUnlockInfo(Math.abs(dayOffset) + ONE_DAY);
        // The delay section is shown only when the combined mode status is 1 and this is not the
        // child's phone.
        if (new ProviderSettingsHelper().getCombinedModeStatus(context) != 1
            || CommonUtils.isChildsPhone(context)) {
            delayViewContainer.setVisibility(View.GONE);
        } else {
            delayViewContainer.setVisibility(View.VISIBLE);
        }
        setupBarChart();
        dataLatch = new CountDownLatch(1);
        loadTotalUsageAsync(Math.abs(dayOffset) + ONE_DAY);
        loadAppUsageAsync(Math.abs(dayOffset) + ONE_DAY);
        updateChartDescription();
    }

    /**
     * Rebuilds the unlock chart from the current unlockCounts and routes any bar selection to
     * onDayChartValueSelected, which handles both modes.
     */
    private void setupBarChart() {
        com.github.mikephil.charting.data.BarData barData = buildBarData();
        setupChart(barChart, barData);
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
                if (e == null || h == null) {
                    ParentControlLogger.logError(TAG, "onValueSelected get null parameters.");
                } else {
                    onDayChartValueSelected(barChart, e);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * The first call, or a call with an empty array, loads all seven daily totals. Later calls
     * replace only key 7 (today) and keep the past days that were loaded before.
     */
    private void refreshWeekTotalData() {
        if ((weekTotalDataArray == null) || (weekTotalDataArray.size() == 0)) {
            weekTotalDataArray = UsageStateProviderFactory.getInstance().getWeekTotalUsage();
            ParentControlLogger.logInfo(TAG, "week weekTotalDataArray =" + weekTotalDataArray);
        } else {
            long todayLatest = UsageStateProviderFactory.getInstance().getTodayTotalUsage();
            weekTotalDataArray.put(ONE_WEEK, todayLatest);
            ParentControlLogger.logInfo(TAG, " week refresh today data mWeekTotalDataArray =" + weekTotalDataArray);
        }
    }

    /**
     * Draws the seven-day foreground/background chart. The last label becomes "today", and each
     * day's values are also stored in the maps keyed by label. Under RTL the label and value lists
     * are reversed together, while the maps stay keyed by label. Drawing is skipped only when the
     * label count matches neither array.
     */
    private void showWeekLineChart(long[] foregroundUsage, long[] backgroundUsage) {
        initLineChartView();
        ArrayList<String> dayString = TimeUtils.getLast7DaysLabels();
        dayString.set(ONE_WEEK - ONE_DAY, SafeResource.getString(context,
            R.string.today));
        List<Float> foregroundData = new ArrayList<>(TWO_DAY);
        List<Float> backgroundData = new ArrayList<>(TWO_DAY);

        int size = dayString.size();
        if (size != foregroundUsage.length && size != backgroundUsage.length) {
            return;
        } else {
            for (int i = 0; i < size; i++) {
                String date = dayString.get(i);
                foregroundUsageByDate.put(date, foregroundUsage[i]);
                backgroundUsageByDate.put(date, backgroundUsage[i]);

                foregroundData.add((float) foregroundUsage[i]);
                backgroundData.add((float) backgroundUsage[i]);
            }
        }

        if (CommonUtils.isRtlLayout()) {
            Collections.reverse(dayString);
            Collections.reverse(foregroundData);
            Collections.reverse(backgroundData);
        }

        BarChartManager barChartManager = new BarChartManager(context, weekLineChart);
        barChartManager.setBackgroundDataMap(backgroundUsageByDate);
        barChartManager.setForegroundDataMap(foregroundUsageByDate);
        barChartManager.showDataOnChartSeven(dayString, foregroundData, weekLineChart, backgroundData, "");
    }

    /**
     * usedTimeView comes from the day or the week container depending on the mode. The views of
     * the other mode are never looked up and stay null, so the day-only methods such as
     * updateDayCompare require day mode.
     */
    private void findChartViews(View view) {
        unlockCountView = view.findViewById(R.id.unlock_count);
        unlockFrequencyView = view.findViewById(R.id.unlock_frequency);
        barChart = view.findViewById(R.id.manager_chart);
        if (dayMode) {
            usedTimeView = dayUsageView.findViewById(R.id.used_time);
            usedTimeLessYesterdayView = view.findViewById(R.id.used_time_less_yesterday);
            dayLineChart = view.findViewById(R.id.day_manager_chart);
            dayLineChart.setNoDataText("");
            compareIcon = view.findViewById(R.id.ic_compare);
        } else {
            usedTimeView = weekUsageView.findViewById(R.id.used_time);
            usedTimeAveView = weekUsageView.findViewById(R.id.used_time_ave);
        }
    }

    /**
     * The large-font label variant replaces the normal one, and both are hidden unless this is the
     * child's phone and bottom labels are supported.
     */
    private void initLineChartView() {
        weekLineChart = weekUsageView.findViewById(R.id.manager_line_chart);
        if (CommonUtils.isLargeFontScale()) {
            weekUsageView.findViewById(R.id.chart_bottom_label).setVisibility(View.GONE);
            weekUsageView.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.VISIBLE);
        } else {
            weekUsageView.findViewById(R.id.chart_bottom_label).setVisibility(View.VISIBLE);
            weekUsageView.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }
        if (!CommonUtils.isChildsPhone(context) || !CommonUtils.isBottomLabelSupported()) {
            weekUsageView.findViewById(R.id.chart_bottom_label).setVisibility(View.GONE);
            weekUsageView.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }
        weekLineChart.setNoDataText("");
    }

    /**
     * Day mode uses five hour marks (0, 6, 12, 18, 24); week mode uses the seven date labels,
     * centred on their groups. RTL reverses the list in place. The axis ends one unit past the
     * data's largest x, taken from chartData, so setupChart must have set chartData first.
     */
    private void setupXAxis(CombinedChart barChartView) {
        final List<String> days;
        List<String> formatDate = new ArrayList<>(TWO_DAY);
        if (!dayMode) {
            formatDate = getDateLabels();
            days = formatDate;
        } else {
            formatDate.add(SafeResource.getString(context, R.string.time_clock2, 0));
            formatDate.add(SafeResource.getString(context, R.string.time_clock2, 6));
            formatDate.add(SafeResource.getString(context, R.string.time_clock1, 12));
            formatDate.add(SafeResource.getString(context, R.string.time_clock1, 18));
            formatDate.add(SafeResource.getString(context, R.string.time_clock1, 24));
            days = formatDate;
        }
        if (CommonUtils.isRtlLayout()) {
            Collections.reverse(days);
        }
        XAxis xAxisBar = barChartView.getXAxis();
        xAxisBar.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisBar.setCenterAxisLabels(false);
        if (!dayMode) {
            xAxisBar.setCenterAxisLabels(true);
        }
        xAxisBar.setValueFormatter(new com.github.mikephil.charting.formatter.IndexAxisValueFormatter(days));
        xAxisBar.setGranularity(1f);
        xAxisBar.setAxisMinimum(0f);
        xAxisBar.setAxisMaximum(chartData.getXMax() + 1f);
        xAxisBar.setAvoidFirstLastClipping(true);
        xAxisBar.setTextColor(SafeResource.getColor(context, R.color.switch_preference_summary_enable));
    }

    /**
     * A new chart manager is kept in dayChartHelper before buildLineData runs, because
     * buildLineData fills its data through that helper. The listener captures this refresh's
     * arrays, so a popup always shows the values that were drawn.
     */
    private void showDayLineChart(long[] foreground, long[] background) {
        dayLineChart.invalidate();
        dayChartHelper = new BarChartManager(context, dayLineChart);
        com.github.mikephil.charting.data.BarData lineData = buildLineData(foreground, background);
        dayChartHelper.showDataOnChart(dayLineChart, lineData);
        dayLineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
                if (e == null || h == null) {
                    ParentControlLogger.logError(TAG, "onValueSelected get null parameters.");
                } else {
                    // Same mapping as the bar chart: the grouped x times six, truncated, gives the
                    // hour index into the captured arrays.
                    int i = (int) (e.getX() * 6.0f);
                    SpannableString dialogText = dayChartHelper.createDialogText(context, foreground,
                            background, i);
                    showWeekPopWindow(dayLineChart, dialogText, e);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * The left axis starts at zero so the bars grow from the baseline; its labels, line and grid
     * are hidden.
     */
    private void setupYAxis(CombinedChart barChartView) {
        com.github.mikephil.charting.components.YAxis leftAxis = barChartView.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
    }

    /**
     * Each mode's grouping makes every group exactly one unit wide. Day mode: 0.1 space + 6 sets ×
     * (0.1 bar + 0.05 space) = 1.0. Week mode: 5 sets × 0.2 = 1.0. The popup and x-axis arithmetic
     * depend on these widths.
     */
    private com.github.mikephil.charting.data.BarData buildBarData() {
        com.github.mikephil.charting.data.BarData barData = new BarData();
        ArrayList<com.github.mikephil.charting.data.BarDataSet> dataSets = new ArrayList<>(TWO_DAY);
        if (dayMode) {
            fillStackedBarData(barData, unlockCounts, dataSets);
            barData.setBarWidth(0.1f);
            barData.groupBars(0f, 0.1f, 0.05f);
        } else {
            setupWeekBarData(barData, unlockCounts, dataSets);
            barData.setBarWidth(0.2f);
            barData.groupBars(0f, 0.0f, 0.0f);
        }
        return barData;
    }

    /**
     * Lays the day's counts out as 4 rows of 6 columns taken from ChartDrawUtils. Data set i holds
     * column i at x = 0..3, so each x group holds six consecutive slots. Returns without adding
     * sets when any argument is null.
     */
    private void fillStackedBarData(BarData barData, final int[] unlockCounts,
                                    ArrayList<com.github.mikephil.charting.data.BarDataSet> dataSets) {
        if (barData == null || unlockCounts == null | dataSets == null) {
            ParentControlLogger.logWarn(TAG, "setBarData-->data is null");
            return;
        }
        List<List<BarEntry>> columnsData = new ArrayList<>(6);
        for (int i = 0; i < 6; i++) {
            columnsData.add(new ArrayList<>(4));
        }
        List<BarEntry> values;

        int[][] times = ChartDrawUtils.translateDayChartShowData(unlockCounts);
        for (int rowIndex = 0; rowIndex < 4; rowIndex++) {
            for (int columnIndex = 0; columnIndex < 6; columnIndex++) {
                // Each entry is a one-value stack holding times[column][row].
                columnsData.get(columnIndex).add(new BarEntry(rowIndex,
                    new float[]{times[columnIndex][rowIndex]}));
            }
        }
        for (int i = 0; i < 6; i++) {
            values = columnsData
                .get(i);
            com.github.mikephil.charting.data.BarDataSet barDataSet = new com.github.mikephil.charting.data.BarDataSet(values, "");
            dataSets.add(barDataSet);
            barDataSet.setColor(SafeResource.getColor(context, R.color.theme_primary_activate));
            barDataSet.setDrawValues(false);
            barData.addDataSet(barDataSet);
        }
    }

    /**
     * Moves dayOffset one day forward or back and returns today's date shifted by the new offset,
     * formatted for the date bar. Button states change only at the two ends: moving forward from
     * -1 hides the forward button, and moving back from -5 hides the backward button.
     */
    private String switchDate(boolean next) {
        Calendar calendar = Calendar.getInstance();
        if (next) {
            if (dayOffset == -1) {
                previousDateButton.setEnabled(false);
                nextDateButton.setEnabled(true);
                previousDateButton.setAlpha(0f);
                nextDateButton.setAlpha(1.0f);
            }
            dayOffset += 1;
            calendar.add(Calendar.DATE, dayOffset);
        } else {
            if (dayOffset == -5) {
                previousDateButton.setEnabled(true);
                nextDateButton.setEnabled(false);
                previousDateButton.setAlpha(1.0f);
                nextDateButton.setAlpha(0f);
            }
            dayOffset -= 1;
            calendar.add(Calendar.DATE, dayOffset);
        }
        long timeInMillis = calendar.getTime().getTime();
        return TimeUtils.formatFullDate(context, timeInMillis);
    }

    /**
     * Compares the chosen day with the day before it using keys 8 - dayNum and 7 - dayNum. For
     * dayNum 1 those are keys 7 (today) and 6; for dayNum 7 they are 1 and 0, and key 0 reads as
     * 0. For example, today 2 h and yesterday 3 h gives a diff of -1 h, the down icon and "1 h
     * less".
     */
    private void updateDayCompare(int dayNum, SparseLongArray weekTotalDataArray) {
        if (dayNum > 8) {
            ParentControlLogger.logWarn(TAG, "invalid date");
            return;
        }

        long todayUsed = weekTotalDataArray.get(8 - dayNum, 0);
        long yesterdayUsed = weekTotalDataArray.get(7 - dayNum, 0);
        long diff = todayUsed - yesterdayUsed;

        if (diff < 0) {
            compareIcon.setImageDrawable(SafeResource.getDrawable(context, R.drawable.ic_down));
            int absDiff = Math.abs((int) diff);
            String usedTimeStr = SafeResource.getString(context, R.string.time_less_yesterday,
                TimeUtils.formatElapsedTime(context, absDiff));
            usedTimeLessYesterdayView.setText(usedTimeStr);
        } else if (diff > 0) {
            compareIcon.setImageDrawable(SafeResource.getDrawable(context, R.drawable.ic_up));
            String usedTimeStr = SafeResource.getString(context, R.string.time_more_yesterday,
                TimeUtils.formatElapsedTime(context, diff));
            usedTimeLessYesterdayView.setText(usedTimeStr);
        } else {
            compareIcon.setImageDrawable(SafeResource.getDrawable(context, R.drawable.ic_no_change));
            String usedTimeStr = SafeResource.getString(context, R.string.same_as_yesterday);
            usedTimeLessYesterdayView.setText(usedTimeStr);
        }

        // The shown total reuses the same key as the comparison's current day.
        long usedTime = weekTotalDataArray.get(8 - dayNum);
        showUsageTime(usedTime);
    }

    /**
     * Builds the popup text "time slot + count" for a slot. Day mode labels the slot with hour to
     * hour + 1; week mode uses the date label and returns empty text for an index outside the
     * seven labels. The whole text is styled with the body3 text appearance.
     */
    private SpannableString buildDialogText(Context context, int position) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getDialogText -> context is null");
            return new SpannableString("");
        }
        String startingTime;
        String count;
        if (dayMode) {
            // In RTL the position is mirrored against the last hour index. The mirrored value
            // picks the hour label; the counts are already stored in reversed order.
            int hour = position;
            if (CommonUtils.isRtlLayout()) {
                hour = HourIndex.TWENTY_THREE_HOUR_INDEX.getHour() - position;
            }

            startingTime = SafeResource.getString(this.context, R.string.today_time,
                hour, hour + 1);
            count = SafeResource.getQuantityString(this.context, R.plurals.count,
                unlockCounts[position], unlockCounts[position]);
        } else {
            if (position < 0 || position >= getDateLabels().size()) {
                ParentControlLogger.logWarn(TAG, "getDialogText -> out of index");
                return new SpannableString("");
            }

            startingTime =
                TimeUtils.getWeekDayLabel(this.context,
                    getDateLabels().get(position), position);

            count = SafeResource.getQuantityString(this.context, R.plurals.count,
                unlockCounts[position], unlockCounts[position]);
        }

        String composeText =
            SafeResource.getString(this.context, R.string.tips_data,
                startingTime, count);
        SpannableString spannableText = new SpannableString(composeText);
        TextAppearanceSpan style =
                new TextAppearanceSpan(context,
                        R.style.androidhwext_style_constant_text_size_body3);
        spannableText.setSpan(style, 0, composeText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableText;
    }

    /**
     * Groups the hourly usage bars with width 0.1, group space 0.1 and bar space 0.05; the data
     * sets themselves come from dayChartHelper, which must already be set.
     */
    private com.github.mikephil.charting.data.BarData buildLineData(long[] foregroundUsage,
                                                              long[] backgroundUsage) {
        com.github.mikephil.charting.data.BarData data = new BarData();
        ArrayList<com.github.mikephil.charting.data.BarDataSet> dataSets = new ArrayList<>(TWO_DAY);
        dayChartHelper.fillBarData(data, foregroundUsage, backgroundUsage, dataSets);
        float barWidth = 0.1f;
        data.setBarWidth(barWidth);
        data.groupBars(0f, barWidth, barWidth * 0.5f);
        return data;
    }

    /**
     * Shows and enables both date buttons; switchDate may hide one of them again right after.
     */
    private void enableDateButtons() {
        if (previousDateButton != null) {
            previousDateButton.setEnabled(true);
            previousDateButton.setAlpha(1.0f);
        }
        if (nextDateButton != null) {
            nextDateButton.setEnabled(true);
            nextDateButton.setAlpha(1.0f);
        }
    }

    /**
     * The helper's day index is 0-based, so dayNum 1 (today) asks for index 0. Under RTL a
     * reversed copy is returned: [a, b, c] becomes [c, b, a], and the helper's array is left as it
     * is.
     */
    private int[] getUnlockCounts(int dayNum) {
        int[] originCounts;
        if (dayMode) {
            originCounts = unlockCountHelper.getHourCountByDay(dayNum - 1);
        } else {
            originCounts = unlockCountHelper.getDayCounts();
        }
        if (CommonUtils.isRtlLayout()) {
            int length = originCounts.length;
            int[] tmpCounts = new int[length];
            for (int i = 0; i < length; i++) {
                tmpCounts[i] = originCounts[length - i - 1];
            }
            return tmpCounts;
        }
        return originCounts;
    }


    /**
     * Zero usage shows the "no use" text. In day mode the value is capped at 24 hours, so a total
     * of 25 h is shown as 24 h.
     */
    private void showUsageTime(long dayUsageTotalTime) {
        if (dayUsageTotalTime != 0) {
            if (dayMode && dayUsageTotalTime > DateUtils.DAY_IN_MILLIS) {
                dayUsageTotalTime = DateUtils.DAY_IN_MILLIS;
            }
            String usedTime = TimeUtils.formatElapsedTime(context, dayUsageTotalTime);
            usedTimeView.setText(TimeUtils.setTimeDiffTextSize(context, usedTime, dayUsageTotalTime,
                    36));
        } else {
            usedTimeView.setText(R.string.no_use);
        }
    }

    /**
     * Returns a new list on each call, with the last of the seven labels (index 6) replaced by
     * "today".
     */
    private List<String> getDateLabels() {
        ArrayList<String> labels = TimeUtils.getLast7DaysLabels();
        int index = ONE_WEEK - ONE_DAY;
        labels.set(index, SafeResource.getString(context, R.string.today));
        return labels;
    }

    /**
     * Builds the chart's accessibility text from the non-zero slots only, each as "slot + count"
     * ended by a semicolon. A day with no unlocks gives an empty description.
     */
    private void updateChartDescription() {
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < unlockCounts.length; i++) {
            if (unlockCounts[i] != 0) {
                String startingTime;
                if (dayMode) {
                    startingTime =
                            context.getResources().getString(R.string.today_time, i, i + 1);
                } else {
                    startingTime =
                            TimeUtils.getWeekDayLabel(context, getDateLabels().get(i), i);
                }
                String count = context.getResources()
                        .getQuantityString(R.plurals.count, unlockCounts[i], unlockCounts[i]);
                String mDescription = context.getResources()
                        .getString(R.string.tips_data, startingTime, count);
                description.append(mDescription);
                description.append(";");
            }
        }
        barChart.setFocusable(true);
        barChart.setContentDescription(description.toString());
    }

    private String computeUnlockFrequency() {
        int unlockTimes = getTotalUnlockCount();
        String unlockFrequency;
        // Time elapsed since today's midnight, divided by the unlock count. For example at 10:00
        // with 20 unlocks: 36,000,000 ms / 20 = 1,800,000 ms, so one unlock every 30 minutes. A past
        // day in day mode uses its full length.
        long timeDuration =
                System.currentTimeMillis() - TimeUtils.getTodayStartTime();
        // For a past day the span is the start of the following day minus the start of the chosen
        // day, so the full day is used instead of the time elapsed today.
        if (dayMode && dayOffset < 0) {
            timeDuration = TimeUtils.getDayStartMillis(-dayOffset - 1) - TimeUtils.getDayStartMillis(-dayOffset);
        }
        if (!dayMode) {
            // the week view also covers the six days before today
            timeDuration += 518400000L;
        }
        long timeDurationPerUnlock;
        if (unlockTimes != 0) {
            timeDurationPerUnlock = timeDuration / unlockTimes;
        } else {
            timeDurationPerUnlock = 0;
        }
        // A quotient of 0 also shows "no use", which covers zero unlocks and spans shorter than
        // the count. Below one hour the value is formatted in minutes, so 1,800,000 ms reads as 30
        // minutes.
        if (timeDurationPerUnlock == 0) {
            unlockFrequency = SafeResource.getString(context, R.string.no_use);
        } else {
            String usedTime ;
            if (timeDurationPerUnlock < DateUtils.HOUR_IN_MILLIS) {
                usedTime = TimeUtils.formatMinutesDuration(context, timeDurationPerUnlock);
            } else {
                usedTime = TimeUtils.formatElapsedTime(context, timeDurationPerUnlock);
            }
            unlockFrequency = SafeResource.getString(context, R.string.unlock_frequency_text, usedTime);
        }
        return unlockFrequency;
    }

    /**
     * Gives the hourly usage chart an accessibility description built from the same arrays that
     * were drawn.
     */
    private void updateLineChartDescription(long[] foregroundUsage, long[] backgroundUsage) {
        dayLineChart.setFocusable(true);
        dayLineChart.setContentDescription(
                StringUtils.buildTodayUsageChartDescription(context, foregroundUsage, backgroundUsage)
        );
    }

    /**
     * Sums every slot of unlockCounts; it returns defaultCount (-1) only while the counts have not
     * been loaded.
     */
    private int getTotalUnlockCount() {
        int unlockTimes;
        if (unlockCounts == null) {
            unlockTimes = defaultCount;
        } else {
            unlockTimes = 0;
            for (int count : unlockCounts) {
                unlockTimes += count;
            }
        }
        return unlockTimes;
    }

    /**
     * Wraps the bar data in a new CombinedData and stores it in chartData before setupXAxis reads
     * its maximum x. Touch stays on so bars can be selected, while drag and scale are off to keep
     * the fixed grouping in view.
     */
    private void setupChart(CombinedChart barChartView, com.github.mikephil.charting.data.BarData barData) {
        chartData = new com.github.mikephil.charting.data.CombinedData();
        chartData.setData(barData);
        barChartView.setData(chartData);

        setupXAxis(barChartView);
        setupYAxis(barChartView);
        barChartView.getAxisRight().setEnabled(false);
        barChartView.setTouchEnabled(true);
        barChartView.getDescription().setEnabled(false);
        barChartView.setDrawGridBackground(false);
        barChartView.setDrawBarShadow(false);
        barChartView.setDragEnabled(false);
        barChartView.setScaleEnabled(false);
        barChartView.setHighlightFullBarEnabled(false);
        barChartView.setMaxVisibleValueCount(10);
    }

    /**
     * Nested scrolling is turned off so the list scrolls with its parent. The row layout depends
     * on the font scale. The initial list is replaced later through setDataWithTotal in
     * showStatisticInfo.
     */
    private void setupAppList() {
        appListView.setNestedScrollingEnabled(false);
        appListView.setVerticalScrollBarEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        appListView.setLayoutManager(layoutManager);
        if (CommonUtils.isLargeFontScale()) {
            appAdapter = new AppStatisticAdapter(context, R.layout.app_stat_list_item_older, appUsageInfos);
        } else {
            appAdapter = new AppStatisticAdapter(context, R.layout.app_stat_list_item, appUsageInfos);
        }
        appAdapter.setLimitToDay(dayMode);
        appAdapter.setOnItemClickListener(this::onAppItemClick);
        appListView.setAdapter(appAdapter);
    }

    /**
     * Despite the name it toggles the progress view shown while data loads: true shows it and
     * false hides it.
     */
    private void setLoadMoreVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets up the three section headers (most used apps, unlocks, delays): each title is
     * upper-cased with the default locale, and each right-hand action view is hidden from
     * accessibility. It also wires the "see more" row.
     */
    private void initSubHeaders(View view) {
        View appUseView = view.findViewById(R.id.subheader_app_use_detail);
        appUseView.setBackgroundColor(SafeResource.getColor(context, R.color.emui_color_subbg));
        TextView appUseTextView = appUseView.findViewById(R.id.hwsubheader_title_left);
        View durationView = appUseView.findViewById(R.id.hwsubheader_action_right);
        durationView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        String appUseText = SafeResource.getString(context,
            R.string.statistic_most_commonly_used);
        appUseTextView.setText(appUseText.toUpperCase(Locale.getDefault()));
        appUseTextView.setTextColor(SafeResource.getColor(context, R.color.text_color_secondary));

        View unlockView = view.findViewById(R.id.subheader_unlock_statics);
        unlockView.setBackgroundColor(SafeResource.getColor(context, R.color.emui_color_subbg));
        TextView unlockTextView = unlockView.findViewById(R.id.hwsubheader_title_left);
        View unlockContentView = unlockView.findViewById(R.id.hwsubheader_action_right);
        unlockContentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        String unlockText = SafeResource.getString(context, R.string.unlock_statistics);
        unlockTextView.setText(unlockText.toUpperCase(Locale.getDefault()));
        unlockTextView.setTextColor(SafeResource.getColor(context, R.color.text_color_secondary));

        View delayView = view.findViewById(R.id.subheader_delayed_statics);
        delayView.setBackgroundColor(SafeResource.getColor(context, R.color.emui_color_subbg));
        View delayContentView = delayView.findViewById(R.id.hwsubheader_action_right);
        delayContentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        TextView delayTextView = delayView.findViewById(R.id.hwsubheader_title_left);
        String delayText = SafeResource.getString(context, R.string.delay_statistics_new);
        delayTextView.setText(delayText.toUpperCase(Locale.getDefault()));
        delayTextView.setTextColor(SafeResource.getColor(context, R.color.text_color_secondary));
        loadMoreView.setOnClickListener(this::onShowMoreClick);
    }

    /**
     * Runs loadAppUsageData on the pool and passes its result to onDataLoaded. Called from
     * uiHandler after each app usage load and from the "see more" toggle.
     */
    private void reloadData() {
        MyThreadPool.getInstance().submit(this::loadAppUsageData, this::onDataLoaded);
    }

    /**
     * In day mode the date bar starts on today with the forward button hidden at offset 0.
     * previousDateButton moves toward today through onNextDayClick, and nextDateButton moves back
     * through onPreviousDayClick. In week mode both buttons are hidden, get no listeners, and the
     * label shows the week's date range.
     */
    private void initDateBar(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "view is null");
            return;
        }
        View dateBar = view.findViewById(R.id.calendar_date);
        previousDateButton = dateBar.findViewById(R.id.day_previous_end_frame);
        nextDateButton = dateBar.findViewById(R.id.day_back_start_frame);
        CommonUtils.adjustViewSizeForDensity(nextDateButton, false);
        CommonUtils.adjustViewSizeForDensity(previousDateButton, false);
        dateView = dateBar.findViewById(R.id.day_date);
        if (dayMode) {
            dateView.setText(TimeUtils.formatCurrentDate(context));
            if (dayOffset == 0) {
                previousDateButton.setEnabled(false);
                nextDateButton.setEnabled(true);
                previousDateButton.setAlpha(0f);
                nextDateButton.setAlpha(1.0f);
            }
            previousDateButton.setOnClickListener(this::onNextDayClick);
            nextDateButton.setOnClickListener(this::onPreviousDayClick);
        } else {
            dateView.setText(TimeUtils.getWeekAgoDateText(context) + "-" + TimeUtils.formatCurrentDate(context));
            previousDateButton.setAlpha(0f);
            nextDateButton.setAlpha(0f);
        }
    }

    /**
     * Hour keys here are 0-based (0 to 23), unlike the 1-based week keys, and missing hours read
     * as 0. Under RTL both arrays are reversed so hour 0 is drawn on the right, and the
     * description uses the same reversed order.
     */
    private void showDayData(SparseLongArray foregroundUsage, SparseLongArray backgroundUsage) {
        long[] foregroundArray = new long[24];
        long[] backgroundArray = new long[24];
        for (int i = 0; i < 24; i++) {
            foregroundArray[i] = foregroundUsage.get(i, 0);
            backgroundArray[i] = backgroundUsage.get(i, 0);
        }
        if (CommonUtils.isRtlLayout()) {
            long[] reverseForegroundUsage = new long[24];
            for (int i = 0; i < 24; i++) {
                reverseForegroundUsage[i] = foregroundArray[24 - i - 1];
            }
            long[] reverseBackgroundUsage = new long[24];
            for (int i = 0; i < 24; i++) {
                reverseBackgroundUsage[i] = backgroundArray[24 - i - 1];
            }
            showDayLineChart(reverseForegroundUsage, reverseBackgroundUsage);
            updateLineChartDescription(reverseForegroundUsage, reverseBackgroundUsage);
        } else {
            showDayLineChart(foregroundArray, backgroundArray);
            updateLineChartDescription(foregroundArray, backgroundArray);
        }
    }

    /**
     * Popup positions are computed in pixels against the current layout, so an open popup is
     * dismissed when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (popWindowManager != null) {
            popWindowManager.dismissPopup();
        }
    }

    /**
     * The hosting activity becomes the context used throughout the fragment, and the unlock helper
     * is built from it as a FragmentActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity mActivity = getActivity();
        if (mActivity != null) {
            Window window = mActivity.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(null);
            }
        }
        context = getActivity();
        unlockCountHelper = new UnlockCountHelper((FragmentActivity) context);
    }

    /**
     * Picks the large-font or normal layout and shows the matching bottom label. initView then
     * fetches the views, which initDateBar needs before it wires the date bar. A null inflater
     * yields no view.
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG,"onCreateView -> " + "inflater is null");
            return null;
        }
        ParentControlLogger.logDebug(TAG, "onCreateView- >> " + container + ", savedInstanceState->> "
                    + savedInstanceState);
        View rootView;
        if (CommonUtils.isLargeFontScale()) {
            rootView = inflater.inflate(R.layout.manager_stat_item_older, container, false);
            CommonUtils.showOlderDividers(rootView);
            View timeView = rootView.findViewById(R.id.older_divider_delay_time_pre);
            CommonUtils.setOlderDividerHeight(timeView);
            View secondTimeView = rootView.findViewById(R.id.older_divider_delay_time_next);
            CommonUtils.setOlderDividerHeight(secondTimeView);
            rootView.findViewById(R.id.chart_bottom_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.VISIBLE);
        } else {
            rootView = inflater.inflate(R.layout.manager_stat_item, container, false);
            rootView.findViewById(R.id.chart_bottom_label).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }
        initView(rootView);
        initDateBar(rootView);
        return rootView;
    }

    /**
     * Releases the unlock helper and drops any queued messages and posts, so queued background
     * results do not touch the views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unlockCountHelper != null) {
            unlockCountHelper.unload();
            unlockCountHelper = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Refreshes every time the fragment resumes, so returning from the detail screen reloads all
     * figures.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Takes effect only if called before onCreateView, since the view setup reads it.
     */
    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
    }

    /**
     * The day and week containers are found before findChartViews, which reads views inside them.
     * The data view stays hidden with the progress view shown until showStatisticInfo fills the
     * list. The usage helper is created here, and in week mode its global bind state is set to
     * true.
     */
    public void initView(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "initView -> view is null");
            return;
        }
        dayUsageView = view.findViewById(R.id.device_day_usage);
        weekUsageView = view.findViewById(R.id.device_week_usage);
        dataView = view.findViewById(R.id.data_view);
        delayCountView = view.findViewById(R.id.delayed_count_number);
        delayTotalTimeView = view.findViewById(R.id.delayed_totaltime);
        progressView = view.findViewById(R.id.progress_view_more);
        loadMoreView = view.findViewById(R.id.loadmore);
        delayViewContainer = view.findViewById(R.id.view_delay);
        appListView = view.findViewById(R.id.app_stat_list);
        findChartViews(view);
        if (!CommonUtils.isChildsPhone(context) || !CommonUtils.isBottomLabelSupported()) {
            view.findViewById(R.id.chart_bottom_label).setVisibility(View.GONE);
            view.findViewById(R.id.chart_bottom_label_bigfont).setVisibility(View.GONE);
        }
        dataView.setVisibility(View.GONE);
        setLoadMoreVisible(true);
        usageHelper = new AppUsageHelper(context);
        if (!dayMode) {
            usageHelper.setGlobalBindState(true);
        }
        if (dayMode) {
            dayUsageView.setVisibility(View.VISIBLE);
            weekUsageView.setVisibility(View.GONE);
            dayLineChart.getLegend().setEnabled(false);
        } else {
            dayUsageView.setVisibility(View.GONE);
            weekUsageView.setVisibility(View.VISIBLE);
        }
        barChart.getLegend().setEnabled(false);
        setupAppList();
        initSubHeaders(view);
    }

    /**
     * Read by the click handlers to choose the day or week event ids.
     */
    public boolean isDayMode() {
        return dayMode;
    }
}
