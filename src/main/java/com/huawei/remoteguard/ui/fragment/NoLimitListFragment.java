/*
 * Lists the apps of the last selected child account and lets the parent flip each app's type
 * between 0 and 1. mIsWhiteList decides which apps appear: those in the account's meta-service
 * set, or those not in it. loadApps runs an AppListTask, and onAppInfoLoaded then filters and
 * sorts the rows, hands them to the adapter and re-applies any search text. Tapping a row writes
 * the new type to the rule store, reports it, refreshes the list and uploads the strategy unless
 * in settings mode. When loading fails, tapping the content area asks the server for the app list;
 * the reply is stored, cloud strategies are applied, and MessageHandler runs the retries and the
 * final reload.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import app.strategy.request.CommonPushClient;
import app.strategy.request.StatisticsRequestClient;
import app.strategy.request.StrategyRequestClient;
import app.strategy.StrategyLoader;
import app.parentcontrol.store.RuleStoreFactory;
import app.usage.chart.MultiPackageManager;
import app.usage.chart.ContractFlagUtils;
import c.d.j.strategy.ContractManager;
import c.d.j.init.RemoteGuardInitStrategy;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.applist.load.AppListTask;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.StrategyCloudInfo;
import com.huawei.parentcontrol.data.remoteguard.data.AppListInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppInstalledInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppTimeTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppNameDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.task.UseCase;
import com.huawei.parentcontrol.task.UseCaseHandler;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.utils.ui.SearchViewUtils;
import com.huawei.remoteguard.ui.adapter.AppTypeProvider;
import com.huawei.remoteguard.ui.adapter.NoLimitListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 暂不限制或者白名单的列表
 */
public class NoLimitListFragment extends Fragment {
    private static final String TAG = "NoLimitListFragment";

    /**
     * Wait in milliseconds before each remote app-list request scheduled by requestAppListDelayed.
     */
    private static final long DELAY_TIME = 3 * 1000;

    /**
     * Minimum total time in milliseconds the progress view stays up, counted from the start of
     * loadApps; showListWithDelay waits out the remainder.
     */
    private static final long MIN_DELAY_TIME = 600;

    /**
     * Message that makes MessageHandler call loadApps to rebuild the list from local data.
     */
    private static final int MSG_LOAD_APP = 100;

    /**
     * Message that makes MessageHandler call refreshAppList to run another remote retry.
     */
    private static final int MSG_REQUEST_APP_LIST = 110;

    /**
     * Once mRequestCount reaches this, an empty server reply stops the retries and falls back to a
     * local reload.
     */
    private static final int MAX_REQUEST_COUNT = 2;

    private RelativeLayout mContentLayout;

    private LinearLayout mEmptyLayout;

    private RecyclerView mRecyclerView;

    private NoLimitListAdapter mAdapter;

    private TextView mEmptyView;

    private TextView mAllAllowedView;

    private TextView mNoAppListView;

    private Context mContext;

    private View mProgressView;

    private SearchView mSearchView;

    private View mSearchToolbarContainer;

    /**
     * When true, filterApps keeps only packages in the meta-service set and the search hint
     * changes. It is read in onCreateView and later, so it must be set before then.
     */
    private boolean mIsWhiteList;

    /**
     * Rows last given to the adapter. Each load or update replaces the whole list rather than
     * changing it in place.
     */
    private List<Object> mItems = new ArrayList<>();

    /**
     * Child account key read from shared preferences in initAccountAndDevice. It keys the device,
     * meta-service set, time-table and push lookups.
     */
    private String mLastSelectAccount;

    private String mUserId;

    private String mDeviceId;

    /**
     * In settings mode the progress view sits at a third of the free height instead of half, and
     * uploadStrategy sends nothing.
     */
    private boolean mIsSettingsMode = false;

    /**
     * Remote retries made since the last loadApps. loadApps resets it, and onAppListRetry and
     * refreshAppList increase it.
     */
    private int mRequestCount = 0;

    /**
     * Both server callbacks send their messages here, so loadApps and refreshAppList run on this
     * handler's looper rather than the thread of the reply.
     */
    private Handler mHandler = new MessageHandler(this);

