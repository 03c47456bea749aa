/*
 * Shows usage details for one app and lets the user whitelist it or give it a time limit, with
 * switch changes that may wait for a password check. The host sets packageName and userId before
 * onActivityCreated, which loads the app's type and AppTime record and then binds the preferences
 * from XML. onResume removes the whitelist, TV and available-time entries from the screen and
 * loads usage stats on a pool thread, drawing the week and today charts on the UI thread.
 * onPreferenceChange records the pending key and value and either applies them at once or leaves
 * them for onActivityResult. The fragment is also a LifecycleOwner whose registry is moved forward
 * by its own lifecycle callbacks.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.SparseLongArray;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.ui.fragment.preference.AppUsageRestrictPreference;
import com.huawei.parentcontrol.ui.fragment.preference.AppUsageStatPreference;
import com.huawei.parentcontrol.ui.fragment.preference.AppWeekUsagePreference;
import com.huawei.parentcontrol.ui.fragment.preference.PreferenceEventListener;
import com.huawei.parentcontrol.usagestate.UsageStateProviderFactory;
import com.huawei.parentcontrol.usagestats.entity.UsageStatsInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

/**
 * 应用使用App详情界面。
 */
public class AppUsageFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
        LifecycleOwner {

    private String packageName;

    private Context context;

    private PreferenceScreen screen;

    /**
     * Key of the last switch change, kept with pendingValue so that onActivityResult can apply it
     * after the check returns.
     */
    private String pendingKey;

    private AppUsageStatPreference usageStatPreference;

    private AppUsageRestrictPreference restrictPreference;

    private SwitchPreference appWhitelistSwitch;

    private Preference restrictTvPreference;

    private SwitchPreference availableTimeSwitch;

    /**
     * One slot per hour of today, indexed 0 to 23 and filled by showUsage.
     */
    private long[] todayHoursUsed = new long[24];

    private long todayTotalUsed;

    private long sevenDayTotalUsed;

    /**
     * One slot per day, filled by showUsage from the stats keys 1 to 7.
     */
    private long[] sevenDayUsed = new long[7];

    private long[] todayHoursBackgroundUsed = new long[24];

    private long[] sevenDayBackgroundUsed = new long[7];

    /**
     * Set by hand in onCreate, onStart, onResume and onDestroy rather than following the
     * fragment's lifecycle.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    private AppWeekUsagePreference weekUsagePreference;

    private PreferenceCategory appAvailableCategory;

    private boolean pendingValue;

    private AppTime appTime;

    /**
     * Value 1 from getType means not whitelisted. Any other value is treated as whitelisted.
     */
    private int cachedStatus;

    /**
     * Set by the host; used for the stats query and for the date title.
     */
    private int userId;

    private void loadAppTime() {
        // Any type other than 1 counts as whitelisted, so the record's status is forced to 0 and
        // written back. For example, type 0 stores status 0, which setupPreferences then reads as
        // no limit.
        cachedStatus = AppTypeProviderHelper.getInstance().getType(context, packageName);
        appTime = AppTimeProviderHelper.getAppTime(context, packageName);
        if (cachedStatus != 1) {
            appTime.setStatus(0);
            AppTimeProviderHelper.updateAppTime(context, appTime);
        }
    }

    /**
     * Each lookup is type-checked before the cast, and setupPreferences uses every one of these
     * fields, so the XML must provide all the keys.
     */
    private void bindPreferences() {
        Preference preference = findPreference("appusage_preferencescreen");
        if (preference instanceof PreferenceScreen) {
            screen = (PreferenceScreen) preference;
        }
        preference = findPreference("app_whitelist_switch");
        if (preference instanceof SwitchPreference) {
            appWhitelistSwitch = (SwitchPreference) preference;
        }
        preference = findPreference("available_time_switch");
        if (preference instanceof SwitchPreference) {
            availableTimeSwitch = (SwitchPreference) preference;
        }
        preference = findPreference("app_available_category");
        if (preference instanceof PreferenceCategory) {
            appAvailableCategory = (PreferenceCategory) preference;
        }
        preference = findPreference("app_usage_restrict_time");
        if (preference instanceof AppUsageRestrictPreference) {
            restrictPreference = (AppUsageRestrictPreference) preference;
        }
        preference = findPreference("app_usage_preference");
        if (preference instanceof AppUsageStatPreference) {
            usageStatPreference = (AppUsageStatPreference) preference;
        }
        preference = findPreference("linechart_preference");
        if (preference instanceof AppWeekUsagePreference) {
            weekUsagePreference = (AppWeekUsagePreference) preference;
        }
        restrictTvPreference = findPreference("app_restrict_tv");

        // Must run after loadAppTime, because it reads appTime and cachedStatus.
        setupPreferences();
    }

    private void setupPreferences() {
        appWhitelistSwitch.setOnPreferenceChangeListener(this);
        availableTimeSwitch.setOnPreferenceChangeListener(this);
        restrictPreference.setPackageName(packageName);
        restrictPreference.setBlockOnLimit(true);
        // Order of priority: group membership (groupId above 0) clears both switches; otherwise a
        // whitelisted app turns on only the whitelist switch; otherwise the time switch follows
        // status 1.
        if (appTime.getGroupId() > 0) {
            appWhitelistSwitch.setChecked(false);
            availableTimeSwitch.setChecked(false);
        } else if (cachedStatus != 1) {
            appWhitelistSwitch.setChecked(true);
            availableTimeSwitch.setChecked(false);
        } else {
            appWhitelistSwitch.setChecked(false);
            int appStatus = appTime.getStatus();
            if (appStatus == 1) {
                availableTimeSwitch.setChecked(true);
            }
        }
        // Status 0, which loadAppTime sets for whitelisted apps, also hides the limit row. A
        // grouped app with status 1 keeps the row while both switches are off.
        int statusAfter = appTime.getStatus();
        if (statusAfter == 0) {
            availableTimeSwitch.setChecked(false);
            appAvailableCategory.removePreference(restrictPreference);
        }
    }

    /**
     * 设置上下文。
     * @param context 上下文
     */
    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * The two switches exclude each other: turning one on turns the other off. Type 1 marks a
     * limited app and type 0 a whitelisted one. Turning either on sets del, which later removes
     * the app from its group.
     */
    private void applyToggle(String key, boolean enable) {
        boolean del = false;
        if ("available_time_switch".equals(key)) {
            if (enable) {
                ReporterUtils.reportEventField(1940, "pkg", packageName);
                appAvailableCategory.addPreference(restrictPreference);
                availableTimeSwitch.setChecked(true);
                appTime.setStatus(1);
                AppTypeProviderHelper.getInstance().setType(context, packageName, 1);
                if (appWhitelistSwitch.isChecked()) {
                    appWhitelistSwitch.setChecked(false);
                }
                del = true;
            } else {
                // The limit in force is reported before its row is removed.
                Map<String, Object> param = ReporterUtils.buildParam("PACKAGENAME", packageName);
                param.put("TIME", restrictPreference.getCurrentLimit());
                ReporterUtils.reportEventWithMap(1942, param);

                appAvailableCategory.removePreference(restrictPreference);
                availableTimeSwitch.setChecked(false);
                appTime.setStatus(0);
            }
        }

        if ("app_whitelist_switch".equals(key)) {
            if (enable) {
                ReporterUtils.reportEventField(1930, "pkg", packageName);
                appWhitelistSwitch.setChecked(true);
                AppTypeProviderHelper.getInstance().setType(context, packageName, 0);
                if (availableTimeSwitch.isChecked()) {
                    availableTimeSwitch.setChecked(false);
                    appTime.setStatus(0);
                    appAvailableCategory.removePreference(restrictPreference);
                }
                del = true;
            } else {
                ReporterUtils.reportEventField(1931, "pkg", packageName);
                appWhitelistSwitch.setChecked(false);
                AppTypeProviderHelper.getInstance().setType(context, packageName, 1);
            }
        }

        // The stored record is re-read only for its time total, so the in-memory appTime keeps the
        // new status but takes the latest total before it is written to the provider and the
        // data-source cache.
        AppTime object = AppTimeProviderHelper.getAppTime(context, packageName);
        appTime.setTimeTotal(object.getTimeTotal());
        AppTimeProviderHelper.updateAppTime(context, appTime);
        AppInfoDataSource.getInstance().updateAppTime(context, appTime);

        // Group removal runs after the record is saved.
        if (del) {
            GroupInfoProviderHelper.removeAppFromGroup(context, packageName);
        }
    }

    private void showUsage(UsageStatsInfo usageStatsInfo) {
        SparseLongArray todayHoursDataArray = usageStatsInfo.getTodayHoursDataArray();
        SparseLongArray sevenDayDataArray = usageStatsInfo.getSevenDayDataArray();
        SparseLongArray todayHoursBackgroundDataArray = usageStatsInfo.getTodayHoursBackgroundDataArray();
        SparseLongArray sevenDayBackgroundDataArray = usageStatsInfo.getSevenDayBackgroundDataArray();
        todayTotalUsed = usageStatsInfo.getTodayTotalUsed();
        sevenDayTotalUsed = usageStatsInfo.getSevenDayTotalUsed();
        // One loop fills both ranges. Hours 0 to 23 come from keys 0 to 23, and days come from
        // keys 1 to 7 into indices 0 to 6, so at i=0 day key 1 goes into sevenDayUsed[0]. A
        // missing key reads as 0 from SparseLongArray.
        for (int i = 0; i < 24; i++) {
            if (i < 7) {
                sevenDayUsed[i] = sevenDayDataArray.get(i + 1);
                sevenDayBackgroundUsed[i] = sevenDayBackgroundDataArray.get(i + 1);
            }
            todayHoursUsed[i] = todayHoursDataArray.get(i);
            todayHoursBackgroundUsed[i] = todayHoursBackgroundDataArray.get(i);
        }
        // The chart receives the same arrays that are stored as its data.
        weekUsagePreference.setWeekUsageData(sevenDayUsed, sevenDayBackgroundUsed);
        weekUsagePreference.setSelectedTime(sevenDayTotalUsed);
        weekUsagePreference.drawChart(sevenDayUsed, sevenDayBackgroundUsed);

        usageStatPreference.updateDateTitle(getUserId());
        usageStatPreference.setHourlyUsage(todayHoursUsed, todayHoursBackgroundUsed);
        usageStatPreference.setTodayUsedMillis(todayTotalUsed);
        usageStatPreference.showUsageChart(todayHoursUsed, todayHoursBackgroundUsed);
    }

    /**
     * 释放一周使用图表并关闭单天使用图表的弹窗。
     */
    public void refreshCharts() {
        // May be called before bindPreferences has set the chart preferences, hence the null
        // checks.
        if (weekUsagePreference != null) {
            // 一周使用图表
            weekUsagePreference.releaseChart();
        }
        if (usageStatPreference != null) {
            // 单天使用图表
            usageStatPreference.dismissPopWindow();
        }
    }

    /**
     * 获取用户id。
     *
     * @return userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * 获取包名。
     *
     * @return packageName
     */
    public String getPackageName() {
        return packageName;
    }
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * 设置用户id。
     *
     * @param userId userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * 设置包名。
     *
     * @param packageName packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the view has been created before this callback.
        ListView listView = getView().findViewById(android.R.id.list);
        listView.setDivider(null);
        setContext(getContext());
        // With no package, appTime and the preferences stay unset; screen stays null too, so
        // onResume returns at its check.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        loadAppTime();
        bindPreferences();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled check drops the pending toggle,
        // leaving the switch unchanged.
        if (requestCode == 23335) {
            // Applies the change that onPreferenceChange deferred; applyToggle updates the switch
            // itself, since the original change was refused.
            if (resultCode == Activity.RESULT_OK && pendingKey != null) {
                applyToggle(pendingKey, pendingValue);
            }
        }
        if (requestCode == 23336) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful result on this code opens the limit's time dialog.
                restrictPreference.showTimeSetDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        addPreferencesFromResource(R.xml.app_usage_detail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only boolean values from the two switches are handled; anything else is refused.
        if (preference == null || !(newValue instanceof Boolean)) {
            ParentControlLogger.logWarn("AppUsageFragment", "onPreferenceChange -> preference or newValue is " +
                    "null or not boolean");
            return false;
        }
        String key = preference.getKey();
        boolean enable = (boolean) newValue;
        // Recorded before the check so that a deferred change can be replayed in onActivityResult.
        pendingKey = key;
        pendingValue = enable;
        // When the check returns true, returning false keeps the switch as it is until
        // onActivityResult applies the change; otherwise the change is applied now and accepted.
        if (CommonUtils.checkPasswordForFragment(true, null, this)) {
            return false;
        }
        applyToggle(key, enable);
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == null) {
            ParentControlLogger.logWarn("AppUsageFragment", "onPreferenceTreeClick -> preference is null");
            return false;
        }
        // Custom preferences handle their own click and receive this fragment for it.
        if (preference instanceof PreferenceEventListener) {
            ((PreferenceEventListener) preference).onPreferenceSelected(preference, this);
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        if (screen == null) {
            ParentControlLogger.logWarn("AppUsageFragment", "app pref screen or custom preference null");
            return;
        }
        // These entries are removed on every resume, so they never show on this screen.
        screen.removePreference(appWhitelistSwitch);
        screen.removePreference(restrictTvPreference);
        screen.removePreference(appAvailableCategory);
        // Stats are fetched off the main thread and drawn on the UI thread; the result is dropped
        // when the fragment has no activity by the time the job ends.
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<UsageStatsInfo>() {
            @Override
            public UsageStatsInfo run() {
                return UsageStateProviderFactory.getUsageStateProvider()
                        .getUsageStatsInfo(getPackageName(), getUserId());
            }
        }, new MyThreadPool.IJobListener<UsageStatsInfo>() {
            @Override
            public void onJobDone(final UsageStatsInfo result) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUsage(result);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view == null) {
            ParentControlLogger.logWarn("AppUsageFragment", "onViewCreated -> get null params");
            return;
        }

        View listView = view.findViewById(android.R.id.list);
        // The instanceof test also rules out null.
        if (listView != null && listView instanceof ListView) {
            listView.setVerticalScrollBarEnabled(false);
            listView.setFocusable(false);
        }
    }
}
