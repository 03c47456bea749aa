/*
 * Caches a total usage count and hands it to callers through a callback, reloading it on a shared
 * thread pool when the cache is empty, forced, or older than five seconds. queryUsage is the entry
 * point: it asks needReload, then either answers at once from usageCount or submits a task that
 * reruns the app statistics load and reports getUsageCount afterwards. usageCount and
 * lastReloadTime are volatile because the submitted task and callers both read them, and
 * setUsageCount updates them together.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.os.SystemClock;

import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.provider.KillSelfLogic;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

public class AppUsageCachedHelper {
    private boolean forceReload = false;
    private volatile long usageCount; // 缓存的总时长
    private volatile long lastReloadTime; // 缓存的总时长对应的上次更新时间
    private int queryMode = 1;

    public interface UsageLoadCallback {
        void onUsageLoaded(long usageCount);
    }

    public static synchronized AppUsageCachedHelper getInstance() {
        return AppUsageInstanceHolder.instance;
    }

    private AppUsageCachedHelper() {
    }

    /**
     * Example: lastReloadTime 10000 ms and elapsedRealtime 13000 ms give 3000 < 5000, so the
     * cached value is served; at 15000 ms or later a reload starts. A count of zero or less always
     * counts as empty.
     */
    private boolean needReload() {
        if (forceReload) {
            return true;
        }
        if (usageCount <= 0) {
            return true;
        }
        if (SystemClock.elapsedRealtime() - lastReloadTime < 5000) {
            ParentControlLogger.logInfo("AppUsageCachedHelper", "has reload data in 5s, no need reload");
            return false;
        }
        ParentControlLogger.logInfo("AppUsageCachedHelper", "need reload data");
        return true;
    }

    /**
     * The callback runs inside the submitted task, not on the caller's thread, and lastReloadTime
     * is stamped only after the callback returns.
     */
    private void loadUsageAsync(Context context, UsageLoadCallback callback) {
        MyThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                KillSelfLogic.runTracked(() -> reloadUsageData(context, callback));
            }

            private Object reloadUsageData(Context context, UsageLoadCallback callback) {
                AppUsageStatHelper helper = new AppUsageStatHelper();
                List<String> packageNames = AppTimeProviderHelper.queryEnabledPackageNames(context);
                helper.initAppStatData(context, 0,
                        new ArrayList<>(), packageNames, queryMode);
                if (null != callback) {
                    callback.onUsageLoaded(getUsageCount());
                }
                lastReloadTime = SystemClock.elapsedRealtime();
                return null;
            }
        });
    }

    public long getUsageCount() {
        return usageCount;
    }

    public void queryUsage(Context context, UsageLoadCallback callback) {
        if (needReload()) {
            // Clearing the flag before submitting means one setForceReload(true) forces exactly
            // one reload.
            setForceReload(false);
            loadUsageAsync(context, callback);
        } else if (null != callback) {
            callback.onUsageLoaded(getUsageCount());
        }
    }

    public void setUsageCount(long usageCount) {
        this.usageCount = usageCount;
        this.lastReloadTime = SystemClock.elapsedRealtime();
    }

    public AppUsageCachedHelper setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
        return this;
    }

    private static class AppUsageInstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, which creates the single
         * instance lazily.
         */
        private static final AppUsageCachedHelper instance = new AppUsageCachedHelper();
    }
}
