/*
 * Shows the time-limit list of app groups and single apps, and opens the editors for them.
 * loadAppList runs AppListTask through UseCaseHandler; its success callback adds extra apps from
 * the launch-provider list, renames groups, drops apps that belong to a group and hands the
 * adapter a list with the groups first and then the apps. Tapping an item or the batch button
 * starts an activity for a result. onActivityResult either reloads the whole list (request 3 or 4)
 * or patches one app in place (request 2). mApplicationContext is set in onCreate, so it must run
 * before onCreateView builds the views.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.data.LaunchAppInfo;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.helper.LaunchAppProviderHelper;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.GroupInfoProviderHelper;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.applist.load.AppListTask;
import com.huawei.parentcontrol.ui.activity.AppBatchSettingsActivity;
import com.huawei.parentcontrol.ui.activity.TimeLimitDialogActivity;
import com.huawei.parentcontrol.utils.FileDeleteUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.image.PictureUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.task.UseCase;
import com.huawei.parentcontrol.task.UseCaseHandler;
import com.huawei.parentcontrol.ui.adapter.AppListAdapter;
import com.huawei.parentcontrol.ui.adapter.AppListViewTypeResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//应用及应用组列表
public class AppListFragment extends Fragment implements View.OnClickListener {
    /**
     * Minutes pre-filled when the dialog turns on a limit for an app that has zero restricted
     * minutes.
     */
    private static final int LIMIT_TIME_30M = 30;
    private static final String TAG = "AppListFragment";
    /**
     * Height in dp that is subtracted, together with the progress view's own height, when the
     * progress view is centred vertically.
     */
    private static final int PROGRESS_VIEW_HEIGHT_DP = 120;
    /**
     * Shortest time in ms the progress view stays on screen after loading starts.
     */
    private static final int DELAY_MILLS = 600;
    //排序规则——组在应用前,组按照id降序
    private static Comparator<Object> itemComparator = (obj1, obj2) -> {
        if (obj1 == null && obj2 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> o1 and o2 is null");
            return 0;
        }
        if (obj1 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> o1 is null");
            return 1;
        }
        if (obj2 == null) {
            ParentControlLogger.logWarn(TAG, "compare -> o2 is null");
            return -1;
        }
        if (obj1 instanceof GroupInfo && obj2 instanceof AppInfo) {
            return -1;
        }
        if (obj1 instanceof AppInfo && obj2 instanceof GroupInfo) {
            return 1;
        }
        if (obj1 instanceof AppInfo && obj2 instanceof AppInfo) {
            return ((AppInfo) obj1).compareTo((AppInfo) obj2);
        }
        if (obj1 instanceof GroupInfo && obj2 instanceof GroupInfo) {
            return ((GroupInfo) obj2).getGroupId() - ((GroupInfo) obj1).getGroupId();
        }
        return 0;
    };
    private Context mApplicationContext;
    private AppListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mProgressView;
    private View mAddAppButton;
    private View mEmptyView;
    private LinearLayout mLl_emptyView;
    private RelativeLayout mRl_contentView;
    /**
     * The unfiltered items last handed to the adapter. loadAppList and applyTimeLimitResult
     * replace this list rather than editing it, and applyTimeLimitResult starts from it.
     */
    private List<Object> mDisplayItems = new ArrayList<>();
    /**
     * Last text passed to filterApps, which may be null. When it is non-empty, it is applied again
     * after a time-limit result rebuilds the list.
     */
    private String mFilterText;

    public AppListFragment() {
    }

    //打开时间设置弹框
    private void openTimeLimitDialog(AppInfo item) {
        SimpleAppInfo info = new SimpleAppInfo(item);
        if (!info.isTimeEnabled() && info.getType() != 0) {
            info.setTimeEnabled(true);
            //如果包含的时间设置为0
            if (info.getRestrictedTimeMin() == 0) {
                //默认30分钟
                info.setRestrictedBackgroundTimeMin(0);
                info.setRestrictedTimeMin(LIMIT_TIME_30M);
            }
        }
        Intent intent = new Intent(mApplicationContext, TimeLimitDialogActivity.class);
        intent.putExtra("set_time_limit_app", info);
        intent.putExtra("set_time_limit_is_batch", false);
        // Request 2 comes back to applyTimeLimitResult when the result is RESULT_OK.
        startActivityForResult(intent, 2);
    }
    //组被点击后打开组设置弹框
    private void openGroupSettings(GroupInfo item) {
        Intent intent = new Intent(mApplicationContext, AppBatchSettingsActivity.class);
        intent.putExtra("modify_group", true);
        intent.putExtra("set_time_limit_group", item);
        // Request 4 reloads the list on RESULT_OK and is reported in either case.
        startActivityForResult(intent, 4);
    }
    //初始化批量按钮
    private void initBatchButton(View view) {
        mAddAppButton = view.findViewById(R.id.batch_setting_button);
        mAddAppButton.setOnClickListener(this);
    }

    private void initEmptyViews(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mLl_emptyView = view.findViewById(R.id.ll_empty_view);
        mRl_contentView = view.findViewById(R.id.rl_content_view);
    }

    private void initProgressView(View rootView) {
        mProgressView = rootView.findViewById(R.id.progress_view);
        Activity activity = getActivity();
        if (activity != null) {
            final View contentView = activity.findViewById(android.R.id.content);
            // The listener removes itself, so it runs only once, after the first layout pass, when
            // the heights are known. Top margin = (content height - 120dp - progress height) / 2.
            // At density 3 with 2000 px of content and a 100 px view, that is (2000 - 360 - 100) /
            // 2 = 770 px.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int contentHeight = contentView.getHeight();
                    //减去120dp和自身高度, 再折半
                    int paddingTop = (contentHeight - DisplayUtils.dp2px(mApplicationContext, PROGRESS_VIEW_HEIGHT_DP)
                            - mProgressView.getHeight()) / 2;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, paddingTop, 0, 0);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mProgressView.setLayoutParams(layoutParams);
                }
            });
        }
    }

    //初始化recyclerView
    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.app_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mApplicationContext));
        // The adapter is built with the mDisplayItems list that exists at this moment. Later lists
        // reach it through setData.
        mAdapter = new AppListAdapter(mApplicationContext, new AppListViewTypeResolver(), mDisplayItems);
        mAdapter.setOnItemClickListener((view1, item, position) -> onItemClick(view1, item, position));
        mRecyclerView.setAdapter(mAdapter);
    }

    //初始化各布局view
    private void initViews(View rootView) {
        initEmptyViews(rootView);
        initProgressView(rootView);
        initRecyclerView(rootView);
        initBatchButton(rootView);
    }
    //判断是否在启动表中，在为true,不在为false
    private boolean isAppInLaunchList(AppInfo item) {
        //获取删除的app中的package名
        List<String> packages = LaunchAppProviderHelper.queryRemovedAppPkgs(mApplicationContext, false);
        String packageName = item.getPackageName();
        return packages.contains(packageName);
    }
    //点击item,区分应用、组进行操作
    private void onItemClick(View view, Object item, int position) {
        if (item instanceof AppInfo) {
            openTimeLimitDialog((AppInfo) item);
        } else if (item instanceof GroupInfo) {
            openGroupSettings((GroupInfo) item);
        } else {
            ParentControlLogger.logWarn(TAG, "unknown item");
        }
    }

    /**
     * Visibility depends on the adapter's item count after filtering, not on resultCount.
     */
    private void updateEmptyState(String query, int resultCount) {

        if (mAdapter.getItemCount() != 0) {
            //设置当前显示值
            mRl_contentView.setVisibility(View.VISIBLE);
            mAddAppButton.setVisibility(View.VISIBLE);
            mLl_emptyView.setVisibility(View.GONE);
        }
        else {
            //设置当前null值
            mRl_contentView.setVisibility(View.GONE);
            mAddAppButton.setVisibility(View.GONE);
            mLl_emptyView.setVisibility(View.VISIBLE);
        }

        // This overrides the button state set above: any non-empty query hides the batch button,
        // and an empty query shows it even when the list is empty.
        if (!"".equals(query)) {
            mAddAppButton.setVisibility(View.GONE);
        } else {
            mAddAppButton.setVisibility(View.VISIBLE);
        }
    }

    //隐藏进度，显示反馈
    private void showContent() {
        setProgressVisible(false);
        setRecyclerVisible(true);
    }

    private void setRecyclerVisible(boolean visible) {
        mRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private void setProgressVisible(boolean visible) {
        mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The text is saved before the null check, so a null clears the saved filter and returns false
     * without filtering. Otherwise filtering runs through the adapter's Filter, and the empty
     * state is updated in its callback.
     */
    public boolean filterApps(String newText) {
        //保存为当前过滤值
        mFilterText = newText;
        //未输入
        if (newText == null) {
            ParentControlLogger.logWarn(TAG, "the input newText is null");
            return false;
        }
        mAdapter.getFilter().filter(newText, resultCount -> updateEmptyState(newText, resultCount));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the hosting Activity itself, and it is used as the context for the views,
        // intents and providers.
        mApplicationContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_app_list, container, false);
        CommonUtils.showOlderDividers(rootView);
        initViews(rootView);
        // Loading starts only after initViews, because loadAppList changes the visibility of those
        // views right away.
        loadAppList();
        return rootView;
    }


    //加载应用列表
    private void loadAppList() {
        // Shows only the progress view, and records the start time so that hideProgressDelayed can
        // enforce the 600 ms minimum.
        setEmptyViewVisible(false);
        //显示progress
        setProgressVisible(true);
        setRecyclerVisible(false);
        long startLoadTime = System.currentTimeMillis();
        List<Integer> appTypes = new ArrayList<>();
        appTypes.add(4);
        AppListTask useCase = new AppListTask(mApplicationContext, AppInfoDataSource.getInstance(), appTypes);
        AppListTask.LoadParams requestValues = new AppListTask.LoadParams();
        UseCaseHandler.getInstance().execute(useCase, requestValues, new UseCase.UseCaseCallback<AppListTask.LoadResult>() {
            @Override
            public void onError() {
                // On error the progress view is hidden and the empty view is shown, while the
                // RecyclerView stays hidden.
                setEmptyViewVisible(true);
                setProgressVisible(false);
            }

            @Override
            public void onSuccess(AppListTask.LoadResult response) {
                // The later steps call getString and getActivity, which need the fragment to be
                // attached.
                if (response == null || !isAdded()) {
                    //response为null，再则fragment还没有在context中则不会响应
                    ParentControlLogger.logWarn(TAG, "onSuccess -> response is null or Fragment not attached to context");
                    return;
                }
                //隐藏进度并延迟显示
                hideProgressDelayed(startLoadTime);
                //从response中获得数据
                List<AppInfo> resultApps = response.getItems();
                // The loader's list is changed in place: getExtraApps adds launch-provider
                // packages it did not return, and then everything is sorted by AppInfo's natural
                // order.
                resultApps.addAll(getExtraApps(resultApps));
                Collections.sort(resultApps);
                //查询出所有group
                List<GroupInfo> groupInfoList = GroupInfoProviderHelper.queryGroupInfosAsList(mApplicationContext, false);
                //刷新group名字
                refreshGroupNames(groupInfoList, resultApps);
                Collections.sort(groupInfoList);
                //存放处理好的应用列表和组列表
                List<Object> datas = new ArrayList<>(0);
                datas.addAll(groupInfoList);
                //去除已在组内的应用
                datas.addAll(removeGroupedApps(resultApps));
                mAdapter.setData(datas);
                // The field is updated after setData, so applyTimeLimitResult later starts from
                // exactly what the adapter received.
                mDisplayItems = datas;
            }
        });
    }

    private void setEmptyViewVisible(boolean visible) {
        mEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //延迟显示内容
    private void hideProgressDelayed(long startLoadTime) {
        // For example, a load that took 200 ms shows the content after another 400 ms, while one
        // that took 700 ms shows it at once. new Handler() binds to the Looper of the thread that
        // calls this method.
        long loadCost = System.currentTimeMillis() - startLoadTime;
        if (loadCost < DELAY_MILLS) {
            new Handler().postDelayed(() -> showContent(), DELAY_MILLS - loadCost);
        } else {
            setProgressVisible(false);
            setRecyclerVisible(true);
        }
    }
    
    //修改应用后刷新组名
    private void refreshGroupNames(List<GroupInfo> groupInfoList, List<AppInfo> resultApps) {
        if (groupInfoList == null || groupInfoList.isEmpty() || resultApps.isEmpty()) {
            return;
        }
        // Maps package name to loaded app, so each group member is looked up by key instead of by
        // scanning the list.
        Map<String, AppInfo> appInfoMap = new ArrayMap<>();
        for (AppInfo appInfo : resultApps) {
            if (appInfo == null) {
                continue;
            }
            appInfoMap.put(appInfo.getPackageName(), appInfo);
        }
        for (GroupInfo item : groupInfoList) {
            if (item == null || item.getPackageNames() == null || item.getPackageNames().isEmpty()) {
                continue;
            }
            String autoGroupName = "";
            boolean isAutoNamed = false;
            for (String pkgs : item.getPackageNames()) {
                AppInfo appInfo = appInfoMap.get(pkgs);
                if (appInfo == null) {
                    continue;
                }
                // Makes sure every group member that was found has a launch-table entry and a
                // cached icon file.
                this.cacheAppData(appInfo);
                String appName = this.getString(R.string.new_group_title, appInfo.getName());
                if (TextUtils.isEmpty(autoGroupName)) {
                    autoGroupName = appName;
                }
                //组名与某个自动生成的名字一致
                if (appName.equals(item.getGroupName())) {
                    isAutoNamed = true;
                }
            }
            if (!isAutoNamed) {
                if (!TextUtils.isEmpty(autoGroupName)) {
                    item.setGroupName(autoGroupName);
                }
                ParentControlLogger.logInfo(TAG, "refreshGroupName -> updateGroupName:" + item.getGroupId() + "," + item.getGroupName());
                GroupInfoProviderHelper.updateGroupName(getActivity(), item.getGroupId(), item.getGroupName());
            }
        }
    }
    //在组内则移除，组外显示
    private List<AppInfo> removeGroupedApps(List<AppInfo> appInfoList) {
        if (appInfoList == null || appInfoList.size() == 0) {
            return appInfoList;
        }
        //应用列表
        List<AppInfo> resultApps = new ArrayList<>(appInfoList);
        //查询出所有app的groupId
        Map<String, Integer> appsWithinGroups = AppTimeProviderHelper.getAppGroupIds(this.mApplicationContext);
        //倒序遍历app列表
        for (int i = resultApps.size() - 1; i >= 0; i--) {
            AppInfo info = resultApps.get(i);
            if (info == null) {
                continue;
            }
            //app包名
            String packageName = info.getPackageName();
            //在app组中则移除app
            if (appsWithinGroups.containsKey(packageName) && appsWithinGroups.get(packageName) > 0) {
                //在组内不显示，即移除
                ParentControlLogger.logDebug(TAG, "remove app because group");
                resultApps.remove(i);
            }
        }
        return resultApps;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3 || requestCode == 4) {
                refreshList();
            }
            if (requestCode == 2) {
                applyTimeLimitResult(data);
            }
        }
        reportActivityResult(requestCode, resultCode);
    }

    /**
     * Reloading shows the progress view again and scrolls back to the top.
     */
    private void refreshList() {
        loadAppList();
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Copies the dialog's limit settings onto the first AppInfo with the same package. That app is
     * cached if its limit is now on or its type is 0. Otherwise it is dropped when
     * queryRemovedAppPkgs lists it, for example a type 1 app whose limit was turned off. The list
     * is then re-sorted with itemComparator even when no app matched.
     */
    private void applyTimeLimitResult(Intent data) {
        if (data == null) {
            return;
        }
        SimpleAppInfo info = (SimpleAppInfo) SafeIntent.getExtra(data, "set_time_limit_app");
        if (info == null) {
            return;
        }
        boolean needToShow = false;
        AppInfo targetApp = null;
        // Only the list is new: the AppInfo objects are shared, so the setters below also change
        // the entries held by the old list.
        List<Object> items = new ArrayList<>(mDisplayItems);
        for (Object item : items) {
            if (!(item instanceof AppInfo)) {
                continue;
            }
            AppInfo appInfo = (AppInfo) item;
            if (appInfo.getPackageName().equals(info.getPackageName())) {
                targetApp = appInfo;
                ParentControlLogger.logInfo(TAG, "onAppResult getPackageName");
                needToShow = info.isTimeEnabled();
                appInfo.setType(info.getType());
                appInfo.setRestrictedTimeEnabled(info.isTimeEnabled());
                appInfo.setRestrictedTimeMin(info.getRestrictedTimeMin());
                appInfo.setRestrictedBackgroundTimeMin(info.getRestrictedBackgroundTimeMin());
                break;
            }
        }
        if (targetApp != null) {
            if (needToShow || targetApp.getType() == 0) {
                this.cacheAppData(targetApp);
            } else if (isAppInLaunchList(targetApp)) {
                items.remove(targetApp);
            } else {
                ParentControlLogger.logError(TAG, "nothing to do");
            }
        }
        // Sort the items
        Collections.sort(items, itemComparator);
        // With a saved filter, the full list is set first and then the filter is run again, so the
        // screen keeps showing only the matching subset.
        if (!TextUtils.isEmpty(mFilterText)) {
            mAdapter.setData(items, false);
            filterApps(mFilterText);
        } else {
            mAdapter.setData(items);
        }
        mDisplayItems = items;
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Only request 4 is reported, with one event id for RESULT_OK and another for any other
     * result.
     */
    private void reportActivityResult(int requestCode, int resultCode) {
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                ReporterUtils.reportEventWithUser(2749);
            } else {
                ReporterUtils.reportEventWithUser(2748);
            }
        }
    }

    //创建app对象
    private AppInfo createAppInfo(Map<String, AppTime> applicationTimeMap, String packageName, int type) {
        AppInfo appInfo = new AppInfo();
        LaunchAppInfo launchInfo = LaunchAppProviderHelper.queryLaunchAppInfo(mApplicationContext, packageName);
        if (launchInfo == null) {
            return appInfo;
        }
        appInfo.setPackageName(launchInfo.getPackageName());
        appInfo.setName(launchInfo.getAppName());
        appInfo.setPinyin(launchInfo.getAppName());
        appInfo.setType(type);
        return appInfo;
    }

    /**
     * Adds packages from queryRemovedAppPkgs that the loader did not return. Those with a time
     * limit become type 1 with the stored total as their limit. Those whose stored type is 0 are
     * added as type 0. A package that matches both rules is added once, as type 1. Loaded apps that have a
     * limit get their launch entry and icon cached.
     */
    private List<AppInfo> getExtraApps(List<AppInfo> resultApps) {
        //设置时间的应用列表
        Map<String, AppTime> applicationTimeMap = AppTimeProviderHelper.queryAppTimesOn(mApplicationContext);
        //包名集合
        Set<String> packages = applicationTimeMap.keySet();
        //应用和类型
        Map<String, Integer> applicationTypeMap = AppTypeProviderHelper.getInstance().queryAllTypes(mApplicationContext);
        //有类型的应用包名集合
        Set<String> typePackages = applicationTypeMap.keySet();
        // Packages the loader already returned are skipped in the loop over removed packages, so
        // no app is added twice.
        Set<String> displayApps = new HashSet<>();
        //去除重复的
        for (AppInfo item : resultApps) {
            displayApps.add(item.getPackageName());
            // Only loaded apps that have an entry in the time map get a launch entry and icon
            // cached.
            if (packages.contains(item.getPackageName())) {
                //添加或更新已存在数据
                cacheAppData(item);
            }
        }
        List<AppInfo> extraApps = new ArrayList<>(0);
        //获取删除的应用的包名
        List<String> packageNames = LaunchAppProviderHelper.queryRemovedAppPkgs(mApplicationContext, false);
        //遍历应用包名
        for (String item : packageNames) {
            //过滤已显示的
            if (displayApps.contains(item)) {
                continue;
            }
            //应用设置时间在此显示
            if (packages.contains(item)) {
                AppInfo appInfo = createAppInfo(applicationTimeMap, item, 1);
                int timeTotal = applicationTimeMap.get(item).getTimeTotal();
                ParentControlLogger.logInfo(TAG, "timeTotal:" + timeTotal);
                appInfo.setRestrictedTimeMin(timeTotal);
                appInfo.setRestrictedTimeEnabled(true);
                extraApps.add(appInfo);
            } else if (typePackages.contains(item)) {
                //类型为0的应用
                int type = applicationTypeMap.get(item);
                // Packages that appear only in the type map with a non-zero type are not added.
                if (type == 0) {
                    AppInfo info = createAppInfo(applicationTimeMap, item, type);
                    extraApps.add(info);
                }
            }
        }
        return extraApps;
    }

    //保存或更新已存在的数据
    private void cacheAppData(AppInfo app) {
        // 如果启动表中没有则手动添加
        //上下文
        Context context = getActivity();
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "context is null");
            return;
        }
        //应用包名
        String packageName = app.getPackageName();
        //应用不在启动表中
        if (LaunchAppProviderHelper.queryLaunchAppInfo(context, packageName) == null) {
            //PackageManager管理不同包的apk
            PackageManager pm = context.getPackageManager();
            try {
                //获取应用的Application
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                //加载应用标签
                String label = PackageUtils.loadAppLabel(context, appInfo, pm);
                //添加启动表应用
                LaunchAppProviderHelper.insertLaunchAppInfo(context, new LaunchAppInfo(packageName, label, 0));
            } catch (PackageManager.NameNotFoundException e) {
                ParentControlLogger.logWarn(TAG, packageName + " PackageManager.NameNotFoundException");
            }
        }
        // 如果文件已存在，则不需要更新图标
        //应用图标文件
        File file = new File(FileDeleteUtils.getFilesDirPath(context) + File.separator + app.getPackageName() + ".png");
        ParentControlLogger.logInfo(TAG, "PackageName:" + app.getPackageName() + ",exist: " + file.exists());
        if (!file.exists()) {
            // Same path as the check above, built with the two-argument File constructor.
            file = new File(FileDeleteUtils.getFilesDirPath(context), app.getPackageName() + ".png");
            //将drawable转为bitmap
            Bitmap bitmap = CommonUtils.bitmapFromDrawable(app.getIcon());
            //转换后保存到文件
            if (bitmap != null) {
                // Nothing is written when the icon cannot be turned into a bitmap.
                PictureUtils.saveBitmap(PictureUtils.toGrayscale(bitmap), file, Bitmap.CompressFormat.PNG);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> view is null");
            return;
        }
        int id = v.getId();
        if (id != R.id.batch_setting_button) {
            return;
        }
        ReporterUtils.reportEventWithUser(2740);
        startActivityForResult(new Intent(getActivity(), AppBatchSettingsActivity.class), 3);
    }
}
