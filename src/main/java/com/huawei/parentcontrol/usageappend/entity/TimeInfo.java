/*
 * Tracks how long an app spends in each usage state, using seven millisecond accumulators: raw
 * activity, music and window time, plus derived foreground, background, music-only background and
 * background-window time. Each flag change goes through updateTime, which stamps one clock reading
 * on every accumulator. The methods ending in ByCurrentMills credit time that has run in the
 * current state without changing it. A gap of 30 seconds or more between two updates of an
 * accumulator adds nothing. Getters round totals to whole seconds; resetTotalTime clears the
 * totals, and reset also ends every open interval.
 */
package com.huawei.parentcontrol.usageappend.entity;

/**
 * app used time
 *
 */
public class TimeInfo {
    private static final String TAG = "TimeInfo";

    private static final int MILLIS_PER_SEC = 1000;

    /**
     * Used for half-up rounding in getRoundSecondByMills.
     */
    private static final int MILLIS_HALF_SEC = 500;

    /**
     * updateDetailTime drives the derived accumulators from combinations of flags; updateFlagTime
     * drives activityTime, musicTime and windowTime, one flag each.
     */
    private Base foregroundTime = new Base();

    private Base backgroundTime = new Base();

    private Base activityTime = new Base();

    private Base musicTime = new Base();

    private Base backgroundMusic = new Base();

    private Base windowTime = new Base();

    private Base backgroundWindow = new Base();

    /**
     * round mills to seconds
     *
     * @param mills milliseconds
     * @return round seconds
     */
    private static int getRoundSecondByMills(long mills) {
        // Rounds half up: 1499 ms gives 1 s and 1500 ms gives 2 s. Totals only ever grow by
        // positive amounts or drop to zero, so the input is never negative.
        return (int) (mills / MILLIS_PER_SEC + (mills % MILLIS_PER_SEC >= MILLIS_HALF_SEC ? 1 : 0));
    }

    /**
     * true if in background
     *
     * @param flags app used flags
     * @return true if in background
     */
    private boolean isBackgroundStatus(int flags) {
        // Background and not foreground reduces to music without activity or window, the same test
        // as AppFlags.hasBackgroundMusic.
        return AppFlags.isBackgroundFlag(flags) && !AppFlags.isForegroundFlag(flags);
    }

    /**
     * Each derived accumulator either opens or continues its interval through updateInTime, or
     * credits and closes it through updateOutTime.
     */
    private void updateDetailTime(int flags, boolean isActivityFlagOld, long currentMills) {
        // 记录前台时长，前台包含有window和activity两种状态
        if (AppFlags.hasWindowFlag(flags) || AppFlags.hasActivityFlag(flags)) {
            foregroundTime.updateInTime(currentMills);
        } else {
            foregroundTime.updateOutTime(currentMills);
        }

        // 记录后台时长，后台包含有music和window两种状态
        if (!AppFlags.hasActivityFlag(flags) && (AppFlags.hasWindowFlag(flags) || AppFlags.hasMusicFlag(flags))) {
            // Background means no activity but window or music, so a window-only state counts as
            // both foreground and background.
            backgroundTime.updateInTime(currentMills);
        } else {
            backgroundTime.updateOutTime(currentMills);
        }

        // 记录后台窗口的时长
        if (AppFlags.hasWindowFlag(flags) && !isActivityFlagOld) {
            // 处于window状态且之前不在activity状态时，计入后台窗口时长
            backgroundWindow.updateInTime(currentMills);
        } else {
            // The window test uses the previous activity bit: going from activity to window-only
            // leaves backgroundWindow out until a later update whose old flags lack activity.
            backgroundWindow.updateOutTime(currentMills);
        }
        // When music has stopped or the app comes to the foreground, updateOutTime credits the
        // elapsed interval and this Base leaves the state.
        if (!AppFlags.hasActivityFlag(flags) && !AppFlags.hasWindowFlag(flags) && AppFlags.hasMusicFlag(flags)) {
            // 仅后台播放时，计入后台播放时长
            backgroundMusic.updateInTime(currentMills);
        } else {
            backgroundMusic.updateOutTime(currentMills);
        }
    }

