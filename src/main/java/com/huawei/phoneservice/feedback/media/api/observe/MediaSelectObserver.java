package com.huawei.phoneservice.feedback.media.api.observe;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.media.api.exception.ApiException2;

/**
 * This class indicates an implementation observer.
 *
 * @param <T> media type.
 */
public abstract class MediaSelectObserver<T> extends MediaObserver<T> {
    /**
     * Only logs a fixed message, and the exception itself is dropped. Subclasses need implement
     * only onSuccess.
     */
    @Override
    public void onApiError(ApiException2 e) {
        FaqLogger.e("model_medias", "MediaSelectException");
    }
}
