/*
 * Lets a parent check several apps and put them under one shared time limit, either as a new batch
 * group or by editing or clearing an existing group passed in the arguments. onCreate reads the
 * optional group and the meta-service flag along with the account ids. onCreateView builds the
 * list, fetches the existing group map on a thread pool and loads apps through a use case, keeping
 * either the meta-service apps or the ordinary ones. The check boxes drive the next, update and
 * delete buttons; next and update open ParentTimeLimitActivity with a SimpleAppInfo holding the
 * checked packages, and a successful result is passed through to finish the host. Clearing removes
 * the group and, outside older mode, rebuilds and sends the app-limit strategy.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.parentcontrol.store.RuleStoreFactory;

import app.strategy.request.StrategyRequestClient;

import app.usage.chart.ContractConfigUtils;
import app.usage.chart.ContractFlagUtils;
import app.usage.chart.ControlItem;
import app.usage.chart.MultiPackageManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.applist.load.AppListTask;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.data.gsonstructure.AppLimitInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentGroupInfoDbHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.task.UseCase;
import com.huawei.parentcontrol.task.UseCaseHandler;
import com.huawei.parentcontrol.ui.adapter.AppListAdapter;
import com.huawei.parentcontrol.ui.adapter.AppListViewTypeResolver;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.oauth.UiUtil;
import com.huawei.remoteguard.pdu.AppLimitsPdu;
import com.huawei.remoteguard.pdu.StrategyPdu;
import com.huawei.remoteguard.ui.activity.ParentTimeLimitActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Batch settings  fragment
 *
 */
