// Stand-in for the timekeeper library's lockout observer (not available from any registry).
package com.huawei.timekeeper;

public interface TimeObserver {
    void onTimeTick(TimeTickInfo info);

    void onTimeFinish();
}
