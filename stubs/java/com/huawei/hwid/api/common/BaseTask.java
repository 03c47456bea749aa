// Stand-in for the vendor's account SDK's task base (not available from any registry).
package com.huawei.hwid.api.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hwid.core.helper.handler.ErrorStatus;

public abstract class BaseTask {
    public BaseTask(Context context) {
    }

    abstract void execute();

    abstract void onFailure(ErrorStatus errorStatus);

    /** Runs the task on the main thread, where the SDK answers its callers. */
    public void start() {
        new Handler(Looper.getMainLooper()).post(this::execute);
    }
}
