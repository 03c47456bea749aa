/*
 * Loads the selected child's app usage for today in the background and shows up to three apps with
 * their share of time in a list. A refresh is submitted to the thread pool. There, today's
 * foreground and background rows are merged per package, sorted, and cut to the top entries.
 * Resolution of those entries is handed to a TimePickerListener, whose callback checks that the
 * child is still the selected one. It then posts the list to the UI thread. mStudentId and
 * mLoading are shared between the calling thread and that callback, which is why a stale result is
 * dropped and the loading flag is cleared only there.
 */
package com.huawei.remoteguard.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.content.IntentExEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppBackgroundUsageTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppUsageTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppBackgroundUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppUsageDbHelper;
import com.huawei.parentcontrol.helper.AppUsageComparator;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.UsageStatUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.ui.activity.ParentAppUsageActivity;
import com.huawei.remoteguard.ui.adapter.AppStatAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示APP的使用情况
 *
 */
public class AppUsageCard extends BaseCard {
    private static final String LOG_TITLE = "AppUsageCard";

    /**
     * Upper bound on how many apps are listed: loadTopAppUsageInfo stops collecting once its list
     * reaches this size.
     */
    private static final int LEAST_SHOW_NUM = 3;

    /**
     * Scale for each row's bar, so an app's share of the listed time is expressed out of 100.
     */
    private static final int MAX_PROCESS = 100;

    /**
     * Minimum gap, in milliseconds, between two accepted navigation taps.
     */
    private static final int CLICK_DELTA_TIME = 500;

    /**
     * Static, so the tap throttle is shared by every card instance rather than kept per card.
     */
    private static long sLastClickTime = 0L;

    /**
     * context Object
     */
    private Context mContext;

    /**
     * root View
     */
    private View mRootView;

    /**
     * app stats view
     */
    private RecyclerView mAppStatView;

    private TextView mNoAppStatTV;

    /**
     * 当前选择的孩子Id
     */
    private String mStudentId = "";

    // 判断是否在查询
    private volatile boolean mLoading = false;

    private VisibilityListener mVisibilityListener;

    /**
     * Set when top-list resolution starts and read in onFinishLoad to log how long that resolution
     * took.
     */
    private long mLoadingTimePotStartTimeStamp;

    /**
     * Called with false when today's list is empty and with true just before a non-empty list is
     * attached.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean isAppUsageChartVisible);
    }

    /**
     * 统计类的构造函数
     *
     * @param context context Object
     */
    public AppUsageCard(Context context) {
        // With a null context nothing is inflated, so getView returns null and the view fields
        // stay null.
        if (context == null) {
            ParentControlLogger.logWarn(LOG_TITLE, "AppUsageCard -> null param");
            return;
        }
        mContext = context;
        // 填充布局
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mRootView = inflater.inflate(R.layout.appusage_card_layout, null);
        mAppStatView = mRootView.findViewById(R.id.app_stat_recycle);
        // With nested scrolling off, the enclosing scroll container handles the gestures instead
        // of this list.
        mAppStatView.setNestedScrollingEnabled(false);
        mAppStatView.setVerticalScrollBarEnabled(false);
        // Both views start hidden; showUsageList reveals them only once a non-empty list arrives.
        mAppStatView.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAppStatView.setLayoutManager(layoutManager);
        mNoAppStatTV = mRootView.findViewById(R.id.no_app_stat);
        mNoAppStatTV.setVisibility(View.GONE);
        mNoAppStatTV.setOnClickListener(this::onNoAppStatClick);
    }

    public AppUsageCard(Context context, VisibilityListener listener) {
        this(context);
        mVisibilityListener = listener;
    }

