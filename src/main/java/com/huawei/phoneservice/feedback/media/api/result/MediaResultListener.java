package com.huawei.phoneservice.feedback.media.api.result;

import com.huawei.phoneservice.feedback.media.api.exception.ApiException2;
import com.huawei.phoneservice.feedback.media.api.model.Media;

import java.util.List;

/**
 * This is an interface for returning the select result.
 */
public interface MediaResultListener {
    /**
     * Select the collection returned when the operation is successful.
     *
     * @param data collection returned.
     */
    void onSuccess(List<Media> data);

    /**
     * The error message is returned if the selection fails.
     *
     * @param e error message.
     */
    void onError(ApiException2 e);
}
