/*
 * Forwards each Observer callback unchanged to a wrapped observer, and adds onErrorWithCode so
 * that loaders such as LoadMediaDataObservable can report a failure together with a numeric code.
 */
package com.huawei.phoneservice.feedback.media.impl.observable;

import com.huawei.phoneservice.feedback.media.api.exception.ApiException2;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class ObserverWrapper<T> implements Observer<T> {

    /**
     * Receives every call; the wrapper keeps no state and makes no checks of its own.
     */
    private final Observer<T> delegate;

    public ObserverWrapper(Observer<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Adds the code to the exception before forwarding it to the delegate's onError.
     */
    public void onErrorWithCode(int code, Exception e) {
        delegate.onError(new ApiException2(code, e));
    }

    @Override
    public void onError(Throwable t) {
        delegate.onError(t);
    }

    @Override
    public void onNext(T v) {
        delegate.onNext(v);
    }

    @Override
    public void onSubscribe(Disposable d) {
        delegate.onSubscribe(d);
    }

    @Override
    public void onComplete() {
        delegate.onComplete();
    }
}
