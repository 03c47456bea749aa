// Stand-in for the timekeeper library's remaining-lockout value (not available from any registry).
package com.huawei.timekeeper;

public class TimeTickInfo {
    private final long mSeconds;

    public TimeTickInfo(long remainingMs) {
        mSeconds = (remainingMs + 999) / 1000;
    }

    public int getHour() {
        return (int) (mSeconds / 3600);
    }

    public int getMinute() {
        return (int) (mSeconds % 3600 / 60);
    }

    public int getSecond() {
        return (int) (mSeconds % 60);
    }

    @Override
    public String toString() {
        return "TimeTickInfo{" + getHour() + ":" + getMinute() + ":" + getSecond() + "}";
    }
}