    /**
     * Receives the server's installed-app reply. It stores the apps, then pulls strategies through
     * mOnGetAllStrategy, whose handler ends in a reload.
     */
    private AppInstalledCallback mOnGetAppList = new AppInstalledCallback() {
        @Override
        public void onInstalledApps(String accountId, List<ParentAppInstalledInfo> installedAppInfo) {
            // The merge and store steps run while holding ParentControlUris.lock, so a concurrent
            // reply waits until this one's inserts and strategy query have been issued.
            synchronized (ParentControlUris.lock) {
                if (installedAppInfo == null || installedAppInfo.isEmpty()) {
                    ParentControlLogger.logWarn(TAG, "mOnGetAppList -> get empty appListInfo");
                    // A retry trace: count 0 leads to MSG_REQUEST_APP_LIST and a push, after which
                    // onAppListRetry sets the count to 1. A second empty reply at 1 retries and
                    // sets it to 2. A third empty reply at 2 sends MSG_LOAD_APP and no more
                    // requests are made.
                    if (mRequestCount >= MAX_REQUEST_COUNT) {
                        mHandler.sendEmptyMessage(MSG_LOAD_APP);
                    } else {
                        mHandler.sendEmptyMessage(MSG_REQUEST_APP_LIST);
                    }
                    return;
                }
                ParentControlLogger.logInfo(TAG, "mOnGetAppList onResponse -> appListInfo.size:"
                        + installedAppInfo.size());

                // Flattens the app lists of every reported entry, skipping null entries and null
                // or empty lists, before removeDuplicateApp works on the combined list.
                List<AppListInfo> mergeInstalledAppInfo = new ArrayList<>();
                for (ParentAppInstalledInfo appInstalledInfo : installedAppInfo) {
                    if (appInstalledInfo == null) {
                        ParentControlLogger.logError(TAG, "mOnGetAppList onResponse -> get null app info");
                        continue;
                    }
                    List<AppListInfo> appListInfoList = appInstalledInfo.getAppList();
                    if (appListInfoList == null || appListInfoList.isEmpty()) {
                        ParentControlLogger.logError(TAG, "mOnGetAppList onResponse -> get null app info");
                        continue;
                    }
                    mergeInstalledAppInfo.addAll(appListInfoList);
                }
                List<AppListInfo> appInfoList = ParentAppListDbHelper.getInstance().removeDuplicateApp(
                        mergeInstalledAppInfo);
                RuleStoreFactory.getRuleStore().bulkInsertApps(accountId, appInfoList);
                ParentAppNameDbHelper.getInstance().saveAppNameInfo(appInfoList);
                // Refreshes the data source that loadApps later hands to AppListTask. The strategy
                // query that follows finishes in mOnGetAllStrategy, which triggers the reload.
                AppInfoDataSource.getInstance().loadParentAppList();

                //更新策略，重新拉取策略
                StrategyRequestClient.getInstance().queryStrategy(accountId, mOnGetAllStrategy);
            }
        }

        @Override
        public void onError(int statusCode) {
            // A failed request gets no retry; the list is rebuilt from whatever is stored locally.
            ParentControlLogger.logWarn(TAG, "mOnGetAppList onError -> code:" + statusCode);
            mHandler.sendEmptyMessage(MSG_LOAD_APP);
        }
    };
    /**
     * Applies the cloud strategies for the known contract item types and deletes the local ones
     * the cloud did not return, then reloads the list.
     */
    private final StrategyCloudCallback mOnGetAllStrategy = new StrategyCloudCallback() {
        @Override
        public void onCloudStrategies(List<StrategyCloudInfo> strategyList, String studentId) {
            // A null list or a missing student id skips all strategy changes and only reloads.
            if (strategyList == null || TextUtils.isEmpty(studentId)) {
                ParentControlLogger.logError(TAG, "IOnGetStrategy -> null parameter");
                mHandler.sendEmptyMessage(MSG_LOAD_APP);
                return;
            }
            ParentControlLogger.logInfo(TAG, "mOnGetAllStrategy onResponse");
            // The loader is keyed by the parent user id from initAccountAndDevice and the student
            // id given by the reply.
            StrategyLoader loader = new StrategyLoader(mUserId, studentId, GlobalContextHelper.getAppContext());
            // 用于标记后续删除之前策略
            List<String> strategyTypes = ContractFlagUtils.getContractItemKeys();
            // Example: with keys [A, B, C] and a cloud reply of A and C, A and C are applied and B
            // is deleted. Types outside the keys are ignored. A second strategy of an already
            // handled type is not applied, because its key was removed from the list.
            for (StrategyCloudInfo strategyCloudInfo : strategyList) {
                if (strategyTypes.contains(strategyCloudInfo.getStrategyType())) {
                    loader.applyStrategy(strategyCloudInfo);
                    // 已经拉取的策略清除标记
                    strategyTypes.remove(strategyCloudInfo.getStrategyType());
                }
            }
            // 删除云端未返回的策略
            for (String strategyType : strategyTypes) {
                // Runs for each key left in the list, that is, each type the reply did not cover.
                loader.deleteStrategy(strategyType);
            }
            // Reloads only after every apply and delete call has returned.
            mHandler.sendEmptyMessage(MSG_LOAD_APP);
        }

        @Override
        public void onFailure(final int retCode, String studentId) {
            ParentControlLogger.logInfo(TAG, "requestAllStrategy -> errorCode:" + retCode);
            // Return code 2 also resets the student's apps before the reload; every other code
            // only reloads.
            if (retCode == 2) {
                new RemoteGuardInitStrategy().resetStudentApps(studentId);
            }
            mHandler.sendEmptyMessage(MSG_LOAD_APP);
        }
    };

