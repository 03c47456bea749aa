// Stand-in for the vendor's AudioManagerEx; a source is active when a recording uses it.
package com.huawei.android.media;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

public class AudioManagerEx {
    public static boolean isSourceActive(int source) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return false;
        }
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        for (AudioRecordingConfiguration config : am.getActiveRecordingConfigurations()) {
            if (config.getClientAudioSource() == source) {
                return true;
            }
        }
        return false;
    }
}
