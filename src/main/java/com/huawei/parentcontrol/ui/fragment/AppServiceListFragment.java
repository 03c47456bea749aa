/*
 * Shows a searchable list of time-limit groups followed by ungrouped apps, and opens dialogs to
 * edit their limits. Each app goes to either the meta-service mode or the other mode, depending on
 * whether its package is in MetaServiceHelper's package set. onCreateView inflates the layout,
 * wires the views through initViews and starts loadApps. loadApps runs AppListTask on
 * UseCaseHandler, adds back removed packages that still hold a limit or type 0, refreshes group
 * names, drops grouped apps and hands the result to AppListAdapter. The items field holds the last
 * list given to the adapter: a single-app result patches it in place, while batch results reload
 * everything. The mode is read when the adapter and search hint are built, so setMetaService
 * belongs before onCreateView.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.applist.load.AppListTask;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.LaunchAppInfo;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.LaunchAppProviderHelper;
import com.huawei.parentcontrol.helper.MetaServiceHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.task.UseCase;
import com.huawei.parentcontrol.task.UseCaseHandler;
import com.huawei.parentcontrol.ui.activity.AppBatchSettingsActivity;
import com.huawei.parentcontrol.ui.activity.TimeLimitDialogActivity;
import com.huawei.parentcontrol.ui.adapter.AppListAdapter;
import com.huawei.parentcontrol.ui.adapter.AppListViewTypeResolver;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.FileDeleteUtils;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.image.PictureUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.utils.ui.SearchViewUtils;

import huawei.android.widget.DecouplingUtil.ReflectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists apps or meta services and lets the parent set time limits on them.
 */
