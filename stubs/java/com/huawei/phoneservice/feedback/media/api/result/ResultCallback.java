// Stand-in for the feedback SDK's async result callback (not available from any registry).
package com.huawei.phoneservice.feedback.media.api.result;

public interface ResultCallback<T> {
    void onResult(T result);
}
