/*
 * One object serves as both the pool job and its completion listener; subclasses implement both.
 */
package com.huawei.parentcontrol.data.helper;

/**
 * implement MyThreadPool
 *
 */
public abstract class AbsTasker<T> implements MyThreadPool.IJob<T>, MyThreadPool.IJobListener<T> {
    @Override
    public abstract void onJobDone(T result);

    @Override
    public abstract T run();
}