    /**
     * Each raw timer runs while its own bit is set, regardless of the others, so music and
     * activity can both be credited for the same interval.
     */
    private void updateFlagTime(int flags, long currentMills) {
        if (AppFlags.hasActivityFlag(flags)) {
            activityTime.updateInTime(currentMills);
        } else {
            activityTime.updateOutTime(currentMills);
        }

        if (AppFlags.hasWindowFlag(flags)) {
            windowTime.updateInTime(currentMills);
        } else {
            windowTime.updateOutTime(currentMills);
        }

        if (AppFlags.hasMusicFlag(flags)) {
            musicTime.updateInTime(currentMills);
        } else {
            musicTime.updateOutTime(currentMills);
        }
    }

    /**
     * get activityTime
     *
     * @return activityTime
     */
    public int getActivityTime() {
        // Totals are kept in milliseconds; each getter rounds its total to whole seconds.
        return getRoundSecondByMills(activityTime.mTotalTime);
    }

    /**
     * get backgroundMusic
     *
     * @return backgroundMusic
     */
    public int getBackgroundMusicTime() {
        return getRoundSecondByMills(backgroundMusic.mTotalTime);
    }

    /**
     * get backgroundTime
     *
     * @return backgroundTime
     */
    public int getBackgroundTotalTime() {
        return getRoundSecondByMills(backgroundTime.mTotalTime);
    }

    /**
     * 后台弹窗
     *
     * @return backgroundWindow
     */
    public int getBackgroundWindowTime() {
        return getRoundSecondByMills(backgroundWindow.mTotalTime);
    }

    /**
     * get foregroundTotalTime
     *
     * @return foregroundTotalTime
     */
    public int getForegroundTotalTime() {
        return getRoundSecondByMills(foregroundTime.mTotalTime);
    }

    /**
     * get musicTime
     *
     * @return musicTime
     */
    public int getMusicTime() {
        return getRoundSecondByMills(musicTime.mTotalTime);
    }

    /**
     * get windowTime
     *
     * @return windowTime
     */
    public int getWindowTime() {
        return getRoundSecondByMills(windowTime.mTotalTime);
    }

    /**
     * reset
     */
    public void reset() {
        // Start times are cleared as well, so any interval still open is dropped and the next
        // updateInTime starts from its own timestamp.
        activityTime.reset();
        musicTime.reset();
        backgroundMusic.reset();
        windowTime.reset();
        backgroundWindow.reset();
        foregroundTime.reset();
        backgroundTime.reset();
    }

    /**
     * reset total time
     */
    public void resetTotalTime() {
        // Start times are kept, so an accumulator still in its state credits on its next update
        // the whole interval since its last start. Example: start 10000, reset here at 15000,
        // update at 20000 leaves a total of 10000.
        activityTime.resetTotalTime();
        musicTime.resetTotalTime();
        backgroundMusic.resetTotalTime();
        windowTime.resetTotalTime();
        backgroundWindow.resetTotalTime();
        foregroundTime.resetTotalTime();
        backgroundTime.resetTotalTime();
    }

    @Override
    public String toString() {
        // Prints raw millisecond totals, not the rounded seconds that the getters return.
        return "TimeInfo{" + "foregroundTime=" + foregroundTime + ", backgroundTime=" + backgroundTime
            + ", activityTime=" + activityTime + ", musicTime=" + musicTime + ", backgroundMusic=" + backgroundMusic
            + ", windowTime=" + windowTime + ", backgroundWindow=" + backgroundWindow + '}';
    }

    /**
     * 使用指定的当前时间更新实际使用时长
     *
     * @param currentMills 当前时间
     */
    public void updateActivityTimeByCurrentMills(long currentMills) {
        // Only activity and foreground are credited; an accumulator that is out ignores the call.
        activityTime.updateByCurrentMills(currentMills);
        foregroundTime.updateByCurrentMills(currentMills);
    }

    /**
     * 使用指定的当前时间更新实际使用时长
     *
     * @param currentMills 当前时间
     * @param isBackgroundMusic 是否只是在后台播放
     * @param isBackgroundWindow 是否在后台显示窗口
     */
    public void updateByCurrentMills(long currentMills, boolean isBackgroundMusic, boolean isBackgroundWindow) {
        // No state is changed; accumulators that are out are skipped inside Base. The two booleans
        // gate only backgroundMusic and backgroundWindow.
        activityTime.updateByCurrentMills(currentMills);
        musicTime.updateByCurrentMills(currentMills);
        if (isBackgroundMusic) {
            backgroundMusic.updateByCurrentMills(currentMills);
        }
        windowTime.updateByCurrentMills(currentMills);
        if (isBackgroundWindow) {
            backgroundWindow.updateByCurrentMills(currentMills);
        }
        foregroundTime.updateByCurrentMills(currentMills);
        backgroundTime.updateByCurrentMills(currentMills);
    }

