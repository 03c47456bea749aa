// Stand-in for the vendor's AudioSystemEx; passes key=value parameters to android.media.AudioManager and reports the last value set per key where AudioManager has none (the audio HAL host).
package com.huawei.android.media;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioSystemEx {
    private static final Map<String, String> HAL = new ConcurrentHashMap<>();

    private static AudioManager manager() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    public static String getParameters(String keys) {
        AudioManager am = manager();
        String value = am == null ? null : am.getParameters(keys);
        if (value == null || value.isEmpty()) {
            value = HAL.get(keys);
        }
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
        for (String pair : keyValuePairs.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                HAL.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return 0;
    }
}
