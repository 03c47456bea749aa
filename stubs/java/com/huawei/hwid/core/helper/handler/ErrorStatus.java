// Stand-in for the vendor's account SDK's error status (not available from any registry).
package com.huawei.hwid.core.helper.handler;

public class ErrorStatus {
    private final int errorCode;
    private final String errorReason;

    public ErrorStatus(int errorCode, String errorReason) {
        this.errorCode = errorCode;
        this.errorReason = errorReason;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    @Override
    public String toString() {
        return "ErrorStatus{" + errorCode + ", " + errorReason + "}";
    }
}
