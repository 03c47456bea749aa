/*
 * Abstract base implementing both the MyThreadPool job and job-listener interfaces, with a
 * protected log tag.
 */
package app.job;

import com.huawei.parentcontrol.data.helper.MyThreadPool;

public abstract class AbstractJob <T> implements MyThreadPool.IJob<T>, MyThreadPool.IJobListener<T> {
    // 日志TAG
    protected String tag;
}