public class AppServiceListFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AppServiceListFragment";

    /**
     * Minimum time in milliseconds that the progress view stays up, counted from the start of
     * loadApps; ensureMinLoadingTime enforces it.
     */
    private static final int MIN_LOADING_TIME = 600;

    /**
     * Field key sent with every ReporterUtils event in this class; its value comes from
     * isDayMode().
     */
    private static final String TYPE = "type";

    private RelativeLayout contentLayout;

    /**
     * Empty view toggled by filter results in filterByQuery, as opposed to emptyView1, which
     * reflects the load state.
     */
    private LinearLayout emptyView;

    private SearchView searchView;

    private RecyclerView recyclerView;

    /**
     * Empty view driven by loadApps: hidden when a load starts, shown when no apps remain or the
     * load fails.
     */
    private View emptyView1;

    private View progressView;

    private View batchSettingButton;

    private AppListAdapter adapter;

    /**
     * Last list given to the adapter, with groups first and then apps. It is replaced after each
     * load and after handleTimeLimitResult, so later edits start from the current rows.
     */
    private List<Object> items = new ArrayList<>();

    private boolean isMetaService = false;

    /**
     * Set from getActivity() in onCreate, so it is null before that callback.
     */
    private Context context;

    /**
     * Uses request code 2, which onActivityResult routes to handleTimeLimitResult. The app passes
     * through toSimpleAppInfo, so an unlimited app whose type is not 0 opens with a default limit
     * already filled in.
     */
    private void startTimeLimitActivity(AppInfo appInfo) {
        Intent intent = new Intent(context, TimeLimitDialogActivity.class);
        intent.putExtra("set_time_limit_app", toSimpleAppInfo(appInfo));
        intent.putExtra("set_time_limit_is_batch", false);
        intent.putExtra("is_meta_service", isMetaService);
        startActivityForResult(intent, 2);
    }

    /**
     * Edits an existing group using request code 4; a RESULT_OK result reloads the whole list, and
     * every result for this code is reported.
     */
    private void startBatchSettingsActivity(GroupInfo groupInfo) {
        Intent intent = new Intent(context, AppBatchSettingsActivity.class);
        intent.putExtra("modify_group", true);
        intent.putExtra("set_time_limit_group", groupInfo);
        intent.putExtra("is_meta_service", isMetaService);
        intent.putExtra("set_time_limit_group", groupInfo);
        startActivityForResult(intent, 4);
    }

    private void initBatchButton(View view) {
        batchSettingButton = view.findViewById(R.id.batch_setting_button);
        batchSettingButton.setOnClickListener(this);
    }

    private void initEmptyViews(View view) {
        emptyView1 = view.findViewById(R.id.empty_view);
        emptyView = view.findViewById(R.id.ll_empty_view);
        contentLayout = view.findViewById(R.id.rl_content_view);
    }

    /**
     * Positions the progress view after the first global layout of the activity content, when
     * heights are known. The listener removes itself, so later layouts do not move the view again.
     * Without an activity, only the view lookup happens.
     */
    private void initProgressView(View view, Activity activity) {
        progressView = view.findViewById(R.id.progress_view);
        if (activity == null) {
            return;
        }
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Example: if the content is 2000 px high, dp2px gives 360 px and the progress
                // view is 100 px, then top is 1540. createCenterLayoutParams halves this to a 770
                // px top margin.
                int top =
                        content.getHeight() - DisplayUtils.dp2px(context, 120) - progressView.getHeight();
                progressView.setLayoutParams(createCenterLayoutParams(top));
            }
        });
    }

    private void initRecyclerView(View view) {
        // Adapter mode is 1 for meta services and 0 otherwise.
        int mode = isMetaService ? 1 : 0;
        recyclerView = view.findViewById(R.id.app_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts over the current items list; loadApps later replaces its data through
        // setData.
        adapter = new AppListAdapter(context, new AppListViewTypeResolver(), items, mode);
        adapter.setOnItemClickListener(new AppListAdapter.ItemClickListener() {

            @Override
            public void onClick(final View view, Object o, final int position) {
                if (o instanceof AppInfo) {
                    startTimeLimitActivity((AppInfo) o);
                } else if (o instanceof GroupInfo) {
                    startBatchSettingsActivity((GroupInfo) o);
                } else {
                    ParentControlLogger.logWarn(TAG, "unknown item");
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initSearchView(View view, Activity activity) {
        // On devices that are not tablets, the activity is locked to portrait and side display
        // mode is enabled.
        if (!CommonUtils.IS_TABLET && activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            NotchUtils.enableDisplaySideMode(activity);
        }
        searchView = view.findViewById(R.id.search_view);
        if (isMetaService) {
            searchView.setQueryHint(getString(R.string.search_service));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Last text acted on, shared by the submit and change callbacks so that a repeated
            // callback with the same text does not filter again.
            private String lastQuery;

            @Override
            public boolean onQueryTextSubmit(String query) {
                lastQuery = query;
                return onQuerySubmit(activity, query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText == null) {
                    ParentControlLogger.logInfo(TAG, "onQueryTextChange -> newQuery is null");
                    return false;
                }
                boolean lastTextEmpty = TextUtils.isEmpty(lastQuery);
                // Example: after submitting "abc", lastQuery is "abc", so a change callback
                // carrying "abc" returns false without refiltering. Two empty texts in a row are
                // skipped the same way.
                if (lastTextEmpty && TextUtils.isEmpty(newText)) {
                    ParentControlLogger.logInfo(TAG, "onQueryTextChange -> lastQuery and newQuery is all empty");
                    return false;
                }
                if (!lastTextEmpty && TextUtils.equals(lastQuery, newText)) {
                    ParentControlLogger.logInfo(TAG, "onQueryTextChange -> newQuery == lastQuery");
                    return false;
                }
                // The close button's description is set only when the text has characters other
                // than spaces.
                if (newText.trim().length() > 0) {
                    SearchViewUtils.setCloseButtonDescription(getContext(), searchView);
                }
                lastQuery = newText;
                return filterByQuery(newText);
            }
        });
    }

    private void initViews(View view) {
        FragmentActivity activity = getActivity();
        initEmptyViews(view);
        initProgressView(view, activity);
        initRecyclerView(view);
        initBatchButton(view);
        initSearchView(view, activity);

        // The close button is read by reflection from the SearchView field mCloseButton. If the
        // returned object is not an ImageView, no label is set.
        searchView = view.findViewById(R.id.search_view);
        Object searchCloseImageView = ReflectUtil.getObject(searchView, "mCloseButton", SearchView.class);
        if (searchCloseImageView instanceof ImageView) {
            ((ImageView) searchCloseImageView).setContentDescription(
                    context.getResources().getString(R.string.btn_clear));
        }
    }

    /**
     * Queries the provider on every call. Returns true when the package is in the removed-package
     * list for the current mode.
     */
    private boolean isPackageListed(AppInfo appInfo) {
        return LaunchAppProviderHelper.queryRemovedAppPkgs(context, isMetaService)
                .contains(appInfo.getPackageName());
    }

    private void showListAfterDelay() {
        showList();
    }

    /**
     * Shows only the progress view, then loads apps asynchronously with a type list holding only
     * 4. The callback fills the adapter and re-applies any query.
     */
    private void loadApps() {
        setEmptyVisible(false);
        setProgressVisible(true);
        setListVisible(false);
        final long startTime = System.currentTimeMillis();
        List<Integer> typeList = new ArrayList<>();
        typeList.add(4);
        AppListTask appListTask = new AppListTask(context, AppInfoDataSource.getInstance(), typeList);
        AppListTask.LoadParams loadParams = new AppListTask.LoadParams();
        UseCaseHandler.getInstance().execute(appListTask, loadParams,
                new UseCase.UseCaseCallback<AppListTask.LoadResult>() {

            @Override
            public void onSuccess(AppListTask.LoadResult response) {
                // isAdded() is checked because the steps below call getString and the providers,
                // which need the fragment to be attached.
                if (response == null || !isAdded()) {
                    ParentControlLogger.logWarn(TAG, "onSuccess -> response is null or Fragment not attached to context");
                    return;
                }
                // The list is shown now or after the rest of the 600 ms window. The data below is
                // set either way, so the adapter can be filled before the list becomes visible.
                ensureMinLoadingTime(startTime);

                List<AppInfo> appInfos = filterAppsByMode(response);
                // Removed packages with an enabled limit or type 0 are added back so they stay
                // editable; then all apps are sorted by AppInfo's natural order.
                final List<AppInfo> removedItems = collectMissingApps(appInfos);
                appInfos.addAll(removedItems);
                Collections.sort(appInfos);
                List<GroupInfo> groups =
                        GroupInfoProviderHelper.queryGroupInfosAsList(context, isMetaService);
                // May write corrected group names back to the provider and cache member icons.
                refreshGroupNames(groups, appInfos);
                Collections.sort(groups);

                // The empty view was hidden at the start of loadApps, so only the empty case is
                // handled here. The check counts apps before grouped ones are dropped.
                if (appInfos.size() == 0) {
                    setEmptyVisible(true);
                }
                List<Object> appList = new ArrayList<>(0);
                // Groups come first, followed by apps that belong to no group with a positive id.
                appList.addAll(groups);
                appList.addAll(removeGroupedApps(appInfos));
                adapter.setData(appList);
                items = appList;
                String query = null;
                if (searchView != null && searchView.getQuery() != null) {
                    query = searchView.getQuery().toString();
                }
                // A query typed while the load was running is applied again to the new data.
                if (!TextUtils.isEmpty(query)) {
                    filterByQuery(query);
                }
            }

            @Override
            public void onError() {
                // On failure the empty view replaces the progress view, and the list stays hidden.
                setEmptyVisible(true);
                setProgressVisible(false);
            }
        });
    }

    /**
     * Keeps packages in MetaServiceHelper's set in meta-service mode and packages outside it
     * otherwise, so each app appears in only one of the two modes. The order of getItems() is
     * kept.
     */
    private List<AppInfo> filterAppsByMode(AppListTask.LoadResult loadResult) {
        Set<String> packageNames = MetaServiceHelper.getAppPackageNames();
        List<AppInfo> allItems = loadResult.getItems();
        List<AppInfo> appInfos = new ArrayList<>();
        boolean metaService = isMetaService;
        for (AppInfo appInfo : allItems) {
            boolean inPackage = packageNames.contains(appInfo.getPackageName());
            if ((metaService && inPackage) || (!metaService && !inPackage)) {
                appInfos.add(appInfo);
            }
        }
        return appInfos;
    }

    /**
     * Applies a single-app dialog result without reloading. The restriction fields of the returned
     * SimpleAppInfo are copied onto the matching row of a copy of items. That row is then kept or
     * dropped, and the list is re-sorted, re-filtered and stored back in items.
     */
    private void handleTimeLimitResult(Intent data) {
        if (data == null) {
            return;
        }
        SimpleAppInfo appInfo = (SimpleAppInfo) SafeIntent.getExtra(data, "set_time_limit_app");
        if (appInfo == null) {
            return;
        }
        List<Object> appInfos = new ArrayList<>(items);
        boolean isTimeEnabled = false;
        AppInfo addedAppInfo = null;
        for (Object object : appInfos) {
            if (!(object instanceof AppInfo)) {
                continue;
            }

            AppInfo appInfoTmp = (AppInfo) object;
            // the last app seen is kept even when no package matches
            addedAppInfo = appInfoTmp;
            String packageName = appInfoTmp.getPackageName();
            if (!packageName.equals(appInfo.getPackageName())) {
                continue;
            }

            ParentControlLogger.logInfo(TAG, "onAppResult getPackageName");

            appInfoTmp.setRestrictedTimeEnabled(appInfo.isTimeEnabled());
            appInfoTmp.setType(appInfo.getType());
            isTimeEnabled = appInfo.isTimeEnabled();
            appInfoTmp.setRestrictedBackgroundTimeMin(appInfo.getRestrictedBackgroundTimeMin());
            appInfoTmp.setRestrictedTimeMin(appInfo.getRestrictedTimeMin());
            break;
        }

        if (addedAppInfo != null) {
            // A row with its limit now on, or of type 0, keeps its place and gets its icon cached.
            // Otherwise, a removed package is dropped, since collectMissingApps only keeps removed
            // packages that have a limit or type 0.
            if (isTimeEnabled || addedAppInfo.getType() == 0) {
                cacheAppIcon(addedAppInfo);
            } else if (isPackageListed(addedAppInfo)) {
                appInfos.remove(addedAppInfo);
            } else {
                ParentControlLogger.logError(TAG, "nothing to do");
            }
        }
        // sortComparator puts groups before apps, matching the order loadApps builds.
        appInfos.sort(sortComparator);
        String query = null;
        if (searchView != null && searchView.getQuery() != null) {
            query = searchView.getQuery().toString();
        }
        // With no query, the full list goes to the adapter. Otherwise setData(appInfos, false) is
        // used and the query runs again so the visible rows stay filtered.
        if (TextUtils.isEmpty(query)) {
            adapter.setData(appInfos);
        } else {
            adapter.setData(appInfos, false);
            filterByQuery(query);
        }
        this.items = appInfos;
        recyclerView.scrollToPosition(0);
    }

    /**
     * The scroll happens immediately, while the asynchronous load started by loadApps is still
     * running.
     */
    private void reloadAndScrollTop() {
        loadApps();
        recyclerView.scrollToPosition(0);
    }

    /**
     * Hides the soft keyboard on the focused view before filtering.
     */
    private boolean onQuerySubmit(Activity activity, String newText) {
        if (activity != null) {
            CommonUtils.showOrHideKeyboard(getContext(), activity.getCurrentFocus(), false);
        }
        return filterByQuery(newText);
    }

    /**
     * For each group with packages, the expected name is new_group_title formatted with a member
     * app's name. If the stored name matches one member's version it is kept. Otherwise the name
     * built from the first member found in apps is set and written through
     * GroupInfoProviderHelper. Example: members A and B with a stored name built from C leaves
     * matched false, so the name built from A is saved.
     */
    private void refreshGroupNames(List<GroupInfo> groups, List<AppInfo> apps) {
        if (groups == null || groups.isEmpty() || apps.isEmpty()) {
            return;
        }

        // Keyed by package name; a later entry with the same package replaces an earlier one.
        Map<String, AppInfo> packageToApp = new ArrayMap<>();
        for (AppInfo appInfo : apps) {
            if (appInfo != null) {
                packageToApp.put(appInfo.getPackageName(), appInfo);
            }
        }

        for (GroupInfo groupInfo : groups) {
            if (groupInfo == null || groupInfo.getPackageNames() == null
                    || groupInfo.getPackageNames().isEmpty()) {
                continue;
            }

            boolean matched = false;
            String newName = "";
            for (String pkg : groupInfo.getPackageNames()) {
                AppInfo appInfo = packageToApp.get(pkg);
                if (appInfo == null) {
                    continue;
                }
                // Icons are cached for every member found in apps, whether or not the name
                // changes.
                cacheAppIcon(appInfo);
                String alternate = getString(R.string.new_group_title, appInfo.getName());
                if (TextUtils.isEmpty(newName)) {
                    newName = alternate;
                }
                if (alternate.equals(groupInfo.getGroupName())) {
                    matched = true;
                }
            }

            if (matched) {
                ParentControlLogger.logInfo(TAG, "refreshGroupName -> group's name is right");
                continue;
            }

            // If no member is in apps, newName stays empty, and the unchanged stored name is still
            // written to the provider.
            if (!TextUtils.isEmpty(newName)) {
                groupInfo.setGroupName(newName);
            }
            ParentControlLogger.logInfo(TAG,
                    "refreshGroupName -> updateGroupId:" + groupInfo.getGroupId() + ", updateGroupName:"
                            + groupInfo.getGroupName());
            GroupInfoProviderHelper.updateGroupName(getActivity(), groupInfo.getGroupId(),
                    groupInfo.getGroupName());
        }
    }

    /**
     * Drops apps whose package maps to a positive group id in AppTimeProviderHelper. Iterating
     * backwards keeps the remaining indices valid while removing. Null or empty input is returned
     * as is, and null entries are kept.
     */
    private List<AppInfo> removeGroupedApps(List<AppInfo> apps) {
        if (apps == null || apps.size() == 0) {
            return apps;
        }
        Map<String, Integer> packageName2GroupIdMap = AppTimeProviderHelper.getAppGroupIds(context);
        List<AppInfo> newApps = new ArrayList<>(apps);
        for (int i = newApps.size() - 1; i >= 0; i--) {
            AppInfo appInfo = newApps.get(i);
            if (appInfo == null) {
                continue;
            }
            String packageName = appInfo.getPackageName();
            if (packageName2GroupIdMap.containsKey(packageName)) {
                Integer groupId = packageName2GroupIdMap.get(packageName);
                if (groupId == null || groupId.intValue() <= 0) {
                    continue;
                }

                ParentControlLogger.logDebug(TAG, "remove app because group");
                newApps.remove(i);
            }
        }

        return newApps;
    }

    /**
     * Only request code 4 is reported: one event for RESULT_OK and another for any other result,
     * including a cancel.
     */
    private void reportTimeLimitResult(int requestCode, int resultCode) {
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    ReporterUtils.reportEventField(2749, TYPE, isDayMode());
                } else {
                    ReporterUtils.reportEventField(2748, TYPE, isDayMode());
                }
                break;
            default:
                break;
        }
    }

    private void setEmptyVisible(boolean visible) {
        emptyView1.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setListVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showList() {
        setProgressVisible(false);
        setListVisible(true);
    }

    /**
     * Example: if the load took 250 ms, left is 350 and the list appears 350 ms later through a
     * Handler bound to the calling thread's looper. If it took 700 ms, left is -100, clamped to 0,
     * and the list shows at once.
     */
    private void ensureMinLoadingTime(long startTime) {
        long left = MIN_LOADING_TIME - (System.currentTimeMillis() - startTime);
        if (left < 0) {
            left = 0;
        }
        if (left > 0) {
            new Handler().postDelayed(() -> showListAfterDelay(), left);
        } else {
            showList();
        }
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes sure a LaunchAppInfo record exists for the package, labelled through PackageManager,
     * with type 3 in meta-service mode and 0 otherwise. It then writes a grayscale PNG of the
     * icon, named after the package, into the files directory on MyThreadPool if no such file
     * exists. A package unknown to PackageManager is logged, and only the icon step runs.
     */
    private void cacheAppIcon(final AppInfo appInfo) {
        final Context activity = getActivity();
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "context is null");
            return;
        }
        final String packageName = appInfo.getPackageName();
        LaunchAppInfo launchAppInfo = LaunchAppProviderHelper.queryLaunchAppInfo(activity, packageName);
        if (launchAppInfo == null) {
            PackageManager packageManager = activity.getPackageManager();
            try {
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(packageName, 0);
                String appName = PackageUtils.loadAppLabel(activity, applicationInfo, packageManager);
                int type = 0;
                if (isMetaService) {
                    type = 3;
                }
                LaunchAppInfo appInfoNew = new LaunchAppInfo(packageName, appName, type);
                LaunchAppProviderHelper.insertLaunchAppInfo(activity, appInfoNew);
            } catch (PackageManager.NameNotFoundException exp) {
                ParentControlLogger.logWarn(TAG, packageName + " PackageManager.NameNotFoundException");
            }
        }

        File file = new File(FileDeleteUtils.getFilesDirPath(activity) + File.separator
                + appInfo.getPackageName() + ".png");
        ParentControlLogger.logInfo(TAG, "PackageName:" + appInfo.getPackageName() + ",exist: " + file.exists());
        if (!file.exists()) {
            MyThreadPool.getInstance().submit(() -> {
                File iconFile = new File(FileDeleteUtils.getFilesDirPath(activity),
                        appInfo.getPackageName() + ".png");
                Bitmap bitmap = CommonUtils.bitmapFromDrawable(appInfo.getIcon());
                // Icons that cannot be turned into a bitmap produce no file, so the existence
                // check fails again on later calls.
                if (bitmap == null) {
                    return;
                }
                Bitmap grayBitmap = PictureUtils.toGrayscale(bitmap);
                PictureUtils.saveBitmap(grayBitmap, iconFile, Bitmap.CompressFormat.PNG);
            });
        }
    }

    private RelativeLayout.LayoutParams createCenterLayoutParams(int top) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only half of top is used as the margin, which centres the view in that space.
        layoutParams.setMargins(0, top / 2, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return layoutParams;
    }

    /**
     * Builds a row from the stored LaunchAppInfo, using the app name as pinyin as well. When no
     * record exists, none of the fields are set. appTimeMap is not read here.
     */
    private AppInfo createAppInfo(Map<String, AppTime> appTimeMap, String packageName, int type) {
        AppInfo appInfo = new AppInfo();
        LaunchAppInfo launchAppInfo = LaunchAppProviderHelper.queryLaunchAppInfo(context, packageName);
        if (launchAppInfo != null) {
            appInfo.setPackageName(launchAppInfo.getPackageName());
            appInfo.setName(launchAppInfo.getAppName());
            appInfo.setPinyin(launchAppInfo.getAppName());
            appInfo.setType(type);
        }
        return appInfo;
    }

    /**
     * Returns rows for packages that are in this mode's removed list but absent from items. A
     * package with an entry from queryAppTimesOn gets a row carrying its stored total and
     * background minutes with the limit enabled. A package that AppTypeProviderHelper maps to 0
     * gets a type-0 row, so a package in both maps yields two rows. Icons are also cached for
     * loaded apps that have a time entry.
     */
    private List<AppInfo> collectMissingApps(List<AppInfo> items) {
        Map<String, AppTime> appTimeMap = AppTimeProviderHelper.queryAppTimesOn(context);
        Set<String> appTimeSet = appTimeMap.keySet();

        Map<String, Integer> typeMap = AppTypeProviderHelper.getInstance().queryAllTypes(context);
        Set<String> typeSet = typeMap.keySet();

        Set<String> validPackageNames = new HashSet<>();
        List<AppInfo> filterInfos = new ArrayList<>(items);

        for (AppInfo appInfo : filterInfos) {
            String packageName = appInfo.getPackageName();
            validPackageNames.add(packageName);
            if (appTimeSet.contains(packageName)) {
                cacheAppIcon(appInfo);
            }
        }

        List<AppInfo> removedItems = new ArrayList<>(0);
        List<String> pkgs = LaunchAppProviderHelper.queryRemovedAppPkgs(context, isMetaService);
        for (String pkg : pkgs) {
            if (validPackageNames.contains(pkg)) {
                continue;
            }

            if (appTimeSet.contains(pkg)) {
                AppInfo appInfo = createAppInfo(appTimeMap, pkg, 1);
                int timeTotalMinute = appTimeMap.get(pkg).getTimeTotal();
                int backgroundTimeMinute = appTimeMap.get(pkg).getBackgroundTime();
                ParentControlLogger.logInfo(TAG, "timeTotal:" + timeTotalMinute);
                appInfo.setRestrictedTimeMin(timeTotalMinute);
                appInfo.setRestrictedBackgroundTimeMin(backgroundTimeMinute);
                appInfo.setRestrictedTimeEnabled(true);
                removedItems.add(appInfo);
            }

            if (typeSet.contains(pkg) && typeMap.get(pkg).intValue() == 0) {
                AppInfo appInfo = createAppInfo(appTimeMap, pkg, 0);
                removedItems.add(appInfo);
            }
        }

        return removedItems;
    }

    /**
     * Example: an unlimited app of type 1 with 0 minutes arrives with its limit on, 30 minutes
     * total and 0 background minutes. An existing non-zero total is kept. Type-0 apps and apps
     * that are already limited pass through unchanged.
     */
    private SimpleAppInfo toSimpleAppInfo(AppInfo appInfo) {
        SimpleAppInfo simpleAppInfo = new SimpleAppInfo(appInfo);
        if (!simpleAppInfo.isTimeEnabled() && simpleAppInfo.getType() != 0) {
            simpleAppInfo.setTimeEnabled(true);
            if (simpleAppInfo.getRestrictedTimeMin() == 0) {
                simpleAppInfo.setRestrictedTimeMin(30);
                simpleAppInfo.setRestrictedBackgroundTimeMin(0);
            }
        }
        return simpleAppInfo;
    }

    /**
     * Value sent under TYPE: 1 in meta-service mode, 0 otherwise.
     */
    private int isDayMode() {
        return isMetaService ? 1 : 0;
    }

    /**
     * Filters the list with the given query and updates the empty and content views.
     *
     * @param query query
     * @return true if query is not null, false if query is null
     */
    public boolean filterByQuery(String query) {
        if (query == null) {
            ParentControlLogger.logWarn(TAG, "the input newText is null");
            return false;
        }
        // Filtering is asynchronous, so visibility changes only when the adapter reports
        // completion. A non-empty query hides the batch button and shows emptyView when no rows
        // match. An empty query always shows the content and the batch button, even with no rows.
        adapter.getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                boolean isEmpty = adapter.getItemCount() == 0;
                contentLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                batchSettingButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                if (!"".equals(query)) {
                    batchSettingButton.setVisibility(View.GONE);
                } else {
                    batchSettingButton.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        return true;
    }

    /**
     * Sets whether this list shows meta services.
     *
     * @param metaService metaService
     */
    protected void setMetaService(boolean metaService) {
        isMetaService = metaService;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3 (batch button) and 4 (group edit) reload the list, and code 2 patches it in
        // place. Reporting runs for every result, including results that are not OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                case 4:
                    reloadAndScrollTop();
                    break;
                case 2:
                    handleTimeLimitResult(data);
                    break;
                default:
                    break;
            }
        }
        reportTimeLimitResult(requestCode, resultCode);
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> view is null");
            return;
        }
        switch (view.getId()) {
            case R.id.batch_setting_button:
                ReporterUtils.reportEventField(2740, TYPE, isDayMode());
                Intent intent = new Intent(activity, AppBatchSettingsActivity.class);
                intent.putExtra("is_meta_service", isMetaService);
                startActivityForResult(intent, 3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because the view setup and provider calls use it outside the lifecycle
        // callbacks.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater yields no view, and no load starts.
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_app_service_list, container, false);
        CommonUtils.showOlderDividers(view);
        // Views must exist before loadApps, because it toggles the progress, empty and list views
        // straight away.
        initViews(view);
        loadApps();
        return view;
    }

    /**
     * Nulls sort last, groups come before apps, apps follow their natural order, and groups sort
     * by descending group id. Example: groups with ids 2 and 5 sort as 5, then 2.
     */
    private static Comparator<Object> sortComparator = (object1, object2) -> {
        if (object1 == null && object2 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> object1 and object2 is null");
            return 0;
        }
        if (object1 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> object1 is null");
            return 1;
        }
        if (object2 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> object2 is null");
            return -1;
        }
        if (object1 instanceof GroupInfo && object2 instanceof AppInfo) {
            return -1;
        } else if (object1 instanceof AppInfo && object2 instanceof GroupInfo) {
            return 1;
        } else if (object1 instanceof AppInfo && object2 instanceof AppInfo) {
            return ((AppInfo) object1).compareTo((AppInfo) object2);
        } else if (object1 instanceof GroupInfo && object2 instanceof GroupInfo) {
            return ((GroupInfo) object2).getGroupId() - ((GroupInfo) object1).getGroupId();
        } else {
            return 0;
        }
    };
}
