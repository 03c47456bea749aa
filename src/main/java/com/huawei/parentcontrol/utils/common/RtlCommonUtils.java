/*
 * Reverses usage arrays for right-to-left layouts. Both array methods return a new reversed array,
 * leave the input unchanged and turn null into an empty array. reverseDataForRtl applies the long
 * version to every value of a copied map.
 */
package com.huawei.parentcontrol.utils.common;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Rtl common util class
 *
 */
public class RtlCommonUtils {
    private static final String TAG = "RtlCommonUtils";

    /**
     * 反转可被索引访问的int数组
     *
     * @param usageData int[]
     * @return int[]
     */
    public static int[] reverseIntArray(int[] usageData) {
        if (usageData == null) {
            ParentControlLogger.logWarn(TAG, "reverseArray -> usageData is null");
            return new int[0];
        }
        int dataLen = usageData.length;
        int[] result = new int[dataLen];
        for (int i = 0; i < dataLen; ++i) {
            // Index i takes the element mirrored from the end: for [1, 2, 3], result[0] =
            // usageData[2] = 3, giving [3, 2, 1].
            result[i] = usageData[dataLen - 1 - i];
        }
        return result;
    }

    /**
     * 反转可被索引访问的long数组
     *
     * @param usageData long[]
     * @return long[]
     */
    public static long[] reverseLongArray(long[] usageData) {
        if (usageData == null) {
            ParentControlLogger.logWarn(TAG, "reverseArray -> usageData is null");
            return new long[0];
        }
        int dataLen = usageData.length;
        long[] result = new long[dataLen];
        for (int i = 0; i < dataLen; ++i) {
            result[i] = usageData[dataLen - 1 - i];
        }
        return result;
    }

    /**
     * Rtl语言下部分Map参数需反转
     *
     * @param dataMap Map<String, long[]>
     * @return Map<String, long[]>
     */
    public static Map<String, long[]> reverseDataForRtl(Map<String, long[]> dataMap) {
        if (dataMap == null) {
            ParentControlLogger.logWarn(TAG, "reverseDataForRtl -> dataMap is null");
            return new HashMap<>();
        }
        // The copy is shallow, so the caller's map and arrays are not modified; a null array value
        // becomes an empty array.
        Map<String, long[]> resultDataMap = new HashMap<>(dataMap);
        Set<Map.Entry<String, long[]>> entrySet = resultDataMap.entrySet();
        for (Map.Entry<String, long[]> entry : entrySet) {
            long[] usageData = entry.getValue();
            // A put on an existing key replaces the value without changing the map's structure, so
            // doing it while iterating the same entry set does not throw
            // ConcurrentModificationException.
            resultDataMap.put(entry.getKey(), RtlCommonUtils.reverseLongArray(usageData));
        }
        return resultDataMap;
    }
}
