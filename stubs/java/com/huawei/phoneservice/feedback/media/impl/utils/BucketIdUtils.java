// Stand-in for the feedback SDK's bucket-id helper (not available from any registry).
package com.huawei.phoneservice.feedback.media.impl.utils;

public class BucketIdUtils {
    public static String toArg(long bucketId) {
        return String.valueOf(bucketId);
    }
}
