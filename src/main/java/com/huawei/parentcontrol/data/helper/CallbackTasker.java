/*
 * Subclasses supply run(); submit stores the consumer and queues this object on the shared pool,
 * whose worker thread then passes the result to that consumer.
 */
package com.huawei.parentcontrol.data.helper;

import androidx.core.util.Consumer;

public abstract class CallbackTasker<T> extends AbsTasker<T> {
    private Consumer<T> mCallback;

    @Override
    public void onJobDone(T t) {
        if (mCallback != null) {
            mCallback.accept(t);
        }
    }

    public void submit(Consumer<T> callback) {
        mCallback = callback;
        MyThreadPool.getInstance().submit(this, this);
    }
}
