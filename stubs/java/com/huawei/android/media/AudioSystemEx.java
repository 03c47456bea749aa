// Stand-in for the vendor's AudioSystemEx; passes key=value parameters to android.media.AudioManager.
package com.huawei.android.media;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

public class AudioSystemEx {
    private static AudioManager manager() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    public static String getParameters(String keys) {
        AudioManager am = manager();
        String value = am == null ? null : am.getParameters(keys);
        if (value != null && value.startsWith(keys + "=")) {
            return value.substring(keys.length() + 1);
        }
        return value;
    }

    public static int setParameters(String keyValuePairs) {
        AudioManager am = manager();
        if (am == null) {
            return -1;
        }
        am.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        return 0;
    }
}
