/*
 * Lists the sleep-time rules of the selected child account and keeps the local rules in step with
 * the cloud strategy. On each resume a worker job first builds a sleepTimes strategy from the
 * local rules and the bedtime rule, and sends it when isStrategyChanged reports a change. It then
 * either reloads the local list or queries the cloud, applies any sleepTimes strategy returned and
 * reloads. The loading flag and the list size decide the add button's state, and the button opens
 * the detail screen with a default rule.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d.j.callback.StrategyCloudCallback;
import app.strategy.StrategyLoader;
import app.strategy.request.StrategyRequestClient;
import app.usage.chart.ContractConfigUtils;
import app.usage.chart.ControlItem;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.BedTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.SleepTimesInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentBedTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeactivationTimeDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.view.decoration.DividerItemDecoration;
import com.huawei.remoteguard.pdu.SleepTimesPdu;
import com.huawei.remoteguard.pdu.StrategyPdu;
import com.huawei.remoteguard.ui.adapter.DeactivationTimeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ParentDeactivationTimeActivity extends StrategyActivity implements View.OnClickListener {

    private static final String TAG = "ParentDeactivationTimeActivity";

    /**
     * The add button is hidden once the adapter holds this many rules: 49 rules keep it shown, 50
     * hide it.
     */
    private static final int MAX_COUNT = 50;

    private TextView tipsText;
    private RecyclerView recyclerView;
    /**
     * Optional wrapper around the list; hideList and showList fall back to the RecyclerView when
     * the layout has none.
     */
    private View listContainer;
    private DeactivationTimeAdapter adapter;
    private LinearLayout addButton;
    private String accountId;
    private String parentId;
    private String deviceId;
    private View olderDividerPre;

    private View olderDividerNext;

    private View switchContainer;

    /**
     * True until the first load finishes and again while each refresh runs; in this state
     * refreshAddButton shows the add button but disables it.
     */
    private boolean loading = true;

    /**
     * Load state cached by StrategyRequestClient for "sleepTimes". It stays -1 until initAccount
     * or applyEnvironmentInfo reads it, and requestStrategy skips the cloud query only when it is
     * 0.
     */
    private int strategyState = -1;

    /**
     * Set in onResume so that the query runs once the generate job is done.
     */
    private boolean requestAfterGenerate = false;

    /**
     * Views are built before initAccount, and the rule list is filled only later, through
     * onResume's generate and request steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.activity_parent_deactivation_time, null);
        CommonUtils.showOlderDividers(contentView);
        attachContentView(contentView);
        setTitle(R.string.parent_deactivation_time_title);
        initViews();
        initAccount();
        loadStrategyAsync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs once the generate job is done, so local edits made in the detail screen
        // are queued for sending before the list is queried or reloaded.
        requestAfterGenerate = true;
        generateStrategy();
    }

    /**
     * Devices with voice capability get the phone tip text; others get the tablet variant.
     */
    private void updateTipsText() {
        if (CommonUtils.hasVoiceCapability(this)) {
            tipsText.setText(R.string.new_deactivation_time_tips_2);
        } else {
            tipsText.setText(R.string.new_deactivation_time_tips_tablet_2);
        }
    }

    private void initViews() {
        tipsText = (TextView)findViewById(R.id.tv_tips);
        updateTipsText();
        recyclerView = (RecyclerView)findViewById(R.id.rv_list);
        listContainer = findViewById(R.id.rv_list_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        adapter = new DeactivationTimeAdapter();
        recyclerView.setAdapter(adapter);
        addButton = (LinearLayout)findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);
        // At large font scale the two dividers around the add button are shown and styled.
        if (CommonUtils.isLargeFontScale()) {
            olderDividerPre = findViewById(R.id.older_divider_deactivation_add_pre);
            olderDividerNext = findViewById(R.id.older_divider_deactivation_add_next);
            olderDividerPre.setVisibility(View.VISIBLE);
            olderDividerNext.setVisibility(View.VISIBLE);
            CommonUtils.setTwoOlderDivider(olderDividerPre);
            CommonUtils.setTwoOlderDivider(olderDividerNext);
        }
        // Called while loading is still true, so the add button starts visible but disabled.
        refreshAddButton();
        switchContainer = findViewById(R.id.switch_container);
    }

    /**
     * With complete cached environment info the ids and strategyState are set at once; otherwise
     * only applyEnvironmentInfo sets them. If that gets null, strategyState stays -1 and
     * requestStrategy takes the cloud query path.
     */
    private void initAccount() {
        accountId = SharedPreferencesUtils.getStringValue(this, "my_last_selected_account");
        PhoneEnvironmentInfo environmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (environmentInfo == null || TextUtils.isEmpty(environmentInfo.getUserId())
                || TextUtils.isEmpty(environmentInfo.getDeviceId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(
                envInfo -> applyEnvironmentInfo(envInfo)
            );
        } else {
            parentId = environmentInfo.getUserId();
            deviceId = environmentInfo.getDeviceId();
            strategyState = StrategyRequestClient.getInstance().getStrategyLoadCache(accountId,
                    "sleepTimes");
        }
    }

    private void applyEnvironmentInfo(PhoneEnvironmentInfo environmentInfo) {
        if (environmentInfo == null) {
            LogUtils.error(TAG, "initData get info null");
            return;
        }
        parentId = environmentInfo.getUserId();
        deviceId = environmentInfo.getDeviceId();
        strategyState = StrategyRequestClient.getInstance().getStrategyLoadCache(accountId,
                "sleepTimes");
    }

    private List loadRules() {
        return ParentDeactivationTimeDbHelper.getInstance().getRules(accountId);
    }

    /**
     * Clears loading before refreshAddButton, so the button is enabled and its visibility follows
     * the new count. A null or empty list hides both the list and the switch container.
     */
    private void showRules(List rules) {
        adapter.setRules(rules);
        loading = false;
        if (rules == null || rules.isEmpty()) {
            hideList();
            hideSwitchContainer();
        } else {
            showList();
            showSwitchContainer();
        }
        refreshAddButton();
    }

    /**
     * runOnUiThread moves the view updates onto the UI thread, whatever thread the job listener
     * runs on.
     */
    private void onRulesLoaded(List rules) {
        runOnUiThread(() -> showRules(rules));
    }

    /**
     * Marks the list as loading, then reads the rules through MyThreadPool. The add button is
     * refreshed only when showRules runs.
     */
    private void refreshRules() {
        loading = true;
        MyThreadPool.getInstance().submit(() -> loadRules(),
                rules -> onRulesLoaded(rules));
    }

    private void refreshAddButton() {
        if (loading) {
            addButton.setEnabled(false);
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setEnabled(true);
            boolean canAdd = adapter.getItemCount() < MAX_COUNT;
            addButton.setVisibility(canAdd ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the detail screen in add mode with a default rule. On return, onResume generates and
     * sends any change before the list reloads.
     */
    private void openDetail() {
        Intent intent = new Intent(this, ParentDeactivationTimeDetailActivity.class);
        intent.putExtra("isModify", false);
        intent.putExtra("mRule", DeactivationTimeRule.getDefaultRule());
        SafeContext.startActivitySafely(this, intent, TAG);
    }

    /**
     * Unlike onResume it leaves requestAfterGenerate unchanged, so no query or list reload follows
     * unless a resume has set the flag.
     */
    public void regenerateStrategy() {
        generateStrategy();
    }

    /**
     * Builds the full sleepTimes PDU from local data: one StartEndTime per rule, each paired with
     * the bedtime rule. The loop stops at the first null rule, or at once when the bedtime rule is
     * null, so rules [A, null, B] yield [A] and a null bedtime rule yields an empty list.
     */
    @Override
    protected StrategyPdu createStrategy() {
        List deactivationTimeRules;
        BedTimeRule bedTimeRule;
        LogUtils.info(TAG, "generateStrategy enter");
        // rule reads share the sleepTimes lock with other writers
        synchronized (ControlItem.fromKey("sleepTimes")) {
            deactivationTimeRules = ParentDeactivationTimeDbHelper.getInstance().getRules(accountId);
            bedTimeRule = ParentBedTimeDbHelper.getInstance().queryBedTimeRule(accountId);
        }
        LogUtils.info(TAG, "generate sleepTime rules=" + deactivationTimeRules + ", bedtimeRule=" + bedTimeRule);
        SleepTimesInfo sleepTimesInfo = new SleepTimesInfo();
        sleepTimesInfo.initStrategyHead(accountId, parentId, deviceId);
        List<SleepTimesInfo.StartEndTime> timeList = new ArrayList<>();
        for (DeactivationTimeRule rule : (List<DeactivationTimeRule>) deactivationTimeRules) {
            if (rule == null || bedTimeRule == null) {
                LogUtils.info(TAG, "get null rule or bedTimeRule");
                break;
            }
            timeList.add(new SleepTimesInfo.StartEndTime(rule, bedTimeRule));
        }
        SleepTimesPdu sleepTimesPdu = new SleepTimesPdu();
        sleepTimesPdu.setTimeList(timeList);
        sleepTimesPdu.initStrategyPduInfo(sleepTimesInfo);
        LogUtils.info(TAG, "generateStrategy -> " + sleepTimesPdu);
        return sleepTimesPdu;
    }
    /**
     * A strategyState of 0 reloads the local rules only. Any other value queries the cloud for
     * sleepTimes, and every callback path ends in refreshRules, so the list reloads either way.
     */
    private void requestStrategy() {
        LogUtils.info(TAG, "requestStrategy -> strategy state:" + strategyState);
        if (strategyState == 0) {
            refreshRules();
            return;
        }
        String traceId = TraceIdUtils.generateTraceId();
        List<String> strategyTypes = new ArrayList<>();
        strategyTypes.add("sleepTimes");
        LogUtils.info(TAG, "requestStrategy -> requestQueryStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().requestQueryStrategy(accountId, strategyTypes, traceId, strategyCallback);
    }
    /**
     * One trace id is made per call and reused by the send in onJobDone.
     */
    private void generateStrategy() {
        String traceId = TraceIdUtils.generateTraceId();
        LogUtils.info(TAG, "generateStrategy -> requestGenerateStrategy traceId:" + traceId);
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                return createStrategy();
            }
        }, new MyThreadPool.IJobListener<StrategyPdu>() {
            @Override
            public void onJobDone(StrategyPdu strategyPdu) {
                // Only a changed strategy marks the account's config as modified, reloads it and
                // sends it; the query step below runs in either case when requested.
                if (isStrategyChanged(strategyPdu)) {
                    ContractConfigUtils.setModifiedConfig(accountId, true);
                    loadStrategyAsync();
                    StrategyRequestClient.getInstance().sendStrategy(strategyPdu, true, traceId);
                } else {
                    LogUtils.warn(TAG, "generateStrategy strategy not changed");
                }
                // The flag is cleared before requestStrategy, so a later regenerateStrategy call
                // does not query again.
                if (requestAfterGenerate) {
                    requestAfterGenerate = false;
                    requestStrategy();
                }
            }
        });
    }
    private void hideList() {
        if (listContainer != null) {
            listContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showList() {
        if (listContainer != null) {
            listContainer.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideSwitchContainer() {
        switchContainer.setVisibility(View.GONE);
    }

    private void showSwitchContainer() {
        switchContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Every outcome ends in refreshRules, so the list always reloads after a query, even on
     * failure or an empty response.
     */
    private StrategyCloudCallback strategyCallback = new StrategyCloudCallback() {
        @Override
        public void onFailure(int errorCode, String errorMessage) {
            LogUtils.warn(TAG, "requestStrategy -> error:" + errorCode);
            refreshRules();
        }

        @Override
        public void onCloudStrategies(List<StrategyCloudInfo> strategyCloudInfos, String traceId) {
            if (strategyCloudInfos == null || TextUtils.isEmpty(traceId)) {
                LogUtils.warn(TAG, "onResponse -> null info");
                refreshRules();
                return;
            }
            // Only the first entry whose type is sleepTimes is applied; the others are ignored.
            StrategyLoader strategyLoader = new StrategyLoader(parentId, traceId, ParentDeactivationTimeActivity.this);
            for (StrategyCloudInfo strategyInfo : strategyCloudInfos) {
                if ("sleepTimes".equals(strategyInfo.getStrategyType())) {
                    strategyLoader.applyStrategy(strategyInfo);
                    break;
                }
            }
            refreshRules();
        }
    };

    /**
     * Null views are logged and ignored; only a view with the add button's id opens the detail
     * screen.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            LogUtils.error(TAG, "onClick null");
            return;
        }

        if (view.getId() == addButton.getId()) {
            openDetail();
        }
    }
}
