// Stand-in for the vendor's NoExtAPIException (an extension API is missing on this build).
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
