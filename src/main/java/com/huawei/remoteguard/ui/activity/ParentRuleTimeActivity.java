/*
 * Shows the daily available-time rules for the selected account, with a tabbed pager below for the
 * app-limit and service-limit fragments. onCreate picks a layout by font scale and wires the
 * views. It then reads the account, user and device ids and either loads the rules straight from
 * the local database or first queries the cloud for the "availableDuration" strategy, applies it
 * and then loads. Each onResume rebuilds the durations PDU from the database and, when its JSON
 * differs from the one held in mDurations, marks the account config as modified and sends the new
 * strategy. The list is read on a thread pool and posted back to the UI thread, where the loading
 * flag gates the add button.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import c.d.j.callback.StrategyCloudCallback;
import app.strategy.StrategyLoader;
import app.strategy.request.StrategyRequestClient;
import app.usage.chart.ContractConfigUtils;
import app.usage.chart.ControlItem;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.gsonstructure.AvailableDurationsInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDailyTimeRuleDbHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.pdu.AvailableDurationsPdu;
import com.huawei.remoteguard.ui.adapter.ParentRuleTimeAdapter;
import com.huawei.remoteguard.ui.fragment.OptionFragment;
import com.huawei.remoteguard.ui.fragment.SwitchableFragment;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabFragmentPagerAdapter;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.hwsubtab.widget.HwSubTabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * ParentRuleTimeActivity
 */
public class ParentRuleTimeActivity extends BaseActivity implements View.OnClickListener, HwSubTabListener {
    private static final String TAG = "ParentRuleTimeActivity";

    private String userId;

    private String accountId;

    private String deviceId;

    /**
     * Cached load state for this account's "availableDuration" strategy. It stays -1 until
     * initData reads it, and a value of 0 makes requestStrategy skip the cloud query.
     */
    private int strategyLoadState = -1;

    /**
     * PDU that is treated as current. isRuleChanged compares its JSON with a freshly built PDU to
     * decide whether a strategy is sent.
     */
    private AvailableDurationsPdu mDurations;

    private List<DailyTimeRule> mRules;

    /**
     * Every path through this callback ends in loadRulesFromDb, so the list is reread from the
     * database whether the cloud query fails, returns nothing or succeeds.
     */
    private StrategyCloudCallback mListener = new StrategyCloudCallback() {
        @Override
        public void onFailure(int errorCode, String traceId) {
            ParentControlLogger.logError(TAG, "requestStrategy -> error:" + errorCode);
            loadRulesFromDb();
        }

        @Override
        public void onCloudStrategies(List<StrategyCloudInfo> cloudStrategies, String traceId) {
            // An empty trace id is handled the same as a null strategy list.
            if (cloudStrategies == null || TextUtils.isEmpty(traceId)) {
                ParentControlLogger.logError(TAG, "onResponse -> null info");
                loadRulesFromDb();
            } else {
                StrategyLoader parser = new StrategyLoader(userId, accountId, ParentRuleTimeActivity.this);
                // Only the first entry whose type is "availableDuration" is passed to
                // applyStrategy; the loop stops there, so any later entry of that type is ignored.
                for (StrategyCloudInfo info : cloudStrategies) {
                    if ("availableDuration".equals(info.getStrategyType())) {
                        parser.applyStrategy(info);
                        break;
                    }
                }
                loadRulesFromDb();
            }
        }
    };

    private TextView addRuleTimeView;
    private ParentRuleTimeAdapter ruleTimeAdapter;
    private RecyclerView ruleTimeList;
    private ViewPager viewPager;
    private HwSubTabWidget subTabWidget;
    private HwSubTabFragmentPagerAdapter subTabPagerAdapter;
    private OptionFragment appLimitFragment;
    private SwitchableFragment serviceLimitFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view;
        // Large font scale selects the alternate layout; initViews checks the same flag to make
        // the rule list vertical.
        if (CommonUtils.isLargeFontScale()) {
            view = LayoutInflater.from(this).inflate(R.layout.activity_parent_rule_time_older, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.activity_parent_rule_time, null);
        }
        attachContentView(view);