    /**
     * Call this before the view is created, because filterApps and initSearchView read the flag.
     */
    protected void setWhiteList(boolean isWhiteList) {
        this.mIsWhiteList = isWhiteList;
    }

    /**
     * Ignores the tap when there is no network connection, shown by a toast. Otherwise it updates
     * the tapped app and uploads the strategy.
     */
    private void onItemClicked(View v, Object data, int position) {
        if (!NetworkState.getInstance().checkNetworkConnectWithToast(getContext())) {
            ParentControlLogger.logWarn(TAG, "noLimit onClick network is not Connect");
            return;
        }
        // A tap on row 0 while row 1 has view type 103 hides the all-allowed view before the
        // update runs.
        if (position == 0 && mAdapter.getItemViewType(1) == 103) {
            setAllAllowedVisible(false);
        }
        if (data instanceof AppInfo) {
            updateAppData((AppInfo) data);
        }
        uploadStrategy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is used as the context for resources, preferences, the adapter and the
        // rule-store helpers.
        mContext = getActivity();
    }

    @Override
    public void onDestroy() {
        // Removes pending messages and the runnables posted by requestAppListDelayed, so no reload
        // or request fires after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ParentControlLogger.logInfo(TAG, "" + this);
        // With no inflater no view is returned, so onViewCreated is not reached.
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_app_service_no_limit_list, container, false);
        CommonUtils.showOlderDividers(view);
        initUi(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, which set mLastSelectAccount. An account with no logged-in
        // devices gets the no-app-list message and no loading or remote request.
        List<String> deviceList = ParentUserLoginDeviceDbHelper.getInstance().queryDeviceList(mLastSelectAccount);
        if (deviceList == null || deviceList.isEmpty()) {
            setRecyclerVisible(false);
            setProgressVisible(false);
            setAllAllowedVisible(false);
            mSearchToolbarContainer.setVisibility(View.GONE);
            mNoAppListView.setVisibility(View.VISIBLE);
            return;
        }
        loadApps();
    }

    /**
     * Push callback for the first retry. It schedules the delayed request and counts it; the
     * reason value is not examined.
     */
    private boolean onAppListRetry(int reason) {
        requestAppListDelayed();
        mRequestCount++;
        return false;
    }

