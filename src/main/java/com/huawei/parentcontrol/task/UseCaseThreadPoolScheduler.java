/*
 * Runs use case work on a shared thread pool and posts callbacks back through a Handler.
 * UseCaseHandler sends each UseCaseRunnable to execute, and its callback wrapper routes onSuccess
 * and onError through notifyResponse and notifyError. As a result, callers get their results on
 * the Handler's thread rather than on a pool thread.
 */
package com.huawei.parentcontrol.task;

import android.os.Handler;

import com.huawei.parentcontrol.utils.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A scheduler that manages task execution and notification
 */
public class UseCaseThreadPoolScheduler implements UseCaseScheduler {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors this gives 5 core threads and a maximum of 9. Because the queue below is
     * unbounded, tasks beyond the core threads wait in the queue rather than starting extra
     * threads.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * A Handler made with no arguments binds to the looper of the thread that creates this
     * scheduler, and both notify methods post their callbacks there.
     */
    private final Handler mainThreadHandler = new Handler();

    private ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new NamedThreadFactory("UseCaseThreadPoolScheduler")
    );

    @Override
    public <V extends UseCase.ResponseValue> void notifyError(final UseCase.UseCaseCallback<V> callback) {
        mainThreadHandler.post(new NotifyErrorRunnable<>(callback));
    }

    @Override
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                 final UseCase.UseCaseCallback<V> callback) {
        mainThreadHandler.post(new NotifySuccessRunnable<>(response, callback));
    }

    @Override
    public void execute(Runnable runnable) {
        threadPoolExecutor.execute(runnable);
    }

    private static class NotifyErrorRunnable<V> implements Runnable {
        private final UseCase.UseCaseCallback<V> callback;

        NotifyErrorRunnable(UseCase.UseCaseCallback<V> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onError();
        }
    }

    /**
     * Notify final results
     */
    private static class NotifySuccessRunnable<V> implements Runnable {
        private final V response;
        private final UseCase.UseCaseCallback<V> callback;

        NotifySuccessRunnable(V response, UseCase.UseCaseCallback<V> callback) {
            this.response = response;
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onSuccess(response);
        }
    }
}
