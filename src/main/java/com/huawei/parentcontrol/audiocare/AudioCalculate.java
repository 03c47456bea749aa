package com.huawei.parentcontrol.audiocare;

import android.content.Context;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.List;

/**
 * Static helpers that turn stored sound-level samples into chart buckets, an average level and a
 * listening time.
 */
public class AudioCalculate {
    /**
     * Lookup table: each row in the matrix corresponds to
     * (dbSF, listening time).
     */
    private static final double[][] FREQUENCY_TABLE = {
            {75, 4 * 600.0}, {77, 25 * 60.0}, {80, 12.5 * 60.0}, {83, 6.4 * 60.0}, {86, 195.0},
            {89, 96.0}, {92, 48.0}, {95, 24.0}, {98, 12.0}, {101, 6.0}, {104, 3.0}, {107, 1.5}
    };

    /**
     * Bucket statistics
     *
     * @param list the data input
     * @param mode if it is DAY mode, each bucket time is a hour.
     *             if it's week pattern, a bucket whose time is a day.
     * @return the relative data of bucket statistics
     */
    public static double[][] bucketStatistics(List<AudioStatistic> list, int mode) {
        // 1.create buckets
        int bucketCount = mode == 0 ? 24 : 7;
        // Each row holds min, max and sample count. Mode 0 gives 24 rows and any other mode gives
        // 7.
        double[][] buckets = new double[bucketCount][3];

        // Null or empty input yields all-zero buckets.
        if (list == null || list.size() == 0) {
            return buckets;
        }

        // 2.get the first timestamp based on the mode of the time
        long startTime = CommonUtils.getStatisticsStartTime(mode);
        // A start time of 0 is treated as unavailable, so all buckets stay zero.
        if (startTime == 0) {
            return buckets;
        }

        // 3.set the interval between buckets, if it is a week, the interval is 1 day.
        long bucketInterval;
        if (mode == 0) {
            bucketInterval = 60 * 60 * 1000;
        } else {
            bucketInterval = 24 * 60 * 60 * 1000;
        }
        for (int i = 0; i < buckets.length; i++) {
            // 3.get the start and end time of the statistics time zone
            long start = startTime + i * bucketInterval;
            long end = start + bucketInterval;
            // set the minimum and maximum values of the initial statistical time zone
            double min = 120;
            double max = 0;
            int count = 0;
            for (AudioStatistic audioStatistic : list) {
                if (audioStatistic.getTime() < end && audioStatistic.getTime() >= start) {
                    // statistics range
                    double db = audioStatistic.getAudioValue();
                    max = Math.max(max, db);
                    min = Math.min(min, db);
                    count++;
                }
            }
            // 4.deal with Zero
            if (max == 0) {
                buckets[i][0] = 0;
                buckets[i][1] = 0;
                buckets[i][2] = 0;
            } else {
                buckets[i][0] = min;
                buckets[i][1] = max;
                buckets[i][2] = count;
            }
        }
        return buckets;
    }

    /**
     * Data input: One day or one week of sound intensity data
     * <p>
     * Each value K[n] is converted with As[n]=pow(10,K[n]/10(dB)), the As[n] are added up and
     * averaged to Asm, and the result is dbSM=(int)(Math.round(10*Math.log10(Asm))).
     * </p>
     *
     * @param list the data input
     * @return the standard class data
     */
    public static int averageLevel(List<AudioStatistic> list) {
        if (list == null || list.size() == 0) {
            return 0;
        }
        // Levels are averaged as intensities, not as dB. For example, 80 and 90 dB give
        // (1e8+1e9)/2 = 5.5e8, which converts back to 87.4 and rounds to 87.
        float sum = 0f;
        float value;
        for (AudioStatistic oneData : list) {
            value = (float) oneData.getAudioValue();
            // Logarithmic conversion acoustic intensity
            sum = (float) (sum + Math.pow(10f, value / 10d));
        }
        // dB averaging
        float db = sum / list.size();
        db = (float) (Math.round(10 * Math.log10(db)));
        return (int) db;
    }

    /**
     * 计算左侧标尺的dBA上限值（当数据满足dbA>=99时，上限为120，否则为100）
     *
     * @param bucketStatistics 统计数据
     * @return 该阈值
     */
    public static double getLevelLimit(double[][] bucketStatistics) {
        double max = 0;
        // Only column 1, the bucket maximum, is checked. A maximum of 99.0 already gives 120.
        for (int i = 0; i < bucketStatistics.length; i++) {
            max = Math.max(bucketStatistics[i][1], max);
        }
        if (max >= 99) {
            return 120;
        } else {
            return 100;
        }
    }

    /**
     * 日/周模式下的可听时间，周模式下为日模式的五倍
     *
     * @param context 上下文
     * @param level   环境噪音
     * @param dayMode 日/周模式
     * @return 可听时间
     */
    public static int calculateListeningTime(Context context, double level, int dayMode) {
        // A null context, or a level under 70, means no limit (Integer.MAX_VALUE).
        if (context == null) {
            return Integer.MAX_VALUE;
        }
        if (level < 70) {
            return Integer.MAX_VALUE;
        }
        // 参考声级
        double dbSF = 80;
        // 先查表，若命中直接返回，否则按公式计算
        // 若是child phone，检测表
        if (CommonUtils.isChildsPhone(context)) {
            for (int i = 0; i < FREQUENCY_TABLE.length; i++) {
                // On a child's phone, a level within 0.1 of a table entry returns that entry. Day
                // mode takes a fifth, e.g. 80 gives 750/5 = 150, while week mode gives 750.
                if (Math.abs(FREQUENCY_TABLE[i][0] - level) < 0.1f) {
                    if (dayMode == 0) {
                        return (int) (Math.floor(FREQUENCY_TABLE[i][1] / 5));
                    } else {
                        return (int) (Math.floor(FREQUENCY_TABLE[i][1]));
                    }
                }
            }
            // When no table row matches, the formula uses 74.96 on a child's phone and 80
            // elsewhere.
            dbSF = 74.96;
        }
        // 每高出参考声级3dB，可听时间减半
        double timeDoubleValue = (level - dbSF) * 100 / 3;
        int exp = 100;
        timeDoubleValue /= exp;
        if (dayMode == 0) {
            // The floored value is cast to int before the integer division by exp, so the result
            // truncates.
            return (int) Math.floor(48000 / Math.pow(2, timeDoubleValue)) / exp;
        } else if (dayMode == 1) {
            return (int) Math.floor(240000 / Math.pow(2, timeDoubleValue)) / exp;
        }
        // Any dayMode other than 0 or 1 returns 0.
        ParentControlLogger.logError("AudioCalculateLogic", "dayOrWeek is error");
        return 0;
    }

    /**
     * Reverses the row order in place and returns the same array. With an odd length the middle
     * row stays put.
     */
    public static double[][] reverseRows(double[][] timeStatistics) {
        for (int i = 0; i < timeStatistics.length / 2; i++) {
            double[] temp = timeStatistics[i];
            timeStatistics[i] = timeStatistics[timeStatistics.length - 1 - i];
            timeStatistics[timeStatistics.length - 1 - i] = temp;
        }
        return timeStatistics;
    }
}
