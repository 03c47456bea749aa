package com.huawei.parentcontrol.utils;

import android.util.Log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 以名称前缀加序号命名线程的线程工厂
 *
 */
public class NamedThreadFactory implements ThreadFactory {
    /**
     * Counter per factory instance, starting at 0. The prefix "io" gives threads "io-0", "io-1",
     * and so on.
     */
    private final AtomicInteger threadCounter = new AtomicInteger();
    private String namePrefix;

    /**
     * 构造方法
     *
     * @param namePrefix 线程名称前缀
     */
    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        final String threadName = namePrefix + "-" + threadCounter.getAndIncrement();
        Thread thread = new Thread(runnable, threadName);
        // The handler logs the throwable with its stack trace under the thread name as tag, and
        // the thread still ends.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                ParentControlLogger.info(threadName, "crash happened: " + Log.getStackTraceString(ex));
            }
        });
        return thread;
    }
}