    /**
     * Runs on the UI thread through postUsageListToUi. An empty list hides both views and reports
     * false. Otherwise a new adapter is built each time, so the previous rows are replaced, not
     * merged.
     */
    private void showUsageList(List<AppUsageInfo> topAppUsageInfoList) {
        if (topAppUsageInfoList.isEmpty()) {
            hideAppUsageView();
            if (mVisibilityListener != null) {
                mVisibilityListener.onVisibilityChanged(false);
            }
            ParentControlLogger.logError(LOG_TITLE, "mTopAppUsageInfoList is Empty");
        } else {
            if (mVisibilityListener != null) {
                mVisibilityListener.onVisibilityChanged(true);
            }
            AppStatAdapter adapter = new AppStatAdapter(mContext, topAppUsageInfoList);
            adapter.setListener(this::onItemClick);
            mAppStatView.setAdapter(adapter);
            mAppStatView.setVisibility(View.VISIBLE);
            mNoAppStatTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the item tap and the text tap. A tap within 500 ms of the last one is ignored. The
     * child id is anonymized for the report, and the raw id is passed to the next screen under
     * "studentId".
     */
    private void startNextActivity() {
        if (isQuickClicked()) {
            ParentControlLogger.logWarn(LOG_TITLE, "startNextActivity:isQuickClicked");
            return;
        }
        Map<String, Object> map = ReporterUtils.buildParam("USERID",
                ReporterUtils.anonymizeId(mStudentId));
        ReporterUtils.reportEventWithContent(2854, map);
        Intent intent = new Intent(mContext, ParentAppUsageActivity.class);
        intent.putExtra("studentId", mStudentId);
        IntentExEx.addHwFlags(intent, 16);
        SafeContext.startActivitySafely(mContext, intent, LOG_TITLE);
    }

    /**
     * Example: times 300, 100 and 100 with totalTime 500 give 60, 20 and 20. totalTime is only the
     * sum of the listed apps, so the values are shares among them, truncated by the int cast. The
     * caller must not pass zero.
     */
    private void updateProcessPercent(long totalTime, List<AppUsageInfo> topAppUsageInfoList) {
        for (AppUsageInfo appUsageInfo : topAppUsageInfoList) {
            appUsageInfo.setProcess((int) (appUsageInfo.getElapsedTime() * MAX_PROCESS / totalTime));
        }
    }

    /**
     * Only rows from the start of today with granularity 1 are read, foreground first and then
     * background. Both go into one map keyed by package, so each package yields one AppUsageInfo.
     * A foreground row therefore creates the entry, and background rows for the same package are
     * merged into it.
     */
    private List<AppUsageInfo> queryAppUsageInfos(String studentId, Map<String, AppUsageInfo> map) {
        long time = TimeUtils.getTodayStartTime();
        List<ParentAppUsageTable> appUsageTableList = ParentAppUsageDbHelper.getInstance()
                .queryByStudentIdGranularityCycle(studentId, 1, time);
        for (ParentAppUsageTable appUsageTable : appUsageTableList) {
            parseAppUsageData(appUsageTable, map);
        }
        List<ParentAppBackgroundUsageTable> appBackgroundUsageTableList =
                ParentAppBackgroundUsageDbHelper.getInstance().queryByStudentIdGranularityCycle(
                        studentId, 1, time);
        for (ParentAppBackgroundUsageTable appBackgroundUsageTable :
                appBackgroundUsageTableList) {
            parseAppUsageData(appBackgroundUsageTable, map);
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Only an Activity can hop to the UI thread; with any other context the list is dropped and
     * only logged.
     */
    private void postUsageListToUi(List<AppUsageInfo> list) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(() -> bindUsageList(list));
        } else {
            ParentControlLogger.logInfo(LOG_TITLE, "activityRunOnUiThread: context is not "
                    + "instanceof Activity");
        }
    }

    /**
     * A load that finishes after the user switched child carries the old id and is discarded here,
     * so it cannot overwrite the newer child's list.
     */
    private void onFinishLoad(String studId, List<AppUsageInfo> list) {
        long loadAppIconUsedTime = System.currentTimeMillis() - mLoadingTimePotStartTimeStamp;
        ParentControlLogger.logInfo(LOG_TITLE, "loading icon used time:" + loadAppIconUsedTime);
        if (TextUtils.isEmpty(studId) || list == null) {
            ParentControlLogger.logWarn(LOG_TITLE, "onFinishLoad:invalid params");
            return;
        }

        if (!studId.equals(mStudentId)) {
            ParentControlLogger.logWarn(LOG_TITLE, "onFinishLoad:different studentId");
            return;
        }
        postUsageListToUi(list);
    }

    /**
     * The listener holds the same list instance that loadTopAppUsageInfo fills afterwards, so it
     * sees every entry by the time startCheck runs. Its result is routed to onTimePickerResult.
     */
    private ParentAppListDbHelper.TimePickerListener createTimePickerListener(String studentId,
        List<AppUsageInfo> topAppUsageInfoList) {
        ParentAppListDbHelper.TimePickerListener timePickerListener =
                new ParentAppListDbHelper.TimePickerListener(this::onTimePickerResult);
        timePickerListener.setUserId(studentId);
        timePickerListener.setAppUsageInfoList(topAppUsageInfoList);
        return timePickerListener;
    }

    /**
     * Runs on the pool thread and sorts a copy, leaving the caller's list untouched. The result is
     * not returned: it reaches the UI only through the listener callback after startCheck.
     */
    private void loadTopAppUsageInfo(String studentId, List<AppUsageInfo> appUsageInfoList) {
        List<AppUsageInfo> sortedList = new ArrayList<>(appUsageInfoList);
        sortedList.sort(new AppUsageComparator());
        mLoadingTimePotStartTimeStamp = System.currentTimeMillis();
        long totalTime = 0L;
        List<AppUsageInfo> topAppUsageInfoList = new ArrayList<>();
        ParentAppListDbHelper.TimePickerListener timePickerListener =
                createTimePickerListener(studentId, topAppUsageInfoList);
        for (AppUsageInfo appUsageInfo : sortedList) {
            totalTime += appUsageInfo.getElapsedTime();
            appUsageInfo.resolveAppInfoForChild(mContext, appUsageInfo.getAppPkgName(),
                    timePickerListener);
            topAppUsageInfoList.add(appUsageInfo);
            // Checked after the add, so at most LEAST_SHOW_NUM entries are kept, or fewer if fewer
            // apps were used.
            if (topAppUsageInfoList.size() >= LEAST_SHOW_NUM) {
                break;
            }
        }
        // Guards the division in updateProcessPercent; with a zero total the entries keep whatever
        // progress they already had.
        if (totalTime == 0) {
            ParentControlLogger.logWarn(LOG_TITLE, "getTopAppUsageInfo: no app used");
        } else {
            updateProcessPercent(totalTime, topAppUsageInfoList);
        }
        ParentControlLogger.logInfo(LOG_TITLE, "topAppUsageInfoList length:"
                + topAppUsageInfoList.size());
        // Started last, once the list is complete and the percentages are set, because the
        // listener delivers this same list.
        timePickerListener.startCheck();
    }

    // 判断跳转逻辑防误触
    private static synchronized boolean isQuickClicked() {
        // Example: an accepted tap at 1000 ms and a next tap at 1300 ms give 300 < 500, so the
        // second is rejected. The timestamp is updated even for rejected taps, so taps every 300
        // ms keep being rejected until a pause of 500 ms. The method is static and synchronized
        // because the field is shared.
        long curTime = System.currentTimeMillis();
        boolean isQuickCLicked = (curTime - sLastClickTime) < CLICK_DELTA_TIME;
        sLastClickTime = curTime;
        return isQuickCLicked;
    }

    private void bindUsageList(List list) {
        showUsageList(list);
    }

    /**
     * The flag is cleared whichever way onFinishLoad returns, so a rejected or stale result still
     * unblocks the next refresh for the same child.
     */
    private void onTimePickerResult(String studId, List list) {
        onFinishLoad(studId, list);
        mLoading = false;
    }

    private void hideUsageViews() {
        mNoAppStatTV.setVisibility(View.GONE);
        mAppStatView.setVisibility(View.GONE);
    }

    private void onNoAppStatClick(View view) {
        startNextActivity();
    }

    private void loadAppUsageStats(String studentId) {
        long startTime = System.currentTimeMillis();
        Map<String, AppUsageInfo> map = new HashMap<>();
        List<AppUsageInfo> appUsageInfoList = queryAppUsageInfos(studentId, map);
        ParentControlLogger.logInfo(LOG_TITLE, "refreshAppUsageStatData cost time:"
                + (System.currentTimeMillis() - startTime) + "ms");

        loadTopAppUsageInfo(studentId, appUsageInfoList);
    }

    private void onItemClick(View view, AppUsageInfo appInfo0, int pos) {
        if (view == null || appInfo0 == null) {
            ParentControlLogger.logWithDetails(LOG_TITLE, "setOnItemClickListener",
                    "param is null");
            return;
        }
        startNextActivity();
    }

    /**
     * Accepts only the two table types; any other object is ignored. For a package not yet in the
     * map, an entry is created holding the row's hourly array and its total. For a package already
     * present, the array is passed to updateUsagePerHour.
     */
    private void parseAppUsageData(Object granularity, Map<String, AppUsageInfo> appInfoMap) {
        long totalTime = 0;
        long[] timeGran;
        String packageName;
        if (granularity instanceof ParentAppUsageTable) {
            ParentAppUsageTable appUsageTable = (ParentAppUsageTable) granularity;
            timeGran = UsageStatUtils.parseStringToLongArray(appUsageTable.getTimeString());
            totalTime = UsageStatUtils.computeTotalTimeLong(timeGran);
            packageName = appUsageTable.getPackageName();
        } else if (granularity instanceof ParentAppBackgroundUsageTable) {
            ParentAppBackgroundUsageTable appBackgroundUsageTable =
                    (ParentAppBackgroundUsageTable) granularity;
            timeGran = UsageStatUtils.parseStringToLongArray(
                    appBackgroundUsageTable.getBackgroundTimeString());
            totalTime = UsageStatUtils.computeTotalTimeLong(timeGran);
            packageName = appBackgroundUsageTable.getPackageName();
        } else {
            ParentControlLogger.logWarn(LOG_TITLE, "parseAppUsageData:invalid params");
            return;
        }
        // A row with zero total or no package name adds nothing, so apps unused today never appear
        // in the list.
        if (totalTime == 0 || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(LOG_TITLE, "pauseAppUsageData:invalid packageName or "
                    + "totalTime");
            return;
        }
        // The parsed time string must hold exactly 24 values; any other length is skipped even
        // when its total is non-zero.
        if (timeGran.length != 24) {
            ParentControlLogger.logWarn(LOG_TITLE, "pauseAppUsageData:invalid timeString");
            return;
        }
        // A key mapped to null is treated as absent and overwritten by a new entry.
        if (appInfoMap.containsKey(packageName) && appInfoMap.get(packageName) != null) {
            appInfoMap.get(packageName).updateUsagePerHour(timeGran);
        } else {
            AppUsageInfo appUsageInfo = new AppUsageInfo();
            appUsageInfo.setUsagePerHour(timeGran);
            appUsageInfo.setIsRemoved(false);
            appUsageInfo.setRestriction(false);
            appUsageInfo.setAppPkgName(packageName);
            appUsageInfo.setElapsedTime(totalTime);
            appInfoMap.put(packageName, appUsageInfo);
        }
    }

    /**
     * 刷新当前选择的孩子使用时长数据
     *
     * @param studentId 选择的孩子id
     */
    public void refreshAppUsageStatData(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(LOG_TITLE, "refreshAppUsageStatData:invalid params");
            return;
        }
        // The id is replaced before the loading check, so an in-flight load for the previous child
        // is later discarded by onFinishLoad. A repeat for the same child while loading is
        // dropped, while a different child starts a new load at once.
        String lastStudentId = mStudentId;
        mStudentId = studentId;
        if (mLoading && studentId.equals(lastStudentId)) {
            ParentControlLogger.logWarn(LOG_TITLE, "refreshAppUsageStatData:now is loading");
            return;
        }
        mLoading = true;
        // Database reads and sorting run off the calling thread; the result comes back through the
        // listener callback.
        MyThreadPool.getInstance().submit(() -> loadAppUsageStats(studentId));
    }

    @Override
    public View getView() {
        return mRootView;
    }

    /**
     * 隐藏当前应用统计界面
     */
    public void hideAppUsageView() {
        // Subject to the same Activity-only rule as postUsageListToUi; otherwise nothing is
        // hidden.
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(this::hideUsageViews);
        } else {
            ParentControlLogger.logInfo(LOG_TITLE, "hideAppUsageView: context is not instanceof"
                    + " Activity");
        }
    }

    @Override
    public void onClick(View view) {
        SafeContext.startActivitySafely(mContext, new Intent(mContext, ParentAppUsageActivity.class),
                "AppUsageCard: ParentAppUsageActivity");
    }
}
