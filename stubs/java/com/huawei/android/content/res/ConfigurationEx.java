// Stand-in for the vendor's ConfigurationEx; plain Configuration carries no simple-UI launcher mode (-1 = not set).
package com.huawei.android.content.res;

import android.content.res.Configuration;

public class ConfigurationEx {
    private final Configuration configuration;

    public ConfigurationEx(Configuration configuration) {
        this.configuration = configuration;
    }

    public int getSimpleuiMode() {
        return -1;
    }
}
