/*
 * Holds the error code and message of a request reply. A reply counts as successful only when the
 * error code has been set to zero.
 */
package com.huawei.parentcontrol.response;

/**
 * 请求 baseResponse
 *
 */
public class BaseResponse {
    /**
     * Starts at -1, so an instance whose code was never set reports failure from isSuccess.
     */
    private int errorCode = -1;
    private String errorMessage;

    /**
     * 是否请求成功
     *
     * @return true if success, else false
     */
    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "BaseResponse{" + "errorCode=" + errorCode + ", errorMessage=" + errorMessage + '}';
    }
}
