/*
 * Holds one app's usage record for the parent-control screens: package, display name, icon, total
 * time, percentage, restriction and removed flags, plus per-hour and per-day usage arrays. Name
 * and icon come from one of two paths. resolveAppInfo reads PackageManager and falls back to the
 * launcher provider record for uninstalled apps. resolveAppInfoForChild tries the cached name
 * table, PackageManager (including grouped packages), a saved icon in the DB or a PNG file, and
 * finally asynchronous app-market fetches whose callbacks fill mAppIcon and mAppName later. The
 * update methods add usage arrays index by index into the sparse arrays and add to mTimeElapsed as
 * they go.
 */
package com.huawei.parentcontrol.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseLongArray;

import androidx.core.content.ContextCompat;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.callback.DrawableResponseListener;
import com.huawei.parentcontrol.callback.StringResponseListener;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppNameTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppNameDbHelper;
import com.huawei.parentcontrol.helper.LaunchAppProviderHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.FileDeleteUtils;
import com.huawei.parentcontrol.utils.MultiPackageUtils;
import com.huawei.parentcontrol.utils.UsageStatUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.image.PictureUtils;
import com.huawei.parentcontrol.utils.manager.AppInfoManager;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

/**
 * app使用情况信息
 *
 */
public class AppUsageInfo {
    private static final String TAG = "AppUsageInfo";

    /**
     * 包名
     */
    private String mPackageName = null;

    /**
     * 应用名
     */
    private String mAppName = null;

    /**
     * 图标
     */
    private Drawable mAppIcon = null;

    /**
     * 使用时间
     */
    private long mTimeElapsed = 0;

    /**
     * 使用时长百分比
     */
    private int mProcess = 0;

    /**
     * Keys are array indexes 0..n-1. A new object starts with an empty array (size 0), so
     * updateUsagePerHour rejects any non-empty input until setUsagePerHour sizes it.
     */
    private SparseLongArray mUsagePerHour = new SparseLongArray();
    /**
     * Same index layout as the hourly array. Index 0 is kept, but updateUsagePerDay leaves it out
     * of mTimeElapsed.
     */
    private SparseLongArray mUsagePerDay = new SparseLongArray();

    /**
     * 是否已删除应用
     */
    private boolean mIsRemoved;

    /**
     * 应用是否处于被限制状态
     */
    private boolean mIsRestriction = false;

    /**
     * 获取应用名和图标
     */
    private void getAppNameAndIconByPackageManager(Context context, String packageName) {
        // Shared helper for resolveAppInfoForChild, called first for the requested package and
        // then for each grouped package until an icon appears.
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            ParentControlLogger.logWarn(TAG, "getAppNameAndIconByPackageManager: pm is null");
            return;
        }

