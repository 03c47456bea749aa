package com.huawei.parentcontrol.logic.musiccontroller;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Handler;

import com.huawei.parentcontrol.logic.AbsParentControlLogic;
import com.huawei.parentcontrol.utils.ControlLogicUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.util.List;

/**
 * Watches music playback so that listening counts as screen time even with the screen locked.
 * A playback change is sent to the control handler as status event 1002 with reason 12.
 */
public class MusicController extends AbsParentControlLogic {
    private static final String TAG = "MusicController";

    private AudioManager audioManager;

    private boolean musicTimerStartFlag = false;

    private final AudioManager.AudioPlaybackCallback playbackCallback = new AudioManager.AudioPlaybackCallback() {
        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            ControlLogicUtils.sendStatusChangeMsg(getHandler(), 1002, 12);
        }
    };

    public boolean getMusicTimerStartFlag() {
        return musicTimerStartFlag;
    }

    /**
     * Re-reads whether music is playing now; the timer logic asks for the flag afterwards.
     */
    public void updateMusicControllerStatus() {
        musicTimerStartFlag = audioManager != null && audioManager.isMusicActive();
        Logger.d(TAG, "updateMusicControllerStatus ->> music active: " + musicTimerStartFlag);
    }

    @Override
    protected void init(Context context, Handler msgHandler) {
        Object service = context.getSystemService(Context.AUDIO_SERVICE);
        if (!(service instanceof AudioManager)) {
            Logger.w(TAG, "init ->> no audio service.");
            return;
        }
        audioManager = (AudioManager) service;
        audioManager.registerAudioPlaybackCallback(playbackCallback, msgHandler);
        updateMusicControllerStatus();
    }

    @Override
    protected void uninit() {
        if (audioManager != null) {
            audioManager.unregisterAudioPlaybackCallback(playbackCallback);
            audioManager = null;
        }
        musicTimerStartFlag = false;
    }
}
