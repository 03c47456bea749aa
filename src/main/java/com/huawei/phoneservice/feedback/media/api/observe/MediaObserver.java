package com.huawei.phoneservice.feedback.media.api.observe;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.media.api.exception.ApiException2;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * This is the observer implementation class.
 * <p>
 * This class indicates the observer callback.
 *
 * @param <T> media type.
 */
public abstract class MediaObserver<T> implements Observer<T> {
    /**
     * Exception handling.
     *
     * @param e exception.
     */
    public abstract void onApiError(ApiException2 e);

    /**
     * Success callback.
     *
     * @param t value transfer.
     */
    public abstract void onSuccess(T t);

    /**
     * Every error reaches onApiError as ApiException2. Other throwables are wrapped with code
     * 1000, as ExceptionConverter does.
     */
    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException2) {
            onApiError((ApiException2) e);
        } else {
            onApiError(new ApiException2(1000, e));
        }

    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    /**
     * Only logs. Subclasses get no completion callback.
     */
    @Override
    public void onComplete() {
        FaqLogger.e("model_medias", "MediaObserve onComplete");
    }

    /**
     * Only logs. The Disposable is not kept.
     */
    @Override
    public void onSubscribe(Disposable d) {
        FaqLogger.e("model_medias", "MediaObserve onSubscribe");
    }
}
