/*
 * Shows one student's per-app usage as a sorted list with a total, either for a single day picked
 * with arrow buttons or for a week. Each refresh runs on a pool thread, on resume or after a date
 * change. The refresh reads foreground and background usage rows from two database helpers, merges
 * them per package into AppUsageInfo objects, sorts them and hands them to one TimePickerListener,
 * which resolves app details. The listener's callback posts the list to the UI thread; in day
 * mode, a result loaded for a day other than the one now selected is dropped there. setIsDay must
 * be set before the view is created, and setStudentId before the fragment resumes.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.content.IntentExEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppBackgroundUsageTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppUsageTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppBackgroundUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppUsageDbHelper;
import com.huawei.parentcontrol.helper.AppUsageComparator;
import com.huawei.parentcontrol.ui.adapter.AppStatisticAdapter;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.UsageStatUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.ui.activity.ParentAppUsageDetailActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUsageStatFragment extends Fragment {
    private static final String TAG = "BaseAppUsageStatFragment";

    private Context context;

    /**
     * Selected day as an offset from today: 0 is today, -1 is yesterday, down to -6. The arrow
     * handlers keep it in that range by disabling the arrow at each end. Only day mode attaches
     * arrow listeners, so in week mode it stays 0.
     */
    private int dateIndex;

    /**
     * Day offset that the worker thread used for its current query, so the result is tagged with
     * the day it was loaded for.
     */
    private final ThreadLocal<Integer> loadedDateIndex = new ThreadLocal<>();

    /**
     * Chooses day or week mode. It is read by initDateSwitch, initRecyclerView, the query and the
     * row parser, so it has to be set before onCreateView runs.
     */
    private boolean isDay;

    private FrameLayout previousDayFrame;

    private FrameLayout nextDayFrame;

    private TextView dateText;

    private LinearLayout dataView;

    private View progressView;

    private RecyclerView recyclerView;

    private View emptyView;

    private AppStatisticAdapter adapter;

    /**
     * Student whose usage is queried; it stays empty until setStudentId is called.
     */
    private String studentId;

    public AppUsageStatFragment() {
        this.dateIndex = 0;
        this.studentId = "";
    }

    /**
     * Keeps the data area hidden behind the progress view until the first result arrives, then
     * sets up the adapter and the date switch. It relies on context and isDay already being set,
     * since onCreate runs before onCreateView.
     */
    public void initView(View parent) {
        if (parent == null) {
            ParentControlLogger.logWarn(TAG, "initView -> view is null");
            return;
        }
        dataView = parent.findViewById(R.id.data_view);
        progressView = parent.findViewById(R.id.progress_view_more);
        recyclerView = parent.findViewById(R.id.app_stat_list);
        emptyView = parent.findViewById(R.id.empty_view);
        dataView.setVisibility(View.GONE);
        setProgressVisible(true);
        initRecyclerView();
        initDateSwitch(parent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        ParentControlLogger.logInfo(TAG, "onCreateView- >> " + container + ", savedInstanceState->> "
            + savedInstanceState);
        View view;
        // Large font scale uses an alternate layout; both layouts must provide the ids that
        // initView and bindDateViews look up.
        if (CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.manager_app_stat_list_remote_item_older, container, false);
        } else {
            view = inflater.inflate(R.layout.manager_app_stat_list_remote_item, container, false);
        }
        initView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(null);
            }
        }
        // context is the hosting activity, so it is null while the fragment is not attached.
        this.context = getActivity();
    }

    public void setIsDay(boolean isDay) {
        this.isDay = isDay;
    }

    private void initDateSwitch(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "switch date view is null");
            return;
        }
        bindDateViews(view);
        // Day mode starts at today, so the arrow that moves toward today (previousDayFrame, bound
        // to moveDateForward) is disabled and hidden at first.
        if (isDay) {
            this.dateText.setText(TimeUtils.formatCurrentDate(this.context));
            if (dateIndex == 0) {
                this.previousDayFrame.setEnabled(false);
                this.nextDayFrame.setEnabled(true);
                this.previousDayFrame.setAlpha(0.0F);
                this.nextDayFrame.setAlpha(1.0F);
            }

            // previousDayFrame raises dateIndex toward today; nextDayFrame lowers it into the
            // past.
            this.previousDayFrame.setOnClickListener(this::moveDateForward);
            this.nextDayFrame.setOnClickListener(this::moveDateBackward);
        } else {
            // Week mode shows a fixed range label and hides both arrows. No click listeners are
            // attached, so the range cannot be moved.
            final String weekDuration = TimeUtils.getWeekAgoDateText(this.context) + "-" +
                TimeUtils.formatCurrentDate(this.context);
            this.dateText.setText(weekDuration);
            this.previousDayFrame.setAlpha(0.0F);
            this.nextDayFrame.setAlpha(0.0F);
        }
    }

    /**
     * Re-enables both arrows while the offset is between -6 and -1; switchDate then hides this
     * arrow again if the move reaches today. That order matters, or the arrow would stay visible
     * at 0. The handler reports the new date and reloads.
     */
    private void moveDateForward(View view) {
        if (dateIndex < 0 && dateIndex >= -6) {
            previousDayFrame.setEnabled(true);
            nextDayFrame.setEnabled(true);
            previousDayFrame.setAlpha(1.0F);
            nextDayFrame.setAlpha(1.0F);
        }
        String currentDate = switchDate(true);
        dateText.setText(currentDate);
        ReporterUtils.reportEventWithContent(2873, ReporterUtils.buildParam("DATE", currentDate));
        requestRefresh();
    }

    /**
     * Moves dateIndex by one day and returns the formatted date for the new offset. Going forward
     * from -1 hides the forward arrow, because the result is today (0). Going back from -5 hides
     * the back arrow, because the result is -6, the oldest day. Example: dateIndex -5 with
     * isPrevious false hides the back arrow, sets dateIndex to -6, and the calendar becomes today
     * minus six days.
     */
    private String switchDate(boolean isPrevious) {
        Calendar calendar = Calendar.getInstance();
        if (isPrevious) {
            if (dateIndex == -1) {
                previousDayFrame.setEnabled(false);
                nextDayFrame.setEnabled(true);
                previousDayFrame.setAlpha(0.0F);
                nextDayFrame.setAlpha(1.0F);
            }
            // Pre-increment, so the calendar moves by the new offset rather than the old one.
            calendar.add(Calendar.DATE, ++dateIndex);
        } else {
            if (dateIndex == -5) {
                previousDayFrame.setEnabled(true);
                nextDayFrame.setEnabled(false);
                previousDayFrame.setAlpha(1.0F);
                nextDayFrame.setAlpha(0.0F);
            }
            calendar.add(Calendar.DATE, --dateIndex);
        }
        long date = calendar.getTime().getTime();
        return TimeUtils.formatFullDate(context, date);
    }

    /**
     * Mirror of moveDateForward. Both arrows are shown first, and switchDate hides the back arrow
     * when -6 is reached.
     */
    private void moveDateBackward(View view) {
        if (dateIndex <= 1 && dateIndex >= -5) {
            previousDayFrame.setEnabled(true);
            nextDayFrame.setEnabled(true);
            previousDayFrame.setAlpha(1.0F);
            nextDayFrame.setAlpha(1.0F);
        }
        String currentDate = switchDate(false);
        dateText.setText(currentDate);
        ReporterUtils.reportEventWithContent(2873, ReporterUtils.buildParam("DATE", currentDate));
        requestRefresh();
    }

    /**
     * The listener carries the day offset the data was loaded for. postResultToUi compares it with
     * the current index to detect stale results.
     */
    private ParentAppListDbHelper.TimePickerListener createTimePickerListener(List<AppUsageInfo> appUsageInfoList) {
        ParentAppListDbHelper.TimePickerListener listener = new ParentAppListDbHelper.TimePickerListener(
            (appName, position, infoList) -> onTimePicked(appName, position, infoList));
        listener.setUserId(studentId);
        // Reads the offset that loadUsageData stored for this thread, so this has to run on the
        // same worker thread as that load.
        listener.setDateIndex(loadedDateIndex.get());
        listener.setAppUsageInfoList(appUsageInfoList);
        return listener;
    }

    /**
     * The offset passed back is the one the listener received in createTimePickerListener; appName
     * is not used.
     */
    private void onTimePicked(String appName, int offset, List<AppUsageInfo> params) {
        postResultToUi(offset, params);
    }

    private void bindDateViews(View view) {
        View dateSwitch = view.findViewById(R.id.calendar_date);
        this.previousDayFrame = dateSwitch.findViewById(R.id.day_previous_end_frame);
        this.nextDayFrame = dateSwitch.findViewById(R.id.day_back_start_frame);
        CommonUtils.changeTypeToButton(nextDayFrame);
        CommonUtils.changeTypeToButton(previousDayFrame);
        this.dateText = dateSwitch.findViewById(R.id.day_date);
    }

    private void initRecyclerView() {
        this.recyclerView.setNestedScrollingEnabled(false); // scroll fluency setting
        this.recyclerView.setVerticalScrollBarEnabled(false);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        if (CommonUtils.isLargeFontScale()) {
            this.adapter = new AppStatisticAdapter(this.context, R.layout.app_stat_list_item_older,
                    new ArrayList<>());
        } else {
            this.adapter = new AppStatisticAdapter(this.context, R.layout.app_stat_list_item,
                    new ArrayList<>());
        }
        // Tells the adapter which mode is active, so it matches the usage arrays stored in each
        // entry.
        adapter.setLimitToDay(isDay);
        this.adapter.setOnItemClickListener(this::onAppItemClick);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Reports the tap with an anonymized student id, the package and the start of the shown day.
     * It then opens the detail screen with the same app, day offset, student and mode.
     */
    private void onAppItemClick(View view, AppUsageInfo info, int position) {
        if (view == null || info == null) {
            ParentControlLogger.logWithDetails(TAG, "setOnItemClickListener", "param is null");
            return;
        }

        String appName = info.getAppName();
        String appPkgName = info.getAppPkgName();
        Map<String, Object> params = ReporterUtils.buildParam("USERID",
            ReporterUtils.anonymizeId(studentId));
        params.put("PACKAGENAME", appPkgName);
        params.put("ISDAY", String.valueOf(isDay));
        // Negating the offset gives the same argument that loadUsageData uses; for example,
        // dateIndex -2 becomes getDayStartMillis(2).
        params.put("TIMESTAMP", String.valueOf(TimeUtils.getDayStartMillis(-dateIndex)));
        ReporterUtils.reportEventWithContent(2855, params);

        Intent intent = new Intent(this.context, ParentAppUsageDetailActivity.class);
        intent.putExtra("appName", appName);
        intent.putExtra("packageName", appPkgName);
        intent.putExtra("dateIndex", dateIndex);
        intent.putExtra("studentId", studentId);
        intent.putExtra("isDay", isDay);
        IntentExEx.addHwFlags(intent, 16);
        this.startActivity(intent);
    }

    /**
     * Runs on a pool thread through requestRefresh. It only loads and hands off; the UI is updated
     * later through the listener callback.
     */
    private void refreshData() {
        long startTime = System.currentTimeMillis();
        Map<String, AppUsageInfo> appUsageInfoMap = new HashMap<>();
        loadUsageData(appUsageInfoMap);
        // The map is keyed by package, so foreground and background rows for one app end up in a
        // single entry.
        List<AppUsageInfo> appUsageInfoList = new ArrayList<>(appUsageInfoMap.values());
        ParentControlLogger.logInfo(TAG, "refreshAppUsageStatData cost time:"
            + (System.currentTimeMillis() - startTime) + "ms");
        resolveAppInfos(appUsageInfoList);
    }

    private void loadUsageData(Map<String, AppUsageInfo> appUsageInfoMap) {
        long timestamp;
        int type;
        // Copies the offset once, so the query and the tag stored in loadedDateIndex agree even if
        // the user switches day while the query runs.
        int requestIndex = dateIndex;
        loadedDateIndex.set(requestIndex);
        if (isDay) {
            // Day mode queries granularity 1 at the chosen day's start. Week mode queries
            // granularity 7 at today's start and ignores dateIndex.
            timestamp = TimeUtils.getDayStartMillis(-requestIndex);
            type = 1;
        } else {
            timestamp = TimeUtils.getTodayStartTime();
            type = 7;
        }

        List<ParentAppUsageTable> appUsageList = ParentAppUsageDbHelper.getInstance()
            .queryByStudentIdGranularityCycle(this.studentId, type, timestamp);
        // Foreground rows are parsed first, so background rows for the same package merge into
        // those entries.
        for (ParentAppUsageTable info : appUsageList) {
            parseUsageRecord(info, appUsageInfoMap);
        }

        List<ParentAppBackgroundUsageTable> bgAppUsageList = ParentAppBackgroundUsageDbHelper.getInstance()
            .queryByStudentIdGranularityCycle(this.studentId, type, timestamp);
        for (ParentAppBackgroundUsageTable info : bgAppUsageList) {
            parseUsageRecord(info, appUsageInfoMap);
        }
    }

    /**
     * Turns one stored row into per-hour (day) or per-day (week) usage and merges it into the map
     * by package. A row is skipped if its type is unknown, its total is zero, its package is
     * empty, or its array length is not 24 for a day or 8 for a week. The zero check runs before
     * the length check.
     */
    private void parseUsageRecord(Object record, Map<String, AppUsageInfo> appUsageInfoMap) {
        long[] usageArray;
        String packageId;
        // handle appUsage and bgAppUsage separately
        if (record instanceof ParentAppUsageTable) {
            ParentAppUsageTable info = (ParentAppUsageTable) record;
            usageArray = UsageStatUtils.parseStringToLongArray(info.getTimeString());
            packageId = info.getPackageName();
        } else if (record instanceof ParentAppBackgroundUsageTable) {
            ParentAppBackgroundUsageTable info = (ParentAppBackgroundUsageTable) record;
            usageArray = UsageStatUtils.parseStringToLongArray(info.getBackgroundTimeString());
            packageId = info.getPackageName();
        } else {
            ParentControlLogger.logWarn(TAG, "parseAppUsageData:invalid params");
            return;
        }

        long elapsedTimeValue;
        if (isDay) {
            elapsedTimeValue = UsageStatUtils.computeTotalTimeLong(usageArray);
        } else {
            // Week sums skip element 0, as updateUsagePerDay does.
            elapsedTimeValue = UsageStatUtils.computeTotalTimeLong(usageArray)
                - (usageArray.length > 0 ? usageArray[0] : 0);
        }
        if (elapsedTimeValue == 0 || TextUtils.isEmpty(packageId)) {
            ParentControlLogger.logWarn(TAG, "pauseAppUsageData:invalid packageName or totalTime");
            return;
        }

        // Example: a week string with 8 values passes, while a 7-value string is dropped even if
        // its usage is non-zero.
        int checkedSize = isDay ? 24 : 8;
        if (usageArray.length != checkedSize) {
            ParentControlLogger.logWarn(TAG, "pauseAppUsageData:invalid timeString");
            return;
        }

        // For a package already in the map, the new array goes through the update methods. A new
        // entry takes its array, flags and total from this first row.
        if (appUsageInfoMap.containsKey(packageId) && appUsageInfoMap.get(packageId) != null) {
            if (isDay) {
                appUsageInfoMap.get(packageId).updateUsagePerHour(usageArray);
            } else {
                appUsageInfoMap.get(packageId).updateUsagePerDay(usageArray);
            }
        } else {
            AppUsageInfo info = new AppUsageInfo();
            if (isDay) {
                info.setUsagePerHour(usageArray);
            } else {
                info.setUsagePerDay(usageArray);
            }
            info.setIsRemoved(false);
            info.setRestriction(false);
            info.setAppPkgName(packageId);
            info.setElapsedTime(elapsedTimeValue);
            appUsageInfoMap.put(packageId, info);
        }
    }

    /**
     * Runs on whatever thread invokes the listener callback. In day mode, a result loaded for an
     * offset other than the current dateIndex is dropped; for example, data loaded for -2 after
     * the user has moved to -3. Nothing is posted once the fragment has no activity.
     */
    private void postResultToUi(int requestIndex, List<AppUsageInfo> result) {
        if (isDay && requestIndex != dateIndex) {
            ParentControlLogger.logWarn(TAG, "activityRunOnUiThread: invalid dateIndex");
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                showAppList(result);
            });
        }
    }

    /**
     * Every call queues a new load, so several can be in flight at once. In day mode, the offset
     * check in postResultToUi discards the outdated ones.
     */
    private void requestRefresh() {
        MyThreadPool.getInstance().submit(this::refreshData);
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sorts a copy with AppUsageComparator and shares one listener among all entries. Each entry
     * resolves its app details against that listener, and startCheck is called only after every
     * entry has been registered.
     */
    private void resolveAppInfos(List<AppUsageInfo> appUsageInfoList) {
        List<AppUsageInfo> infoList = new ArrayList<>(appUsageInfoList);
        infoList.sort(new AppUsageComparator());
        ParentAppListDbHelper.TimePickerListener listener = createTimePickerListener(infoList);
        for (AppUsageInfo info : infoList) {
            info.resolveAppInfoForChild(GlobalContextHelper.getAppContext(), info.getAppPkgName(), listener);
        }
        listener.startCheck();
    }

    private void showAppList(List<AppUsageInfo> appUsageInfos) {
        updateList(appUsageInfos);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, including the first time, which supplies the
        // initial data.
        requestRefresh();
    }

    /**
     * Runs on the UI thread. The sum of all elapsed times is passed to the adapter together with
     * the list. The first result also swaps the progress view for the data area, and an empty list
     * shows the empty view.
     */
    private void updateList(List<AppUsageInfo> appUsageInfos) {
        long total = 0;
        for (AppUsageInfo usageInfo : appUsageInfos) {
            total += usageInfo.getElapsedTime();
        }
        adapter.setDataWithTotal(appUsageInfos, total);
        setProgressVisible(false);
        dataView.setVisibility(View.VISIBLE);

        if (appUsageInfos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect at the next refresh; onResume triggers one.
     */
    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
