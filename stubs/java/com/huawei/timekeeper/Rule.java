// Stand-in for the timekeeper library's lockout rule base (not available from any registry).
package com.huawei.timekeeper;

public abstract class Rule {
    protected final int mErrorBase;

    public Rule(int err) {
        mErrorBase = err;
    }

    public abstract int[] getChanceStage();

    public abstract long getLockingTime(int failCount);

    public abstract int getRemainingChance(int failCount);

    public abstract int getChanceAddition();
}
