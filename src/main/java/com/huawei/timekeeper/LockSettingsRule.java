package com.huawei.timekeeper;

public class LockSettingsRule extends Rule {
    private static final long FAILURE_TIMEOUT_MS = 30_000L;
    private static final int[] CHANCE_STAGE = { 5, 10 };

    public LockSettingsRule(int err) {
        super(err);
    }

    @Override
    public int[] getChanceStage() {
        // Returns a copy, so callers cannot change the shared stage thresholds.
        return CHANCE_STAGE == null ? new int[] { 5, 10 } : CHANCE_STAGE.clone();
    }

    @Override
    public long getLockingTime(int failCount) {
        if (failCount == 0) {
            return 0;
        }
        // Up to 10 failures, a lock applies only on each fifth failure: 5 or 10 gives 30 seconds,
        // 7 gives 0.
        if (failCount > 0 && failCount <= CHANCE_STAGE[1]) {
            return (failCount % CHANCE_STAGE[0]) == 0 ? FAILURE_TIMEOUT_MS : 0;
        } else if (failCount < 30) {
            return FAILURE_TIMEOUT_MS;
        } else if (failCount < 140) {
            // Lock time doubles for every 10 failures past 30
            int powerOf2 = (failCount - 30) / 10;
            // For example, 55 failures gives (55 - 30) / 10 = 2, so 30000 << 2 = 120000 ms.
            return (FAILURE_TIMEOUT_MS) << powerOf2;
        } else {
            // From 140 failures on, the lock is one day in milliseconds.
            return 24 * 60 * 60 * 1000;
        }
    }

    @Override
    public int getRemainingChance(int failCount) {
        int left = 0;
        // Counts down to the next stage threshold: 3 failures leaves 2, 6 leaves 4, and above 10
        // leaves none.
        if (failCount <= CHANCE_STAGE[0]) {
            left = CHANCE_STAGE[0];
        } else if (failCount <= CHANCE_STAGE[1]) {
            left = CHANCE_STAGE[1];
        } else {
            return 0;
        }
        return left - failCount;
    }

    @Override
    public int getChanceAddition() {
        return 1;
    }
}
