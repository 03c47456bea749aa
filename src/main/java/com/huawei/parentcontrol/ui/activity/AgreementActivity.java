/*
 * Shows a read-only summary of the parental-control agreement: parent and student avatars,
 * deactivation time rules, daily available-time rules, time-limited apps and always-allowed apps.
 * Every onResume reads the user id again and rebuilds the whole content layout from the rule
 * helpers and the family-member database, so rules changed on other screens appear when the user
 * comes back. Each section fills its RecyclerView when its source list has entries and otherwise
 * shows an empty-state text, with two extra dividers when a large font scale is active. Both app
 * lists pass through removeMultiPkgApps before they reach the grid adapter.
 */
package com.huawei.parentcontrol.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.image.BitmapUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.remoteguard.ui.adapter.AgreeAppListAdapter;
import com.huawei.remoteguard.ui.adapter.AvailableTimeListAdapter;
import com.huawei.remoteguard.ui.adapter.DeactivationTimeListAdapter;
import com.huawei.uikit.hwbutton.widget.HwButton;

import app.usage.chart.MultiPackageManager;

import huawei.android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 协议详情
 *
 */
public class AgreementActivity extends BaseActivity {
    private static final String TAG = "AgreementActivity";
    /**
     * Set by initData before the content is built. loadStudentAvatar uses it both for the avatar
     * file name and to pick the matching family member.
     */
    private String mUserId;
    private ImageView mStudentIconView;
    private ImageView mParentIconView;
    private RecyclerView mDeactivationTimeView;
    private RecyclerView mAvailableTimeView;
    private RecyclerView mAppLimitView;
    private RecyclerView mAgreeAppListView;
    private TextView mEmptyDeactivationView;
    private TextView mEmptyAvailableView;
    private TextView mEmptyAllowView;
    /**
     * Both app lists are new lists on every resume, so entries from a previous pass never carry
     * over.
     */
    private ArrayList<String> mAllowList;
    private ArrayList<String> mAppLimitList;

    @Override
    protected void onCreate(Bundle bundle) {
        ParentControlLogger.logInfo(TAG, "on Create");
        super.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        // Content is built here rather than in onCreate, so the summary is current each time the
        // screen returns to the foreground.
        super.onResume();

        // 初始化数据信息
        initData();
        // 加载内容布局
        initContentView();

        // 该界面做展示用，不可操作
        // 设置ActionBar标题
        setTitle(R.string.contract_strategy);
        // 取消按钮，不可点击
        HwButton cancelButton = findViewById(R.id.btn_cancel);

        // 我知道按钮，不可点击
        HwButton agreeButton = findViewById(R.id.btn_continue);
        // The buttons can only be looked up after initContentView has set the layout, which is why
        // hiding them comes last.
        cancelButton.setVisibility(View.GONE);
        agreeButton.setVisibility(View.GONE);
    }

    private void initData() {
        // This must run before initContentView, because loadStudentAvatar reads mUserId.
        mUserId = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getUserId();
    }

    private void initContentView() {
        // The layout has to be set before any of the findViewById calls below, or the view fields
        // would not resolve.
        setContentLayoutId(R.layout.activity_time_agree);

        mStudentIconView = findViewById(R.id.icon_student);
        mParentIconView = findViewById(R.id.icon_parent);

        mDeactivationTimeView = findViewById(R.id.deactivation_time_list_view);
        mAvailableTimeView = findViewById(R.id.available_time_list_view);
        mAppLimitView = findViewById(R.id.available_app_list_view);
        mAgreeAppListView = findViewById(R.id.allow_app_list_view);

        mEmptyDeactivationView = findViewById(R.id.empty_deactivation_view);
        mEmptyAvailableView = findViewById(R.id.empty_available_view);
        mEmptyAllowView = findViewById(R.id.empty_allow_view);

        // The fill methods run only after every view field above is assigned, since each one
        // writes to those fields.
        loadFamilyAvatar();
        setDeactivationTimeViewData();
        setAvailableTimeViewData();
        setAppLimitViewData();
        setAgreeAppListViewData();
    }