        try {
            // Throws NameNotFoundException when the package is not installed, which leaves both
            // fields unchanged.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // The icon is always overwritten, but the name is set only when still empty, so a name
            // from the cached table or from an earlier package wins over this label.
            setAppIcon(PackageUtils.loadAppIcon(context, info, pm));
            if (TextUtils.isEmpty(mAppName)) {
                setAppName(PackageUtils.loadAppLabel(context, info, pm));
            }
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "getAppNameAndIconByPackageManager: get NameNotFoundException" + packageName);
        }
    }

    /**
     * 从本地数据库、缓存文件或应用市场加载App图标
     */
    private void updateAppIconFromDb(Context context, ParentAppListDbHelper.TimePickerListener listener) {
        // First source is the stored icon in the app-list database; a hit ends the method without
        // any file or network work.
        Drawable appIcon = ParentAppListDbHelper.getInstance().queryAppIcon(mPackageName);
        if (appIcon != null) {
            mAppIcon = appIcon;
            return;
        }

        // Second source is a PNG in the app files directory named after the package, e.g.
        // com.example.game.png; onResponse below writes this same file.
        String path = FileDeleteUtils.getFilesDirPath(context) + File.separator + mPackageName + ".png";
        final File imageFile = new File(path);
        // Decoding goes through an Activity, so with any other context type the file is skipped
        // even when it exists.
        if (imageFile.exists() && context instanceof Activity) {
            Bitmap bitmap = PictureUtils.getBitmapByPath((Activity) context, path);
            if (bitmap != null) {
                mAppIcon = new BitmapDrawable(bitmap);
            }
        }

        // A task is registered only when nothing local was found, so the listener waits only for
        // icons the screen still lacks.
        if (mAppIcon == null) {
            listener.addIconLoadTask();
        }
        // Captured before the request because the callbacks change mAppIcon; onFinish uses this
        // value so finishOneTask pairs exactly with the addIconLoadTask above.
        final boolean needShowIconSync = (mAppIcon == null);

        // The market fetch runs even when the file supplied an icon, so the saved PNG can be
        // refreshed from the response.
        AppInfoManager.getInstance().fetchAppIcon(mPackageName, new DrawableResponseListener() {
            @Override
            public void onError(int errCode) {
                ParentControlLogger.logWarn(TAG, "reqAppIconUrl err:" + errCode);
                // 获取失败时使用默认图标
                if (mAppIcon == null) {
                    mAppIcon = ContextCompat.getDrawable(GlobalContextHelper.getAppContext(), R.drawable.default_app_icon);
                }
            }

            @Override
            public void onResponse(Drawable icon) {
                // A locally loaded icon is kept; the response only fills an icon that is still
                // missing.
                if (mAppIcon == null) {
                    mAppIcon = icon;
                }

                // Only bitmap responses are saved, and only with an Activity context. The old file
                // is deleted first, and if that delete fails nothing is written.
                if (icon instanceof BitmapDrawable && context instanceof Activity) {
                    if (imageFile.exists()) {
                        boolean result = imageFile.delete();
                        if (!result) {
                            ParentControlLogger.logWarn(TAG,"updateAppIconFromDb:delete image fail");
                            return;
                        }
                    }
                    // The saved PNG is what the file branch above reads on the next load.
                    PictureUtils.saveBitmap(((BitmapDrawable) icon).getBitmap(), imageFile, Bitmap.CompressFormat.PNG);
                }
            }

            @Override
            public void onFinish() {
                if (needShowIconSync) {
                    listener.finishOneTask();
                }
            }
        });
    }

    /**
     * 查找应用市场中对应包名的应用名
     *
     * @param listener 加载任务监听
     */
    private void updateAppNameFromAppMarket(ParentAppListDbHelper.TimePickerListener listener) {
        // Registered before the request and finished in onFinish, so each market name lookup
        // counts as one pending task.
        listener.addIconLoadTask();
        // 需要联网到应用市场加载APP信息
        AppInfoManager.getInstance().fetchAppName(mPackageName, new StringResponseListener() {
            @Override
            public void onError(int errCode) {
                ParentControlLogger.logWarn(TAG, "IOnGetAppName err:" + errCode);
                // On error the package name becomes the display name, so the name is never left
                // empty after a failed fetch.
                mAppName = mPackageName;
            }

            @Override
            public void onResponse(String data) {
                mAppName = data;
            }

            @Override
            public void onFinish() {
                listener.finishOneTask();
            }
        });
    }

    /**
     * getter
     *
     * @return 图标
     */
    public Drawable getAppIcon() {
        return mAppIcon;
    }

    /**
     * getter
     *
     * @return 应用名
     */
    public String getAppName() {
        return mAppName;
    }

    /**
     * getter
     *
     * @return 包名
     */
    public String getAppPkgName() {
        return mPackageName;
    }

    /**
     * getter
     *
     * @return 使用时间
     */
    public long getElapsedTime() {
        return mTimeElapsed;
    }

    /**
     * getter
     *
     * @return 使用时间百分比
     */
    public int getProcess() {
        return mProcess;
    }

    /**
     * getter
     *
     * @return 是否已删除
     */
    public boolean isRemoved() {
        return mIsRemoved;
    }

    /**
     * 获取应用限制状态
     *
     * @return 是否限制
     */
    public boolean isRestriction() {
        return mIsRestriction;
    }

    /**
     * 解析数据获取应用信息
     *
     * @param context     上下文
     * @param packageName 包名
     */
    public void resolveAppInfo(Context context, String packageName) {
        // With a null context or an empty package the method returns at once and leaves name and
        // icon as they were.
        if (context == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(TAG, "resolveAppInfo -> get null params");
            return;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            ParentControlLogger.logWarn(TAG, "error: pm is null");
            return;
        }

        // himovie单独处理
        if ("local.com.huawei.himovie".equals(packageName)) {
            // This package takes icon and label through the package-name helpers and returns
            // before the getApplicationInfo lookup below.
            setAppIcon(PackageUtils.loadAppIconByPackage(context, packageName, pm));
            setAppName(PackageUtils.loadAppLabelByPackage(context, packageName, pm));
            ParentControlLogger.logError(TAG, "resolveAppInfo -> load himovie");
            return;
        }

        try {
            // Throws for packages that are no longer installed, which sends the method to the
            // launcher-provider fallback.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            /* 已被删除的应用无法从pm获取到信息，在异常分支中处理 */
            setAppIcon(PackageUtils.loadAppIcon(context, info, pm));
            setAppName(PackageUtils.loadAppLabel(context, info, pm));
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "resolveAppInfo() -> get NameNotFoundException");

            // If the provider has no record, or its status is anything other than 1 or 4, icon and
            // name stay unchanged.
            LaunchAppInfo launchAppInfo = LaunchAppProviderHelper.queryLaunchAppInfo(context, packageName);
            if (launchAppInfo != null) {
                // 状态1或4时按已删除应用处理
                if (launchAppInfo.getAppStatus() == 1
                        || launchAppInfo.getAppStatus() == 4) {
                    // Uninstalled apps get the platform's default app icon together with the name
                    // stored in the provider record.
                    setAppIcon(ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon));
                    ParentControlLogger.logError(TAG, "appName: " + launchAppInfo.getAppName()
                        + " has been removed yet");
                    setAppName(launchAppInfo.getAppName());
                }
            }
        }
    }

    /**
     * 解析数据获取应用信息-子调用
     *
     * @param context  上下文
     * @param packageName 包名
     * @param listener 加载任务监听
     */
    public void resolveAppInfoForChild(Context context, String packageName,
                                       ParentAppListDbHelper.TimePickerListener listener) {
        // The listener is required because the database, file and market fallbacks below report
        // their pending work to it.
        if (context == null || TextUtils.isEmpty(packageName) || listener == null) {
            ParentControlLogger.logWarn(TAG, "resolveAppInfoForChild: get null params");
            return;
        }

        // 先从数据库中获取应用名
        ParentAppNameTable table = ParentAppNameDbHelper.getInstance().queryByPackageName(packageName);
        // A cached name is taken first; every later step fills the name only when it is still
        // empty.
        if (table != null && !TextUtils.isEmpty(table.getAppName())) {
            mAppName = table.getAppName();
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            // Returning here also skips the database and market fallbacks, so name and icon may
            // stay null.
            ParentControlLogger.logWarn(TAG, "resolveAppInfoForChild: pm is null");
            return;
        }

        // himovie单独处理
        if ("local.com.huawei.himovie".equals(packageName)) {
            setAppIcon(PackageUtils.loadAppIconByPackage(context, packageName, pm));
            if (TextUtils.isEmpty(mAppName)) {
                setAppName(PackageUtils.loadAppLabelByPackage(context, packageName, pm));
            }
            ParentControlLogger.logError(TAG, "resolveAppInfoForChild: load himovie");
            return;
        }

        // Tries the requested package itself before any grouped packages.
        getAppNameAndIconByPackageManager(context, packageName);

        // Grouped packages are tried only when the requested package gave no icon; the HashSet
        // removes duplicate names before iterating.
        if (mAppIcon == null && MultiPackageUtils.hasMultiPackage(packageName)) {
            // 移除重复的多包名
            Iterator<String> multiIterator = (new HashSet<String>(MultiPackageUtils.getGroupedPackages(packageName))).iterator();
            while (multiIterator.hasNext()) {
                getAppNameAndIconByPackageManager(context, multiIterator.next());
                // Stops at the first package that yields an icon; a label from that package may
                // also fill an empty name.
                if (mAppIcon != null) {
                    break;
                }
            }
        }

        // 若无法从pm中获取到该app的图标，则从本地数据库等处获取
        if (mAppIcon == null) {
            // May finish asynchronously, so mAppIcon can still be null when this method returns.
            updateAppIconFromDb(context, listener);
        }

        // 从本地无法获取到该app的名称时，从应用市场获取
        if (TextUtils.isEmpty(mAppName)) {
            // Runs only when the cached table, PackageManager and grouped packages all failed to
            // give a name.
            updateAppNameFromAppMarket(listener);
        }
    }

    /**
     * setter
     *
     * @param drawable 图标
     */
    public void setAppIcon(Drawable drawable) {
        this.mAppIcon = drawable;
    }

    /**
     * setter
     *
     * @param appName 应用名称
     */
    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    /**
     * setter
     *
     * @param pkgName 包名
     */
    public void setAppPkgName(String pkgName) {
        this.mPackageName = pkgName;
    }

    /**
     * setter
     *
     * @param time 使用时间
     */
    public void setElapsedTime(long time) {
        this.mTimeElapsed = time;
    }

    /**
     * setter
     *
     * @param removed 是否已删除
     */
    public void setIsRemoved(boolean removed) {
        this.mIsRemoved = removed;
    }

    /**
     * setter
     *
     * @param process 使用进度
     */
    public void setProcess(int process) {
        this.mProcess = process;
    }

    /**
     * setter
     *
     * @param isRestriction 是否限制
     */
    public void setRestriction(boolean isRestriction) {
        this.mIsRestriction = isRestriction;
    }

    /**
     * setter
     *
     * @param usagePerDay 使用情况 usagePerDay
     */
    public void setUsagePerDay(long[] usagePerDay) {
        if (usagePerDay == null) {
            ParentControlLogger.logWarn(TAG, "setUsagePerDay:usagePerDay is null");
            return;
        }
        // Replaces the whole array with keys 0..n-1, for example [7,0,3] becomes {0:7, 1:0, 2:3}.
        // mTimeElapsed is not touched here.
        mUsagePerDay = new SparseLongArray();
        int index = 0;
        int len = usagePerDay.length;
        for (int i = 0; i < len; i++) {
            mUsagePerDay.put(index, usagePerDay[index]);
            index++;
        }
    }

    /**
     * setter
     *
     * @param usagePerHour 使用情况 usagePerHour
     */
    public void setUsagePerHour(final SparseLongArray usagePerHour) {
        // Stores the given array itself, possibly null; a null here is what sends
        // updateUsagePerHour into its set-and-sum branch.
        this.mUsagePerHour = usagePerHour;
    }

    /**
     * to string
     *
     * @return info
     */
    @Override
    public String toString() {
        // Name and time are joined with no separator, e.g. "Maps" and 120 give "Maps120".
        return mAppName + mTimeElapsed;
    }

    /**
     * 更新该应用按天统计的使用信息
     *
     * @param usagePerDay 按天的使用时长
     */
    public void updateUsagePerDay(long[] usagePerDay) {
        // A null array is ignored and changes neither the stored days nor the total.
        if (usagePerDay == null) {
            ParentControlLogger.logInfo(TAG, "updateUsagePerDay:invalid params");
            return;
        }

        // 当前该应用使用信息对象中列表为null时，直接赋值为使用数组值，而不进行叠加
        if (mUsagePerDay == null) {
            ParentControlLogger.logInfo(TAG, "updateUsagePerDay:mUsagePerDay is null,set it");
            setUsagePerDay(usagePerDay);
            // In this branch the total comes from UsageStatUtils rather than from the skip-index-0
            // loop below.
            mTimeElapsed += UsageStatUtils.computeTotalTimeLong(usagePerDay);
            return;
        }

        // 当前该应用使用信息对象中列表不为null时，将使用数组与当前的列表按索引进行叠加
        if (mUsagePerDay.size() != usagePerDay.length) {
            // Length mismatch drops the whole update, including the total; e.g. a stored size of 7
            // with an 8-element input adds nothing.
            ParentControlLogger.logWarn(TAG, "updateUsagePerDay:usagePerDay length invalid");
            return;
        }

        int len = usagePerDay.length;
        for (int i = 0; i < len; i++) {
            // Example: stored {0:5, 1:10, 2:0} plus [3,4,6] becomes {0:8, 1:14, 2:6}, and
            // mTimeElapsed grows by 10 because index 0 is skipped.
            mUsagePerDay.put(i, mUsagePerDay.get(i) + usagePerDay[i]);
            if (i != 0) {
                // 索引0不计入使用时长
                mTimeElapsed += usagePerDay[i];
            }
        }
    }

    /**
     * 更新该应用按小时统计的使用信息
     *
     * @param usagePerHour 按小时的使用时长
     */
    public void updateUsagePerHour(long[] usagePerHour) {
        if (usagePerHour == null) {
            ParentControlLogger.logInfo(TAG, "updateUsagePerHour:invalid params");
            return;
        }

        // 当前该应用使用信息对象中列表为null时，直接赋值为使用数组值，而不进行叠加
        if (mUsagePerHour == null) {
            ParentControlLogger.logInfo(TAG, "updateUsagePerHour:mUsagePerHour is null,set it");
            setUsagePerHour(usagePerHour);
            // The long[] overload is selected here, which builds a fresh sparse array from the
            // input.
            mTimeElapsed += UsageStatUtils.computeTotalTimeLong(usagePerHour);
            return;
        }

        // 当前该应用使用信息对象中列表不为null时，将使用数组与当前的列表按照小时进行叠加
        if (mUsagePerHour.size() != usagePerHour.length) {
            // As with days, any size mismatch drops the update and leaves the total unchanged.
            ParentControlLogger.logWarn(TAG, "updateUsagePerHour:usagePerHour length invalid");
            return;
        }

        int len = usagePerHour.length;
        for (int i = 0; i < len; i++) {
            mUsagePerHour.put(i, mUsagePerHour.get(i) + usagePerHour[i]);
            // Unlike the per-day version, every index counts toward the total; e.g. adding [2,3]
            // raises mTimeElapsed by 5.
            mTimeElapsed += usagePerHour[i];
        }
    }

    /**
     * setter
     *
     * @param usagePerHour usagePerHour
     */
    public void setUsagePerHour(long[] usagePerHour) {
        if (usagePerHour == null) {
            ParentControlLogger.logWarn(TAG, "setUsagePerHour:usagePerHour is null");
            return;
        }
        // Builds a fresh array with keys 0..n-1 and leaves mTimeElapsed unchanged.
        mUsagePerHour = new SparseLongArray();
        int index = 0;
        for (long value : usagePerHour) {
            mUsagePerHour.put(index, value);
            index++;
        }
    }
}
