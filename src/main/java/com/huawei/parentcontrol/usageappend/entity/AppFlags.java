package com.huawei.parentcontrol.usageappend.entity;

/**
 * app state flag
 *
 */
public class AppFlags {
    /**
     * unknown state
     */
    public static final int FLAG_UNKNOWN = 0;

    /**
     * is in main page
     */
    public static final int FLAG_ACTIVITY = 1;

    /**
     * is playing music
     */
    public static final int FLAG_MUSIC = 1 << 1;

    /**
     * is in some window
     */
    public static final int FLAG_WINDOW = 1 << 2;

    /**
     * Holds only constants and static checks. The flags are distinct bits (1, 2, 4) and may be
     * combined with |.
     */
    private AppFlags() {
    }

    /**
     * return true if only background music
     *
     * @param flags how the app being used
     * @return true if only background music
     */
    public static boolean hasBackgroundMusic(int flags) {
        // True only when music is the sole bit among the three: flags 2 gives true, 3 or 6 gives
        // false.
        return !hasActivityFlag(flags) && !hasWindowFlag(flags) && hasMusicFlag(flags);
    }

    /**
     * return true if app is in BACKGROUND
     *
     * @param flags how the app being used
     * @return true if app is in BACKGROUND
     */
    public static boolean isBackgroundFlag(int flags) {
        // A window bit counts as both background and foreground, so flags 4 passes this and
        // isForegroundFlag.
        return hasMusicFlag(flags) || hasWindowFlag(flags);
    }

    /**
     * return true if app is in FOREGROUND
     *
     * @param flags how the app being used
     * @return true if app is in FOREGROUND
     */
    public static boolean isForegroundFlag(int flags) {
        return hasActivityFlag(flags) || hasWindowFlag(flags);
    }

    /**
     * return true if app in main page
     *
     * @param flags how the app being used
     * @return true if app in main page
     */
    public static boolean hasActivityFlag(int flags) {
        // Bit test, so other bits set alongside do not matter: 5 still has the activity flag.
        return (flags & FLAG_ACTIVITY) == FLAG_ACTIVITY;
    }

    /**
     * return true if app is playing music
     *
     * @param flags how the app being used
     * @return true if app is playing music
     */
    public static boolean hasMusicFlag(int flags) {
        return (flags & FLAG_MUSIC) == FLAG_MUSIC;
    }

    /**
     * return true if app in some window
     *
     * @param flags how the app being used
     * @return true if app in some window
     */
    public static boolean hasWindowFlag(int flags) {
        return (flags & FLAG_WINDOW) == FLAG_WINDOW;
    }
}
