package com.huawei.parentcontrol.callback;

/**
 * It is ActionListener, include success,cancel,complete,error.
 */
public interface ActionListener {

    /**
     * Use it if success.
     */
    void onSuccess();

    /**
     * Use it if cancelled.
     */
    void onCancel();

    /**
     * Use it if completed.
     */
    void onComplete();

    /**
     * Use it if error.
     *
     * @param errorCode The error code of the error
     */
    void onError(int errorCode);
}
