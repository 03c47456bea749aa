/*
 * Runs usage-statistics work on two independent single-thread executors, one for total usage and
 * one for per-app usage, and keeps either from building a backlog. Submitting a task first
 * discards any tasks still waiting in that executor's queue, so at most the running task and the
 * newest one remain. Callers reach the shared instance through get().
 */
package com.huawei.parentcontrol.data.helper;

import com.huawei.parentcontrol.utils.NamedThreadFactory;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * UsageStatAsyncExecutor
 *
 */
public class UsageStatAsyncExecutor {
    private static final String TAG = "UsageStatAsyncExecutor";

    private static final long ALIVE_PERIOD_UNIT = 10;

    private static final int CORE_POOL_SIZE = 1;

    /**
     * Kept as fields, not only inside the executors, so the submit methods can clear waiting tasks
     * directly.
     */
    private LinkedBlockingQueue<Runnable> mTotalUsageQueue;

    private LinkedBlockingQueue<Runnable> mAppUsageQueue;

    private ThreadPoolExecutor mTotalUsageExecutor;

    private ThreadPoolExecutor mAppUsageExecutor;

    public static UsageStatAsyncExecutor get() {
        return InstanceHolder.INSTANCE;
    }

    public void executeAppUsageTask(Runnable task) {
        if (mAppUsageQueue == null || mAppUsageExecutor == null || task == null) {
            ParentControlLogger.logWarn(TAG, "executeAppUsageTask -> invalid thread pool executor.");
            return;
        }

        // Drops tasks that have not started; a task already running continues. Example: with A
        // running and B waiting, submitting C removes B, so C runs after A.
        mAppUsageQueue.clear();

        mAppUsageExecutor.execute(task);
    }

    public void executeTotalUsageTask(Runnable task) {
        if (mTotalUsageQueue == null || mTotalUsageExecutor == null || task == null) {
            ParentControlLogger.logWarn(TAG, "executeTotalUsageTask -> invalid thread pool executor.");
            return;
        }

        // Same coalescing as for app usage, applied only to this executor's own queue, so the two
        // kinds of task never discard each other.
        mTotalUsageQueue.clear();

        mTotalUsageExecutor.execute(task);
    }

    private UsageStatAsyncExecutor() {
        mTotalUsageQueue = new LinkedBlockingQueue<>();
        // Core and maximum size are both one, so tasks here run one at a time in submission order
        // on a thread named by NamedThreadFactory.
        mTotalUsageExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                CORE_POOL_SIZE,
                ALIVE_PERIOD_UNIT,
                TimeUnit.SECONDS,
                mTotalUsageQueue,
                new NamedThreadFactory("UsageStatAsyncExecutor"));

        mAppUsageQueue = new LinkedBlockingQueue<>();
        // A separate pool with its own queue, so a slow total-usage task never delays per-app
        // usage work.
        mAppUsageExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                CORE_POOL_SIZE,
                ALIVE_PERIOD_UNIT,
                TimeUnit.SECONDS,
                mAppUsageQueue,
                new NamedThreadFactory("UsageStatAsyncExecutor"));
    }

    /**
     * instance holder
     *
     */
    private static class InstanceHolder {
        /**
         * instance
         */
        private static final UsageStatAsyncExecutor INSTANCE = new UsageStatAsyncExecutor();
    }
}
