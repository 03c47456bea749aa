package com.huawei.phoneservice.feedback.media.impl.observable;

import com.huawei.phoneservice.feedback.media.api.exception.ApiException2;

public class ObserverWrapper<T> implements d.a.a.b.d_2<T> {

    private final d.a.a.b.d_2<T> delegate;

    public ObserverWrapper(d.a.a.b.d_2<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Adds the code to the exception before forwarding it to the delegate's b.
     */
    public void onErrorWithCode(int code, Exception e) {
        delegate.b(new ApiException2(code, e));
    }

    @Override
    public void b(Throwable t) {
        delegate.b(t);
    }

    @Override
    public void c(T v) {
        delegate.c(v);
    }
}
