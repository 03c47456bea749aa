package com.huawei.parentcontrol.task;

/**
 * Receive request from client and then return result based on request. <br>
 */
public abstract class UseCase<Q extends UseCase.RequestValues, P extends UseCase.ResponseValue> {

    /**
     * Set by UseCaseHandler.execute to a wrapper, so a subclass calling onSuccess or onError is
     * routed through the scheduler instead of reaching the caller directly.
     */
    private UseCaseCallback<P> callback;

    /**
     * Get call back
     *
     * @return call back
     */
    public UseCaseCallback<P> getCallback() {
        return callback;
    }

    /**
     * Run as the scheduler
     */
    void run() {
        // Runs on a pool thread. requestValues was set before the task was queued, and handing the
        // task to the executor makes that write visible here.
        executeUseCase(requestValues);
    }

    private Q requestValues;

    /**
     * Set request params
     */
    void setRequestValues(Q values) {
        requestValues = values;
    }

    /**
     * Set call back.
     */
    void setCallback(UseCaseCallback<P> callback) {
        this.callback = callback;
    }

    protected abstract void executeUseCase(Q requestValues);

    /**
     * Data passed in
     */
    public interface RequestValues {
    }

    /**
     * Data returned
     *
     */
    public interface ResponseValue {
    }

    /**
     * return result
     *
     * @param <R> specific data related to request
     */
    public interface UseCaseCallback<R> {
        /**
         * on success
         *
         * @param response specific response
         */
        void onSuccess(R response);

        /**
         * on error
         */
        void onError();
    }
}
