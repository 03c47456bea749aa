/*
 * Media picker exception that can wrap a cause and report that cause's message as its own; the
 * int-only constructor keeps no message.
 */
package com.huawei.phoneservice.feedback.media.api.exception;

/**
 * This is custom media selection exception.
 */
public class ApiException2 extends Throwable {
    private static final long serialVersionUID = -7042077803516981008L;

    private String message;

    public ApiException2(int code) {
    }

    public ApiException2(int code, Throwable cause) {
        super(cause);
        this.message = cause.getMessage();
    }

    @Override
    public String getMessage() {
        // When message is null this falls back to Throwable's message: null for the int-only
        // constructor, and the cause's toString for a cause whose own message was null.
        if (message == null) {
            return super.getMessage();
        } else {
            return message;
        }
    }
}
