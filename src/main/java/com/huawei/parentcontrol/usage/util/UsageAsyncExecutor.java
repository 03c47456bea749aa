/*
 * Supplies one process-wide thread pool for running usage work off the caller's thread, created
 * lazily on the first getInstance call through a holder class. Its threads get numbered names and
 * log uncaught exceptions.
 */
package com.huawei.parentcontrol.usage.util;

import android.util.Log;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * UsageAsyncExecutor
 *
 */

public class UsageAsyncExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, the core size is 5 and the maximum is 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private ThreadPoolExecutor executor = null;

    private UsageAsyncExecutor() {
        // The LinkedBlockingQueue has no capacity limit, so extra tasks wait in it rather than
        // starting threads beyond the core size. The 10-second keep-alive applies only to threads
        // above the core size.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("UsageAsyncExecutor"));
    }

    /**
     * UsageAsyncExecutor
     *
     * @return UsageAsyncExecutor
     */
    public static UsageAsyncExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * execute
     *
     * @param runnable runnable
     */
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private static class SingletonHolder {
        /**
         * The JVM initializes this holder only on first access, so concurrent first calls still
         * create a single instance.
         */
        private static final UsageAsyncExecutor INSTANCE = new UsageAsyncExecutor();
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger();
        private String namePrefix = null;

        NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Names run UsageAsyncExecutor-0, UsageAsyncExecutor-1 and so on, since the counter
            // starts at 0.
            String threadName = this.namePrefix + "-"
                    + threadNumber.getAndIncrement();
            Thread thread = new Thread(runnable, threadName);
            // Exceptions escaping a task submitted through execute reach this handler and are
            // logged with their stack trace at info level.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable exception) {
                    ParentControlLogger.logInfo(threadName, "crash happened: " + Log.getStackTraceString(exception));
                }
            });
            return thread;
        }
    }
}