    private void setDeactivationTimeViewData() {
        View deactivationTimeSubHeader = findViewById(R.id.sub_header_deactivation);
        TextView titleLeft = deactivationTimeSubHeader.findViewById(R.id.hwsubheader_title_left);
        titleLeft.setText(R.string.parent_deactivation_time_title);
        deactivationTimeSubHeader.findViewById(R.id.hwsubheader_action_right_container)
                .setVisibility(View.GONE);
        deactivationTimeSubHeader.setBackgroundColor(
                SafeResource.getColor(this, R.color.emui_color_subbg));

        // The empty text starts hidden and is then set explicitly in both branches, so a stale
        // state from an earlier resume is overwritten.
        mEmptyDeactivationView.setVisibility(View.GONE);
        List<DeactivationTimeRule> addRuleList = DeactivationTimeHelper.getRules(this);
        if (addRuleList.isEmpty()) {
            mEmptyDeactivationView.setVisibility(View.VISIBLE);
            mDeactivationTimeView.setVisibility(View.GONE);
            // With a large font scale, the empty text gets visible dividers above and below it,
            // each styled by setTwoOlderDivider.
            if (CommonUtils.isLargeFontScale()) {
                View divider = findViewById(R.id.older_deactive_divider_pre);
                divider.setVisibility(View.VISIBLE);
                CommonUtils.setTwoOlderDivider(divider);
                divider = findViewById(R.id.older_deactive_divider_next);
                divider.setVisibility(View.VISIBLE);
                CommonUtils.setTwoOlderDivider(divider);
            }
        } else {
            mEmptyDeactivationView.setVisibility(View.GONE);
            mDeactivationTimeView.setVisibility(View.VISIBLE);
            // The layout manager takes the application context, while the adapter takes this
            // activity.
            mDeactivationTimeView.setLayoutManager(
                    new LinearLayoutManager(GlobalContextHelper.getAppContext()));
            mDeactivationTimeView.setAdapter(new DeactivationTimeListAdapter(this, addRuleList));
        }
    }

    private void setAvailableTimeViewData() {
        View availableTimeSubHeader = findViewById(R.id.sub_header_available);
        TextView titleLeft = availableTimeSubHeader.findViewById(R.id.hwsubheader_title_left);
        titleLeft.setText(R.string.main_setting_time_title);
        availableTimeSubHeader.findViewById(R.id.hwsubheader_action_right_container)
                .setVisibility(View.GONE);
        availableTimeSubHeader.setBackgroundColor(
                SafeResource.getColor(this, R.color.emui_color_subbg));
        mEmptyAvailableView.setVisibility(View.GONE);

        RulesDbHelper rulesDbHelper = RulesDbHelper.getInstance();
        // A raw List is handed unchanged to AvailableTimeListAdapter; an empty result switches to
        // the empty-state text.
        List availableTimeList = rulesDbHelper.getDailyRules(this);
        if (availableTimeList.isEmpty()) {
            mEmptyAvailableView.setVisibility(View.VISIBLE);
            mAvailableTimeView.setVisibility(View.GONE);
            if (CommonUtils.isLargeFontScale()) {
                View divider = findViewById(R.id.older_available_divider_pre);
                divider.setVisibility(View.VISIBLE);
                CommonUtils.setTwoOlderDivider(divider);
                divider = findViewById(R.id.older_available_divider_next);
                divider.setVisibility(View.VISIBLE);
                CommonUtils.setTwoOlderDivider(divider);
            }
        } else {
            mEmptyAvailableView.setVisibility(View.GONE);
            mAvailableTimeView.setVisibility(View.VISIBLE);
            mAvailableTimeView.setLayoutManager(
                    new LinearLayoutManager(GlobalContextHelper.getAppContext()));
            mAvailableTimeView.setAdapter(new AvailableTimeListAdapter(this, availableTimeList));
        }
    }

    private void setAppLimitViewData() {
        // Merges the enabled package names with the group-id map keys whose group id is positive.
        // Example: enabled ["a"] and map {"b":2, "c":0} give ["a", "b"].
        mAppLimitList = new ArrayList<>();
        List<String> limitList = AppTimeProviderHelper.queryEnabledPackageNames(this);
        mAppLimitList.addAll(limitList);

        Map<String, Integer> groupIdMap = AppTimeProviderHelper.getAppGroupIds(this);
        for (Map.Entry<String, Integer> entity : groupIdMap.entrySet()) {
            if (entity.getKey() != null && entity.getValue() > 0) {
                mAppLimitList.add(entity.getKey());
            }
        }

        // Unlike the other sections, this one has no empty text or sub-header; an empty list
        // simply hides the grid and rule_divider2.
        if (mAppLimitList.isEmpty()) {
            mAppLimitView.setVisibility(View.GONE);
            findViewById(R.id.rule_divider2).setVisibility(View.GONE);
        } else {
            // Filtering runs after the emptiness check, so a list that filtering empties still
            // gets a grid with no items.
            removeMultiPkgApps(mAppLimitList);
            // Grid of 10 columns, with spacing of 1dp and -16dp converted to pixels by
            // dp2pxSystem.
            mAppLimitView.setLayoutManager(new GridLayoutManager(getBaseContext(), 10));
            mAppLimitView.addItemDecoration(new AgreeAppListAdapter.SpacingItemDecoration(
                    DisplayUtils.dp2pxSystem(1), DisplayUtils.dp2pxSystem(-16)));
            mAppLimitView.setAdapter(new AgreeAppListAdapter(mAppLimitList, this));
        }
    }

