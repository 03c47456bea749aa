/*
 * Form-encodes a text value as UTF-8 for use in a request body, so "a b&c" becomes "a+b%26c"; null
 * input or an unsupported charset gives null.
 */
package com.huawei.parentcontrol.sign.request;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SecurityHelper {

    public static String urlEncode(String content) {
        if (content == null) {
            return null;
        }
        try {
            return URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn("SecurityHelper", "urlEncoderParams Exception UnsupportedEncodingException");
            return null;
        }
    }
}