public class ParentAppBatchSettingsFragment extends Fragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Its presence in the arguments is what switches the fragment into group edit mode in
     * onCreate.
     */
    private static final String ARG_GROUP = "arg_group";

    /**
     * Read with a default of false, so a fragment built without it shows ordinary apps.
     */
    private static final String ARG_IS_METASERVICE = "is_meta_service";

    private static final String TAG = "ParentAppBatchSettingsFragment";

    /**
     * Item selection
     */
    private static AppListAdapter.ItemClickListener ITEM_CLICK_LISTENER = (view, item, position) -> {
        // A row tap only toggles that row's check box. The listener captures nothing, so one
        // static instance serves every fragment.
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "onItemClick -> view is null");
            return;
        }

        CheckBox cb = view.findViewById(R.id.checkbox_app_limit_child);
        cb.toggle();
    };

    private RecyclerView appRecyclerView;

    private Context context;

    private String parentId;

    private String deviceId;

    private String userId;

    /**
     * View
     */
    private Button nextButton;

    private View allCheckboxLayout;

    private CheckBox allCheckBox;

    private Button updateButton;

    private Button deleteButton;

    // older mode divider
    private View olderDividerNext;

    private View olderDividerPre;

    /**
     * Application list adaptation
     */
    private AppListAdapter appAdapter;

    private GroupInfo mGroupInfo;

    private View emptyView;

    private View progressView;

    /**
     * Starts empty when handed to the adapter. Each successful load replaces it with a new list
     * and passes that list to the adapter through setData.
     */
    private List<Object> selectedList = new ArrayList<>();

    private LinearLayout emptyLayout;

    private RelativeLayout contentView;

    /**
     * Chooses which side of the meta-service split is listed, which clear-alert text is shown, and
     * the "type" value (1 or 0) sent with reports.
     */
    private boolean mIsMetaService;

    /**
     * True only when a group argument was supplied. In edit mode nextButton is never assigned;
     * otherwise updateButton and deleteButton are never assigned, so code touching them checks
     * this flag first.
     */
    private boolean mIsGroupEdit = false;

    // Whether the application list is being loaded
    private boolean isLoading = false;

    /**
     * Keeps only AppInfo entries, in list order, and skips any other object the adapter returns.
     */
    private List<String> collectPackageNames(List<Object> checkedAppInfos) {
        List<String> packages = new ArrayList<>();
        for (Object obj : checkedAppInfos) {
            if (obj instanceof AppInfo) {
                packages.add(((AppInfo) obj).getPackageName());
            }
        }
        return packages;
    }

    /**
     * Example: entering from the service window gives 1, and the normal app list gives 0.
     */
    private int getReportType() {
        return mIsMetaService ? 1 : 0;
    }

    /**
     * Builds a template for a new group. It is named from the checked apps, has type 1, a
     * 30-minute foreground limit and 0 background minutes, and its limit is enabled. It is sent
     * with the checked package names to the time-limit screen.
     */
    private void handleBatchLimit() {
        AppInfo appInfo = new AppInfo();
        List<Object> checkedAppInfos = appAdapter.getCheckedAppInfos();
        appInfo.setName(buildGroupName(checkedAppInfos));
        appInfo.setType(1);
        appInfo.setRestrictedTimeMin(30);
        appInfo.setRestrictedBackgroundTimeMin(0);
        appInfo.setRestrictedTimeEnabled(true);
        Intent intent = new Intent(context, ParentTimeLimitActivity.class);
        SimpleAppInfo simpleAppInfo = new SimpleAppInfo(appInfo);
        simpleAppInfo.setBatch(true);
        simpleAppInfo.setBatchPackages(collectPackageNames(checkedAppInfos));
        intent.putExtra("set_time_limit_app", simpleAppInfo);
        intent.putExtra("set_time_limit_is_batch", true);
        intent.putExtra("is_meta_service", mIsMetaService);

        try {
            // Request code 2 is the one onActivityResult waits for to pass the result up and
            // finish.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException exp) {
            ParentControlLogger.logWarn(TAG, "handleBatchLimit -> ParentTimeLimitActivity not found");
        }
    }

    /**
     * Only reachable in edit mode, because the delete button is wired only there, so mGroupInfo is
     * set when this runs.
     */
    private void confirmClearGroup() {
        int messageId = mIsMetaService ? R.string.new_group_clear_service_alert
                                       : R.string.new_group_clear_alert;
        new AlertDialog.Builder(context).setMessage(messageId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear the group
                        RuleStoreFactory.getRuleStore().removeGroupInfo(context,
                                mGroupInfo.getGroupId(), parentId);

                        if (!ContractFlagUtils.getOlderMode()) {
                            uploadStrategy();
                        }
                        Activity activity = getActivity();
                        if (activity != null) {
                            // Ends with RESULT_OK, the same way a successful edit in the
                            // time-limit screen ends through onActivityResult.
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Called after any single row changes, so the select-all box and the action buttons follow the
     * adapter's checked state.
     */
    private void refreshSelection() {
        updateAllCheckbox();
        updateButtonsEnabled();
    }

    /**
     * Prefills the time-limit screen from the group being edited: its name, type, foreground and
     * background minutes, and group id. The checked packages replace the batch package list, and
     * the label comes from the first checked app.
     */
    private void handleUpdateLimit() {
        if (mGroupInfo == null) {
            return;
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setName(mGroupInfo.getGroupName());
        appInfo.setType(mGroupInfo.getType());
        appInfo.setRestrictedTimeMin(mGroupInfo.getTime());
        appInfo.setRestrictedBackgroundTimeMin(mGroupInfo.getGroupBackgroundTime());
        // The limit is marked enabled only for type 1. For example, a type 2 group opens with the
        // limit switched off.
        appInfo.setRestrictedTimeEnabled((mGroupInfo.getType() == 1));
        SimpleAppInfo simpleAppInfo = new SimpleAppInfo(appInfo);
        simpleAppInfo.setBatch(true);
        simpleAppInfo.setGroupEditMode(true);
        simpleAppInfo.setGroupId(mGroupInfo.getGroupId());
        List<Object> checkedList = appAdapter.getCheckedAppInfos();
        simpleAppInfo.setBatchPackages(collectPackageNames(checkedList));
        setGroupLabel(simpleAppInfo, checkedList);
        Intent intent = new Intent(context, ParentTimeLimitActivity.class);
        intent.putExtra("set_time_limit_app", simpleAppInfo);
        intent.putExtra("set_time_limit_is_batch", true);
        intent.putExtra("set_time_is_batch_edit", true);
        intent.putExtra("is_meta_service", mIsMetaService);

        try {
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException exp) {
            ParentControlLogger.logWarn(TAG, "handleUpdateLimit -> ParentTimeLimitActivity not found");
        }
    }

    /**
     * With a large font scale, two extra dividers are shown. Edit mode shows the modify group with
     * delete and update buttons, and create mode shows the set group with the next button. The
     * select-all box and its row are wired in both modes.
     */
    private void setupButtons(View view) {
        if (CommonUtils.isLargeFontScale()) {
            olderDividerPre = view.findViewById(R.id.older_divider_pre);
            olderDividerNext = view.findViewById(R.id.older_divider_next);
            olderDividerPre.setVisibility(View.VISIBLE);
            olderDividerNext.setVisibility(View.VISIBLE);

            CommonUtils.setParentTwoOlderDivider(olderDividerPre, olderDividerNext);
        }

        // Initialize the confirmation button
        if (mIsGroupEdit) {
            // Batch add set button is invisible
            View setView = view.findViewById(R.id.set_group);
            if (setView != null) {
                setView.setVisibility(View.GONE);
            }
            View modifyView = view.findViewById(R.id.modify_group);
            if (modifyView != null) {
                modifyView.setVisibility(View.VISIBLE);
            }

            deleteButton = view.findViewById(R.id.del_button);
            deleteButton.setOnClickListener(this);
            updateButton = view.findViewById(R.id.update_button);
            updateButton.setOnClickListener(this);
        } else {
            View setView = view.findViewById(R.id.set_group);
            if (setView != null) {
                setView.setVisibility(View.VISIBLE);
            }
            View modifyView = view.findViewById(R.id.modify_group);
            if (modifyView != null) {
                modifyView.setVisibility(View.GONE);
            }

            nextButton = view.findViewById(R.id.next_button);
            nextButton.setOnClickListener(this);
        }

        allCheckBox = view.findViewById(R.id.checkbox_all);
        allCheckBox.setOnCheckedChangeListener(this);
        allCheckboxLayout = view.findViewById(R.id.checkbox_all_layout);

        // Tapping the select-all row flips every item in the adapter. The box still has this
        // fragment as its listener, so the setChecked below also fires onCheckedChanged when the
        // box state changes, which repeats setAllChecked and sends report 2708 or 2709.
        allCheckboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAllChecked = appAdapter.isAllChecked();
                appAdapter.setAllChecked(!isAllChecked);
                allCheckBox.setChecked(!isAllChecked);
                CommonUtils.changeTypeToCompoundButton(allCheckboxLayout, appAdapter.isAllChecked());
                updateButtonsEnabled();
            }
        });
    }

    /**
     * parentId comes from the last selected account preference. userId and deviceId stay null when
     * no phone environment info is available, and they later form the strategy head in
     * uploadStrategy.
     */
    private void loadUserInfo() {
        parentId = SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
        PhoneEnvironmentInfo phoneEnvironmentInfo =
                RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo != null) {
            userId = phoneEnvironmentInfo.getUserId();
            deviceId = phoneEnvironmentInfo.getDeviceId();
        }
    }

    private void initEmptyViews(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        emptyLayout = view.findViewById(R.id.ll_empty_view);
        contentView = view.findViewById(R.id.rl_content_view);
    }

    private void initProgressView(View view) {
        progressView = view.findViewById(R.id.progress_view);
        Activity activity = getActivity();
        if (activity == null) {
            ParentControlLogger.logError(TAG, "initProgressView -> activity is null");
            return;
        }
        View contentRoot = activity.findViewById(android.R.id.content);
        // One-shot listener: it removes itself on the first layout pass, then places the progress
        // view centered horizontally. Its top margin is half of the content height minus 120dp
        // minus the progress view's height. Example: 2000px content, 120dp = 360px, 100px view
        // gives a 770px margin.
        contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int progressMb = contentRoot.getHeight() - DisplayUtils.dp2px(context, 120)
                        - progressView.getHeight();
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins(0, progressMb / 2, 0, 0);
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                progressView.setLayoutParams(param);
            }
        });
    }

    private void initRecyclerView(View view) {
        appRecyclerView = view.findViewById(R.id.app_recycler_view);
        appRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        UiUtil.disableItemChangeAnimators(appRecyclerView);
        // The adapter starts on the still-empty selectedList and gets real data only when loadApps
        // succeeds.
        appAdapter = new AppListAdapter(context, new AppListViewTypeResolver(), selectedList, true);
        appAdapter.setOnItemClickListener(ITEM_CLICK_LISTENER);
        appAdapter.setOnItemCheckedChangeListener((checkBox, item, position, isChecked) -> {
            onItemSelectionChanged(checkBox, item, position, isChecked);
        });
        // The group is given to the adapter before any data arrives, so group-specific row
        // handling is in place for the first load.
        if (mIsGroupEdit) {
            appAdapter.setGroupInfo(mGroupInfo);
        }
        // The existing-group query runs on the thread pool, off the main thread, and its result
        // goes straight into the adapter.
        loadSelectedAppsAsync();
        appRecyclerView.setAdapter(appAdapter);
    }

    private void initViews(View view) {
        initEmptyViews(view);
        initProgressView(view);
        initRecyclerView(view);

        setupButtons(view);
    }

    private void onItemSelectionChanged(CompoundButton v, Object tag, int position, boolean isChecked) {
        refreshSelection();
    }

    /**
     * Loads every existing group of this parent into the adapter. The returned 0 only satisfies
     * the job signature, because no listener is passed.
     */
    private Object loadSelectedApps() {
        // Query all existing groups
        Map<String, GroupInfo> groupInfoMap =
                RuleStoreFactory.getRuleStore().getAllAppGroupMap(context, parentId);
        appAdapter.setGroupInfoMap(groupInfoMap);
        return 0;
    }

    private void loadApps() {
        // Shows only the progress view while loading. The empty view and the list are hidden until
        // the callback decides.
        isLoading = true;
        setEmptyVisible(false);
        setProgressVisible(true);
        setListVisible(false);
        // The progress view stays visible for a minimum time after this start time
        final long startTime = System.currentTimeMillis();

        // Only app types 3 and 2 are requested from the app list task.
        ArrayList<Integer> typeList = new ArrayList<>();
        typeList.add(3);
        typeList.add(2);

        AppListTask task = new AppListTask(context, AppInfoDataSource.getInstance(), typeList);
        AppListTask.LoadParams params = new AppListTask.LoadParams();
        UseCaseHandler.getInstance().execute(task, params, new UseCase.UseCaseCallback<AppListTask.LoadResult>() {
            @Override
            public void onError() {
                // On failure the empty view replaces the progress view, and the list stays hidden.
                setEmptyVisible(true);
                setProgressVisible(false);
                isLoading = false;
            }

            @Override
            public void onSuccess(AppListTask.LoadResult response) {
                if (response == null) {
                    ParentControlLogger.logWarn(TAG, "onSuccess -> response is null");
                    return;
                }
                // Reveals the list before the data is filtered. The swap from progress view to
                // list waits until at least 600 ms have passed since startTime.
                showListAfterDelay(startTime);
                List<AppInfo> data = filterMetaServiceApps(response);

                // Sorts by AppInfo's natural ordering. markGroupApps keeps this order within its
                // checked and unchecked parts.
                Collections.sort(data);

                // In edit mode the group's apps are moved to the top and marked checked before the
                // adapter sees the list.
                List<AppInfo> after = mIsGroupEdit ? markGroupApps(data) : data;
                selectedList = new ArrayList<>(after);
                // Refresh the list after the application list and adapter set up are loaded
                appAdapter.setData(selectedList);
                updateAllCheckbox();
                updateButtonsEnabled();
                isLoading = false;
            }
        });
    }

    private void loadSelectedAppsAsync() {
        MyThreadPool.getInstance().submit(this::loadSelectedApps, null);
    }

    /**
     * Splits the loaded apps by the parent's meta-service package set. When that set is null or
     * empty every app counts as ordinary, so meta-service mode gets an empty list. Example: set
     * {a}, apps [a, b] gives [a] in meta-service mode and [b] otherwise. With no app data at all,
     * the empty view is shown and an empty list is returned.
     */
    private synchronized List<AppInfo> filterMetaServiceApps(AppListTask.LoadResult response) {
        Set<String> allMetaServiceList =
                ParentAppTimeDbHelper.getInstance().queryMetaServiceList(parentId, 1);

        List<AppInfo> data = RuleStoreFactory.getRuleStore().getAppInfos(response);
        MultiPackageManager.getInstance().loadDuplicatePackages(context, data);
        List<AppInfo> apps = new ArrayList<>();
        List<AppInfo> metaServices = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            setEmptyVisible(true);
            return Collections.emptyList();
        }
        for (AppInfo appInfo : data) {
            if (allMetaServiceList == null || allMetaServiceList.isEmpty()) {
                apps.add(appInfo);
            } else if (allMetaServiceList.contains(appInfo.getPackageName())) {
                metaServices.add(appInfo);
            } else {
                apps.add(appInfo);
            }
        }
        return mIsMetaService ? metaServices : apps;
    }

    /**
     * Builds the edit-mode variant. A non-null group turns on mIsGroupEdit in onCreate.
     */
    public static ParentAppBatchSettingsFragment newGroupInstance(GroupInfo group, boolean isMetaService) {
        ParentAppBatchSettingsFragment fragment = new ParentAppBatchSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GROUP, group);
        args.putBoolean(ARG_IS_METASERVICE, isMetaService);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set is an meta service
     * @param isMetaService service window enter app batch setting
     * @return ParentAppBatchSettingsFragment
     */
    public static ParentAppBatchSettingsFragment newInstance(boolean isMetaService) {
        ParentAppBatchSettingsFragment fragment = new ParentAppBatchSettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_METASERVICE, isMetaService);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the apps of the edited group as checked and moves them to the front
     */
    private List<AppInfo> markGroupApps(List<AppInfo> apps) {
        if (mGroupInfo == null) {
            return apps;
        }
        List<String> groupPackageNames = mGroupInfo.getPackageNames();

        List<AppInfo> checked = new ArrayList<>();
        List<AppInfo> unchecked = new ArrayList<>();
        for (AppInfo app : apps) {
            String packageName = app.getPackageName();
            // Each group member is checked in the adapter by package name while the list is split.
            // Example: group {b, d} with sorted [a, b, c, d] gives [b, d, a, c].
            if (groupPackageNames.contains(packageName)) {
                checked.add(app);
                appAdapter.setPackageChecked(packageName, true);
            } else {
                unchecked.add(app);
            }
        }
        List<AppInfo> result = new ArrayList<>(checked);
        result.addAll(unchecked);

        return result;
    }

    /**
     * Sets the label to the new-group title formatted with the first checked app's name. The label
     * is left unchanged when the list is empty or its first entry is not an AppInfo.
     */
    private void setGroupLabel(SimpleAppInfo simpleAppInfo, List<Object> checkedList) {
        if (simpleAppInfo == null || checkedList == null || checkedList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "resetGroupName -> invalid params");
            return;
        }
        Object firstApp = checkedList.get(0);
        if (firstApp instanceof AppInfo) {
            simpleAppInfo.setLabel(getString(R.string.new_group_title, ((AppInfo) firstApp).getName()));
        }
    }

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setListVisible(boolean visible) {
        appRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Enforces a minimum spinner time of 600 ms. Example: a 250 ms load posts the swap 350 ms
     * later, while an 800 ms load swaps at once.
     */
    private void showListAfterDelay(long startTime) {
        long elapsedTime = System.currentTimeMillis() - startTime;
        if (elapsedTime < 600L) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);
                    setListVisible(true);
                }
            }, 600L - elapsedTime);
        } else {
            setProgressVisible(false);
            setListVisible(true);
        }
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The enabled state follows whether any row is checked. Only the buttons that exist in the
     * current mode are touched.
     */
    private void updateButtonsEnabled() {
        final boolean enabled = appAdapter.hasCheckedItems();
        if (mIsGroupEdit) {
            updateButton.setEnabled(enabled);
            deleteButton.setEnabled(enabled);
        } else {
            nextButton.setEnabled(enabled);
        }
    }

    /**
     * With no rows the select-all row is hidden. Otherwise the box is synced with this fragment's
     * listener detached, so syncing does not fire onCheckedChanged, which would reset every row
     * and send a report event.
     */
    private void updateAllCheckbox() {
        if (appAdapter.getItemCount() == 0) {
            allCheckboxLayout.setVisibility(View.GONE);
        } else {
            allCheckboxLayout.setVisibility(View.VISIBLE);

            allCheckBox.setOnCheckedChangeListener(null);
            allCheckBox.setChecked(appAdapter.isAllChecked());
            allCheckBox.setOnCheckedChangeListener(this);
            CommonUtils.changeTypeToCompoundButton(allCheckboxLayout, appAdapter.isAllChecked());
        }
    }

    /**
     * Upload strategy
     */
    private void uploadStrategy() {
        // Marks the parent's config as modified and builds the full app-limit strategy on the
        // thread pool. The trace id is generated on the calling thread and captured, so the send
        // in onJobDone uses the same id.
        ParentControlLogger.logInfo(TAG, "generateStrategy upload strategy");
        ContractConfigUtils.setModifiedConfig(parentId, true);
        final String traceId = TraceIdUtils.generateTraceId();
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<StrategyPdu>() {
            @Override
            public StrategyPdu run() {
                AppLimitInfo appLimitInfo = new AppLimitInfo();
                appLimitInfo.initStrategyHead(parentId, userId, deviceId);
                List<AppLimitInfo.Group> groupList;
                List<AppLimitInfo.AppTimeJson> allAppTimeList;
                // Read groups and app times under the app limit lock
                synchronized (ControlItem.fromKey("appLimit")) {
                    groupList = ParentGroupInfoDbHelper.getInstance().parseAllGroupInfo(context,
                            parentId);
                    if (groupList != null && !groupList.isEmpty()) {
                        appLimitInfo.setGroupList(groupList);
                    }
                    allAppTimeList = ParentAppTimeDbHelper.getInstance().parseSettingAppTimes(
                            parentId);
                    if (allAppTimeList != null && !allAppTimeList.isEmpty()) {
                        appLimitInfo.setAppTimeList(allAppTimeList);
                    }
                }

                AppLimitsPdu appLimitsPdu = new AppLimitsPdu();
                // The PDU gets the lists as read, null or empty included, while appLimitInfo above
                // only receives non-empty lists.
                appLimitsPdu.setAppTimeList(allAppTimeList);
                appLimitsPdu.setGroupList(groupList);
                appLimitsPdu.initStrategyPduInfo(appLimitInfo);

                ParentControlLogger.logInfo(TAG, "generateStrategy -> " + appLimitsPdu);
                return appLimitsPdu;
            }
        }, new MyThreadPool.IJobListener<StrategyPdu>() {
            @Override
            public void onJobDone(StrategyPdu pdu) {
                StrategyRequestClient.getInstance().sendStrategy(pdu, true, traceId);
            }
        });
    }

    /**
     * Returns "" for no apps, the app's own name for one app, and the new-group title formatted
     * with the first app's name for several. Example: [Maps, Mail] gives the title with "Maps". It
     * also returns "" when the first entry is not an AppInfo.
     */
    private String buildGroupName(List<Object> checkedAppInfos) {
        if (checkedAppInfos == null || checkedAppInfos.size() == 0) {
            return "";
        }
        String groupName = "";
        if (checkedAppInfos.size() == 1) {
            Object obj = checkedAppInfos.get(0);
            if (obj instanceof AppInfo) {
                groupName = ((AppInfo) obj).getName().toString();
            }
        } else {
            Object obj = checkedAppInfos.get(0);
            if (obj instanceof AppInfo) {
                groupName = getString(R.string.new_group_title, ((AppInfo) obj).getName().toString());
            }
        }
        return groupName;
    }

    /**
     * Returns true without filtering while loading and false for a null query. Otherwise it
     * filters asynchronously. When the filter finishes, zero matches show the empty layout and
     * hide the content and, in create mode, the next button; any matches restore them.
     */
    public boolean filterAppsByQuery(String newText) {
        if (this.isLoading) {
            ParentControlLogger.logWarn(TAG, "onQueryTextChange -> loading");
            return true;
        }
        if (newText == null) {
            ParentControlLogger.logWarn(TAG, "the input newText is null");
            return false;
        }
        appAdapter.getFilter().filter(newText, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                updateAllCheckbox();
                if (appAdapter.getItemCount() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    if (!mIsGroupEdit) {
                        nextButton.setVisibility(View.GONE);
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    if (!mIsGroupEdit) {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                }
                // A cleared query always brings the content back and hides the empty layout, even
                // when the list has no apps.
                if ("".equals(newText)) {
                    contentView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both launch methods use request code 2. Only a RESULT_OK is passed to the host with its
        // data before finishing, so a cancel leaves the selection screen open.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(resultCode, data);
                activity.finish();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Registered only on the select-all box, so this checks or unchecks every row. It reports
        // 2708 on check and 2709 on uncheck.
        appAdapter.setAllChecked(isChecked);
        updateButtonsEnabled();
        if (isChecked) {
            ReporterUtils.reportEventField(2708, "type", getReportType());
        } else {
            ReporterUtils.reportEventField(2709, "type", getReportType());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> view is null");
            return;
        }
        // Only the buttons wired for the current mode can arrive here: delete and update in edit
        // mode, next in create mode.
        switch (v.getId()) {
            case R.id.del_button:
                // Batch delete
                confirmClearGroup();
                break;
            case R.id.next_button:
                // Clicked add
                ReporterUtils.reportEventField(2742, "type", getReportType());
                handleBatchLimit();
                break;
            case R.id.update_button:
                // Modified settings
                handleUpdateLimit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // context is the host activity, which is also what the dialogs and the intents built later
        // use.
        context = getActivity();
        loadUserInfo();
        if (arg != null) {
            GroupInfo group = (GroupInfo) SafeIntent.getParcelable(arg, ARG_GROUP);
            mIsMetaService = SafeIntent.getBoolean(arg, ARG_IS_METASERVICE, false);
            // A group in the arguments switches on edit mode, and the meta-service flag is read
            // whether or not a group is present.
            if (group != null) {
                mGroupInfo = group;
                mIsGroupEdit = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no inflater no view is returned, so none of the views or the adapter are created.
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        View view = inflater.inflate(
                R.layout.fragment_parent_app_batch_settings, container, false);
        CommonUtils.showOlderDividers(view);

        // Initialize view and application list
        initViews(view);
        // loadApps runs after initViews because it immediately uses the empty view, the progress
        // view and the recycler view.
        loadApps();
        return view;
    }
}