    /**
     * 使用指定的当前时间更新实际使用时长
     *
     * @param currentMills 当前时间
     * @param isBackgroundMusic 是否只是在后台播放
     */
    public void updateMusicTimeByCurrentMills(long currentMills, boolean isBackgroundMusic) {
        // backgroundTime is credited only when isBackgroundMusic is true; if it is false, its
        // start stays put and a later update measures from that start, within the 30-second limit.
        musicTime.updateByCurrentMills(currentMills);
        if (isBackgroundMusic) {
            backgroundMusic.updateByCurrentMills(currentMills);
            backgroundTime.updateByCurrentMills(currentMills);
        }
    }

    /**
     * 使用当前时间更新实际使用时长
     *
     * @param flags 新的使用状态
     * @param oldFlags 旧的使用状态
     */
    public void updateTime(int flags, int oldFlags) {
        // Every accumulator gets the same clock reading, so their intervals end at the same
        // instant. Raw timers are updated before derived ones, and only the activity bit of
        // oldFlags is used.
        long currentMills = System.currentTimeMillis();
        updateFlagTime(flags, currentMills);
        updateDetailTime(flags, AppFlags.hasActivityFlag(oldFlags), currentMills);
    }

    /**
     * 使用指定的当前时间更新实际使用时长
     *
     * @param currentMills 当前时间
     * @param isBackgroundWindow 是否在后台显示窗口
     */
    public void updateWindowTimeByCurrentMills(long currentMills, boolean isBackgroundWindow) {
        // Foreground is always credited here, while background and backgroundWindow are credited
        // only when isBackgroundWindow is true.
        windowTime.updateByCurrentMills(currentMills);
        foregroundTime.updateByCurrentMills(currentMills);
        if (isBackgroundWindow) {
            backgroundWindow.updateByCurrentMills(currentMills);
            backgroundTime.updateByCurrentMills(currentMills);
        }
    }

    /**
     * One accumulator: mInTime is the start of the open interval, with zero or less meaning out of
     * the state, and mTotalTime holds the credited milliseconds.
     */
    private static final class Base {
        /**
         * A gap of 30000 ms or more between start and update is discarded rather than credited.
         */
        private static final long MAX_ADD_TIME = 30000;

        private long mInTime;

        private long mTotalTime;

        private Base() {
        }

        private boolean isInStatus() {
            return mInTime > 0;
        }

        private void reset() {
            mInTime = 0;
            mTotalTime = 0;
        }

        private void resetTotalTime() {
            mTotalTime = 0;
        }

        private void setOutStatus() {
            mInTime = 0;
        }

        /**
         * 使用指定的当前时间更新实际使用时长
         *
         * @param currentMills 当前时间
         */
        private void updateByCurrentMills(long currentMills) {
            if (isInStatus()) {
                // Example: start 10000, a call at 25000 adds 15000 and moves the start to 25000; a
                // call at 60000 adds nothing for the 35000 ms gap but still moves the start.
                final long value = currentMills - mInTime;
                // The start moves forward whenever time has passed; a gap that is too long is
                // dropped, and later calls measure from the new start.
                if (value > 0 && value < MAX_ADD_TIME) {
                    mTotalTime += value;
                }
                if (value > 0) {
                    mInTime = currentMills;
                }
            }
        }

        /**
         * Credits the interval if already in, then opens or continues the state at currentMills.
         * If the clock reads at or before the current start, the start is kept; a currentMills of
         * zero or less leaves an accumulator that is out still out.
         */
        private void updateInTime(long currentMills) {
            if (isInStatus()) {
                final long value = currentMills - mInTime;
                if (value > 0 && value < MAX_ADD_TIME) {
                    mTotalTime += value;
                }
            }
            if (currentMills > mInTime) {
                mInTime = currentMills;
            }
        }

        /**
         * Credits any open interval under the same 30-second limit, then marks the accumulator
         * out; calling it while already out changes nothing.
         */
        private void updateOutTime(long currentMills) {
            if (isInStatus()) {
                final long value = currentMills - mInTime;
                if (value > 0 && value < MAX_ADD_TIME) {
                    mTotalTime += value;
                }
            }
            setOutStatus();
        }

        @Override
        public String toString() {
            return String.valueOf(mTotalTime);
        }
    }
}
