/*
 * Swaps spaces and "^" in OEM info values, keyed by slot index. convertSpaces and
 * convertSparseArray replace each space with "^", and reverseSpaces and reverseArray do the
 * opposite. Slot 12 is exempt because its rows are joined with "^", which reversing would turn
 * into spaces. The array form takes each position as the slot index, while the SparseArray form
 * uses each key.
 */
package com.huawei.parentcontrol.oeminfo;

import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.parentcontrol.utils.ParentControlLogger;

public class SpaceConverter {
    private static final String TAG = "SpaceConverter";

    private static final String SPACE = " ";
    private static final String HAT = "^";
    // Oeminfo indexes excluded from space conversion
    private static final int[] SPACE_EXEMPT_INDEXES = new
            int[]{12};

    /**
     * Empty, exempt and space-free values are returned as they are, so the log line appears only
     * when a replacement happens. Example: slot 6 "a b c" becomes "a^b^c".
     */
    static String convertSpaces(int oemInfoIndex, String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        if (isExemptIndex(oemInfoIndex)) {
            return source;
        }

        if (!source.contains(SPACE)) {
            return source;
        }

        String convertValue = source.replace(SPACE, HAT);
        ParentControlLogger.logError(TAG, "convert oemInfoIndex:" + oemInfoIndex);
        return convertValue;
    }

    static void convertSparseArray(SparseArray<String> dataSparseArray) {
        if (dataSparseArray == null || dataSparseArray.size() == 0) {
            return;
        }
        ParentControlLogger.logError(TAG, "convert SparseArray begin size:" + dataSparseArray.size
                ());
        int dataCount = dataSparseArray.size();
        for (int i = 0; i < dataCount; i++) {
            int key = dataSparseArray.keyAt(i);
            String value = dataSparseArray.valueAt(i);
            String convertValue = convertSpaces(key, value);
            // put on an existing key replaces the value at the same position, so the index-based
            // loop stays valid while it writes.
            dataSparseArray.put(key, convertValue);
        }
    }

    private static boolean isExemptIndex(int index) {
        for (int before : SPACE_EXEMPT_INDEXES) {
            if (index == before) {
                return true;
            }
        }

        return false;
    }

    public static String reverseSpaces(int oemInfoIndex, String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        if (isExemptIndex(oemInfoIndex)) {
            return source;
        }

        // A "^" that was already in a non-exempt value also comes back as a space, since the
        // reverse cannot tell it apart from a converted one.
        if (!source.contains(HAT)) {
            return source;
        }

        String reverseValue = source.replace(HAT, SPACE);
        ParentControlLogger.logError(TAG, "reverse oemInfoIndex:" + oemInfoIndex);
        return reverseValue;
    }

    static void reverseArray(String[] dataArray) {
        if (dataArray == null || dataArray.length == 0) {
            return;
        }
        ParentControlLogger.logError(TAG, "reverse array begin size:" + dataArray.length);
        // Position i must equal the OEM info slot number for the exemption to hold, so the element
        // at position 12 is left unchanged.
        for (int i = 0; i < dataArray.length; i++) {
            String value = dataArray[i];
            String reverseValue = reverseSpaces(i, value);
            dataArray[i] = reverseValue;
        }
    }
}
