package com.huawei.parentcontrol.task;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * manager the thread to run, execute use cases and notify use cases
 */
public class UseCaseHandler {

    private final UseCaseScheduler scheduler;

    private UseCaseHandler(UseCaseScheduler scheduler) {
        this.scheduler = scheduler;
    }

    private static volatile UseCaseHandler instance;

    /**
     * get instance. Create one instance if not exist.
     */
    public static synchronized UseCaseHandler getInstance() {
        // Synchronized, so only one handler and one thread pool exist per process. The first call
        // also creates the scheduler's Handler, so it must come from a thread with a Looper.
        if (instance == null) {
            instance = new UseCaseHandler(new UseCaseThreadPoolScheduler());
        }
        return instance;
    }

    private <V extends UseCase.ResponseValue> void notifyError(UseCase.UseCaseCallback<V> callback) {
        scheduler.notifyError(callback);
    }

    /**
     * Start a thread to run and execute the use case
     *
     * @param useCase useCase specified
     * @param values  values carried when executing use case
     * @param <T>     request value
     * @param <R>     response value
     */
    public <T extends UseCase.RequestValues, R extends UseCase.ResponseValue>
    void execute(final UseCase<T, R> useCase, T values, UseCase.UseCaseCallback<R> callback) {
        // If any argument is null, the request is only logged and dropped. The callback is never
        // told.
        if (useCase != null && values != null && callback != null) {
            // Both setters must run before queuing so the worker thread sees their values. Reusing
            // one UseCase for overlapping calls would overwrite them.
            useCase.setRequestValues(values);
            useCase.setCallback(new CallbackWrapper<>(callback, this));
            scheduler.execute(new UseCaseRunnable(useCase));
        } else {
            ParentControlLogger.logError("UseCaseHandler",
                    "<T extends UseCase.RequestValues, R extends UseCase.ResponseValue>-> get null parameters.");
        }
    }

    /**
     * notify use case that result is received
     *
     * @param response received response
     * @param callback call back
     * @param <V>      response type
     */
    public <V extends UseCase.ResponseValue> void notifyResponse(final V response,
                                                                 final UseCase.UseCaseCallback<V> callback) {
        scheduler.notifyResponse(response, callback);
    }

    /**
     * Wraps the caller's callback so that results produced on a worker thread are posted through
     * the scheduler instead of being invoked on the pool thread.
     */
    private static final class CallbackWrapper<V extends UseCase.ResponseValue>
            implements UseCase.UseCaseCallback<V> {
        private final UseCase.UseCaseCallback<V> callback;
        private final UseCaseHandler useCaseHandler;

        CallbackWrapper(UseCase.UseCaseCallback<V> callback, UseCaseHandler useCaseHandler) {
            this.callback = callback;
            this.useCaseHandler = useCaseHandler;
        }

        @Override
        public void onSuccess(V response) {
            useCaseHandler.notifyResponse(response, callback);
        }

        @Override
        public void onError() {
            useCaseHandler.notifyError(callback);
        }
    }

    /**
     * running
     */
    private static class UseCaseRunnable implements Runnable {
        private UseCase useCase;

        UseCaseRunnable(UseCase useCase) {
            this.useCase = useCase;
        }

        @Override
        public void run() {
            useCase.run();
        }
    }
}
