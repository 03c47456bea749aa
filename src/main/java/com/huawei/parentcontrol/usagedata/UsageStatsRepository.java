package com.huawei.parentcontrol.usagedata;

import android.util.SparseLongArray;

import androidx.lifecycle.LiveData;

import com.huawei.parentcontrol.usagestats.entity.UsageStatsInfo;

import java.util.List;

/**
 * Read-side access to app usage statistics, seen per package and usage type, per day and per hour;
 * removePackage is the only call that drops data.
 */
public interface UsageStatsRepository {
    /**
     * Query {@link UsageStatsRepository} to get statistics.
     *
     * @return the list of {@link UsageStatsInfo} that contains all statistics.
     */
    List<UsageStatsInfo> getAllStats();

    /**
     * Query {@link UsageStatsRepository} to get statistics.
     *
     * @return the {@link LiveData} that contains statistics.
     */
    LiveData<List<UsageStatsInfo>> observeStats();

    /**
     * Query {@link UsageStatsRepository} to get statistics of pkgName, type.
     *
     * @param pkgName is package name.
     * @param type is the type of usage.
     * @return the {@link UsageStatsInfo} that contains statistics.
     */
    UsageStatsInfo getStats(String pkgName, int type);

    /**
     * Query {@link UsageStatsRepository} to get daily-usage of a range of days.
     *
     * @param type is the type of usage.
     * @return the list of {@link UsageStatsInfo} that contains statistics.
     */
    List<UsageStatsInfo> getStatsOfDayRange(int type);

    /**
     * Query {@link UsageStatsRepository} to get hourly-usage of all apps today.
     *
     * @return the {@link SparseLongArray} that contains statistics.
     */
    SparseLongArray getHourlyUsage();

    /**
     * Query {@link UsageStatsRepository} to get hourly-usage's statistics of index day.
     *
     * @param index is the index of 7-days.
     * @return the {@link SparseLongArray} that contains statistics.
     */
    SparseLongArray getHourlyUsageOfIndex(int index);

    /**
     * Query {@link UsageStatsRepository} to get all apps' hourly-usage today.
     *
     * @return the {@link SparseLongArray} that contains statistics.
     */
    SparseLongArray getAppHourlyUsage();

    /**
     * Query {@link UsageStatsRepository} to get 24-hour statistics of indexDay of 7-days.
     *
     * @param indexDay is the index of 7-days.
     * @return the {@link SparseLongArray} that contains statistics.
     */
    SparseLongArray getHourlyUsageOfDay(int indexDay);

    /**
     * Query {@link UsageStatsRepository} to get usage statistics of indexDay of 7-days.
     *
     * @param indexDay is the index of 7-days.
     * @return the {@link SparseLongArray} that contains statistics.
     */
    SparseLongArray getDailyUsageOfDay(int indexDay);

    /**
     * Query {@link UsageStatsRepository} to get daily-usage of all apps for 7-days.
     *
     * @return the {@link SparseLongArray} that contains 7-days statistics.
     */
    SparseLongArray getDailyUsage();

    /**
     * Remove the statistics matching the specified package name.
     *
     * @param pkgName is package name.
     */
    void removePackage(String pkgName);

    /**
     * Query {@link UsageStatsRepository} to get time-usage of the day.
     *
     * @param day is the index of the day.
     * @return the list of {@link UsageStatsInfo} that contains statistics.
     */
    List<UsageStatsInfo> getStatsByDay(int day);

    /**
     * Query {@link UsageStatsRepository} to get the total time-usage.
     *
     * @return time-usage.
     */
    long getTotalUsage();

    /**
     * Query {@link UsageStatsRepository} to get the time-usage of today.
     *
     * @return time-usage.
     */
    long getTodayUsage();

}
