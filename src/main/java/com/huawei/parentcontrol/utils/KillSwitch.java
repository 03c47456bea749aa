package com.huawei.parentcontrol.utils;

/**
 * Whether the UI process may end itself now (see KillSelfUtil).
 */
public final class KillSwitch {
    public static boolean isKillable() {
        return KillSelfUtil.isAllowKillSelf();
    }

    public static boolean shouldKillUi() {
        return KillSelfUtil.isAllowKillSelf();
    }
}
