/*
 * Shows a child's installed apps (or, in meta-service mode, meta services) with their groups as a
 * searchable list; tapping an app or group opens the time-limit screens. A load reads the local
 * rule store through AppListTask, splits entries by the isMetaService flag, puts groups first and
 * drops apps that already belong to a group. When the list is empty or the load fails, tapping the
 * content area asks the remote client for the installed apps. appListCallback stores that reply
 * and starts strategyCallback, and each path ends by posting BEGIN_LOAD_APP_LIST to reload
 * locally; empty replies are retried through a counter shared with refreshAppList. The loading
 * flag holds back search until a load ends, and the current query is applied again afterwards.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.d.j.callback.AppInstalledCallback;
import c.d.j.callback.StrategyCloudCallback;
import c.d.j.init.RemoteGuardInitStrategy;
import c.d.j.strategy.ContractManager;
import app.strategy.request.StatisticsRequestClient;
import app.strategy.request.StrategyRequestClient;
import app.strategy.request.CommonPushClient;
import app.strategy.StrategyLoader;
import app.parentcontrol.store.RuleStoreFactory;
import app.usage.chart.ContractFlagUtils;
import app.usage.chart.MultiPackageManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;
import com.huawei.parentcontrol.data.remoteguard.data.AppListInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppInstalledInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentGroupInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppNameDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.applist.load.AppListTask;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.task.UseCase;
import com.huawei.parentcontrol.task.UseCaseHandler;
import com.huawei.parentcontrol.ui.adapter.AppListViewTypeResolver;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.remoteguard.ui.activity.ParentAppBatchSettingsActivity;
import com.huawei.remoteguard.ui.activity.ParentTimeLimitActivity;
import com.huawei.remoteguard.ui.adapter.AppListAdapter;

import huawei.android.widget.DecouplingUtil.ReflectUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParentAppServiceListFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ParentAppServiceListFragment";
    /**
     * Puts every GroupInfo before every AppInfo, orders apps by their own compareTo and groups by
     * ascending id (ids 5 and 2 give 5 - 2 = 3, so group 2 comes first); null or unknown pairs
     * compare as equal. handleAppResult uses it to re-sort the mixed list.
     */
    private static Comparator<Object> groupAppComparator = (o1, o2) -> {
        if (o1 == null || o2 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> o1 or o2 is null");
            return 0;
        } else if (o1 instanceof GroupInfo && o2 instanceof AppInfo) {
            return -1;
        } else if (o1 instanceof AppInfo && o2 instanceof GroupInfo) {
            return 1;
        } else if (o1 instanceof AppInfo && o2 instanceof AppInfo) {
            return ((AppInfo)o1).compareTo((AppInfo)o2);
        } else if (o1 instanceof GroupInfo && o2 instanceof GroupInfo) {
            return ((GroupInfo)o1).getGroupId() - ((GroupInfo)o2).getGroupId();
        } else {
            return 0;
        }
    };
    /**
     * Message codes handled by FragmentMessageHandler: BEGIN_LOAD_APP_LIST runs loadAppList,
     * REFRESH_APP_LIST runs refreshAppList.
     */
    private static final int BEGIN_LOAD_APP_LIST = 100;
    private static final int REFRESH_APP_LIST = 110;
    /**
     * Delay in milliseconds before scheduleRetry asks the remote client for the app list again.
     */
    private static final long LOAD_RETRY_INTERVAL = 3000L;
    /**
     * Number of empty remote replies allowed before appListCallback stops retrying and falls back
     * to a local load.
     */
    private static final int MAX_GET_APP_COUNT = 2;
    /**
     * Shortest time in milliseconds the progress view stays up, measured from loadStartTime in
     * waitMinLoading.
     */
    private static final long MIN_LOADING_WAIT = 600L;
    /**
     * Request codes for the started activities: a single app sends back its edited item, and the
     * batch screen and group screen each trigger a full reload in onActivityResult.
     */
    private static final int TIME_LIMIT_REQUEST_CODE = 2;
    private static final int TIME_LIMIT_BATCH_REQUEST_CODE = 3;
    private static final int BACKGROUND_TIME_LIMIT_REQUEST_CODE = 4;
    /**
     * Used only as 0 in refreshAppList: a requestCount of 0 means no retry has run yet.
     */
    private static final int LOAD_NO_DELAY_TIME = 0;
    /**
     * Space in dp taken off the root height before the progress view's top margin is computed.
     */
    private static final int LINE_MARGIN = 120;
    private static final int TWO_LINES = 2;
    private static final int THREE_LINES = 3;

    private Context context;
    /**
     * Number of remote retries made so far; loadAppList resets it to 0 and the two retry paths add
     * 1.
     */
    private int requestCount = 0;
    private View progressView;
    /**
     * True from loadAppList until the result is handled or fails; while true, applySearchFilter
     * does nothing.
     */
    private boolean loading = false;
    private SearchView searchView;
    private TextView emptyView;
    /**
     * Full unfiltered list shown by the adapter, groups first and then ungrouped apps; search
     * filters through the adapter and never changes this list.
     */
    private List<Object> itemList = new ArrayList<>();
    private RecyclerView recyclerView;
    private RelativeLayout contentView;
    /**
     * Set by loadAppList and read by waitMinLoading to keep the progress view up for at least
     * MIN_LOADING_WAIT.
     */
    private long loadStartTime;
    private String selectedAccount;
    private AppListAdapter adapter;
    private boolean isFromGuide;
    private View batchSettingButton;
    private LinearLayout emptyLayout;
    /**
     * Built with the no-argument Handler constructor, so its messages and retries run on the
     * looper of the thread that creates the fragment.
     */
    private Handler handler = new FragmentMessageHandler(this);
    private View limitSearchToolbar;
    private boolean isMetaService;
    private View emptyAppListView;
    private String userId;

    // 应用列表加载完成回调处理类
    private AppInstalledCallback appListCallback = new AppInstalledCallback() {
        // Flattens the per-device app lists from the remote reply, skipping null entries and empty
        // lists, and stores them. When the reply is empty, it either retries through
        // REFRESH_APP_LIST or, after MAX_GET_APP_COUNT tries, falls back to a local load.
        @Override
        public void onInstalledApps(String deviceId, List<ParentAppInstalledInfo> parentAppInstalledInfo) {
            // Holds the shared ParentControlUris lock for the whole store update, so other holders
            // of that lock never see the bulk insert half done.
            synchronized (ParentControlUris.lock) {
                if (parentAppInstalledInfo == null || parentAppInstalledInfo.isEmpty()) {
                    ParentControlLogger.logWarn(TAG, "mOnGetAppList -> get empty appListInfo");
                    // Retry trace: at count 0, refreshAppList sends a push, and its callback
                    // schedules a retry and sets the count to 1. Another empty reply schedules a
                    // retry and sets it to 2. A third empty reply meets 2 >= 2 and loads the local
                    // list instead.
                    if (requestCount >= MAX_GET_APP_COUNT) {
                        handler.sendEmptyMessage(BEGIN_LOAD_APP_LIST);
                    } else {
                        handler.sendEmptyMessage(REFRESH_APP_LIST);
                    }
                    return;
                }

                ParentControlLogger.logInfo(TAG, "mOnGetAppList onResponse -> appListInfo.size:" + parentAppInstalledInfo.size());
                List<AppListInfo> appListInfos = new ArrayList<>();
                for (ParentAppInstalledInfo installedInfo : parentAppInstalledInfo) {
                    if (null == installedInfo) {
                        ParentControlLogger.logError(TAG, "mOnGetAppList onResponse -> get null app info");
                        continue;
                    }
                    List<AppListInfo> appListInfo = installedInfo.getAppList();
                    if (null == appListInfo || appListInfo.isEmpty()) {
                        ParentControlLogger.logError(TAG, "mOnGetAppList onResponse -> get null app info");
                        continue;
                    }

                    appListInfos.addAll(appListInfo);
                }
                // Duplicates are removed once for the merged list, so one app reported by several
                // devices is stored once in the rule store and the name table.
                List<AppListInfo> list = ParentAppListDbHelper.getInstance().removeDuplicateApp(appListInfos);
                RuleStoreFactory.getRuleStore().bulkInsertApps(deviceId, list);
                ParentAppNameDbHelper.getInstance().saveAppNameInfo(list);
                // The data source reloads before the strategy query, so its parent app list is
                // current when strategyCallback ends by posting BEGIN_LOAD_APP_LIST.
                AppInfoDataSource.getInstance().loadParentAppList();
                // 调用获取所有规则策略的接口
                StrategyRequestClient.getInstance().queryStrategy(deviceId, strategyCallback);
            }
        }

        // A reload is posted only while the fragment has an activity; it shows the locally stored
        // list instead of retrying the remote request.
        @Override
        public void onError(int errorCode) {
            ParentControlLogger.logWarn(TAG, "mOnGetAppList onError -> code:" + errorCode);
            if (null != getActivity()) {
                handler.sendEmptyMessage(BEGIN_LOAD_APP_LIST);
            }
        }
    };

    /**
     * Holds the fragment through a WeakReference, so delayed messages do not keep a destroyed
     * fragment alive; messages that arrive after it has been collected are dropped.
     */
    private static class FragmentMessageHandler extends Handler {
        private WeakReference<ParentAppServiceListFragment> mWeakReference;

        FragmentMessageHandler(ParentAppServiceListFragment fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                ParentControlLogger.logWarn(TAG, "msg is null");
                return;
            }

            if (mWeakReference == null) {
                ParentControlLogger.logWarn(TAG, "mWeakReference is null");
                return;
            }

            ParentAppServiceListFragment fragment = mWeakReference.get();
            if (fragment == null) {
                ParentControlLogger.logWarn(TAG, "fragment is null, because it's been recycled");
                return;
            }

            switch (msg.what) {
                case BEGIN_LOAD_APP_LIST:
                    fragment.loadAppList();
                    break;
                case REFRESH_APP_LIST:
                    fragment.refreshAppList();
                    break;
                default:
                    ParentControlLogger.logError(TAG, "handleMessage unknown msg:" + msg.what);
                    break;
            }
        }
    }

    /**
     * Brings local strategies in line with the cloud list, then always posts BEGIN_LOAD_APP_LIST,
     * also after bad input or failure, so the screen ends with a local reload.
     */
    private final StrategyCloudCallback strategyCallback = new StrategyCloudCallback() {
        @Override
        public void onCloudStrategies(List<StrategyCloudInfo> strategyCloudInfos, String deviceId) {
            // 如果所有规则信息为空，直接退出
            if (strategyCloudInfos == null || TextUtils.isEmpty(deviceId)) {
                ParentControlLogger.logError(TAG, "IOnGetStrategy -> null parameter");
                handler.sendEmptyMessage(BEGIN_LOAD_APP_LIST);
                return;
            }

            ParentControlLogger.logInfo(TAG, "mOnGetAllStrategy onResponse");

            // 新建策略读写操作对象
            StrategyLoader strategyLoader = new StrategyLoader(userId, deviceId, GlobalContextHelper.getAppContext());

            // 获取当前已有的策略项
            List<String> currentContractItemKey = ContractFlagUtils.getContractItemKeys();

            // 应用云端返回的已知策略项，云端未返回的策略项则删除
            for (StrategyCloudInfo strategyCloudInfo : strategyCloudInfos) {
                // Only types already in the local key list are applied and removed from it. With
                // keys [A, B, C] and a cloud reply of B and D, B is applied, D is ignored, and the
                // loop below deletes A and C.
                if (currentContractItemKey.contains(strategyCloudInfo.getStrategyType())) {
                    strategyLoader.applyStrategy(strategyCloudInfo);
                    currentContractItemKey.remove(strategyCloudInfo.getStrategyType());
                }
            }

            for (String str : currentContractItemKey) {
                strategyLoader.deleteStrategy(str);
            }

            handler.sendEmptyMessage(BEGIN_LOAD_APP_LIST);
        }

        @Override
        public void onFailure(int errorCode, String strategyType) {
            ParentControlLogger.logInfo(TAG, "requestAllStrategy -> errorCode:" + errorCode);
            // Error code 2 also resets the student apps for the strategy type that failed before
            // the reload.
            if (2 == errorCode) {
                RemoteGuardInitStrategy remoteGuardInitStrategy = new RemoteGuardInitStrategy();
                remoteGuardInitStrategy.resetStudentApps(strategyType);
            }
            handler.sendEmptyMessage(BEGIN_LOAD_APP_LIST);
        }
    };

    /**
     * 1 in meta-service mode, otherwise 0; sent as the type field of the reported events.
     */
    private int getServiceType() {
        return isMetaService ? 1 : 0;
    }

    /**
     * Opens the single-app time-limit screen with a copy of the app. When the copy has a nonzero
     * type and time limits off, limits are turned on first; if no limit was set yet, they default
     * to 30 minutes in the foreground and 0 in the background.
     */
    private void startTimeLimitActivity(AppInfo appInfo) {
        SimpleAppInfo simpleInfo = new SimpleAppInfo(appInfo);
        // For example, type 1 with limits off and 0 minutes opens as limits on, 30 minutes,
        // background 0; type 0 is passed unchanged.
        if ((!simpleInfo.isTimeEnabled()) && (0 != simpleInfo.getType())) {
            simpleInfo.setTimeEnabled(true);
            // 开启使用时长功能时，默认限制时间为30分钟，并且后台使用时长不允许使用
            if (0 == simpleInfo.getRestrictedTimeMin()) {
                simpleInfo.setRestrictedTimeMin(30);
                simpleInfo.setRestrictedBackgroundTimeMin(0);
            }
        }

        Intent timeLimitIntent = new Intent(context, ParentTimeLimitActivity.class);
        timeLimitIntent.putExtra("set_time_limit_app", simpleInfo);
        timeLimitIntent.putExtra("set_time_limit_is_batch", false);
        timeLimitIntent.putExtra("is_meta_service", isMetaService);
        timeLimitIntent.putExtra("isFromGuide", isFromGuide);
        try {
            startActivityForResult(timeLimitIntent, TIME_LIMIT_REQUEST_CODE);
        } catch (ActivityNotFoundException exception) {
            ParentControlLogger.logWarn(TAG, "handleClickAppInfoItem -> ParentTimeLimitActivity not found");
        }
    }

    /**
     * Opens the batch screen on an existing group in edit mode; the result comes back under
     * BACKGROUND_TIME_LIMIT_REQUEST_CODE, which reloads the list and reports an event.
     */
    private void startBatchSettingsActivity(GroupInfo groupInfo) {
        Intent groupIntent = new Intent(context, ParentAppBatchSettingsActivity.class);
        groupIntent.putExtra("modify_group", true);
        groupIntent.putExtra("set_time_limit_group", groupInfo);
        groupIntent.putExtra("is_meta_service", isMetaService);
        groupIntent.putExtra("isFromGuide", isFromGuide);
        try {
            startActivityForResult(groupIntent, BACKGROUND_TIME_LIMIT_REQUEST_CODE);
        } catch (ActivityNotFoundException exception) {
            ParentControlLogger.logWarn(TAG, "handleClickGroupItem -> ParentAppBatchSettingsActivity not found");
        }
    }

    /**
     * Turns a finished load into the shown list. It hides the progress view after the minimum
     * wait, sorts apps and groups, fixes stale group names, lists groups first and then only
     * ungrouped apps, and applies any typed query again.
     */
    private void handleAppListLoaded(AppListTask.LoadResult onGetAppList) {
        if (null == onGetAppList || !isAdded()) {
            ParentControlLogger.logWarn(TAG, "onSuccess -> response is null or Fragment not attached to context");
            return;
        }

        // This only schedules the visibility change; the list below is built right away.
        waitMinLoading(loadStartTime);

        List<AppInfo> appListInfos = loadAppInfos(onGetAppList);
        Collections.sort(appListInfos);

        List<GroupInfo> groupInfos = loadGroupInfos();

        refreshGroupNames(groupInfos, appListInfos);
        Collections.sort(groupInfos);

        List<Object> allitemList = new ArrayList<>(0);
        allitemList.addAll(groupInfos);

        // An app that sits in a group is shown only through its group row, so it is dropped from
        // the app part of the list.
        List<AppInfo> newAppInfos = excludeGroupedApps(appListInfos);

        allitemList.addAll(newAppInfos);
        adapter.setItems(allitemList);
        itemList = allitemList;

        // loading is cleared before the filter is applied, since applySearchFilter does nothing
        // while it is true.
        loading = false;
        String filter = null;
        if (null != searchView && null != searchView.getQuery()) {
            filter = searchView.getQuery().toString();
        }
        if (!TextUtils.isEmpty(filter)) {
            applySearchFilter(filter);
        }
    }

    /**
     * The batch button stays hidden in guide mode; applySearchFilter checks isFromGuide again
     * before it shows the button.
     */
    private void initBatchSettingButton(View view) {
        batchSettingButton = view.findViewById(R.id.batch_setting_button);
        batchSettingButton.setOnClickListener(this);
        if (isFromGuide) {
            batchSettingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the selected child account from shared preferences and the userId later passed to
     * StrategyLoader; userId stays null when no environment info is available.
     */
    private void loadSelectedAccount() {
        selectedAccount = SharedPreferencesUtils.getStringValue(context, "my_last_selected_account");
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo != null) {
            userId = phoneEnvironmentInfo.getUserId();
            phoneEnvironmentInfo.getDeviceId();
        }
    }

    /**
     * Builds the failure text with the click-here word inside it and marks that word. If the word
     * is not found, indexOf gives -1, and highlightClickText shows the text without a highlight.
     */
    private void showLoadFailHint() {
        String clickHere = SafeResource.getString(context, R.string.on_click);
        String splitString = SafeResource.getString(context, R.string.get_app_list_fail, clickHere);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(splitString);
        emptyView.setText(stringBuilder);
        int startSpan = stringBuilder.toString().indexOf(clickHere);
        int endSpan = startSpan + clickHere.length();
        highlightClickText(emptyView, stringBuilder, startSpan, endSpan);
    }

    /**
     * The content area doubles as the retry target: its click starts a remote app-list request. It
     * becomes clickable only after a failed or empty load.
     */
    private void initEmptyViews(View rootView) {
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyAppListView = rootView.findViewById(R.id.tv_empty_app_list);
        emptyLayout = rootView.findViewById(R.id.ll_empty_view);
        contentView = rootView.findViewById(R.id.rl_content_view);

        // Clickability is turned off again through showLoadingState, so repeated taps while a
        // request runs do not start more requests.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsRequestClient.getInstance().startRequestAppList(appListCallback);
                showLoadingState();
            }
        });

        // 默认设置点击事件不生效
        contentView.setClickable(false);
    }

    /**
     * Shows only the progress view and blocks retry clicks until the load ends.
     */
    private void showLoadingState() {
        setEmptyViewVisible(false);
        setProgressVisible(true);
        setRecyclerVisible(false);
        contentView.setClickable(false);
    }

    /**
     * Places the progress view after the first layout pass, when the root height is known; without
     * an activity it keeps its layout position.
     */
    private void initProgressView(View view, Activity activity) {
        progressView = view.findViewById(R.id.progress_view);
        if (activity != null) {
            final View rootView = activity.findViewById(android.R.id.content);

            // The listener removes itself on its first call, so the margin is computed once and
            // later layouts do not move the view.
            rootView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            rootView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            // For example, a 2000 px root, 120 dp at density 3 (360 px) and a 100
                            // px progress view give 1540. The top margin is then 770 px, or 513 px
                            // in guide mode.
                            int marginHeight = rootView.getHeight() - DisplayUtils.dp2px(context, LINE_MARGIN)
                                    - progressView.getHeight();
                            RelativeLayout.LayoutParams layoutParams =
                                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (isFromGuide) {
                                layoutParams.setMargins(0, marginHeight / THREE_LINES, 0, 0);
                            } else {
                                layoutParams.setMargins(0, marginHeight / TWO_LINES, 0, 0);
                            }
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            progressView.setLayoutParams(layoutParams);
                        }
                    });
        }
    }

    /**
     * The adapter starts out sharing itemList and gets a service type of 1 for meta mode,
     * otherwise 0. Row clicks open the single-app or group screen.
     */
    private void initRecyclerView(View rootView) {
        int serviceType = isMetaService ? 1 : 0;
        recyclerView = rootView.findViewById(R.id.app_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new AppListAdapter(context, new AppListViewTypeResolver(), itemList, serviceType);
        adapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                // Without a network connection the click shows a toast and opens nothing.
                if (!NetworkState.getInstance().checkNetworkConnectWithToast(context)) {
                    ParentControlLogger.logWarn(TAG, "onItemClick -> no network connection");
                    return;
                }

                if (item instanceof AppInfo) {
                    startTimeLimitActivity((AppInfo) item);
                } else if (item instanceof GroupInfo) {
                    startBatchSettingsActivity((GroupInfo) item);
                } else {
                    ParentControlLogger.logWarn(TAG, "unknown item");
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * On phones the screen is locked to portrait and side display mode is turned on before the
     * search view is set up.
     */
    private void initSearchView(View rootView, Activity activity) {
        if (!CommonUtils.isTablet && activity != null) {
            // 手机分辨率下才会锁屏幕
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            NotchUtils.enableDisplaySideMode(activity);
        }

        searchView = rootView.findViewById(R.id.search_view);
        if (isMetaService) {
            searchView.setQueryHint(getString(R.string.search_service));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Remembers the last query handled, so repeated change events with the same text do
            // not filter again.
            private String lastQuery;

            @Override
            public boolean onQueryTextSubmit(String newQuery) {
                lastQuery = newQuery;
                return submitSearchQuery(activity, newQuery);
            }

            @Override
            public boolean onQueryTextChange(String newQuery) {
                if (null == newQuery) {
                    ParentControlLogger.logInfo(TAG, "onQueryTextChange -> newQuery is null");
                    return false;
                }

                // Ignores change events while the field stays empty, such as the empty event sent
                // when the view first opens.
                if (TextUtils.isEmpty(lastQuery) && TextUtils.isEmpty(newQuery)) {
                    ParentControlLogger.logInfo(TAG, "onQueryTextChange -> lastQuery and newQuery is all empty");
                    return false;
                }

                // An unchanged non-empty query is skipped; going from text to empty is not
                // skipped, so clearing the field restores the full list.
                if ((!TextUtils.isEmpty(lastQuery)) && (TextUtils.equals(lastQuery, newQuery))) {
                    ParentControlLogger.logInfo(TAG, "onQueryTextChange -> newQuery == lastQuery");
                    return false;
                }

                lastQuery = newQuery;
                return applySearchFilter(newQuery);
            }
        });
    }

    /**
     * The empty views and recycler are set up first, because showLoadFailHint and the search
     * listener rely on emptyView, contentView and adapter.
     */
    private void initViews(View rootView) {
        FragmentActivity activity = getActivity();
        initEmptyViews(rootView);
        initProgressView(rootView, activity);
        initRecyclerView(rootView);
        initBatchSettingButton(rootView);
        initSearchView(rootView, activity);

        // Fills the empty view with the failure hint ahead of time; it stays hidden until a load
        // fails or returns nothing.
        showLoadFailHint();
        searchView = rootView.findViewById(R.id.search_view);
        limitSearchToolbar = rootView.findViewById(R.id.limit_search_toolbar_container);
        // Reads the search view's internal close button by reflection and sets its accessibility
        // label only if an ImageView comes back.
        Object object = ReflectUtil.getObject(searchView, "mCloseButton", SearchView.class);
        if (object instanceof ImageView) {
            ((ImageView) object).setContentDescription(context.getResources().getString(R.string.btn_clear));
        }
    }

    /**
     * Callback given to the retry push in refreshAppList: it schedules a delayed app-list request
     * and counts it, and always returns false.
     */
    private boolean onLoadRetry(int errorCode) {
        scheduleRetry();
        requestCount++;
        return false;
    }

    /**
     * Starts a local load and resets the retry counter, so a later empty remote reply starts the
     * retry sequence again from 0.
     */
    private void loadAppList() {
        requestCount = 0;
        loading = true;
        showLoadingState();
        loadStartTime = System.currentTimeMillis();

        // The task gets the flag list 3 then 2 in that order.
        ArrayList<Integer> flags = new ArrayList<>();
        flags.add(3);
        flags.add(2);

        AppListTask loadTask = new AppListTask(context, AppInfoDataSource.getInstance(), flags);
        final AppListTask.LoadParams loadParams = new AppListTask.LoadParams();
        UseCaseHandler.getInstance().execute(loadTask, loadParams, new UseCase.UseCaseCallback<AppListTask.LoadResult>() {
            @Override
            public void onSuccess(AppListTask.LoadResult result) {
                // In older mode the contract manager also gets the loaded items before the list is
                // built.
                if (ContractFlagUtils.getOlderMode()) {
                    ContractManager.getInstance().updateAppItems(result.getItems());
                }
                handleAppListLoaded(result);
            }

            // On failure the hint is shown, the content area becomes clickable for a remote retry
            // and search is allowed again.
            @Override
            public void onError() {
                ParentControlLogger.logWarn(TAG, "loadApp onError -> load app occurred error");
                setEmptyViewVisible(true);
                contentView.setClickable(true);
                setProgressVisible(false);
                loading = false;
            }
        });
    }

    /**
     * Patches the list in place after the single-app screen returns, without reloading. The first
     * app with the same package name gets the returned type and limits.
     */
    private void handleAppResult(Intent data) {
        if (data == null) {
            return;
        }

        SimpleAppInfo appInfo = (SimpleAppInfo) SafeIntent.getExtra(data, "set_time_limit_app");
        if (appInfo == null) {
            return;
        }

        // The copy shares its AppInfo objects with itemList, so the setters below also change the
        // objects in the old list.
        List<Object> newItemList = new ArrayList<>(itemList);
        for (Object object : newItemList) {
            if (!(object instanceof AppInfo)) {
                continue;
            }

            AppInfo oldAppInfo = (AppInfo) object;
            if (!oldAppInfo.getPackageName().equals(appInfo.getPackageName())) {
                continue;
            }

            ParentControlLogger.logInfo(TAG, "onAppResult getPackageName");
            oldAppInfo.setType(appInfo.getType());
            oldAppInfo.setRestrictedTimeEnabled(appInfo.isTimeEnabled());
            oldAppInfo.setRestrictedTimeMin(appInfo.getRestrictedTimeMin());
            oldAppInfo.setRestrictedBackgroundTimeMin(appInfo.getRestrictedBackgroundTimeMin());
            break;
        }

        // Sorted again because the changed fields may change the order AppInfo.compareTo gives.
        Collections.sort(newItemList, groupAppComparator);
        String filter = null;
        if (null != searchView && null != searchView.getQuery()) {
            filter = searchView.getQuery().toString();
        }

        // With no query the adapter gets the list directly. With a query it takes the list without
        // refreshing and filters again, so only matching rows appear.
        if (TextUtils.isEmpty(filter)) {
            adapter.setItems(newItemList);
        } else {
            adapter.setItemsWithRefresh(newItemList, false);
            applySearchFilter(filter);
        }

        itemList = newItemList;
        recyclerView.scrollToPosition(0);
    }

    /**
     * Reloads the whole list after a batch or group edit, because group membership may have
     * changed.
     */
    private void refreshAfterResult() {
        loadAppList();
        recyclerView.scrollToPosition(0);
    }

    /**
     * Hides the keyboard on submit, then filters exactly as a text change would.
     */
    private boolean submitSearchQuery(Activity activity, String newQuery) {
        if (activity != null) {
            CommonUtils.showOrHideKeyboard(getContext(), activity.getCurrentFocus(), false);
        }

        return applySearchFilter(newQuery);
    }

    /**
     * Continues the retry sequence after an empty remote reply. The first step sends a push whose
     * callback does the retry; later steps retry directly; once requestCount passes
     * MAX_GET_APP_COUNT nothing is done.
     */
    private void refreshAppList() {
        ParentControlLogger.logInfo(TAG, "refreshAppList mRequestCount:" + requestCount);
        if (requestCount == LOAD_NO_DELAY_TIME) {
            CommonPushClient.getInstance().sendNewPushMessageWithCallback("4015",
                    selectedAccount, null, this::onLoadRetry);
            return;
        } else if (requestCount <= MAX_GET_APP_COUNT) {
            scheduleRetry();
            requestCount++;
        }
    }

    /**
     * Keeps each group name in line with its member apps. A name is kept if it equals the title
     * format applied to any member app's name; otherwise it becomes the title built from the first
     * member found.
     */
    private void refreshGroupNames(List<GroupInfo> groupInfos, List<AppInfo> appListInfos) {
        if (groupInfos == null || groupInfos.isEmpty()) {
            return;
        }

        if (appListInfos == null || appListInfos.isEmpty()) {
            return;
        }

        Map<String, AppInfo> appInfoMap = new ArrayMap<>();
        for (AppInfo appInfo : appListInfos) {
            if (appInfo == null) {
                continue;
            }

            appInfoMap.put(appInfo.getPackageName(), appInfo);
        }

        for (GroupInfo groupInfo : groupInfos) {
            if ((groupInfo == null) || (groupInfo.getPackageNames() == null) || groupInfo.getPackageNames().isEmpty()) {
                continue;
            }

            AppInfo appInfo;
            // For members A and B with a stored name equal to the title built from B,
            // hasMatchedName is true and the name is kept. Otherwise it becomes the title built
            // from A.
            String defaultName = "";
            boolean hasMatchedName = false;
            for (String packageName : groupInfo.getPackageNames()) {
                appInfo = appInfoMap.get(packageName);
                if (appInfo == null) {
                    continue;
                }

                String curName = getString(R.string.new_group_title, appInfo.getName());
                if (TextUtils.isEmpty(defaultName)) {
                    defaultName = curName;
                }
                if (curName.equals(groupInfo.getGroupName())) {
                    hasMatchedName = true;
                }
            }
            // When no member app is found, defaultName stays empty, so the name is unchanged but
            // is still written back below.
            if (hasMatchedName) {
                continue;
            } else if (!TextUtils.isEmpty(defaultName)) {
                groupInfo.setGroupName(defaultName);
            }

            ParentControlLogger.logInfo(TAG, "refreshGroupName -> updateGroupName:"
                    + groupInfo.getGroupId() + "," + groupInfo.getGroupName());

            // Each group that reaches this line is written back to the rule store for the selected
            // account.
            RuleStoreFactory.getRuleStore().updateGroupName(getActivity(), groupInfo.getGroupId(),
                    groupInfo.getGroupName(), selectedAccount);
        }
    }

    /**
     * Drops every app whose package has a group count above 0 for the selected account; an empty
     * or null input is returned as is.
     */
    private List<AppInfo> excludeGroupedApps(List<AppInfo> appListInfos) {
        if (appListInfos == null || appListInfos.size() == 0) {
            return appListInfos;
        }

        List<AppInfo> newAppInfos = new ArrayList<>(appListInfos);
        Map<String, Integer> groupedApps = RuleStoreFactory.getRuleStore().queryAllAppInGroup(selectedAccount);
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = newAppInfos.size() - 1; i >= 0; i--) {
            AppInfo appInfo = newAppInfos.get(i);
            if (appInfo == null) {
                continue;
            }

            String packageName = appInfo.getPackageName();
            if (groupedApps.containsKey(packageName) && groupedApps.get(packageName) > 0) {
                ParentControlLogger.logInfo(TAG, "remove app because group");
                newAppInfos.remove(i);
            }
        }

        return newAppInfos;
    }

    /**
     * Only group-screen results are reported: one event id for RESULT_OK and another for any other
     * result, each with the service type.
     */
    private void reportActivityResult(int requestCode, int resultCode) {
        if (requestCode == BACKGROUND_TIME_LIMIT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ReporterUtils.reportEventField(2749, "type", getServiceType());
            } else {
                ReporterUtils.reportEventField(2748, "type", getServiceType());
            }
        }
    }

    /**
     * The span is applied only when it is non-empty, starts at or after 0 and ends at or before the
     * end of the text. Otherwise the text is shown without highlight.
     */
    private void highlightClickText(TextView emptyView, SpannableStringBuilder style,
                                    int startSpan, int endSpan) {
        // The span is applied only inside these bounds; setSpan would reject an empty span or one
        // outside the text.
        if (startSpan < 0 || startSpan >= endSpan || endSpan > style.toString().length()) {
            emptyView.setText(style);
            return;
        }
        style.setSpan(new ForegroundColorSpan(getResources().getColor(com.huawei.hms.site.R.color.emui_functional_blue)),
                startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.NORMAL), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new TypefaceSpan("HwChinese-medium"), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        emptyView.setText(style);
    }

    private void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setRecyclerVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the progress view and shows the list only once at least MIN_LOADING_WAIT has passed
     * since the load began. After 200 ms, the change is posted 400 ms later; after 700 ms, it
     * happens at once.
     */
    private void waitMinLoading(long loadStartTime) {
        long elapsedTime = System.currentTimeMillis() - loadStartTime;
        if (elapsedTime < MIN_LOADING_WAIT) {
            // Posted on a new Handler and not on the fragment's handler.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);
                    setRecyclerVisible(true);
                }
            }, MIN_LOADING_WAIT - elapsedTime);
        } else {
            setProgressVisible(false);
            setRecyclerVisible(true);
        }
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts a remote app-list request after LOAD_RETRY_INTERVAL on the fragment's handler;
     * onDestroy removes it if it has not run yet.
     */
    private void scheduleRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatisticsRequestClient.getInstance().startRequestAppList(appListCallback);
            }
        }, LOAD_RETRY_INTERVAL);
    }

    /**
     * Reads the stored apps for the load result and splits them by the selected account's
     * meta-service set; only the part for the current mode is returned.
     */
    private List<AppInfo> loadAppInfos(AppListTask.LoadResult onGetAppList) {
        List<AppInfo> appInfos = RuleStoreFactory.getRuleStore().getAppInfos(onGetAppList);
        MultiPackageManager.getInstance().loadDuplicatePackages(context, appInfos);
        List<AppInfo> parentAppInfos = new ArrayList<>(0);
        List<AppInfo> parentMetaInfos = new ArrayList<>(0);

        // An empty store shows the failure hint and makes the content area clickable, so a tap can
        // fetch the list remotely.
        if (null == appInfos || appInfos.isEmpty()) {
            setEmptyViewVisible(true);
            contentView.setClickable(true);
            return Collections.emptyList();
        } else {
            Set<String> metaPackages = RuleStoreFactory.getRuleStore()
                    .queryMetaServiceList(selectedAccount);
            for (AppInfo appInfo : appInfos) {
                if (metaPackages.contains(appInfo.getPackageName())) {
                    parentMetaInfos.add(appInfo);
                } else {
                    parentAppInfos.add(appInfo);
                }
            }
        }

        return isMetaService ? parentMetaInfos : parentAppInfos;
    }

    /**
     * Builds GroupInfo rows from the stored groups of the selected account and skips groups
     * without packages. A group counts as meta when its first package is in the meta-service set
     * read from the time table.
     */
    private List<GroupInfo> loadGroupInfos() {
        List<ParentGroupInfo> parentGroupInfos = RuleStoreFactory.getRuleStore()
                .getGroupInfoList(context, selectedAccount);
        if (parentGroupInfos == null || parentGroupInfos.isEmpty()) {
            return Collections.emptyList();
        }

        Set<String> metaServiceSet = ParentAppTimeDbHelper.getInstance().queryMetaServiceList(selectedAccount, 1);
        List<GroupInfo> newGroupInfos = new ArrayList<>();
        List<GroupInfo> newMetaGroupInfos = new ArrayList<>();
        for (ParentGroupInfo parentGroupInfo : parentGroupInfos) {
            if ((parentGroupInfo.getPackageNames() == null) || (parentGroupInfo.getPackageNames().isEmpty())) {
                continue;
            }
            GroupInfo groupInfo = new GroupInfo(parentGroupInfo.getGroupName(), parentGroupInfo.getType(),
                    parentGroupInfo.getTime(), parentGroupInfo.getPackageNames(),
                    parentGroupInfo.getGroupBackgroundTime());
            groupInfo.setGroupId(parentGroupInfo.getGroupId());
            groupInfo.setStudentId(selectedAccount);
            if (metaServiceSet.contains(parentGroupInfo.getPackageNames().get(0))) {
                newMetaGroupInfos.add(groupInfo);
            } else {
                newGroupInfos.add(groupInfo);
            }
        }

        return isMetaService ? newMetaGroupInfos : newGroupInfos;
    }

    /**
     * Filters the adapter by the query and updates the empty and batch views when filtering ends.
     * It returns true, also while loading, when nothing is filtered; only a null query returns
     * false.
     */
    public boolean applySearchFilter(String newText) {
        // Skipped during a load; handleAppListLoaded applies the current query once the list is in
        // place.
        if (loading) {
            ParentControlLogger.logWarn(TAG, "onQueryTextChange -> loading");
            return true;
        }
        if (null == newText) {
            ParentControlLogger.logWarn(TAG, "the input newText is null");
            return false;
        }

        contentView.setClickable(false);
        // Filtering finishes asynchronously. An empty query always shows the content and, outside
        // guide mode, the batch button, even with no rows; a non-empty query always hides the
        // batch button.
        adapter.getFilter().filter(newText, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // 没有搜索到的情况
                if (adapter.getItemCount() == 0) {
                    // 无数据的显示布局
                    contentView.setVisibility(View.GONE);
                    batchSettingButton.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    if (!isFromGuide) {
                        batchSettingButton.setVisibility(View.VISIBLE);
                    }
                    contentView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                // 输入不为空隐藏布局
                if (!"".equals(newText)) {
                    batchSettingButton.setVisibility(View.GONE);
                } else {
                    if (!isFromGuide) {
                        batchSettingButton.setVisibility(View.VISIBLE);
                    }
                    contentView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        return true;
    }

    /**
     * Read when the views are built and during filtering, so it should be set before the view is
     * created.
     */
    public void setFromGuide(boolean isFromGuide) {
        this.isFromGuide = isFromGuide;
    }

    /**
     * Read by initRecyclerView, initSearchView, the load methods and event reports; setting it
     * after the view is created leaves the adapter's service type unchanged.
     */
    protected void setMetaService(boolean metaService) {
        isMetaService = metaService;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads or patches the list only on RESULT_OK; batch and group results reload
        // everything, and single-app results patch one item.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TIME_LIMIT_BATCH_REQUEST_CODE || requestCode == BACKGROUND_TIME_LIMIT_REQUEST_CODE) {
                refreshAfterResult();
            }
            if (requestCode == TIME_LIMIT_REQUEST_CODE) {
                handleAppResult(data);
            }
        }
        // Reporting runs for every result, including cancelled ones.
        reportActivityResult(requestCode, resultCode);
    }

    /**
     * Only the batch button is handled here. It needs a network connection, reports a click event
     * and opens the batch screen in create mode with no group passed.
     */
    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        if (null == view) {
            ParentControlLogger.logWarn(TAG, "onClick -> view is null");
            return;
        }

        if (!NetworkState.getInstance().checkNetworkConnectWithToast(context)) {
            ParentControlLogger.logWarn(TAG, "onClick -> no network connection");
            return;
        }

        if (view.getId() == R.id.batch_setting_button) {

            // 批量设置按钮上报
            ReporterUtils.reportEventField(2740, "type", getServiceType());
            Intent batchSettingsIntent = new Intent(activity, ParentAppBatchSettingsActivity.class);
            batchSettingsIntent.putExtra("is_meta_service", isMetaService);
            startActivityForResult(batchSettingsIntent, TIME_LIMIT_BATCH_REQUEST_CODE);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the host activity and is used by every view and store call;
        // loadSelectedAccount needs it, so the order matters.
        context = getActivity();
        loadSelectedAccount();
    }

    @Override
    public void onDestroy() {
        // Removes queued load messages and delayed retries so none of them run after the fragment
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater returns no view.
        if (null == inflater) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_parent_app_service_list, container, false);
        CommonUtils.showOlderDividers(rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no device logged in for the selected account, everything except the no-app message
        // is hidden, and no load starts.
        List<String> deviceIds = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceList(selectedAccount);
        if (deviceIds == null || deviceIds.isEmpty()) {
            setEmptyViewVisible(false);
            setProgressVisible(false);
            setRecyclerVisible(false);
            batchSettingButton.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            emptyAppListView.setVisibility(View.VISIBLE);
            limitSearchToolbar.setVisibility(View.GONE);
            return;
        }

        loadAppList();
    }
}
