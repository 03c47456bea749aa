package com.huawei.parentcontrol.utils;

import android.os.SystemClock;

/**
 * Measures how long a page is shown: resume() clears the count, start()/stop() bracket each
 * visible stretch.
 */
public class DurationTimer {
    private long elapsedMillis;
    private long startMillis = -1L;

    public void resume() {
        elapsedMillis = 0L;
        startMillis = -1L;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis >= 0) {
            elapsedMillis += SystemClock.elapsedRealtime() - startMillis;
            startMillis = -1L;
        }
    }

    public long getElapsedSeconds() {
        long running = startMillis >= 0 ? SystemClock.elapsedRealtime() - startMillis : 0L;
        return (elapsedMillis + running) / 1000L;
    }
}
