package com.huawei.parentcontrol.service;

import com.huawei.parentcontrol.ControlCallback;

/**
 * The answer to a delay asked through DelayController.
 */
public final class DelayCallbacks {
    private DelayCallbacks() {
    }

    /**
     * Hears whether the system granted the delay.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    static ControlCallback.ControlCallbackStub wrap(Callback callback) {
        return new ControlCallback.ControlCallbackStub() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
    }
}
