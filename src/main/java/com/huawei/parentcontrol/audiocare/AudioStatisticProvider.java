/*
 * Reads and writes sound level samples in the audio statistic table through DbProxy. Both query
 * methods fetch every row with no selection, filter by time in Java, and drop values outside the
 * open range from 0 to 120 dB. They return the kept samples sorted by time through
 * AudioStatistic.compareTo. Inserts pass the same validity check, so this class never writes a
 * value outside that range. Errors are logged, not thrown, so callers get an empty or partial list
 * instead of an exception.
 */
package com.huawei.parentcontrol.audiocare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.utils.CursorUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音频统计数据库接口类
 */
public class AudioStatisticProvider {
    /**
     * 构建插入对象属性
     *
     * @param audioStatistic 音频统计
     * @return values
     */
    private static ContentValues toContentValues(AudioStatistic audioStatistic) {
        // The column names "time" and "value" must match the names the query methods read back.
        ContentValues values = new ContentValues();
        values.put("time", audioStatistic.getTime());
        values.put("value", audioStatistic.getAudioValue());
        return values;
    }

    /**
     * 获取音频统计信息
     *
     * @param context context
     * @param minStartTime 获取最早的数据时间戳
     * @return list
     */
    public static List<AudioStatistic> queryStatisticsSince(Context context, long minStartTime) {
        List<AudioStatistic> list = new ArrayList<>(0);
        // A minStartTime of 0 counts as bad input and returns an empty list without touching the
        // database.
        if (context == null || minStartTime == 0) {
            ParentControlLogger.logWarn("AudioStatisticProvider", "getAssignedAudioStatistic -> get error input");
            return list;
        }

        Cursor cursor = null;
        try {
            // Every row is loaded, and the time filter is applied to each row inside the loop.
            cursor = DbProxy.query(context, getContentUri(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long time = cursor.getLong(cursor.getColumnIndex("time"));

                    // 统计结果在起始时间以后的
                    if (minStartTime <= time) {
                        // The bound is inclusive: a row stamped exactly at minStartTime is kept.
                        double value = cursor.getDouble(
                                cursor.getColumnIndex("value"));

                        AudioStatistic statistic = new AudioStatistic(time, value);
                        if (isValidStatistic(statistic)) {
                            list.add(statistic);
                        } else {
                            ParentControlLogger.logError("AudioStatisticProvider",
                                    "getAssignedAudioStatistic -> Error -> find invalid rule data.");
                        }
                    }
                } while (cursor.moveToNext());
            } else {
                ParentControlLogger.logError("AudioStatisticProvider", "getAssignedAudioStatistic -> cursor is null or empty data");
                return list;
            }
        } catch (IllegalArgumentException exception) {
            // Any exception while reading ends the loop. The samples collected up to that point
            // are still sorted and returned.
            ParentControlLogger.logWarn("AudioStatisticProvider", "getAssignedAudioStatistic -> IllegalArgumentException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn("AudioStatisticProvider", "getAssignedAudioStatistic -> Exception");
        } finally {
            // The cursor is closed on every path, including the early return for a null or empty
            // cursor.
            CursorUtils.close(cursor);
        }

        if (list.size() == 0) {
            return list;
        }
        // Sorting puts the samples in time order without depending on the row order of the query.
        Collections.sort(list);
        return list;
    }

    /**
     * 获取音频统计数据
     *
     * @param context     context
     * @param dayOrWeek mode
     * @param isLastWeek 是否获取上一个完整的数据
     */
    public static List<AudioStatistic> queryStatistics(Context context, int dayOrWeek,
            boolean isLastWeek) {
        List<AudioStatistic> listData = new ArrayList<>(0);
        if (context == null) {
            ParentControlLogger.logWarn("AudioStatisticProvider", "getAudioStatistic -> get null context");
            return listData;
        }

        Cursor cursor = null;
        try {
            cursor = DbProxy.query(context, getContentUri(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The period start is fetched once and shared by the test on every row. A
                // dayOrWeek of 0 selects a day period, and any other value selects a week.
                long weekStartTime = CommonUtils.getStatisticsStartTime(dayOrWeek);
                do {
                    long time = cursor.getLong(cursor.getColumnIndex("time"));

                    if (isInTimeRange(time, weekStartTime, dayOrWeek, isLastWeek)) {
                        double value = cursor.getDouble(
                                cursor.getColumnIndex("value"));

                        AudioStatistic statistic = new AudioStatistic(time, value);
                        if (isValidStatistic(statistic)) {
                            listData.add(statistic);
                        } else {
                            ParentControlLogger.logError("AudioStatisticProvider", "getAudioStatistic -> Error -> find invalid rule data.");
                        }
                    }
                } while (cursor.moveToNext());
            } else {
                ParentControlLogger.logError("AudioStatisticProvider", "cursor is null or empty data");
                return listData;
            }
        } catch (IllegalArgumentException exception) {
            ParentControlLogger.logWarn("AudioStatisticProvider", "getAudioStatistic -> IllegalArgumentException");
        } catch (Exception exception) {
            ParentControlLogger.logWarn("AudioStatisticProvider", "getAudioStatistic -> Exception");
        } finally {
            CursorUtils.close(cursor);
        }
        // An empty list skips the sort. A list left partial by an exception is still sorted below.
        if (listData.size() == 0) {
            return listData;
        }

        Collections.sort(listData);
        return listData;
    }

    /**
     * 获取音频统计uri
     * @return uri
     */
    private static Uri getContentUri() {
        return AudioStatisticContract.CONTENT_URI;
    }

    /**
     * 插入音频信息
     *
     * @param context 上下文
     * @param audioStatistic data
     */
    public static void insertStatistic(Context context, AudioStatistic audioStatistic) {
        if (context == null || audioStatistic == null) {
            ParentControlLogger.logWarn("AudioStatisticProvider", "insertRule -> get null params");
            return;
        }

        // Values of 0 or less and of 120 or more are rejected before reaching the database.
        if (!isValidStatistic(audioStatistic)) {
            ParentControlLogger.logWarn("AudioStatisticProvider", "insertRule -> invalid rule:" + audioStatistic.toString());
            return;
        }

        try {
            // Only IllegalArgumentException is caught here, so any other exception from the insert
            // reaches the caller.
            DbProxy.insert(context, getContentUri(), toContentValues(audioStatistic));
        } catch (IllegalArgumentException exception) {
            ParentControlLogger.logWarn("AudioStatisticProvider", "insertRule -> IllegalArgumentException");
        }
    }

    /**
     * With isLastWeek, the window is the whole period ending at startTime, from startTime minus
     * the period (excluded) up to startTime (included). For a day period and startTime S, a row at
     * S is kept, and a row at exactly S minus 86,400,000 ms is not. Otherwise, the window is open
     * at both ends, from startTime to the current time, so rows stamped in the future are dropped.
     */
    private static boolean isInTimeRange(long time, long startTime, int dayOrWeek, boolean isLastWeek) {
        if (isLastWeek) {
            // 统计结果不晚于起始时间，且在起始时间之前一个周期以内
            if (time > startTime) {
                return false;
            }
            return time > (startTime - (dayOrWeek == 0 ? DateUtils.DAY_IN_MILLIS
                    : DateUtils.WEEK_IN_MILLIS));
        } else {
            // 统计结果晚于起始时间且早于当前时间
            return time > startTime && time < System.currentTimeMillis();
        }
    }

    /**
     * A value is valid only if it lies strictly between 0 and 120 dB. For example, 0.5 and 119.9
     * pass, while 0 and 120 fail.
     */
    private static boolean isValidStatistic(AudioStatistic audioStatistic) {
        // 非常大的音频和0值数据是没有意义的
        return !(audioStatistic.getAudioValue() >= 120) && !(audioStatistic.getAudioValue() <= 0);
    }
}
