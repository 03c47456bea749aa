package com.huawei.parentcontrol.usageappend.entity;

/**
 * usage detail
 *
 */
public interface UsageAppendDetail {
    /**
     * milliseconds per second
     */
    int MILLIS_PER_SEC = 1000;

    /**
     * add usage time
     *
     * @param info used time
     */
    void addUsageTime(TimeInfo info);

    /**
     * get usage detail by hour
     *
     * @param hour hour
     * @return app usage
     */
    Hour getHour(int hour);

    /**
     * get total usage
     *
     * @return app usage
     */
    Total getTotal();

    /**
     * usage details in Hour
     *
     */
    interface Hour {
        /**
         * Implementations return milliseconds that are whole multiples of MILLIS_PER_SEC.
         */
        int getTotal();

        int getMusicTotal();

        int getBackgroundWindowTime();

        int getBackgroundMusicTime();
    }

    /**
     * total usage detail
     *
     */
    interface Total {
        int getTotal();

        int getMusicTotal();

        int getBackgroundWindowTime();

        int getBackgroundMusicTime();
    }
}
