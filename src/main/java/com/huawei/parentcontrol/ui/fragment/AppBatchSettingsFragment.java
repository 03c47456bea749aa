/*
 * Lists installed apps with checkboxes so the user can pick several and open a time-limit dialog
 * for them as one new group. When the arguments carry an existing group, the fragment edits or
 * deletes that group instead. onCreateView builds the views and hands an AppListTask to
 * UseCaseHandler. The success callback filters the apps by whether the service group uses them,
 * sorts them and, in edit mode, puts group members first and checked. Every checkbox change ends
 * in updateSelectAllState and updateNextButton, which keep the select-all box and the action
 * button in step with the adapter's checked state.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.applist.load.AppListTask;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.LaunchAppInfo;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.LaunchAppProviderHelper;
import com.huawei.parentcontrol.helper.MetaServiceHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.task.UseCase;
import com.huawei.parentcontrol.task.UseCaseHandler;
import com.huawei.parentcontrol.ui.activity.TimeLimitDialogActivity;
import com.huawei.parentcontrol.ui.adapter.AppListAdapter;
import com.huawei.parentcontrol.ui.adapter.AppListViewTypeResolver;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.oauth.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 批量应用设置
 */
public class AppBatchSettingsFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "AppBatchSettingsFragment";
    /**
     * Argument key for the group to edit; a non-null value here is what turns on edit mode in
     * onCreate.
     */
    private static final String ARG_GROUP = "arg_group";
    /**
     * Used both as a fragment argument key and as an extra forwarded to TimeLimitDialogActivity.
     */
    private static final String EXTRA_IS_META_SERVICE = "is_meta_service";
    /**
     * Extras read by TimeLimitDialogActivity: the SimpleAppInfo describing the group and a batch
     * flag, which this class always sets to true.
     */
    private static final String EXTRA_TIME_LIMIT_APP = "set_time_limit_app";
    private static final String EXTRA_TIME_LIMIT_IS_BATCH = "set_time_limit_is_batch";
    private static final String REPORT_KEY_TYPE = "type";

    /**
     * Request code matched in onActivityResult for both the new-group and edit-group launches.
     */
    private static final int REQUEST_SET_TIME_LIMIT = 2;
    /**
     * Event ids passed to ReporterUtils when select-all is checked, when it is unchecked, and when
     * the next button is pressed.
     */
    private static final int REPORT_CHOOSE_ALL_APP_SET_TIME = 2708;
    private static final int REPORT_CANCEL_ALL_APP_SET_TIME = 2709;
    private static final int REPORT_SHOW_GROUP_DIALOG = 2742;

    /**
     * Minimum time in milliseconds the progress view stays visible; see hideProgressDelayed.
     */
    private static final int MIN_LOAD_TIME = 600;
    /**
     * Values for the "type" report field, chosen by getReportType from metaService.
     */
    private static final int REPORT_TYPE_APP = 0;
    private static final int REPORT_TYPE_SERVICE = 1;

    /**
     * Static and using no fragment members, so it holds no fragment instance; a click anywhere on
     * a row toggles that row's checkbox as if the box itself were tapped.
     */
    private static AppListAdapter.ItemClickListener itemClickListener = (view, item, position) -> {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "onItemClick -> view is null");
            return;
        }

        // 选中按钮
        ((CheckBox) view.findViewById(R.id.checkbox_app_limit_child)).toggle();
    };

    /**
     * Set from getActivity in onCreate and used for the adapter, the dialogs, the intents and the
     * provider queries.
     */
    private Context context;
    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    private Button nextButton;
    private View selectAllLayout;
    private CheckBox selectAllCheckBox;
    private View progressView;
    private View emptyView;
    private LinearLayout emptyLayout;
    private RelativeLayout contentLayout;
    /**
     * When true, only apps the service group uses are listed; it also picks the report type and
     * the delete-confirm text.
     */
    private boolean metaService;

    /**
     * Starts as the empty list given to the adapter and is replaced by the loaded list in the
     * success callback.
     */
    private List<Object> appList = new ArrayList<>();
    /**
     * True only when a non-null GroupInfo arrived in the arguments; then updateButton is set and
     * nextButton stays null, and the reverse otherwise.
     */
    private boolean editMode = false;
    private GroupInfo groupInfo;
    private Button updateButton;
    // 显示分割线 start
    private View olderDividerPre;
    /**
     * Both divider views are looked up only when the font scale is large, so they stay null
     * otherwise.
     */
    private View olderDividerNext;
    // 显示分割线 end

    /**
     * 带组信息实例
     *
     * @param groupInfo - 组信息
     * @param metaService - 是否是服务组
     * @return AppBatchSettingsFragment
     */
    public static AppBatchSettingsFragment newGroupInstance(
            GroupInfo groupInfo, boolean metaService) {
        // The arguments set here are read back in onCreate; passing a null group gives the same
        // result as newInstance.
        AppBatchSettingsFragment fragment = new AppBatchSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_GROUP, groupInfo);
        bundle.putBoolean(EXTRA_IS_META_SERVICE, metaService);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 实例化
     *
     * @param metaService 是否是服务组
     * @return AppBatchSettingsFragment
     */
    public static AppBatchSettingsFragment newInstance(boolean metaService) {
        // No group argument, so the fragment opens in new-group (batch) mode.
        AppBatchSettingsFragment fragment = new AppBatchSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_META_SERVICE, metaService);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, metaService and editMode both keep their false defaults.
        Bundle bundle = getArguments();
        context = getActivity();
        // 查看是否替换列表
        if (bundle != null) {
            GroupInfo groupInfoTemp = (GroupInfo) SafeIntent.getParcelable(bundle, ARG_GROUP);
            metaService = SafeIntent.getBoolean(bundle, EXTRA_IS_META_SERVICE, false);
            if (groupInfoTemp != null) {
                // Edit mode depends only on the group being present, not on metaService.
                editMode = true;
                this.groupInfo = groupInfoTemp;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning null here leaves the fragment without a view.
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_app_batch_settings, container, false);
        CommonUtils.showOlderDividers(view);
        // Views and the adapter must exist before requestAppList, because its callbacks update
        // them.
        initViews(view);
        requestAppList();
        return view;
    }

    private void initViews(View view) {
        // initRecyclerView creates the adapter that the select-all and button handlers set up in
        // initButtons rely on later.
        initEmptyViews(view);
        initProgressView(view);
        initRecyclerView(view);
        initButtons(view);
    }

    private void initEmptyViews(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        emptyLayout = view.findViewById(R.id.ll_empty_view);
        contentLayout = view.findViewById(R.id.rl_content_view);
    }

    private void initProgressView(View view) {
        progressView = view.findViewById(R.id.progress_view);
        Activity activity = getActivity();
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "initProgressView -> activity is null");
            return;
        }
        // Waits for the first layout of the activity's content root, when its height is known, and
        // removes the listener at once so the margin is set only once.
        View rootView = activity.findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Example: a 2000px root, 120dp converting to 360px and a 100px progress
                        // view give (2000 - 360 - 100) / 2 = 770px of top margin.
                        int progressViewTopMargin = rootView.getHeight()
                                - DisplayUtils.dp2px(context, 120)
                                - progressView.getHeight();
                        // New params replace any set in the layout, leaving only horizontal
                        // centering and this top margin.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, progressViewTopMargin / 2, 0, 0);
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        progressView.setLayoutParams(params);
                    }
                }
        );
    }

    private void initRecyclerView(@NonNull View view) {
        recyclerView = view.findViewById(R.id.app_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 禁用item动画
        UiUtil.disableItemChangeAnimators(recyclerView);
        // The adapter is built over the still-empty appList; real data arrives later through
        // setData.
        adapter = new AppListAdapter(context, new AppListViewTypeResolver(), appList, true);
        adapter.setOnItemClickListener(itemClickListener);
        // Each item checkbox change only triggers refreshControls; the item and position are not
        // used.
        adapter.setOnItemCheckedChangeListener(
                (view1, item, position, isChecked)
                        -> onItemCheckedChanged(view1, item, position, isChecked));
        // The group is given to the adapter before data loads, so edit-mode rows can show it.
        if (editMode) {
            adapter.setGroupInfo(groupInfo);
        }
        // Starts filling the adapter's group map through MyThreadPool, separately from the app
        // list request.
        loadAppListAsync();
        recyclerView.setAdapter(adapter);
    }

    private void loadAppListAsync() {
        MyThreadPool.getInstance().submit(() -> fetchAppList(), null);
    }

    private Object fetchAppList() {
        // The returned 0 is not read anywhere in this class.
        adapter.setGroupInfoMap(GroupInfoProviderHelper.getAllAppGroupMap(context, metaService));
        return 0;
    }

    private void initButtons(View view) {
        // Large font scale shows two extra divider views around the buttons.
        if (CommonUtils.isLargeFontScale()) {
            olderDividerPre = view.findViewById(R.id.older_divider_pre);
            olderDividerNext = view.findViewById(R.id.older_divider_next);
            olderDividerPre.setVisibility(View.VISIBLE);
            olderDividerNext.setVisibility(View.VISIBLE);
            CommonUtils.setTwoOlderDivider(view);
        }
        // 批量设置和编辑页面
        if (editMode) {
            // 批量设置隐藏
            View setGroupView = view.findViewById(R.id.set_group);
            if (setGroupView != null) {
                setGroupView.setVisibility(View.GONE);
            }
            // 编辑页面显示
            View modifyGroupView = view.findViewById(R.id.modify_group);
            if (modifyGroupView != null) {
                modifyGroupView.setVisibility(View.VISIBLE);
            }
            // 编辑页面删除按钮
            view.findViewById(R.id.del_button).setOnClickListener(this);
            // 编辑页面更新按钮
            updateButton = view.findViewById(R.id.update_button);
            updateButton.setOnClickListener(this);
        } else {
            // 批量设置显示
            View setGroupView = view.findViewById(R.id.set_group);
            if (setGroupView != null) {
                setGroupView.setVisibility(View.VISIBLE);
            }
            // 编辑页面隐藏
            View modifyGroupView = view.findViewById(R.id.modify_group);
            if (modifyGroupView != null) {
                modifyGroupView.setVisibility(View.GONE);
            }
            nextButton = view.findViewById(R.id.next_button);
            nextButton.setOnClickListener(this);
        }

        // Checking the box itself goes to onCheckedChanged, while tapping the surrounding layout
        // goes to onSelectAllClicked.
        selectAllCheckBox = view.findViewById(R.id.checkbox_all);
        selectAllCheckBox.setOnCheckedChangeListener(this);
        selectAllLayout = view.findViewById(R.id.checkbox_all_layout);
        selectAllLayout.setOnClickListener(view1 -> onSelectAllClicked(view1));
    }

    private void requestAppList() {
        // Shows only the progress view while loading; the start time feeds the minimum loading
        // delay.
        setEmptyVisible(false);
        setProgressVisible(true);
        setRecyclerVisible(false);
        long startTime = System.currentTimeMillis();

        List<Integer> groups = new ArrayList<>();
        groups.add(4);
        // The task gets a one-element group list and default LoadParams.
        AppListTask task = new AppListTask(
                context, AppInfoDataSource.getInstance(), groups);
        AppListTask.LoadParams params = new AppListTask.LoadParams();
        // 执行获取App List
        UseCaseHandler.getInstance().execute(task, params,
                new UseCase.UseCaseCallback<AppListTask.LoadResult>() {
                    @Override
                    public void onError() {
                        // On error the empty view replaces the progress view and the list stays
                        // hidden.
                        setEmptyVisible(true);
                        setProgressVisible(false);
                    }

                    @Override
                    public void onSuccess(AppListTask.LoadResult response) {
                        // A null response leaves every view as it was, including the visible
                        // progress view.
                        if (response == null) {
                            ParentControlLogger.logWarn(TAG, "onSuccess -> response is null");
                            return;
                        }
                        // Starts hiding the progress, possibly after a delay, before the data is
                        // set, so the list may appear a moment after it is filled.
                        hideProgressDelayed(startTime);
                        // 是否和服务组交叉
                        List<AppInfo> filterItems = filterAppsByMode(response);
                        // AppInfo's natural order; arrangeSelectedApps keeps this order within
                        // each of its parts.
                        Collections.sort(filterItems);
                        // Emptiness is judged before edit-mode arranging, which can still append
                        // group apps to the list.
                        if (filterItems.size() == 0) {
                            setEmptyVisible(true);
                        }
                        if (editMode) {
                            filterItems = arrangeSelectedApps(filterItems);
                        }
                        // appList and the adapter then share the same new list.
                        ArrayList<Object> adapterItems = new ArrayList<>(filterItems);
                        appList = adapterItems;
                        adapter.setData(adapterItems);
                        // Syncs the select-all box and the action button with the checked state
                        // that arrangeSelectedApps may have set.
                        updateSelectAllState();
                        updateNextButton();
                    }
                });
    }

    // 排序应用
    private List<AppInfo> arrangeSelectedApps(List<AppInfo> appInfos) {
        // Without a group the list is returned unchanged and nothing is checked.
        if (groupInfo == null) {
            return appInfos;
        }
        List<String> packageNames = groupInfo.getPackageNames();
        List<AppInfo> sortedAppInfos = new ArrayList<>(0);
        List<AppInfo> unSortedAppInfos = new ArrayList<>(0);
        List<String> addedPackageNames = new ArrayList<>(0);
        // Splits the list into group members, which are checked, and the rest, keeping the sorted
        // order in both. Example: list [A, B, C] and group [C, X] give members [C] and others [A,
        // B].
        for (AppInfo appInfo : appInfos) {
            String packageName = appInfo.getPackageName();
            if (packageNames.contains(packageName)) {
                addedPackageNames.add(packageName);
                sortedAppInfos.add(appInfo);
                adapter.setPackageChecked(packageName, true);
            } else {
                unSortedAppInfos.add(appInfo);
            }
        }
        // 组内应用不在列表中时，在列表中补充并设置为选中
        for (String packageName : packageNames) {
            // A group package missing from the loaded list is looked up again; if the lookup
            // returns null, it is left out and not checked. In the example, X is appended after C.
            if (!addedPackageNames.contains(packageName)) {
                ParentControlLogger.logInfo(
                        TAG, "reArrangeItems -> addedPackageNames not contains packageName");
                // 获取未标记应用信息
                LaunchAppInfo launchAppInfo = LaunchAppProviderHelper.queryLaunchAppInfo(
                        context, packageName);
                if (launchAppInfo == null) {
                    continue;
                }
                // 新建应用信息
                AppInfo newAppInfo = new AppInfo();
                // The rebuilt entry takes the group's type and limits, with the time limit enabled
                // only for type 1.
                newAppInfo.setName(launchAppInfo.getAppName());
                newAppInfo.setPackageName(launchAppInfo.getPackageName());
                newAppInfo.setType(groupInfo.getType());
                newAppInfo.setRestrictedTimeMin(groupInfo.getTime());
                newAppInfo.setRestrictedBackgroundTimeMin(groupInfo.getGroupBackgroundTime());
                newAppInfo.setRestrictedTimeEnabled(groupInfo.getType() == 1);
                // 添加设置了限制的应用
                sortedAppInfos.add(newAppInfo);
                // 需要选中
                adapter.setPackageChecked(packageName, true);
            }
        }
        // 已经选中的靠前，未选中的靠后
        List<AppInfo> resultAppInfos = new ArrayList<>(sortedAppInfos);
        // Members first, then the rest; the example ends as [C, X, A, B] with C and X checked.
        resultAppInfos.addAll(unSortedAppInfos);
        return resultAppInfos;
    }

    /**
     * Splits on membership in MetaServiceHelper's package set: outside service mode those packages
     * are hidden; in service mode only they are shown.
     */
    private List<AppInfo> filterAppsByMode(@NonNull AppListTask.LoadResult appList) {
        Set<String> appUsedMetaService = MetaServiceHelper.getAppPackageNames();
        List<AppInfo> infoList = appList.getItems();
        List<AppInfo> resultList = new ArrayList<>();
        if (!metaService) {
            for (AppInfo appInfo : infoList) {
                // 被服务组使用的应用不显示
                if (!appUsedMetaService.contains(appInfo.getPackageName())) {
                    resultList.add(appInfo);
                }
            }
        } else {
            // 只显示被服务组使用的应用
            for (AppInfo appInfo : infoList) {
                if (appUsedMetaService.contains(appInfo.getPackageName())) {
                    resultList.add(appInfo);
                }
            }
        }

        return resultList;
    }

    private void updateNextButton() {
        // The action button for the current mode is enabled only while at least one item is
        // checked.
        boolean hasCheckedApp = adapter.hasCheckedItems();
        if (editMode) {
            updateButton.setEnabled(hasCheckedApp);
        } else {
            nextButton.setEnabled(hasCheckedApp);
        }
    }

    /**
     * Runs only for user-driven changes of the select-all box, because updateSelectAllState
     * detaches this listener while it syncs the box.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Applies the box state to every item in the adapter, then reports which way it went.
        adapter.setAllChecked(isChecked);
        updateNextButton();
        if (isChecked) {
            ReporterUtils.reportEventField(
                    REPORT_CHOOSE_ALL_APP_SET_TIME,
                    REPORT_KEY_TYPE, getReportType());
        } else {
            ReporterUtils.reportEventField(
                    REPORT_CANCEL_ALL_APP_SET_TIME,
                    REPORT_KEY_TYPE, getReportType());
        }
    }

    private int getReportType() {
        return metaService ? REPORT_TYPE_SERVICE : REPORT_TYPE_APP;
    }

    /**
     * Ignores its arguments and recomputes the controls from the adapter's state.
     */
    private void onItemCheckedChanged(CompoundButton view, Object appInfo, int position,
                                      boolean isChecked) {
        refreshControls();
    }

    private void onSelectAllClicked(View view) {
        // Toggles from the adapter's all-checked state, not from the box. Setting the box also
        // fires onCheckedChanged, so that path applies the same state again and sends the report
        // event.
        boolean isChecked = adapter.isAllChecked();
        adapter.setAllChecked(!isChecked);
        selectAllCheckBox.setChecked(!isChecked);
        CommonUtils.changeTypeToCompoundButton(selectAllLayout, adapter.isAllChecked());
        updateNextButton();
    }

    private void updateSelectAllState() {
        // Hidden when there are no items, including after a search that matches nothing.
        if (adapter.getItemCount() == 0) {
            selectAllLayout.setVisibility(View.GONE);
        } else {
            selectAllLayout.setVisibility(View.VISIBLE);
            // Detaches the listener so syncing the box does not check or uncheck every item and
            // send a report event.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(adapter.isAllChecked());
            selectAllCheckBox.setOnCheckedChangeListener(this);
            CommonUtils.changeTypeToCompoundButton(selectAllLayout, adapter.isAllChecked());
        }
    }

    @Override
    public void onClick(View view) {
        // The listener is attached to the next, delete and update buttons; any other id is
        // ignored.
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> view is null");
            return;
        }
        int id = view.getId();
        if (id == R.id.next_button) {
            ReporterUtils.reportEventField(
                    REPORT_SHOW_GROUP_DIALOG,
                    REPORT_KEY_TYPE, getReportType());
            openTimeLimitDialog();
        } else if (id == R.id.del_button) {
            showClearConfirmDialog();
        } else if (id == R.id.update_button) {
            openEditGroupDialog();
        }
    }

    /**
     * Builds a new group from the checked apps with fixed defaults: type 1, 30 minutes, no
     * background time and the time limit on.
     */
    private void openTimeLimitDialog() {
        // 应用信息
        AppInfo groupAppInfo = new AppInfo();

        // The first checked app names the group in buildGroupName, and the package list sent to
        // the dialog comes from the same checked items.
        List<Object> checkedApps = adapter.getCheckedAppInfos();
        // 组名称
        groupAppInfo.setName(buildGroupName(checkedApps));
        // 管控类型
        groupAppInfo.setType(1);
        // 限制时长(分钟)，默认为30分钟
        groupAppInfo.setRestrictedTimeMin(30);
        // 后台时长为0
        groupAppInfo.setRestrictedBackgroundTimeMin(0);
        // 时间限制
        groupAppInfo.setRestrictedTimeEnabled(true);

        // 跳转的设置界面
        Intent intent = new Intent(context, TimeLimitDialogActivity.class);
        // The launched activity's RESULT_OK is handled in onActivityResult.
        SimpleAppInfo simpleAppInfo = new SimpleAppInfo(groupAppInfo);
        simpleAppInfo.setBatch(true);
        simpleAppInfo.setBatchPackages(collectPackageNames(checkedApps));
        intent.putExtra(EXTRA_TIME_LIMIT_APP, simpleAppInfo);
        intent.putExtra(EXTRA_TIME_LIMIT_IS_BATCH, true);
        intent.putExtra(EXTRA_IS_META_SERVICE, metaService);
        startActivityForResult(intent, REQUEST_SET_TIME_LIMIT);
    }

    /**
     * Example: one checked app "Maps" gives "Maps", while three checked apps give new_group_title
     * formatted with "Maps". An empty list, a non-AppInfo first item or a null name gives "".
     */
    private String buildGroupName(@Nullable List<Object> appList) {
        if (appList == null || appList.size() == 0) {
            return "";
        }
        Object object = appList.get(0);
        if (object instanceof AppInfo && ((AppInfo) object).getName() != null) {
            if (appList.size() == 1) {
                return ((AppInfo) object).getName().toString();
            } else {
                return getString(R.string.new_group_title,
                        ((AppInfo) object).getName().toString());
            }
        }
        return "";
    }

    /**
     * Non-AppInfo entries are skipped, so the result can be shorter than the input.
     */
    private List<String> collectPackageNames(@NonNull List<Object> appList) {
        List<String> packageNames = new ArrayList<>();
        for (Object appInfo : appList) {
            if (appInfo instanceof AppInfo) {
                packageNames.add(((AppInfo) appInfo).getPackageName());
            }
        }
        return packageNames;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this request is handled: the host activity gets the same result and
        // data and then closes. A cancel leaves this screen open.
        if (requestCode == REQUEST_SET_TIME_LIMIT) {
            if (resultCode == Activity.RESULT_OK) {
                // 返回列表页面
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(resultCode, data);
                    activity.finish();
                }
            }
        }
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideProgressDelayed(long startTime) {
        // 最小600毫秒的loading动画时延
        long diff = System.currentTimeMillis() - startTime;
        if (diff < MIN_LOAD_TIME) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);
                    setRecyclerVisible(true);
                }
            }, MIN_LOAD_TIME - diff);
        } else {
            setProgressVisible(false);
            setRecyclerVisible(true);
        }
    }

    /**
     * The list is shown only by hideProgressDelayed; requestAppList hides it first.
     */
    private void setRecyclerVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 过滤
     *
     * @param newText 输入的参数
     */
    public boolean filterApps(String newText) {
        if (newText == null) {
            ParentControlLogger.logWarn(TAG, "the input newText is null");
            return false;
        }
        adapter.getFilter().filter(newText, new Filter.FilterListener() {
            /**
             * 搜索结果的回调方法，
             *
             * @param count   搜索出符合条件的记录数，
             */
            @Override
            public void onFilterComplete(int count) {
                // The select-all box is re-synced because the adapter's item count now reflects
                // the filter.
                updateSelectAllState();
                // An empty result swaps the content for the empty layout and, outside edit mode,
                // hides the next button.
                if (adapter.getItemCount() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    if (!editMode) {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    if (!editMode) {
                        nextButton.setVisibility(View.GONE);
                    }
                }
                // An empty query always shows the content and hides the empty layout, even when no
                // items remain.
                if ("".equals(newText)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
        return true;
    }

    private void refreshControls() {
        // Called after each item checkbox change.
        updateSelectAllState();
        updateNextButton();
    }

    private void showClearConfirmDialog() {
        // The message depends on metaService. OK deletes the group by its id, records a track
        // event and closes the host activity with RESULT_OK, while Cancel only dismisses the
        // dialog.
        new AlertDialog.Builder(context).setMessage(metaService
                ? R.string.new_group_clear_service_alert
                : R.string.new_group_clear_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // 删除组信息
                        GroupInfoProviderHelper.deleteGroupInfo(context, groupInfo.getGroupId());
                        // 打点记录
                        TrackHelper.recordTrack(context, "ACTION_04",
                                String.valueOf(R.string.main_setting_app_meta_service_title_new),
                                null);
                        // 返回列表页面
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void openEditGroupDialog() {
        // The update button exists only in edit mode, where groupInfo is set.
        if (groupInfo == null) {
            return;
        }
        // 应用信息
        AppInfo groupAppInfo = new AppInfo();
        // Starts from the group's current settings, so the dialog opens with its existing type and
        // limits.
        groupAppInfo.setName(groupInfo.getGroupName());
        // 管控类型
        groupAppInfo.setType(groupInfo.getType());
        // 限制时长(min)
        groupAppInfo.setRestrictedTimeMin(groupInfo.getTime());
        // 限制后台时长
        groupAppInfo.setRestrictedBackgroundTimeMin(groupInfo.getGroupBackgroundTime());
        // 时间限制
        groupAppInfo.setRestrictedTimeEnabled(groupInfo.getType() == 1);

        SimpleAppInfo simpleAppInfo = new SimpleAppInfo(groupAppInfo);
        simpleAppInfo.setBatch(true);
        // Edit mode and the group id are set here, unlike openTimeLimitDialog; the package list
        // becomes the apps checked now.
        simpleAppInfo.setGroupEditMode(true);
        simpleAppInfo.setGroupId(groupInfo.getGroupId());
        List<Object> checkedApps = adapter.getCheckedAppInfos();
        simpleAppInfo.setBatchPackages(collectPackageNames(checkedApps));
        // Sets the label from the first checked app's name; updateNextButton enables this button
        // only while something is checked.
        resetGroupName(simpleAppInfo, checkedApps);

        // 跳转的设置界面
        Intent intent = new Intent(context, TimeLimitDialogActivity.class);
        intent.putExtra(EXTRA_TIME_LIMIT_APP, simpleAppInfo);
        intent.putExtra(EXTRA_TIME_LIMIT_IS_BATCH, true);
        intent.putExtra(EXTRA_IS_META_SERVICE, metaService);
        startActivityForResult(intent, REQUEST_SET_TIME_LIMIT);
    }

    private void resetGroupName(SimpleAppInfo newInfo, List<Object> checkedApps) {
        // Logs and leaves the label unchanged when there is nothing to name from.
        if (newInfo == null || checkedApps == null || checkedApps.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "resetGroupName -> invalid params");
            return;
        }
        Object firstApp = checkedApps.get(0);
        // A non-AppInfo first item also leaves the label unchanged.
        if (firstApp instanceof AppInfo) {
            newInfo.setLabel(getString(R.string.new_group_title,
                    ((AppInfo) firstApp).getName()));
        }
    }
}
