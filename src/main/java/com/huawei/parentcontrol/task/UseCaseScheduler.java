package com.huawei.parentcontrol.task;

/**
 * Schedule when and where execute and notify
 */
public interface UseCaseScheduler {

    /**
     * notify error
     *
     * @param callback call back from use case
     */
    <V extends UseCase.ResponseValue> void notifyError(final UseCase.UseCaseCallback<V> callback);

    /**
     * notify response result
     *
     * @param response first argument send to the callback
     * @param callback use case specified call back
     */
    <V extends UseCase.ResponseValue> void notifyResponse(final V response, final UseCase.UseCaseCallback<V> callback);

    /**
     * execute task
     *
     * @param runnable runnable to run
     */
    void execute(Runnable runnable);
}
