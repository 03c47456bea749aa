package com.huawei.parentcontrol.callback;

/**
 * It is ActionListenerAdapter, include all the methods of actionListener, implement callback will be easier.
 */
public abstract class ActionListenerAdapter implements ActionListener {

    /**
     * Use it if error.
     *
     * @param errorCode The error code of the error
     */
    @Override
    public void onError(int errorCode) {
        // empty by default
    }

    /**
     * Use it if cancelled.
     */
    @Override
    public void onCancel() {
        // empty by default
    }

    /**
     * Use it if completed.
     */
    @Override
    public void onComplete() {
        // empty by default
    }
}
