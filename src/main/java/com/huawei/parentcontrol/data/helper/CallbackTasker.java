package com.huawei.parentcontrol.data.helper;

import b.f.j.a;

public abstract class CallbackTasker<T> extends AbsTasker<T> {
    private a<T> mCallback;

    @Override
    public void onJobDone(T t) {
        // Runs on the pool thread after run(). With no callback, the result is dropped.
        if (mCallback != null) {
            mCallback.accept(t);
        }
    }

    public void submit(a<T> callback) {
        mCallback = callback;
        MyThreadPool.getInstance().submit(this, this);
    }
}