        setTitle(R.string.main_setting_time_title);
        ReporterUtils.reportEvent(2000);

        // Android applies setStatusBarColor and setNavigationBarColor only while the window draws
        // the system bar backgrounds and the status bar is not translucent, so these flags are set
        // first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));

        // Views must exist before requestStrategy runs, because every path it starts ends in
        // loadRulesFromDb, which updates ruleTimeAdapter and addRuleTimeView. initData must also
        // come before requestStrategy, since the query uses accountId and strategyLoadState.
        initViews(view);

        initData();
        requestStrategy();
    }

    private void initData() {
        // If no phone environment info is available, userId and deviceId stay null and go into the
        // strategy heads as null.
        accountId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo != null) {
            userId = phoneEnvironmentInfo.getUserId();
            deviceId = phoneEnvironmentInfo.getDeviceId();
        }
        strategyLoadState = StrategyRequestClient.getInstance().getStrategyLoadCache(accountId, "availableDuration");
        // Seeding mDurations here means the onResume that follows onCreate sends a strategy only
        // if the database rules differ from the ones read at this point.
        mRules = ParentDailyTimeRuleDbHelper.getInstance().getRuleTimeByStudentId(accountId);
        mDurations = buildDurationsPdu(mRules);
        ParentControlLogger.logInfo(TAG, "initData -> mStrategyLoad: " + strategyLoadState);
    }

    /**
     * Builds a head from accountId, userId and deviceId, plus one Duration per rule in list order.
     * An empty list gives a PDU with no durations. rules must not be null, because the loop
     * dereferences it.
     */
    private AvailableDurationsPdu buildDurationsPdu(List<DailyTimeRule> rules) {
        ParentControlLogger.logInfo(TAG, "generateAvailableDurationsPdu enter");
        AvailableDurationsInfo info = new AvailableDurationsInfo();
        info.initStrategyHead(accountId, userId, deviceId);
        List<AvailableDurationsInfo.Duration> durations = new ArrayList<>();
        for (DailyTimeRule rule : rules) {
            durations.add(new AvailableDurationsInfo.Duration(rule));
        }
        AvailableDurationsPdu pdu = new AvailableDurationsPdu();
        pdu.setDurations(durations);
        pdu.initStrategyPduInfo(info);
        return pdu;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // generateStrategy reads the database synchronously on the UI thread. loadRulesFromDb then
        // rereads it in the background for the list.
        generateStrategy();
        loadRulesFromDb();
    }

    private void generateStrategy() {
        String ruleName = "availableDuration";
        List<DailyTimeRule> ruleList;
        // The read holds the lock object that ControlItem.fromKey returns for this rule type,
        // which serializes it with any other code that locks the same object.
        synchronized (ControlItem.fromKey(ruleName)) {
            ruleList = ParentDailyTimeRuleDbHelper.getInstance().getRuleTimeByStudentId(accountId);
        }
        AvailableDurationsPdu pdus = buildDurationsPdu(ruleList);
        // If the rules are the same as when they were last adopted, the two JSON strings match and
        // nothing is sent or marked modified.
        if (!isRuleChanged(pdus)) {
            ParentControlLogger.logInfo(TAG, "generateStrategy -> no change");
            return;
        }
        // On a change, the new PDU and rules become current before sending, so the next onResume
        // compares against them. Without this, every resume would resend the same strategy.
        ContractConfigUtils.setModifiedConfig(accountId, true);
        mDurations = pdus;
        mRules = ruleList;
        AvailableDurationsInfo info = new AvailableDurationsInfo();
        info.initStrategyHead(accountId, userId, deviceId);
        List<AvailableDurationsInfo.Duration> durations = new ArrayList<>();
        for (DailyTimeRule rule : ruleList) {
            durations.add(new AvailableDurationsInfo.Duration(rule));
        }
        pdus = new AvailableDurationsPdu();
        pdus.setDurations(durations);
        pdus.initStrategyPduInfo(info);
        ParentControlLogger.logInfo(TAG, "generateStrategy -> " + pdus);
        String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().sendStrategy(pdus, true, traceId);
    }

    /**
     * Fragments are created on first request and cached in fields, so repeated calls return the
     * same instance. Tab id 0 gives the OptionFragment; any other id gives the SwitchableFragment.
     */
    private Fragment createTabFragment(int tabId) {
        if (tabId == 0) {
            if (appLimitFragment == null) {
                appLimitFragment = OptionFragment.newInstance(false);
            }
            return appLimitFragment;
        }
        if (serviceLimitFragment == null) {
            serviceLimitFragment = SwitchableFragment.newInstance(false);
        }
        return serviceLimitFragment;
    }
    @Override
    public void onSubTabSelected(HwSubTab subTab, FragmentTransaction ft) {
        // The tab position is used directly as the pager index, which works because the tabs were
        // added in pager order 0 and 1.
        if (subTab == null || viewPager == null) {
            return;
        }
        int tabSelectedIndex = subTab.getPosition();
        viewPager.setCurrentItem(tabSelectedIndex);
    }

    @Override
    public void onSubTabUnselected(HwSubTab arg0, FragmentTransaction arg1) {
    }

    @Override
    public void onSubTabReselected(HwSubTab arg0, FragmentTransaction arg1) {
    }
    private void initViews(View view) {
        addRuleTimeView = (TextView) view.findViewById(R.id.tv_add_rule_time);
        addRuleTimeView.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.app_limit_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);

        ruleTimeList = (RecyclerView) view.findViewById(R.id.parent_rule_time_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        boolean isOlderSystem = CommonUtils.isLargeFontScale();
        // Large font scale stacks the rules vertically; otherwise they scroll horizontally.
        layoutManager.setOrientation(isOlderSystem ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
        ruleTimeList.setLayoutManager(layoutManager);

        ruleTimeAdapter = new ParentRuleTimeAdapter(this);
        ruleTimeList.setAdapter(ruleTimeAdapter);

        // Each count the adapter reports is logged as event 145 with the count as "ruleCount".
        ruleTimeAdapter.setCountListener(count -> ReporterUtils.reportEventWithMap(
            145,
            ReporterUtils.buildParam("ruleCount", count)));

        subTabWidget = (HwSubTabWidget) view.findViewById(R.id.hw_sub_widget);
        subTabWidget.setBackgroundColor(getResources().getColor(R.color.emui_color_subbg));

        subTabPagerAdapter = new HwSubTabFragmentPagerAdapter(this, viewPager, subTabWidget);
        HwSubTab appLimitSubTab = subTabWidget.newSubTab(
            SafeResource.getString(this,
            R.string.parent_app_limit_time), this, TAG);

        appLimitSubTab.setSubTabId(R.id.app_stat_activity_subtab1);

        HwSubTab serviceLimitSubTab = subTabWidget
            .newSubTab(SafeResource.getString(this, R.string.parent_service_limit_time), this, TAG);

        serviceLimitSubTab.setSubTabId(R.id.app_stat_activity_subtab2);
        // Adding the tabs in this order gives the app-limit tab position 0 and the service-limit
        // tab position 1. These positions match createTabFragment ids and the pager indices.
        subTabPagerAdapter.addSubTab(appLimitSubTab, createTabFragment(0), null, true);
        subTabPagerAdapter.addSubTab(serviceLimitSubTab, this.createTabFragment(1), null, false);

        // For right-to-left layouts the whole pager is rotated 180 degrees to mirror the page
        // order. Each page is rotated 180 degrees again so its content appears upright.
        if (CommonUtils.isRtlLayout()) {
            viewPager.setRotation(180);
            ViewPager.PageTransformer tmpPageTransformer = new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View view, float position) {
                    view.setRotation(180f);
                }
            };
            viewPager.setPageTransformer(false, tmpPageTransformer);
        }
    }
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Switching pages hides the soft keyboard for whatever view currently has focus.
            CommonUtils.showOrHideKeyboard(getBaseContext(), getCurrentFocus(), false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };
    /**
     * Starts true, so the add button stays disabled until the first database load finishes.
     */
    private boolean loading = true;

    private void loadRulesFromDb() {
        // Set before submitting, so the add button is disabled while the reload runs.
        loading = true;
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<List<DailyTimeRule>>() {
            @Override
            public List<DailyTimeRule> run() {
                return ParentDailyTimeRuleDbHelper.getInstance().getRuleTimeByStudentId(accountId);
            }
        }, new MyThreadPool.IJobListener<List<DailyTimeRule>>() {
            @Override
            public void onJobDone(final List<DailyTimeRule> rules) {
                // The adapter, the flag and the button are touched only on the UI thread, after
                // the background read returns.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ruleTimeAdapter.setRules(rules);
                        loading = false;
                        updateAddButton();
                    }
                });
            }
        });
    }

    private void requestStrategy() {
        ParentControlLogger.logInfo(TAG, "requestStrategy -> strategy state:" + strategyLoadState);
        // A cached state of 0 skips the network and reads the database directly.
        if (strategyLoadState == 0) {
            loadRulesFromDb();
            return;
        }
        // A new trace id is generated for each query and logged, so this request can be matched in
        // the logs.
        String traceId = TraceIdUtils.generateTraceId();
        List<String> strategyTypeList = new ArrayList<>();
        strategyTypeList.add("availableDuration");
        ParentControlLogger.logInfo(TAG, "requestStrategy -> requestQueryStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().requestQueryStrategy(accountId, strategyTypeList, traceId, mListener);
    }

    /**
     * A null old PDU counts as changed, and a null new PDU counts as unchanged. Otherwise the PDUs
     * are compared by their JSON, and an empty old JSON also counts as changed.
     */
    private boolean isRuleChanged(AvailableDurationsPdu newDurations) {
        if (mDurations == null) {
            return true;
        }
        if (newDurations == null) {
            return false;
        }
        String oldString = GsonUtil.toJson(mDurations);
        String newString = GsonUtil.toJson(newDurations);
        return TextUtils.isEmpty(oldString) || !oldString.equals(newString);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> view is null");
            return;
        }
        // Adding a rule requires a network connection. With no connection the check shows a toast
        // and the click does nothing further.
        if (view.getId() == addRuleTimeView.getId()) {
            boolean isConnected = NetworkState.getInstance().checkNetworkConnectWithToast(this);
            if (!isConnected) {
                ParentControlLogger.logWarn(TAG, "onClick -> no network connection");
                return;
            }
            startDetailActivity();
        }
    }

    private void startDetailActivity() {
        Intent intent = new Intent(ParentRuleTimeActivity.this, ParentRuleTimeDetailActivity.class);
        // The new rule starts from the default, named with the work-day string and given a total
        // time of 120. "isModify" false makes the detail screen open in add mode.
        DailyTimeRule rule = DailyTimeRule.getDefaultRule();
        rule.setRuleName(getString(R.string.work_day));
        rule.setTotalTime(120);
        intent.putExtra("isModify", false);
        intent.putExtra("mRule", rule);
        intent.putExtra("isFromGuide", false);
        SafeContext.startActivitySafely(this, intent, TAG + ": ParentRuleTimeDetailActivity");
        ReporterUtils.reportEvent(140);
    }

    /**
     * While loading, the button is visible but disabled. After loading it is enabled and hidden
     * once the adapter holds 7 or more items: with 6 rules it shows, with 7 it is gone.
     */
    private void updateAddButton() {
        if (loading) {
            addRuleTimeView.setEnabled(false);
            addRuleTimeView.setVisibility(View.VISIBLE);
        } else {
            addRuleTimeView.setEnabled(true);
            addRuleTimeView.setVisibility(ruleTimeAdapter.getItemCount() >= 7 ? View.GONE : View.VISIBLE);
        }
    }
}
