// Stand-in for the vendor's display engine; the screen-time scene turns the platform's grayscale (daltonizer) on or off.
package com.huawei.displayengine;

import android.app.ActivityThread;
import android.app.Application;
import android.provider.Settings;

public class DisplayEngineInterface {
    public int getSupported(String feature) {
        return "FEATURE_SCREEN_TIME_CONTROL".equals(feature) ? 1 : 0;
    }

    public int setScene(String scene, String action) {
        Application app = ActivityThread.currentApplication();
        if (app == null || !"SCENE_SCREEN_TIME_CONTROL".equals(scene)) {
            return -1;
        }
        try {
            boolean on = "ACTION_MODE_ON".equals(action);
            Settings.Secure.putInt(app.getContentResolver(), "accessibility_display_daltonizer", 0);
            Settings.Secure.putInt(app.getContentResolver(), "accessibility_display_daltonizer_enabled", on ? 1 : 0);
            return 0;
        } catch (SecurityException e) {
            return -1;
        }
    }
}
