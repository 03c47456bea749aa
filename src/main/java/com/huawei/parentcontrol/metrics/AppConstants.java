package com.huawei.parentcontrol.metrics;

import com.huawei.parentcontrol.R;

/**
 * Package list resources that decide which apps the usage statistics count and show.
 */
public class AppConstants {
    public static final int EXTRA_LAUNCH_APPS = R.array.hide_apps_show_restrict;
    public static final int FORCE_HIDE_APPS = R.array.system_white_app_array;
    public static final int EXCLUDED_APPS = R.array.black_app_array;
    public static final int HIDDEN_APPS = R.array.not_show_app_array;
    public static final int INCLUDED_APPS = R.array.app_usage_visible_app_in_white_array;
    public static final int HIMOVIE_CLASS_PREFIXES = R.array.local_himovie_array;
    public static final int NOT_SHOW_WHITE_APP = R.array.not_show_white_app;

    private AppConstants() {
    }
}
