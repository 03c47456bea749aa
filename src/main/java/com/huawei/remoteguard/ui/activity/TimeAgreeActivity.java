/*
 * Shows a read-only preview of the contract drafted for one child, and on confirmation turns it
 * into strategies sent to that child. The preview covers deactivation time rules, daily available
 * time rules, available apps and unrestricted apps, all read from the ContractManager singleton.
 * onCreate first loads userId, deviceId and studentId, then builds the avatars and the four lists.
 * Every strategy builder uses those three fields. On the continue button, after a network check,
 * three strategies are built and sent on MyThreadPool. Each builder first clears the child's local
 * database rows, and refills them from ContractManager only when the matching contract flag is
 * set. The member's contract status is then set to 1 and the page switches to the established
 * state.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d.j.strategy.ContractManager;
import app.strategy.request.StrategyRequestClient;
import app.usage.chart.ContractFlagUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.BedTimeRule;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.gsonstructure.AvailableDurationsInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.SleepTimesInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentGroupInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentBedTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDailyTimeRuleDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeactivationTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentGroupInfoDbHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.image.BitmapUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.remoteguard.pdu.AppLimitsPdu;
import com.huawei.remoteguard.pdu.AvailableDurationsPdu;
import com.huawei.remoteguard.pdu.SleepTimesPdu;
import com.huawei.remoteguard.pdu.StrategyPdu;
import com.huawei.remoteguard.ui.adapter.AgreeAppListAdapter;
import com.huawei.remoteguard.ui.adapter.AvailableTimeListAdapter;
import com.huawei.remoteguard.ui.adapter.DeactivationTimeListAdapter;
import com.huawei.uikit.hwbutton.widget.HwButton;

import huawei.android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 时间提醒及应用黑白名单契约预览页面
 */