    private void onAppInfoLoaded(AppListTask.LoadResult response, long beginTime) {
        // A result that arrives after the fragment was detached is dropped, so no views or
        // resources are touched.
        if (response == null || !isAdded()) {
            ParentControlLogger.logWarn(TAG, "onSuccess -> response is null or Fragment not attached to context");
            return;
        }
        // 已加载完全，取消加载进度条
        showListWithDelay(beginTime);
        // Filters by the meta-service set, then sorts with noLimitComparator.
        List<AppInfo> items = filterApps(response);
        Collections.sort(items, noLimitComparator);
        // When nothing is left, the empty view shows and the content area becomes tappable to
        // request the list from the server.
        if (items.size() == 0) {
            setEmptyViewVisible(true);
            mContentLayout.setClickable(true);
        }
        List<Object> data = new ArrayList<>(0);
        data.addAll(items);
        mAdapter.setItems(data);
        mItems = data;
        // If any row has type 0, the all-allowed view is shown. This method only shows it and
        // never hides it.
        ArrayList<Integer> allAllAppsType = new ArrayList<>();
        for (Object object : mItems) {
            if (object instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) object;
                allAllAppsType.add(appInfo.getType());
            }
        }
        if (allAllAppsType.contains(0)) {
            setAllAllowedVisible(true);
        }
        // Re-applies the current search text, because setItems replaced the rows the filter worked
        // on.
        String query = null;
        if (mSearchView != null && mSearchView.getQuery() != null) {
            query = mSearchView.getQuery().toString();
        }
        if (!TextUtils.isEmpty(query)) {
            filterByQuery(query);
        }
    }

    /**
     * Example: with the set {a, b} and installed apps a, c, the white-list mode keeps a and the
     * other mode keeps c.
     */
    private List<AppInfo> filterApps(AppListTask.LoadResult response) {
        Set<String> whiteList = RuleStoreFactory.getRuleStore().queryMetaServiceList(mLastSelectAccount);
        List<AppInfo> appInfos = RuleStoreFactory.getRuleStore().getInstalledAppInfos(response);
        // Records groups of packages per app name, which updateAppData later reads to change a
        // whole group at once.
        MultiPackageManager.getInstance().loadDuplicatePackages(mContext, appInfos);
        List<AppInfo> items = new ArrayList<>();
        if (mIsWhiteList) {
            for (AppInfo appInfo : appInfos) {
                if (whiteList.contains(appInfo.getPackageName())) {
                    items.add(appInfo);
                }
            }
        } else {
            for (AppInfo appInfo : appInfos) {
                if (!whiteList.contains(appInfo.getPackageName())) {
                    items.add(appInfo);
                }
            }
        }
        return items;
    }

    /**
     * Copies type and restriction fields from appInfo onto the row with the same package name,
     * then re-sorts and pushes the rows to the adapter.
     */
    private void updateAppInfo(SimpleAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        // A shallow copy: the AppInfo objects are the ones returned by getItems, so the setters
        // below change those objects.
        List<Object> items = new ArrayList<>(mAdapter.getItems());
        for (Object object : items) {
            if (!(object instanceof AppInfo)) {
                continue;
            }
            AppInfo item = (AppInfo) object;
            // Only the first row with a matching package name is updated; the loop stops there.
            if (!item.getPackageName().equals(appInfo.getPackageName())) {
                continue;
            }
            ParentControlLogger.logInfo(TAG, "onAppResult getPackageName");
            item.setType(appInfo.getType());
            item.setRestrictedTimeEnabled(appInfo.isTimeEnabled());
            item.setRestrictedTimeMin(appInfo.getRestrictedTimeMin());
            item.setRestrictedBackgroundTimeMin(appInfo.getRestrictedBackgroundTimeMin());
            break;
        }
        // 更新列表显示
        Collections.sort(items, noLimitComparator);
        // 刷新前的获取关键字
        String query = null;
        if (mSearchView != null && mSearchView.getQuery() != null) {
            query = mSearchView.getQuery().toString();
        }
        // 搜索框清空， 直接更新适配器
        if (TextUtils.isEmpty(query)) {
            mAdapter.setItems(items);
        } else {
            // 搜索框不为空，重置filter中的appInfoList
            mAdapter.updateItems(items, false);
            filterByQuery(query);
        }
        mItems = items;
        // Scrolls to the top, since the re-sort may have moved the changed row.
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Disables tap-to-request while filtering, then runs the adapter filter, whose listener passes
     * the query and count to updateEmptyView. Returning true tells SearchView the query was
     * handled.
     */
    public boolean filterByQuery(String query) {
        mContentLayout.setClickable(false);
        mAdapter.getFilter().filter(query, count -> updateEmptyView(query, count));
        return true;
    }

    /**
     * On submit, the keyboard is hidden for the focused view before the same filtering used while
     * typing runs.
     */
    private boolean onSubmitQuery(Activity activity, String query) {
        if (activity != null) {
            CommonUtils.showOrHideKeyboard(getContext(), activity.getCurrentFocus(), false);
        }
        return filterByQuery(query);
    }

    /**
     * Shows the empty layout when the adapter has no rows. An empty query always forces the
     * content back, so clearing the search never leaves the empty layout up.
     */
    private void updateEmptyView(String newText, int count) {
        if (mAdapter.getItemCount() == 0) {
            mContentLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mContentLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
        if ("".equals(newText)) {
            mContentLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Read when the progress view is positioned and in uploadStrategy, so set it before the view
     * is laid out.
     */
    public void setSettingsMode(boolean settingsMode) {
        this.mIsSettingsMode = settingsMode;
    }

    private void setAllAllowedVisible(boolean visible) {
        mAllAllowedView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setEmptyViewVisible(boolean visible) {
        mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setRecyclerVisible(boolean visible) {
        mRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: a load that took 200 ms posts the swap 400 ms later, while one that took 700 ms
     * swaps at once. The delayed post uses its own Handler, not mHandler.
     */
    private void showListWithDelay(long beginTime) {
        long responseTime = System.currentTimeMillis() - beginTime;
        if (responseTime < MIN_DELAY_TIME) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);
                    setRecyclerVisible(true);
                }
            }, MIN_DELAY_TIME - responseTime);
        } else {
            setProgressVisible(false);
            setRecyclerVisible(true);
        }
    }

    private void setProgressVisible(boolean visible) {
        mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Static nested class holding the fragment only weakly, so queued messages do not keep a
     * destroyed fragment alive.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<NoLimitListFragment> mWeakReference;

        MessageHandler(NoLimitListFragment obj) {
            mWeakReference = new WeakReference<NoLimitListFragment>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                ParentControlLogger.logWarn(TAG, "msg is null");
                return;
            }
            // Drops the message when the fragment has already been collected.
            if (mWeakReference == null) {
                ParentControlLogger.logWarn(TAG, "mWeakReference is null");
                return;
            }
            NoLimitListFragment fragment = mWeakReference.get();
            if (fragment == null) {
                ParentControlLogger.logWarn(TAG, "fragment is null, because it's been recycled");
                return;
            }
            // Message codes other than MSG_LOAD_APP and MSG_REQUEST_APP_LIST are only logged.
            switch (msg.what) {
                case MSG_LOAD_APP:
                    fragment.loadApps();
                    break;
                case MSG_REQUEST_APP_LIST:
                    fragment.refreshAppList();
                    break;
                default:
                    ParentControlLogger.logError(TAG, "handleMessage unknown msg:" + msg.what);
                    break;
            }
        }
    }

    /**
     * Apps with no duplicate group are flipped and refreshed one at a time. For an app whose name
     * is a group key, every package in the group is flipped, then the tapped row is toggled and
     * refreshed once.
     */
    private void updateAppData(AppInfo styledAppInfo) {
        if (styledAppInfo == null) {
            return;
        }
        Map<String, List<AppInfo>> packageMap = MultiPackageManager.getInstance().getDuplicatePackages();
        if (packageMap == null || packageMap.isEmpty() || packageMap.keySet() == null
                || packageMap.keySet().isEmpty()) {
            ParentControlLogger.logInfo(TAG, "updateData -> packageMap is empty or keySet is empty");
            updateAppSetting(styledAppInfo, false);
            return;
        }
        // The duplicate map is keyed by app name, not package name.
        if (!packageMap.keySet().contains(styledAppInfo.getName())) {
            updateAppSetting(styledAppInfo, false);
        } else {
            applyMultiPkgSettings(packageMap, styledAppInfo);
            // root选择的包更新状态
            toggleAppType(styledAppInfo);
        }
    }

    /**
     * Flips the type on a copy of the row, sets the all-allowed view to match (hidden for the new
     * type 1, shown for 0) and refreshes the list.
     */
    private void toggleAppType(AppInfo curStyledAppInfo) {
        SimpleAppInfo appInfo = new SimpleAppInfo(curStyledAppInfo);
        if (appInfo.getType() == 0) {
            appInfo.setType(1);
            setAllAllowedVisible(false);
        } else {
            appInfo.setType(0);
            setAllAllowedVisible(true);
        }
        updateAppInfo(appInfo);
    }

    /**
     * Looks up the duplicate group whose key equals the app's name, and flips each non-null
     * package in it without per-package refreshes. It then stores the map back in
     * MultiPackageManager.
     */
    private void applyMultiPkgSettings(Map<String, List<AppInfo>> packageMap, AppInfo curStyledAppInfo) {
        if (packageMap.entrySet() == null || packageMap.entrySet().isEmpty()
                || curStyledAppInfo == null) {
            ParentControlLogger.logWarn(TAG, "handleMultiPkgSettings -> null parameters.");
            return;
        }
        List<AppInfo> duplicatePKgs = null;
        String key = null;
        for (Map.Entry<String, List<AppInfo>> entry : packageMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            if (entry.getKey().equals(curStyledAppInfo.getName())) {
                key = entry.getKey();
                duplicatePKgs = entry.getValue();
                break;
            }
        }
        // Nothing changes if no key matched or the group is empty.
        if (TextUtils.isEmpty(key) || CollectionUtils.isEmpty(duplicatePKgs)) {
            return;
        }
        for (AppInfo appInfo : duplicatePKgs) {
            if (appInfo == null) {
                continue;
            }
            // Passing true defers the list refresh to toggleAppType.
            updateAppSetting(appInfo, true);
        }
        packageMap.put(key, duplicatePKgs);
        MultiPackageManager.getInstance().setDuplicatePackages(packageMap);
    }

    /**
     * Flips the app's type between 0 and 1 on the copy, the row and its stored time-table entry.
     * It then reports the change and saves the entry for the selected account.
     */
    private void updateAppSetting(AppInfo curStyledAppInfo, boolean loadMultiPkgs) {
        SimpleAppInfo appInfo = new SimpleAppInfo(curStyledAppInfo);
        String packageName = appInfo.getPackageName();
        ParentAppTimeTable item = RuleStoreFactory.getRuleStore().queryAppTimeByPackageName(packageName, mLastSelectAccount);
        // Type 0 becomes 1; any other type becomes 0. Only the path to 0 shows the all-allowed
        // view, and hiding it is left to the callers.
        if (appInfo.getType() == 0) {
            appInfo.setType(1);
            curStyledAppInfo.setType(1);
            item.setType(1);
            reportAppTypeEvent(packageName, 1);
        } else {
            appInfo.setType(0);
            curStyledAppInfo.setType(0);
            item.setType(0);
            setAllAllowedVisible(true);
            reportAppTypeEvent(packageName, 0);
        }

        // 生效控制本地数据
        if (ContractFlagUtils.getOlderMode()) {
            // In older mode the changed entry also goes to ContractManager before it is saved.
            ContractManager.getInstance().updateAppTime(item);
        }
        // Group id and status are reset to 0 on every flip before the entry is saved.
        item.setGroupId(0);
        item.setStatus(0);
        RuleStoreFactory.getRuleStore().updateAppTime(item, mLastSelectAccount);
        // Inside a group update, the list refresh is skipped so the rows are re-sorted only once.
        if (!loadMultiPkgs) {
            updateAppInfo(appInfo);
        }
    }

    /**
     * Sends event 2842 with the package, the new type and an anonymized form of the selected
     * account id.
     */
    private void reportAppTypeEvent(String packageName, int type) {
        Map<String, Object> eventContent = ReporterUtils.buildParam("PACKAGENAME", packageName);
        eventContent.put("TYPE", String.valueOf(type));
        eventContent.put("USERID", ReporterUtils.anonymizeId(
                SharedPreferencesUtils.getStringValue(mContext, "my_last_selected_account")));
        ReporterUtils.reportEventWithContent(2842, eventContent);
    }

    /**
     * Hides the list and empty view, shows the progress view and disables tap-to-request until a
     * load finishes.
     */
    public void showLoading() {
        setEmptyViewVisible(false);
        setProgressVisible(true);
        setRecyclerVisible(false);
        mContentLayout.setClickable(false);
    }

    /**
     * The account and ids are read first, and initViews runs before showEmptyText and the search
     * setup, which use the views it finds.
     */
    private void initUi(View view) {
        FragmentActivity activity = getActivity();
        initAccountAndDevice();
        initViews(view);
        initProgressView(view, activity);
        initRecyclerView(view);
        initSearchView(view, activity);
        showEmptyText();
        mSearchView = view.findViewById(R.id.search_view);
    }

    /**
     * Builds the load-failure message with the click word inserted and highlights that word.
     */
    private void showEmptyText() {
        // 显示再次下载应用列表
        String clickText = SafeResource.getString(mContext, R.string.on_click);
        String getFailText = SafeResource.getString(mContext, R.string.get_app_list_fail, clickText);
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(getFailText);
        mEmptyView.setText(textBuilder);
        // If the click word is missing from the message, indexOf gives -1 and highlightText sets
        // the text unstyled.
        int highLightStart = textBuilder.toString().indexOf(clickText);
        int highLightEnd = highLightStart + clickText.length();
        highlightText(mEmptyView, textBuilder, highLightStart, highLightEnd);
    }

    /**
     * Applies the highlight colour, a normal style and a medium typeface over the range, each
     * excluding text inserted at its edges.
     */
    private void highlightText(TextView textView, SpannableStringBuilder textBuilder, int highLightStart,
            int highLightEnd) {
        // The end index must not exceed the text length. For example, with a 10-character
        // text and the click word at 6 to 10, the style is applied.
        if (highLightStart < 0 || highLightStart >= highLightEnd
                || highLightEnd > textBuilder.toString().length()) {
            textView.setText(textBuilder);
            return;
        }
        int color = getResources().getColor(R.color.color_control_high_light);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        StyleSpan normalStyle = new StyleSpan(Typeface.NORMAL);
        TypefaceSpan typefaceSpan = new TypefaceSpan("HwChinese-medium");
        textBuilder.setSpan(foregroundColorSpan, highLightStart, highLightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.setSpan(normalStyle, highLightStart, highLightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBuilder.setSpan(typefaceSpan, highLightStart, highLightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(textBuilder);
    }

    /**
     * Tapping the content area requests the app list from the server and shows loading. It stays
     * disabled until a failed or empty load enables it.
     */
    private void initViews(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mNoAppListView = view.findViewById(R.id.no_app_list);
        mEmptyLayout = view.findViewById(R.id.ll_empty_view);
        mContentLayout = view.findViewById(R.id.rl_content_view);
        mContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsRequestClient.getInstance().startRequestAppList(mOnGetAppList);
                showLoading();
            }
        });
        mContentLayout.setClickable(false);
    }

    /**
     * Places the progress view once after the first layout. Example: content of 2000 px, 120 dp of
     * 360 px at density 3 and a 100 px view give 1540 px, so the top margin is 770 px, or 513 px
     * in settings mode.
     */
    private void initProgressView(View view, Activity activity) {
        mProgressView = view.findViewById(R.id.progress_view);
        if (activity != null) {
            // 动态设置进度条的位置, 根据固定的点/永久选项等到布局完成后再动态计算位置
            final View content = activity.findViewById(android.R.id.content);
            final ViewTreeObserver viewTreeObserver = content.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed at once, so the position is worked out only on the
                    // first layout pass.
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int bottomLayoutHeight = DisplayUtils.dp2px(mContext, 120);
                    int rootLayoutHeight = content.getHeight() - bottomLayoutHeight;
                    int height = rootLayoutHeight - mProgressView.getHeight();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    int dividedNumber = 2;
                    if (mIsSettingsMode) {
                        dividedNumber = 3;
                    }
                    layoutParams.setMargins(0, height / dividedNumber, 0, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mProgressView.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * The adapter starts on mItems; later loads replace its rows through setItems.
     */
    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.app_recycler_view);
        mAllAllowedView = view.findViewById(R.id.all_allowed);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new NoLimitListAdapter(mContext, new AppTypeProvider(), mItems);
        mAdapter.setItemActionListener((v, data, position) -> onItemClicked(v, data, position));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * On phones (CommonUtils.isTablet false) this locks the activity to portrait and turns on side
     * display mode before the search bar is set up.
     */
    private void initSearchView(View view, Activity activity) {
        if (!CommonUtils.isTablet && activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            NotchUtils.enableDisplaySideMode(activity);
        }
        mSearchToolbarContainer = view.findViewById(R.id.limit_search_toolbar_container);
        mSearchView = view.findViewById(R.id.search_view);
        if (mIsWhiteList) {
            mSearchView.setQueryHint(getString(R.string.search_service));
        }
        SearchViewUtils.setCloseButtonDescription(getContext(), mSearchView);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The last query that was filtered, used to skip repeated change events.
            private String lastQuery;

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText == null) {
                    ParentControlLogger.logInfo(TAG,"onQueryTextChange -> newQuery is null");
                    return false;
                }
                // Two empty texts in a row, or a non-empty text equal to the last one, cause no
                // new filtering.
                if (TextUtils.isEmpty(lastQuery) && TextUtils.isEmpty(newText)) {
                    ParentControlLogger.logInfo(TAG,"onQueryTextChange -> lastQuery and newQuery is all empty");
                    return false;
                }
                if (!TextUtils.isEmpty(lastQuery) && TextUtils.equals(lastQuery, newText)) {
                    ParentControlLogger.logInfo(TAG,"onQueryTextChange -> newQuery == lastQuery");
                    return false;
                }
                lastQuery = newText;
                return filterByQuery(newText);
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // A submit always filters again, even when the text is unchanged.
                lastQuery = newText;
                return onSubmitQuery(activity, newText);
            }
        });
    }

    /**
     * Uses the cached environment info when both ids are present. Otherwise RemoteGuardHelper is
     * called with a callback, and initData fills mUserId and mDeviceId when it runs.
     */
    private void initAccountAndDevice() {
        mLastSelectAccount = SharedPreferencesUtils.getStringValue(mContext, "my_last_selected_account");
        PhoneEnvironmentInfo info = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (info == null || TextUtils.isEmpty(info.getUserId()) || TextUtils.isEmpty(info.getDeviceId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(envInfo -> initData(envInfo));
        } else {
            mUserId = info.getUserId();
            mDeviceId = info.getDeviceId();
        }
    }

    /**
     * A null result leaves both ids unset.
     */
    private void initData(PhoneEnvironmentInfo envInfo) {
        if (envInfo == null) {
            ParentControlLogger.logWarn(TAG, "initData info get null");
            return;
        }
        mUserId = envInfo.getUserId();
        mDeviceId = envInfo.getDeviceId();
    }

    /**
     * Resets the retry count, shows loading and loads the app list in the background;
     * onAppInfoLoaded builds the rows.
     */
    public void loadApps() {
        // 重置重试计数
        mRequestCount = 0;
        showLoading();
        final long beginTime = System.currentTimeMillis();
        // The task is asked for the single type 5.
        ArrayList<Integer> types = new ArrayList<>();
        types.add(5);
        AppListTask appListTask = new AppListTask(mContext, AppInfoDataSource.getInstance(), types);
        AppListTask.LoadParams loadData = new AppListTask.LoadParams();
        UseCaseHandler.getInstance().execute(appListTask, loadData, new UseCase.UseCaseCallback<AppListTask.LoadResult>() {
            @Override
            public void onSuccess(AppListTask.LoadResult response) {
                // In older mode the loaded items are synced to ContractManager before the rows are
                // built.
                if (ContractFlagUtils.getOlderMode()) {
                    ContractManager.getInstance().syncAppInfoList(response.getItems());
                }
                onAppInfoLoaded(response, beginTime);
            }

            @Override
            public void onError() {
                // A failed load shows the empty view and lets a tap on the content request the
                // list from the server.
                ParentControlLogger.logWarn(TAG, "loadApp onError -> load app occurred error");
                setEmptyViewVisible(true);
                mContentLayout.setClickable(true);
                setProgressVisible(false);
            }
        });
    }

    /**
     * 上报应用限制策略
     */
    public void uploadStrategy() {
        //和服务器交互，上报策略发生变化
        ParentControlLogger.logInfo(TAG, "onConfigChanged upload strategy");
        if (!mIsSettingsMode) {
            //设置页签无需上报限时策略
            StrategyRequestClient.getInstance().generateStrategy(mContext, mLastSelectAccount,
                    mUserId, mDeviceId);
        }
    }

    /**
     * Null entries sort last and pairs that are not both AppInfo compare equal; all other pairs
     * use AppInfo.compareNoLimitList.
     */
    private static Comparator<Object> noLimitComparator = (o1, o2) -> {
        if (o1 == null && o2 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> o1 and o2 is null");
            return 0;
        } else if (o1 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> o1 is null");
            return 1;
        } else if (o2 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> o2 is null");
            return -1;
        } else {
            if (o1 instanceof AppInfo && o2 instanceof AppInfo) {
                return ((AppInfo) o1).compareNoLimitList((AppInfo) o2);
            }
            return 0;
        }
    };

    /**
     * With count 0 a push is sent and its callback schedules the first request. Counts 1 and 2
     * schedule the request directly and increase the count; above 2 nothing happens.
     */
    private void refreshAppList() {
        ParentControlLogger.logInfo(TAG, "refreshAppList mRequestCount:" + mRequestCount);
        if (mRequestCount == 0) {
            CommonPushClient.getInstance().sendNewPushMessageWithCallback("4015",
                    mLastSelectAccount, null,
                    reason -> onAppListRetry(reason));
        } else if (mRequestCount <= MAX_REQUEST_COUNT) {
            requestAppListDelayed();
            mRequestCount++;
        }
    }

    /**
     * Posted on mHandler so that onDestroy cancels it, with the reply going to mOnGetAppList.
     */
    private void requestAppListDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatisticsRequestClient.getInstance().startRequestAppList(mOnGetAppList);
            }
        }, DELAY_TIME);
    }
}
