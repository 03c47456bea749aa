/*
 * Runs work off the calling thread on a shared pool sized from the CPU count. Each task is wrapped
 * so that a RuntimeException is logged before it propagates. A static block also starts a
 * HandlerThread when the class loads.
 */
package com.huawei.parentcontrol.support;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.NamedThreadFactory;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * background task
 *
 */
public final class BackgroundTasks {
    private static final HandlerThread BACKGROUND_THREAD = new HandlerThread("BackgroundTaskUtils");

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors the pool keeps 5 core threads and allows at most 9. Because the work queue
     * has no bound, extra tasks wait in it instead of starting threads beyond the core 5.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAXI_MUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final int KEEP_ALIVE_TIME = 10;

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXI_MUM_POOL_SIZE,
        KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
        new NamedThreadFactory("BackgroundTaskUtils"));

    private static Looper looper;

    static {
        BACKGROUND_THREAD.start();
        looper = BACKGROUND_THREAD.getLooper();
        new Handler(looper == null ? Looper.getMainLooper() : looper);
    }

    /**
     * execute function
     *
     * @param runnable runnable
     */
    public static void execute(Runnable runnable) {
        // submit stores any exception the runnable throws in the Future, which is dropped here, so
        // such failures are logged inside the task.
        final Runnable task = runnable;
        Future<?> future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    ParentControlLogger.logError("BackgroundTaskUtils", "task failed: " + e);
                    // Rethrowing keeps the exception as the Future's failure after it has been
                    // logged.
                    throw e;
                }
            }
        });
        // Only logs; the task is neither resubmitted nor run inline.
        if (future.isCancelled()) {
            ParentControlLogger.logError("BackgroundTaskUtils", "submit task, Future is cancelled");
        }
    }
}
