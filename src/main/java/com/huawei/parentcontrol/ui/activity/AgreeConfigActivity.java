/*
 * Shows a ConventionRule made of daily time rules, deactivation time rules and a restricted app
 * list, then lets the child agree to it. onCreate records whether a contract cache exists and
 * builds the rule either from that cache or from the rules already stored on the device, then
 * hands it to ConventionFragment. Pressing the agree button disables it and, on a pool thread,
 * queues the writing of the cached contract into the daily-time, deactivation-time, bedtime, group
 * and app-time stores. The same thread marks agreement through CommonUtils and sends a request
 * carrying the userId and userName extras from the launching intent. The activity finishes when
 * that request's callback runs.
 */
package com.huawei.parentcontrol.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.ContractMessage;
import com.huawei.parentcontrol.data.ConventionRule;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.gsonstructure.AvailableDurationsInfo;
import com.huawei.parentcontrol.data.gsonstructure.SleepTimesInfo;
import com.huawei.parentcontrol.data.helper.ContractDbHelper;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.ui.fragment.ConventionFragment;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.manager.ReportManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * child user agree config
 *
 */

public class AgreeConfigActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate; applyStrategy refuses to run while it is null, and the
     * background tasks use it for their database writes.
     */
    private Context activityContext;

    private String userId;

    private String userName;

    private ConventionRule rule;

    /**
     * Fixed once in onCreate: true if a contract cache existed at that point. It makes
     * getDailyTimeRules, getDeactivationTimeRules and getRestrictAppList read the cache instead of
     * stored rules. The cache is fetched again on each use, and those methods return empty lists
     * if it is null by then.
     */
    private boolean isContractCached = false;

    private TextView titleView;

    private void initActionBar() {
        findViewById(R.id.back_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void applyStrategy() {
        if (activityContext == null ) {
            ParentControlLogger.logError("AgreeConfigActivity", "applyStrategy -> null parameter");
            return;
        }
        ParentControlLogger.logInfo("AgreeConfigActivity", "applyStrategy -> start apply in subThread");
        // Returns at once; the database writes run on MyThreadPool, and sendAgreeRequest does not
        // wait for them before sending its request.
        MyThreadPool.getInstance().submit(() -> applyStrategyInBackground());
        return;
    }

    private ConventionRule buildConventionRule(List<DailyTimeRule> setAvailableTimeList,
        List<DeactivationTimeRule> setDeactivationTimeList,
        List<String> setRestrictAppList) {
        ConventionRule that = new ConventionRule();
        that.setAvailableTimeList(setAvailableTimeList);
        that.setDeactivationTimeList(setDeactivationTimeList);
        that.setRestrictAppList(setRestrictAppList);
        // The parent uid is looked up from binding info each time a rule is built and is null when
        // no bound account is found.
        that.setParentUid(getParentUid());
        return that;
    }

    private List<DailyTimeRule> getDailyTimeRules(Context context) {
        List<DailyTimeRule> result = new ArrayList<>();
        // The cached path converts each duration to a DailyTimeRule. A missing cache or duration
        // list gives an empty list rather than a fallback to the stored rules.
        if (isContractCached) {
            ContractMessage contractMessage = ContractDbHelper.getInstance().getContractCache();
            if (contractMessage == null) {
                return result;
            }
            List<AvailableDurationsInfo.Duration> durations = contractMessage.getDurations();
            if (durations == null) {
                return result;
            }
            for (AvailableDurationsInfo.Duration duration : durations) {
                result.add(new DailyTimeRule(duration.getRuleName(), duration.getDuration(), duration.getDays()));
            }
            return result;
        } else {
            return RulesDbHelper.getInstance().getDailyRules(context);
        }
    }

    private List<DeactivationTimeRule> getDeactivationTimeRules(Context context) {
        List<DeactivationTimeRule> result = new ArrayList<>();
        if (isContractCached) {
            ContractMessage contractMessage = ContractDbHelper.getInstance().getContractCache();
            if (contractMessage == null) {
                return result;
            }
            List<SleepTimesInfo.StartEndTime> sleepTimes = contractMessage.getTimeList();
            if (sleepTimes == null) {
                return result;
            }
            for (SleepTimesInfo.StartEndTime time : sleepTimes) {
                result.add(new DeactivationTimeRule(time.getStart(), time.getEnd(), time.getDays()));
            }
            return result;
        } else {
            // This is the fully qualified helper.binding DeactivationTimeHelper. The imported
            // DeactivationTimeHelper is a different class, used in this file only for the
            // active-time check and screen saturation.
            return com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.getRules(context);
        }
    }

    private String getParentUid() {
        List<AccountInfo> accounts = BindInfosProviderHelper.getInstance().getBindingInfos(this);
        // Returns the uid of the first non-null account in the binding list; null entries are
        // skipped, and an empty list gives null.
        for (AccountInfo account : accounts) {
            if (account == null) {
                continue;
            } else  {
                return account.getUserId();
            }
        }
        return null;
    }

    /**
     * Cached path: the result holds every app in each group plus each per-app time entry, with no
     * de-duplication. Stored path: it holds enabled app-time packages plus apps whose group id is
     * above 0, plus always-allowed apps.
     */
    private List<String> getRestrictAppList(Context context) {
        List<String> app;
        if (isContractCached) {
            app = new ArrayList<>(0);
            ContractMessage contractMessage = ContractDbHelper.getInstance().getContractCache();
            if (contractMessage == null) {
                return app;
            }
            AppLimitInfo appLimits = contractMessage.getAppLimits();
            if (appLimits == null) {
                return app;
            }
            List<AppLimitInfo.Group> groups = appLimits.getGroupList();
            List<AppLimitInfo.AppTimeJson> appTimes = appLimits.getAppTimeList();
            if (groups != null && !groups.isEmpty()) {
                for (AppLimitInfo.Group group : groups) {
                    app.addAll(group.getAppList());
                }
            }
            if (appTimes != null && !appTimes.isEmpty()) {
                for (AppLimitInfo.AppTimeJson appTime : appTimes) {
                    app.add(appTime.getPackageName());
                }
            }
            return app;
        } else {
            app = new ArrayList<>(0);
            List<String> rawApp = AppTimeProviderHelper.queryEnabledPackageNames(context);
            app.addAll(rawApp);
            app.addAll(AppTypeProviderHelper.getInstance().getAlwaysAllowList(context));
            Map<String,Integer> appGroupMap = AppTimeProviderHelper.getAppGroupIds(context);
            for (Map.Entry<String,Integer> entry : appGroupMap.entrySet()) {
                if (entry == null || entry.getKey() == null) {
                    continue;
                }
                // Only a group id above 0 counts; apps with 0 or a negative id are left out.
                if (entry.getValue() > 0) {
                    app.add(entry.getKey());
                }
            }
        }

        return app;
    }

    private void showConventionFragment() {
        ConventionFragment conventionFragment = ConventionFragment.newInstance(rule);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, conventionFragment);
        transaction.commit();
    }

    private void initConventionRule() {
        // Must run before initViews, since showConventionFragment passes this rule to the
        // fragment, and after isContractCached is set, since it picks the data source.
        rule = buildConventionRule(getDailyTimeRules(activityContext), getDeactivationTimeRules(activityContext),
                getRestrictAppList(activityContext));
    }

    private void setupWindow() {
        Window window = getWindow();
        // Content is laid out behind the status bar, whose background the window draws and which
        // is made transparent.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private void initViews() {
        setContentView(R.layout.activity_agree_config);
        titleView = findViewById(R.id.action_bar_title);
        // Above a font scale of 2, the 20sp title is sized as if the scale were 2.
        adjustTextSize(titleView, 20f);
        showConventionFragment();
        setupAgreeButton();
        initActionBar();
        setupWindow();
    }

    private void setupAgreeButton() {
        Button agreeBtn = findViewById(R.id.btn_agree_child);
        adjustTextSize(agreeBtn, 16f);
        agreeBtn.setOnClickListener(view -> {
            onAgreeClicked(view);
        });
    }

    private void applyStrategyInBackground() {
        // Reads the cache again rather than using rule; with no cache, nothing is written.
        ContractMessage contractMessage = ContractDbHelper.getInstance().getContractCache();
        if (contractMessage == null) {
            ParentControlLogger.logError("AgreeConfigActivity", "applyStrategy -> null param contractMessage");
            return;
        }
        List<AvailableDurationsInfo.Duration> durations = contractMessage.getDurations();
        // Each list replaces its table only when it is non-null. A null list leaves the stored
        // rules untouched, while an empty list clears them and inserts nothing.
        if (durations != null) {
            RulesDbHelper.getInstance().clearAll(activityContext);
            for (AvailableDurationsInfo.Duration duration : durations) {
                ParentControlLogger.logInfo("AgreeConfigActivity", "applyStrategy -> duration");
                RulesDbHelper.getInstance().insertRule(activityContext, new DailyTimeRule(duration.getRuleName(),
                        duration.getDuration(), duration.getDays()));
            }
        }
        List<SleepTimesInfo.StartEndTime> sleepTimes = contractMessage.getTimeList();
        if (sleepTimes != null) {
            com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.clearAllRules(activityContext);
            for (SleepTimesInfo.StartEndTime time : sleepTimes) {
                ParentControlLogger.logInfo("AgreeConfigActivity", "applyStrategy -> sleeptime");
                com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.insertRule(activityContext, new DeactivationTimeRule(time.getStart(),
                        time.getEnd(), time.getDays()));
            }
            // The first entry's saturation and limit status are written to the bedtime table for
            // the whole list; this is skipped for an empty list or a null first entry.
            if (sleepTimes.size() > 0 && sleepTimes.get(0) != null) {
                BedtimeProviderHelper.initBedtimeTable(activityContext);
                BedtimeProviderHelper.updateSaturationStatus(activityContext, sleepTimes.get(0).getSatStatus());
                BedtimeProviderHelper.updateApplimitStatus(activityContext, sleepTimes.get(0).getLimitStatus());
            }
            // When no deactivation period is active right now, screen saturation is set to 1.0 at
            // once.
            if (!DeactivationTimeHelper.isDeactivationTimeActive(activityContext)) {
                ParentControlLogger.logInfo("AgreeConfigActivity",
                        "applyStrategy -> isNeedToSetScreenGrayNow: false");
                DeactivationTimeHelper.setScreenSaturation(activityContext, 1.0f);
            }
        }
        // 清空App分组表
        GroupInfoProviderHelper.clearAllData(activityContext);
        // 恢复应用时间设置为默认值
        AppTimeProviderHelper.updateAllAppTimeToDefault(activityContext);
        // Groups are cleared and app times reset even when getAppLimits returns null, so a
        // contract without app limits leaves no groups and default app times.
        applyAppLimits(contractMessage.getAppLimits());
        return;
    }

    private void onComplete(String response) {
        // Finishes whatever the response contains; the response is not inspected.
        finish();
        ParentControlLogger.logDebug("AgreeConfigActivity", "onComplete -> response");
        return;
    }

    private void sendAgreeRequest() {
        // The strategy task is queued first, then the agree flag is set and the request sent, all
        // on the pool thread started in onAgreeClicked.
        applyStrategy();
        CommonUtils.setChildAgreeTimeRule(activityContext, true);
        Bundle bundle = new Bundle();
        // userId and userName are null if the launching intent lacked them or was null.
        bundle.putString("command", "1024");
        bundle.putString("userId", userId);
        bundle.putString("userName", userName);
        ReportManager.startRemoteRequest(activityContext, bundle, (response) -> {
            onComplete(response);
        });
        return;
    }

    private void onAgreeClicked(View view) {
        // Disabled before queuing so repeated taps cannot send a second request. It is not
        // re-enabled in this class, and the activity finishes in onComplete.
        view.setEnabled(false);
        MyThreadPool.getInstance().submit(() -> sendAgreeRequest());
        return;
    }

    private void applyAppLimits(AppLimitInfo appLimitInfo) {
        if (appLimitInfo == null) {
            return;
        }
        /* 保存分组规则至数据库 */
        List<AppLimitInfo.Group> groups = appLimitInfo.getGroupList();
        if (groups != null && !groups.isEmpty()) {
            for (AppLimitInfo.Group group : groups) {
                ParentControlLogger.logInfo("AgreeConfigActivity", "applyStrategy -> set group: "
                        + group.getGroupName());
                // Groups are saved after applyStrategyInBackground has cleared the group table, so
                // they replace earlier groups rather than merge with them.
                GroupInfoProviderHelper.saveGroup(activityContext, group);
            }
        }
        List<AppLimitInfo.AppTimeJson> appTimes = appLimitInfo.getAppTimeList();
        // Usage times are queried once before the loop, so every app entry is saved against the
        // same snapshot.
        Map<String, Integer> usageTimeMap = AppTimeProviderHelper.queryUsageTimeMap(activityContext);
        if (appTimes != null && !appTimes.isEmpty()) {
            for (AppLimitInfo.AppTimeJson appItem : appTimes) {
                ParentControlLogger.logInfo("AgreeConfigActivity",
                    "applyStrategy -> set app time to db");
                AppTimeProviderHelper.saveAppTimeJsonToDb(activityContext, appItem, usageTimeMap);
            }
        }
    }

    private void adjustTextSize(TextView view, float fontSize) {
        // 字体缩放超过2倍时，按2倍缩放计算文字像素大小
        if (CommonUtils.getFontScale() > 2.0f) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize,
                            getResources().getDisplayMetrics()) * 2.0f / CommonUtils.getFontScale());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock applies only when CommonUtils.IS_DEFAULT_CHARACTERISTIC is true.
        if (CommonUtils.IS_DEFAULT_CHARACTERISTIC) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        activityContext = AgreeConfigActivity.this;
        if (ContractDbHelper.getInstance().getContractCache() != null) {
            isContractCached = true;
        }
        initConventionRule();
        initViews();

        NotchUtils.enableDisplaySideMode(this);
        Intent intent = getIntent();
        // Read after the views are set up; these values are only used later, when the agree
        // request is sent.
        if (intent != null) {
            userId = SafeIntent.getStringExtra(intent, "userId");
            userName = SafeIntent.getStringExtra(intent, "userName");
        }
    }
}