public class TimeAgreeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 用户ID
     */
    private String userId;

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 儿童用户ID
     */
    private String studentId;

    /**
     * 家长头像控件
     */
    private ImageView parentIcon;

    /**
     * 学生头像控件
     */
    private ImageView studentIcon;

    /**
     * 解除限制时间段
     */
    private RecyclerView deactivationTimeListView;

    /**
     * 自由时间段
     */
    private RecyclerView availableTimeListView;

    /**
     * 可用应用
     */
    private RecyclerView availableAppListView;

    /**
     * 不限制应用
     */
    private RecyclerView allowAppListView;

    /**
     * 学生端等待契约签订显示页
     */
    private LinearLayout waitAgreeLayout;

    /**
     * 按钮页面
     */
    private LinearLayout buttonLayout;

    /**
     * 契约水印
     */
    private ImageView watermark;

    /**
     * 契约建立显示
     */
    private TextView establishText;

    /**
     * 解除限制时间为空控件
     */
    private TextView emptyDeactivationView;

    /**
     * 自由时间段为空控件
     */
    private TextView emptyAvailableView;

    /**
     * 不限制应用名单为空控件
     */
    private TextView emptyAllowView;

    /**
     * 不限制时间应用
     */
    private ArrayList<String> allowAppNames;

    /**
     * 可用应用
     */
    private ArrayList<String> availableAppNames;

    /**
     * 初始化显示view
     */
    private void initViews() {
        // 加载xml布局文件
        setContentLayoutId(R.layout.activity_time_agree);
        // 加载学生头像
        studentIcon = findViewById(R.id.icon_student);
        // 加载家长头像
        parentIcon = findViewById(R.id.icon_parent);
        deactivationTimeListView = findViewById(R.id.deactivation_time_list_view);
        availableTimeListView = findViewById(R.id.available_time_list_view);
        availableAppListView = findViewById(R.id.available_app_list_view);
        allowAppListView = findViewById(R.id.allow_app_list_view);
        waitAgreeLayout = findViewById(R.id.wait_agree);
        buttonLayout = findViewById(R.id.button);
        establishText = findViewById(R.id.establish);
        emptyDeactivationView = findViewById(R.id.empty_deactivation_view);
        emptyAvailableView = findViewById(R.id.empty_available_view);
        emptyAllowView = findViewById(R.id.empty_allow_view);

        // The icon and list setup below use the views looked up above and userId and studentId
        // from loadUserInfo, so both must already be done.
        loadIcons();
        initDeactivationTimeList();
        initAvailableTimeList();
        initAvailableAppList();
        initAllowAppList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because loadIcons builds icon file names from userId and
        // studentId and matches family members by them.
        loadUserInfo();
        initViews();

        setTitle(R.string.contract_strategy);

        // 契约生效状态水印
        watermark = findViewById(R.id.watermark);

        // 按钮布局
        buttonLayout = findViewById(R.id.button);

        HwButton btnCancel = findViewById(R.id.btn_cancel);
        HwButton btnContinue = findViewById(R.id.btn_continue);

        btnCancel.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    private void loadUserInfo() {
        // userId and deviceId come from the registration client's phone environment info.
        // studentId is the account last stored under "my_last_selected_account", so the page works
        // on whichever child was last selected.
        PhoneEnvironmentInfo envInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        userId = envInfo.getUserId();
        deviceId = envInfo.getDeviceId();
        studentId = SharedPreferencesUtils.getStringValue(
            GlobalContextHelper.getAppContext(), "my_last_selected_account");
    }

    @Override
    public void onClick(View view) {
        // A null view has no id to switch on, so it is ignored.
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_continue:
                // Generation runs only when the network check passes; otherwise nothing is sent
                // and the page keeps its buttons.
                if (NetworkState.getInstance().checkNetworkConnectWithToast(this)) {
                    // 生成契约策略并同步给儿童端
                    generateContractStrategies();
                    // onClick already runs on the UI thread, so runOnUiThread runs
                    // showContractEstablished immediately. The pool tasks submitted just above are
                    // not awaited, so the page shows the established state as soon as they are
                    // queued. watermark, used there, is assigned in onCreate, which always comes
                    // before any click.
                    runOnUiThread(TimeAgreeActivity.this::showContractEstablished);
                    ContractFlagUtils.setOlderMode(false);
                }
                break;
            default:
                // 走到此处，说明没有与之对应的ID, 不需要用任何处理
        }
    }

    /*
     * 生成契约策略并同步给儿童端
     */
    private void generateContractStrategies() {
        ParentControlLogger.logInfo("TimeAgreeActivity", "step into generateContractStrategyToServer");

        // 生成解除限制时间段策略
        boolean isDelete = !ContractFlagUtils.getContractDeactivateTimeSetFlag(
            GlobalContextHelper.getAppContext(), studentId);
        // isDelete is the inverse of the contract's deactivation-time flag for this child. With
        // the flag false, isDelete is true and the sleep strategy goes out with an empty time
        // list, after the child's local sleep rows are cleared.
        generateSleepTimeStrategy(isDelete);
        ParentControlLogger.logInfo("TimeAgreeActivity", "Contract generate Strategy SleepTime done");

        // 生成用户自由使用时间段策略
        isDelete = !ContractFlagUtils.getContractAvailableTimeSetFlag(GlobalContextHelper.getAppContext(), studentId);
        // Same rule for daily available time. With the flag false, the strategy is sent with null
        // durations after the child's stored daily rules are deleted.
        generateAvailableTimeStrategy(isDelete);
        ParentControlLogger.logInfo("TimeAgreeActivity", "Contract generate Strategy AvailableTime done");

       // 发送不限制应用策略
        isDelete = !ContractFlagUtils.getContractAppSetFlag(GlobalContextHelper.getAppContext(), studentId);
        // Same rule for app limits. With the flag false, groups and app times stay null after
        // local groups are cleared and app times reset.
        generateNoLimitStrategy(isDelete);
        ParentControlLogger.logInfo("TimeAgreeActivity", "Contract generate Strategy NoLimit done");
        // Runs on the calling thread right after the three submissions, so the status is already 1
        // while the pool tasks may still be building or sending.
        ParentFamilyMemberDbHelper.getInstance().updateContractStatusByStudentId(studentId, 1);
    }

    private void generateAvailableTimeStrategy(boolean isDelete) {
        // The trace id is created here on the calling thread and captured by the task, so logs and
        // the request share one id.
        String traceId = TraceIdUtils.generateTraceId();
        // Unlike the other two strategies, building and sending happen inside one pool task via
        // sendAvailableDurationStrategy, with no separate callback.
        MyThreadPool.getInstance().submit(() -> sendAvailableDurationStrategy(isDelete, traceId));
    }

    private void generateNoLimitStrategy(boolean isDelete) {
        String traceId = TraceIdUtils.generateTraceId();
        // The first lambda builds the strategy on the pool. Its returned StrategyPdu is passed as
        // strategy to the second lambda, which sends it with the captured trace id.
        MyThreadPool.getInstance().submit(() -> buildNoLimitStrategy(isDelete),
            strategy -> StrategyRequestClient.getInstance().sendStrategy(strategy, true, traceId));
    }

    private void generateSleepTimeStrategy(boolean isDelete) {
        String traceId = TraceIdUtils.generateTraceId();
        // Only this strategy logs its trace id before submission. The available-time path logs it
        // inside the task, just before sending.
        ParentControlLogger.logInfo("TimeAgreeActivity",
            "generateStrategySleepTime -> requestGenerateStrategy traceId:" + traceId);
        MyThreadPool.getInstance().submit(() -> buildSleepTimeStrategy(isDelete),
            strategy -> StrategyRequestClient.getInstance().sendStrategy(strategy, true, traceId));
    }

    private void initAllowAppList() {
        // The sub header is reused layout: its left title is set to the whitelist text and its
        // right action container is hidden, so it only labels the section.
        View subHeader = findViewById(R.id.sub_header_allow);
        TextView title = subHeader.findViewById(R.id.hwsubheader_title_left);
        title.setText(R.string.main_setting_whitelist_title);
        title.setTextColor(SafeResource.getColor(this, R.color.text_color_secondary));
        subHeader.findViewById(R.id.hwsubheader_action_right_container).setVisibility(View.GONE);
        subHeader.setBackgroundColor(SafeResource.getColor(this, R.color.emui_color_subbg));
        // The list is kept in allowAppNames and must not be null, since isEmpty is called on it
        // directly.
        allowAppNames = ContractManager.getInstance().getAllowAppNames();
        if (allowAppNames.isEmpty()) {
            allowAppListView.setVisibility(View.GONE);
            emptyAllowView.setVisibility(View.VISIBLE);
            // In large font scale, two extra dividers around the empty text are shown and resized
            // with setOlderDividerHeight. In normal scale they stay as the layout defines them.
            if (CommonUtils.isLargeFontScale()) {
                View allowAppDividerPre = findViewById(R.id.older_allow_divider_pre);
                allowAppDividerPre.setVisibility(View.VISIBLE);
                CommonUtils.setOlderDividerHeight(allowAppDividerPre);

                View allowAppDividerNext = findViewById(R.id.older_allow_divider_next);
                allowAppDividerNext.setVisibility(View.VISIBLE);
                CommonUtils.setOlderDividerHeight(allowAppDividerNext);
            }
        } else {
            // Ten names per row: for example, 23 names fill two full rows and three cells of a
            // third.
            allowAppListView.setLayoutManager(new GridLayoutManager(getBaseContext(), 10));
            int height = DisplayUtils.dp2pxSystem(1);
            int spacing = DisplayUtils.dp2pxSystem(-16);
            // Item height and spacing are given in system dp (1 and -16) and converted to pixels
            // before being handed to the decoration.
            allowAppListView.addItemDecoration(new AgreeAppListAdapter.SpacingItemDecoration(height, spacing));
            allowAppListView.setAdapter(new AgreeAppListAdapter(allowAppNames, this));
        }
    }

    private void initAvailableAppList() {
        // Unlike the unrestricted list, this section has no sub header and no empty text. When
        // there are no names, the list and rule_divider2 are both hidden.
        availableAppNames = ContractManager.getInstance().getAvailableAppNames();
        if (availableAppNames.isEmpty()) {
            availableAppListView.setVisibility(View.GONE);
            findViewById(R.id.rule_divider2).setVisibility(View.GONE);
        } else {
            // Same ten-column grid and spacing decoration as the unrestricted app list, fed from
            // availableAppNames.
            availableAppListView.setLayoutManager(new GridLayoutManager(getBaseContext(), 10));
            int height = DisplayUtils.dp2pxSystem(1);
            int spacing = DisplayUtils.dp2pxSystem(-16);
            availableAppListView.addItemDecoration(new AgreeAppListAdapter.SpacingItemDecoration(height, spacing));
            availableAppListView.setAdapter(new AgreeAppListAdapter(availableAppNames, this));
        }
    }

    private void initAvailableTimeList() {
        View subHeader = findViewById(R.id.sub_header_available);
        TextView title = (TextView) subHeader.findViewById(R.id.hwsubheader_title_left);
        title.setText(R.string.main_setting_time_title);
        title.setTextColor(SafeResource.getColor(this, R.color.text_color_secondary));
        subHeader.findViewById(R.id.hwsubheader_action_right_container).setVisibility(View.GONE);
        subHeader.setBackgroundColor(SafeResource.getColor(this, R.color.emui_color_subbg));
        // The empty text starts hidden and is shown only when ContractManager returns no daily
        // rules.
        emptyAvailableView.setVisibility(View.GONE);
        List<DailyTimeRule> list = ContractManager.getInstance().getDailyTimeRules();
        if (list.isEmpty()) {
            emptyAvailableView.setVisibility(View.VISIBLE);
            availableTimeListView.setVisibility(View.GONE);
            if (CommonUtils.isLargeFontScale()) {
                View availableDividerPre = findViewById(R.id.older_available_divider_pre);
                availableDividerPre.setVisibility(View.VISIBLE);
                CommonUtils.setOlderDividerHeight(availableDividerPre);

                View availableDividerNext = findViewById(R.id.older_available_divider_next);
                availableDividerNext.setVisibility(View.VISIBLE);
                CommonUtils.setOlderDividerHeight(availableDividerNext);
            }
        } else {
            emptyAvailableView.setVisibility(View.GONE);
            availableTimeListView.setVisibility(View.VISIBLE);
            // A vertical linear list, one row per DailyTimeRule from ContractManager, rendered by
            // AvailableTimeListAdapter.
            availableTimeListView.setLayoutManager(new LinearLayoutManager(GlobalContextHelper.getAppContext()));
            availableTimeListView.setAdapter(new AvailableTimeListAdapter(this, list));
        }
    }

    private void loadIcons() {
        loadParentIcon();
        loadStudentIcon();
    }

    private void loadParentIcon() {
        // The cached image is named after the parent's userId, for example userId u1 gives u1.png.
        String parentIconName = this.userId + ".png";
        String groupId = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getGroupId();
        // Members are looked up by the registration group id. The first member whose userId
        // matches supplies the image URL. If none matches, no image is loaded and the view keeps
        // its layout default.
        List<ParentFamilyMemberTable> members = ParentFamilyMemberDbHelper.getInstance().queryMemberByGroupId(groupId);
        for (ParentFamilyMemberTable member : members) {
            // Objects.equals tolerates a null userId on either side instead of throwing.
            if (Objects.equals(member.getUserId(), this.userId)) {
                loadImage(this, parentIcon, parentIconName, member.getImageUrl());
                break;
            }
        }
    }

    private void loadImage(Context context, ImageView view, String fileName, String imgUrl) {
        // The boolean result is only logged; a failed load leaves the view as it was.
        boolean isSuccess = BitmapUtils.loadImg(context, view, fileName, imgUrl);
        ParentControlLogger.logInfo("TimeAgreeActivity", "loadIcon loadImg:" + isSuccess);
    }

    private void loadStudentIcon() {
        // Same lookup as the parent icon, matching the member whose userId equals studentId, with
        // studentId plus .png as the file name.
        String studentIconName = this.studentId + ".png";
        String groupId = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getGroupId();
        List<ParentFamilyMemberTable> members = ParentFamilyMemberDbHelper.getInstance().queryMemberByGroupId(groupId);
        for (ParentFamilyMemberTable member : members) {
            if (Objects.equals(member.getUserId(), this.studentId)) {
                loadImage(this, studentIcon, studentIconName, member.getImageUrl());
                break;
            }
        }
    }

    /**
     * 发送允许使用时间段策略
     *
     * @param isDelete 空策略
     * @param traceId 消息ID
     */
    private void sendAvailableDurationStrategy(boolean isDelete, String traceId) {
        // Runs on a pool thread. The head carries studentId, userId and deviceId from the fields
        // loaded in onCreate.
        AvailableDurationsInfo strategyInfo = new AvailableDurationsInfo();
        strategyInfo.initStrategyHead(studentId, userId, deviceId);
        List<AvailableDurationsInfo.Duration> durations = null;
        // Stored daily rules are deleted before any insert, so rules from an earlier contract
        // never carry over. When isDelete is true, this leaves the child with none stored locally.
        ParentDailyTimeRuleDbHelper.getInstance().deleteRuleTimeByStudentUid(studentId);
        if (isDelete) {
            ParentControlLogger.logInfo("TimeAgreeActivity", "generateStrategyAvailableTime --> param isStrategyEmpty true");
        } else {
            // 把原可用时段修改过的信息更新到新契约中
            List<DailyTimeRule> availableList = ContractManager.getInstance().getDailyTimeRules();
            for (DailyTimeRule availableRule : availableList) {
                ParentDailyTimeRuleDbHelper.getInstance().insertRuleTime(this, availableRule, userId, studentId);
            }
            List<DailyTimeRule> rules = ParentDailyTimeRuleDbHelper.getInstance().getRuleTime(userId, studentId);
            durations = new ArrayList<>();
            for (DailyTimeRule timeRule : rules) {
                AvailableDurationsInfo.Duration duration = new AvailableDurationsInfo.Duration(timeRule);
                durations.add(duration);
            }
            // The availableDuration version stamp is saved only when rules are sent, not in the
            // delete case.
            StrategyRequestClient.getInstance().saveVersionCache(
                studentId, "availableDuration", TimeUtils.getCurrentTimestamp());
        }
        // In the delete case durations is still null here, so both the info and the PDU carry null
        // rather than an empty list.
        strategyInfo.setDurations(durations);

        AvailableDurationsPdu strategy = new AvailableDurationsPdu();
        strategy.initStrategyPduInfo(strategyInfo);
        strategy.setDurations(strategyInfo.getDurations());
        strategy.initStrategyPduInfo(strategyInfo);
        ParentControlLogger.logInfo("TimeAgreeActivity", "generateStrategyAvailableTime -> " + strategy);
        ParentControlLogger.logInfo("TimeAgreeActivity",
            "generateStrategyAvailableTime -> requestGenerateStrategy traceId:" + traceId);
        StrategyRequestClient.getInstance().sendStrategy(strategy, true, traceId);
    }

    /**
     * 生成不限制应用策略
     *
     * @param isDelete 空策略
     * @return 生成的策略
     */
    private StrategyPdu buildNoLimitStrategy(boolean isDelete) {
        // The return value is handed to the send callback in generateNoLimitStrategy. This method
        // itself sends nothing.
        AppLimitInfo strategyInfo = new AppLimitInfo();
        strategyInfo.initStrategyHead(studentId, userId, deviceId);
        List<AppLimitInfo.Group> groups = null;
        List<AppLimitInfo.AppTimeJson> appTimes = null;
        // 生成策略前，需要先清除本地的所有数据
        ParentGroupInfoDbHelper.getInstance().clearAllData(studentId);
        ParentAppTimeDbHelper.getInstance().updateAllAppTimeToDefault(studentId);
        if (isDelete) {
            ParentControlLogger.logInfo("TimeAgreeActivity", "generateNoLimitStrategy -> param isStrategyEmpty true");
        } else {
            // 从预览页把原应用限制时间信息更新到本地数据库中
            List<ParentAppTimeTable> parentAppTimeTables = ContractManager.getInstance().getAppTimeTables();
            for (ParentAppTimeTable parentAppTimeTable : parentAppTimeTables) {
                ParentAppTimeDbHelper.getInstance().updateAppTime(parentAppTimeTable, studentId);
            }
            // 从预览页更新应用分组信息到本地数据库
            List<ParentGroupInfo> groupInfo = ContractManager.getInstance().getGroupInfoList();
            for (ParentGroupInfo parentGroupInfo : groupInfo) {
                ParentGroupInfoDbHelper.getInstance().insertGroupInfo(this, parentGroupInfo, studentId);
            }
            groups = ParentGroupInfoDbHelper.getInstance().parseAllGroupInfo(
                GlobalContextHelper.getAppContext(), studentId);
            appTimes = ParentAppTimeDbHelper.getInstance().parseSettingAppTimes(studentId);
            // The appLimit version stamp is saved only in the non-delete branch.
            StrategyRequestClient.getInstance().saveVersionCache(studentId, "appLimit", TimeUtils.getCurrentTimestamp());
        }

        AppLimitsPdu strategy = new AppLimitsPdu();
        // In the delete case both lists are null when set on the PDU.
        strategy.setAppTimeList(appTimes);
        strategy.setGroupList(groups);
        strategy.initStrategyPduInfo(strategyInfo);
        ParentControlLogger.logInfo("TimeAgreeActivity", "generateStrategyNoLimit -> " + strategy);
        return strategy;
    }

    /**
     * 生成睡眠时间策略
     *
     * @param isDelete 空策略
     * @return 生成的策略
     */
    private StrategyPdu buildSleepTimeStrategy(boolean isDelete) {
        ParentControlLogger.logInfo("TimeAgreeActivity", "generateStrategySleepTime enter");
        SleepTimesInfo strategyInfo = new SleepTimesInfo();
        // Starts as an empty list, not null, so the delete case still sends a PDU with an empty
        // time list.
        List<SleepTimesInfo.StartEndTime> strategyTime = new ArrayList<>();
        strategyInfo.initStrategyHead(studentId, userId, deviceId);

        ParentDeactivationTimeDbHelper deactiveHelper = ParentDeactivationTimeDbHelper.getInstance();
        ParentBedTimeDbHelper bedtimeHelper = ParentBedTimeDbHelper.getInstance();
        // 生成策略前，需要先清除本地的所有数据
        deactiveHelper.deleteRuleByStudentId(studentId);
        bedtimeHelper.clearDataByStudentId(studentId);
        if (isDelete) {
            ParentControlLogger.logInfo("TimeAgreeActivity", "generateStrategySleepTime --> param isStrategyEmpty true");
        } else {
            // 从预览页把原解除限制时间信息更新到本地数据库中
            List<DeactivationTimeRule> deactiveRuleList = ContractManager.getInstance().getDeactivationTimeRules();
            for (DeactivationTimeRule rule : deactiveRuleList) {
                deactiveHelper.insertRule(userId, studentId, rule);
            }
            // A default bed time row is inserted after the deactivation rules. queryBedTimeRule
            // below then reads that row back.
            bedtimeHelper.insertDefaultBedTime(studentId, userId);

            // 生成睡眠时间策略
            List<DeactivationTimeRule> deactivationTimeRules = deactiveHelper.getRules(studentId);
            BedTimeRule bedTimeRule = bedtimeHelper.queryBedTimeRule(studentId);

            // Each stored deactivation rule is paired with the same single bed time rule. For
            // example, three stored rules give three StartEndTime entries, all sharing one bed
            // time.
            for (DeactivationTimeRule deactivationTime : deactivationTimeRules) {
                SleepTimesInfo.StartEndTime startEndTime = new SleepTimesInfo.StartEndTime(
                    deactivationTime, bedTimeRule);
                strategyTime.add(startEndTime);
            }
        }
        // Unlike the other two strategies, the sleepTimes version stamp is saved in both branches,
        // including delete.
        StrategyRequestClient.getInstance().saveVersionCache(
            studentId, "sleepTimes", TimeUtils.getCurrentTimestamp());
        strategyInfo.setTimeList(strategyTime);

        SleepTimesPdu strategy = new SleepTimesPdu();
        strategy.setTimeList(strategyTime);
        strategy.initStrategyPduInfo(strategyInfo);
        ParentControlLogger.logInfo("TimeAgreeActivity", "generateStrategySleepTime -> " + strategy);
        return strategy;
    }

    /**
     * 显示契约已建立状态
     */
    private void showContractEstablished() {
        // The waiting layout and the button row are hidden and the established text and activated
        // watermark shown. This state is set only from the continue click; onCreate never sets it,
        // so a recreated page shows the waiting layout again.
        waitAgreeLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        establishText.setVisibility(View.VISIBLE);
        watermark.setVisibility(View.VISIBLE);
        watermark.setImageResource(R.drawable.png_appoint_effect_actived);
        showEstablishTime();
    }

    /**
     * 设置契约建立时间显示
     */
    private void showEstablishTime() {
        // The date shown is the current date at the time of the click, formatted by CommonUtils,
        // not a value read back from storage.
        establishText.setText(getBaseContext().getString(R.string.estabish_time, CommonUtils.getCurrentFormattedDate()));
    }

    /**
     * SleepTime列表页
     */
    private void initDeactivationTimeList() {
        // Same sub header treatment as the other sections, titled with the deactivation time text.
        View subHeader = findViewById(R.id.sub_header_deactivation);
        TextView title = subHeader.findViewById(R.id.hwsubheader_title_left);
        title.setText(R.string.parent_deactivation_time_title);
        title.setTextColor(SafeResource.getColor(this, R.color.text_color_secondary));
        subHeader.findViewById(R.id.hwsubheader_action_right_container).setVisibility(View.GONE);
        subHeader.setBackgroundColor(SafeResource.getColor(this, R.color.emui_color_subbg));
        // The empty text starts hidden and is shown, with the large-font dividers when applicable,
        // only when ContractManager has no deactivation rules.
        emptyDeactivationView.setVisibility(View.GONE);
        List<DeactivationTimeRule> list = ContractManager.getInstance().getDeactivationTimeRules();
        if (list.isEmpty()) {
            emptyDeactivationView.setVisibility(View.VISIBLE);
            deactivationTimeListView.setVisibility(View.GONE);
            if (CommonUtils.isLargeFontScale()) {
                View deactiveDividerPre = findViewById(R.id.older_deactive_divider_pre);
                deactiveDividerPre.setVisibility(View.VISIBLE);
                CommonUtils.setOlderDividerHeight(deactiveDividerPre);

                View deactiveDividerNext = findViewById(R.id.older_deactive_divider_next);
                deactiveDividerNext.setVisibility(View.VISIBLE);
                CommonUtils.setOlderDividerHeight(deactiveDividerNext);
            }
        } else {
            emptyDeactivationView.setVisibility(View.GONE);
            deactivationTimeListView.setVisibility(View.VISIBLE);
            // One row per DeactivationTimeRule from ContractManager, rendered by
            // DeactivationTimeListAdapter in a vertical list.
            deactivationTimeListView.setLayoutManager(new LinearLayoutManager(GlobalContextHelper.getAppContext()));
            deactivationTimeListView.setAdapter(new DeactivationTimeListAdapter(this, list));
        }
    }
}
