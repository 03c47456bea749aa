package com.huawei.parentcontrol.utils;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentMultiDeviceUsageTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentMultiDeviceUsageDbHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the usage time lists the child reports (JSON arrays such as "[0,120000]") and sums them.
 */
public class UsageStatUtils {
    private static final String TAG = "UsageStatUtils";
    private static final String CYCLE_TIME_KEY = "cycleTime";
    private static final Pattern MAP_ENTRY = Pattern.compile("([^{},=\\s][^{}=]*?)=\\[([^\\]]*)\\]");

    public static long[] parseStringToLongArray(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            return new long[0];
        }
        try {
            JSONArray array = new JSONArray(timeString);
            long[] result = new long[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.optLong(i);
            }
            return result;
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "parseStringToLongArray -> JSONException");
            return new long[0];
        }
    }

    public static int[] parseStringToIntArray(String timeString) {
        long[] values = parseStringToLongArray(timeString);
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (int) values[i];
        }
        return result;
    }

    public static long computeTotalTimeLong(long[] usage) {
        long total = 0L;
        if (usage != null) {
            for (long value : usage) {
                total += value;
            }
        }
        return total;
    }

    public static int computeTotalTime(int[] usage) {
        int total = 0;
        if (usage != null) {
            for (int value : usage) {
                total += value;
            }
        }
        return total;
    }

    /**
     * Takes the "cycleTime" entry out of a reported usage map and returns its start time, or 0
     * when the map carries none, so the remaining keys are all usage entries.
     */
    public static long updateCycleTime(Map<String, ?> usageMap) {
        if (usageMap == null || !usageMap.containsKey(CYCLE_TIME_KEY)) {
            return 0L;
        }
        Object value = usageMap.remove(CYCLE_TIME_KEY);
        while (value instanceof List && !((List<?>) value).isEmpty()) {
            value = ((List<?>) value).get(0);
        }
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /**
     * Parses the background usage the child sends as map text, for example "{pkg=[1, 2]}".
     */
    public static Map<String, List<Long>> parseBackgroundUsageInfo(String usageInfo) {
        Map<String, List<Long>> result = new HashMap<>();
        if (TextUtils.isEmpty(usageInfo)) {
            return result;
        }
        Matcher matcher = MAP_ENTRY.matcher(usageInfo);
        while (matcher.find()) {
            List<Long> values = new ArrayList<>();
            for (String item : matcher.group(2).split(",")) {
                if (!item.trim().isEmpty()) {
                    try {
                        values.add(Long.parseLong(item.trim()));
                    } catch (NumberFormatException e) {
                        ParentControlLogger.logWarn(TAG, "parseBackgroundUsageInfo -> bad number");
                    }
                }
            }
            result.put(matcher.group(1).trim(), values);
        }
        return result;
    }

    /**
     * Total use of all the child's devices on the day starting at dayStart.
     */
    public static long getOneDayMultiDeviceTotalUsage(String studentId, long dayStart) {
        long total = 0L;
        List<ParentMultiDeviceUsageTable> rows = ParentMultiDeviceUsageDbHelper.getInstance()
                .queryByIdGranCycleType(studentId, 1, dayStart, "deviceTotalUsage");
        for (ParentMultiDeviceUsageTable row : rows) {
            total += computeTotalTimeLong(parseStringToLongArray(row.getTimeString()));
        }
        return total;
    }
}
