package com.huawei.phoneservice.feedback.media.api.exception;

/**
 * This is an exception wrapper for exception conversion.
 */
public class ExceptionConverter {
    /**
     * @param e exception raised when the media library is abnormal.
     * @return apiException.
     */
    public static ApiException2 toApiException(Throwable e) {
        // An ApiException2 passes through unchanged. Anything else is wrapped with code 1000 and
        // kept as the cause.
        if (e instanceof ApiException2) {
            return (ApiException2) e;
        }
        return new ApiException2(1000, e);
    }

}
