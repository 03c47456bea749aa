// Stand-in for the vendor's feature-layer loader (not available from any registry).
package com.huawei.featurelayer.featureframework;

import android.content.Context;

/** The stand-in features are plain classes in the app, so there is no feature package to load. */
public final class FeatureLoader {
    private FeatureLoader() {
    }

    public static void attachBaseContext(Context context) {
    }

    public static void init(Context context) {
    }
}
