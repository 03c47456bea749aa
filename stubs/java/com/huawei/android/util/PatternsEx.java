// Stand-in for the vendor's PatternsEx; uses the platform's auto-link web URL pattern.
package com.huawei.android.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public class PatternsEx {
    public static final Pattern AUTOLINK_WEB_URL_EMUI = Patterns.AUTOLINK_WEB_URL;
}
