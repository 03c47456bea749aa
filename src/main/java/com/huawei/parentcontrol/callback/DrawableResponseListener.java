package com.huawei.parentcontrol.callback;

import android.graphics.drawable.Drawable;

/**
 * Callback for image response
 */
public interface DrawableResponseListener {
    /**
     * When there is a correct response, a Drawable will be returned and used to call back.
     *
     * @param drawable image
     */
    void onResponse(Drawable drawable);

    /**
     * Call back when an error occurs. Details of the error will be returned.
     *
     * @param code Error code to be called back.
     */
    void onError(int code);

    /**
     * Call back when request ends.
     */
    void onFinish();
}
