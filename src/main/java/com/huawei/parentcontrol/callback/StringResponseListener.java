package com.huawei.parentcontrol.callback;

/**
 * Call back for string response
 */
public interface StringResponseListener {
    /**
     * When there is a correct response, a String will be returned and used to call back.
     *
     * @param response String
     */
    void onResponse(String response);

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
