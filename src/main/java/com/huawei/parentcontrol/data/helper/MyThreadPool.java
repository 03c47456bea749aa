/*
 * Runs background work on one lazily created, process-wide ThreadPoolExecutor. An IJob is wrapped
 * in BackgroudTask, which calls run() on a worker thread and passes the result to the optional
 * IJobListener on that same thread, so listener code needing the main thread must post there
 * itself. Plain Runnables can also be queued.
 */
package com.huawei.parentcontrol.data.helper;

import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPool {
    private static final String TAG = "MyThreadPool";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * On a 4-core device CORE_POOL_SIZE is 5 and MAXIMUM_POOL_SIZE is 9, but with the unbounded
     * LinkedBlockingQueue the executor only adds threads past the core size when the queue is
     * full, so it stays at the core size.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final long ALIVE_PERIOD_UNIT = 10L;

    private static final String DELIMETER = "-";

    private ThreadPoolExecutor mExecutor = null;

    private static MyThreadPool mSingleton = null;

    /**
     * business handler
     *
     */
    public interface IJob<T> {
        T run();
    }

    /**
     * listener after execution of business handler
     *
     */
    public interface IJobListener<T> {
        void onJobDone(T result);
    }

    private MyThreadPool() {
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            ALIVE_PERIOD_UNIT, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
            new NamedThreadFactory(TAG));
    }

    /**
     * Singleton, not to recommend creating at callers
     *
     * @return MyThreadPool instance
     */
    public static synchronized MyThreadPool getInstance() {
        // Synchronized, so concurrent first calls create only one executor.
        if (mSingleton == null) {
            mSingleton = new MyThreadPool();
        }
        return mSingleton;
    }

    /**
     * Add request
     *
     * @param job      work handler
     * @param listener listener after job executed
     * @param <T>      pass in type
     */
    public <T> void submit(final IJob<T> job, final IJobListener<T> listener) {
        if (job == null) {
            LogUtils.logWarn(TAG, "submit ->> can not pass null job.");
            return;
        }
        // A null listener is allowed: the job then runs and its result is dropped. A rejected job
        // is logged and never runs.
        try {
            mExecutor.execute(new BackgroudTask<T>(job, listener));
        } catch (RejectedExecutionException e) {
            LogUtils.logWarn(TAG, "submit ->> get rejected exception");
        }
    }

    /**
     * Add request
     *
     * @param task work to execute
     */
    public void submit(Runnable task) {
        // submit wraps the task in a Future that is discarded here, so an exception from the task
        // is kept in that Future rather than reaching the worker thread.
        if (mExecutor != null) {
            mExecutor.submit(task);
        }
    }

    private static class BackgroudTask<T> implements Runnable {
        private IJob<T> mJob = null;

        private IJobListener<T> mListener = null;

        BackgroudTask(IJob<T> job, IJobListener<T> listener) {
            this.mJob = job;
            this.mListener = listener;
        }

        @Override
        public void run() {
            // If run() throws, the exception leaves this method before the listener call, so
            // onJobDone is never reached.
            T response = mJob.run();
            if (mListener != null) {
                mListener.onJobDone(response);
            }
        }
    }
}