    private void setAgreeAppListViewData() {
        View subHeader = findViewById(R.id.sub_header_allow);
        TextView titleLeft = subHeader.findViewById(R.id.hwsubheader_title_left);
        titleLeft.setText(R.string.main_setting_whitelist_title);
        subHeader.findViewById(R.id.hwsubheader_action_right_container)
                .setVisibility(View.GONE);
        subHeader.setBackgroundColor(SafeResource.getColor(this, R.color.emui_color_subbg));
        // The always-allow set is copied into a list because removeMultiPkgApps and the adapter
        // take a List.
        mAllowList = new ArrayList<>();

        // 添加禁用应用白名单
        Set<String> alwaysAllowList = AppTypeProviderHelper
                .getInstance().getAlwaysAllowList(this);
        mAllowList.addAll(alwaysAllowList);
        if (mAllowList.isEmpty()) {
            mAgreeAppListView.setVisibility(View.GONE);
            mEmptyAllowView.setVisibility(View.VISIBLE);
            if (CommonUtils.isLargeFontScale()) {
                View divider = findViewById(R.id.older_allow_divider_pre);
                divider.setVisibility(View.VISIBLE);
                CommonUtils.setTwoOlderDivider(divider);
                divider = findViewById(R.id.older_allow_divider_next);
                divider.setVisibility(View.VISIBLE);
                CommonUtils.setTwoOlderDivider(divider);
            }
        } else {
            // 去除多包名应用，保留本地存在的应用
            removeMultiPkgApps(mAllowList);
            mAgreeAppListView.setLayoutManager(new GridLayoutManager(getBaseContext(), 10));
            mAgreeAppListView.addItemDecoration(new AgreeAppListAdapter.SpacingItemDecoration(
                    DisplayUtils.dp2pxSystem(1), DisplayUtils.dp2pxSystem(-16)));
            mAgreeAppListView.setAdapter(new AgreeAppListAdapter(mAllowList, this));
        }
    }

    private void loadIcon(Context context, ImageView imageView, String fileName,
                          String imageUrl) {
        // The load result is only logged; a failed load leaves the ImageView as it was.
        boolean loadSuc = BitmapUtils.loadImg(context, imageView, fileName, imageUrl);
        ParentControlLogger.logInfo(TAG, "loadIcon loadImg:" + loadSuc);
    }

    private void loadFamilyAvatar() {
        loadParentAvatar();
        loadStudentAvatar();
    }

    private void loadParentAvatar() {
        String groupId =
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getGroupId();
        List<ParentFamilyMemberTable> parentFamilyMemberTables = ParentFamilyMemberDbHelper
                .getInstance().queryMemberByGroupId(groupId);
        for (ParentFamilyMemberTable member : parentFamilyMemberTables) {
            // Takes the first member of the group whose role is 0 and loads its image, saved under
            // that member's user id plus ".png".
            if (Objects.equals(member.getRole(), 0)) {
                String fileName = member.getUserId() + ".png";
                String imageUrl = member.getImageUrl();
                loadIcon(this, mParentIconView, fileName, imageUrl);
                break;
            }
        }
    }

    private void loadStudentAvatar() {
        // The file name depends only on mUserId. The image URL comes from the first group member
        // with the same user id, and nothing loads if no member matches.
        String fileName = mUserId + ".png";
        String groupId =
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getGroupId();
        List<ParentFamilyMemberTable> parentFamilyMemberTables = ParentFamilyMemberDbHelper
                .getInstance().queryMemberByGroupId(groupId);
        for (ParentFamilyMemberTable member : parentFamilyMemberTables) {
            if (Objects.equals(member.getUserId(), mUserId)) {
                loadIcon(this, mStudentIconView, fileName, member.getImageUrl());
                break;
            }
        }
    }

    /**
     * 删除多包名应用
     *
     * @param appList 应用包名列表
     */
    private void removeMultiPkgApps(List<String> appList) {
        // Empty or null input returns early and leaves the list unchanged.
        if (CollectionUtils.isEmpty(appList)) {
            ParentControlLogger.logWarn(TAG, "removeMultiPkgApp -> appList is empty");
            return;
        }
        List<String> multiPkgList = MultiPackageManager.getInstance().getMultiPackageNames();
        List<String> localPkgList = CommonUtils.getInstalledPackages();
        // If either the multi-package list or the installed list is empty, nothing is removed.
        if (CollectionUtils.isEmpty(multiPkgList)
                || CollectionUtils.isEmpty(localPkgList)) {
            ParentControlLogger.logWarn(TAG, "removeMultiPkgApp -> multiPkgList or localPkgList is empty");
            return;
        }
        // Drops only names that are multi-package names and are not installed. Example: multi
        // ["p","q"], installed ["q"], input ["p","q","r"] gives ["q","r"].
        appList.removeIf(appName ->
                multiPkgList.contains(appName) && !localPkgList.contains(appName));
    }
}
