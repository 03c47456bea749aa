/*
 * Reads and writes named protected-area items through ProtectAreaEx, trying each call up to three
 * times. Every failed attempt, including the last, is followed by a 150 ms sleep, so three
 * failures cost about 450 ms. Both methods stop at the first success, at an
 * IllegalArgumentException, or when the sleep is interrupted.
 */
package com.huawei.parentcontrol.oeminfo;

import android.text.TextUtils;

import com.huawei.android.os.ProtectAreaEx;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * OeminfoUtils
 */
public class OemInfoUtils {
    private static final String TAG = "OemInfoUtils";
    private static final int RETRY_NUM = 3;
    /**
     * Upper size passed to readProtectArea for the content of one item.
     */
    private static final int READ_PRO_MAX_SIZE = 2048;
    private static final int RETRY_TIME_STEP = 150;

    /**
     * readOemInfo
     * @Purpose get specific oem info from OEM partition
     * @param optItems items name
     * @return Oeminfo string
     */
    public static String readOemInfo(String optItems) {
        // readContents is a one-element out-parameter filled by readProtectArea. readState is
        // passed in but not examined afterwards.
        int[] readState = new int[1];
        String[] readContents = {""};
        // Possible results: the read text on success; "OEM_INFO_READ_FAILED" after three failed
        // attempts or an interrupted sleep; null when the first attempt throws
        // IllegalArgumentException.
        String readContent = null;
        int retryNum = RETRY_NUM;
        while (retryNum > 0) {
            //  read OEM partition
            try {
                int readResult = ProtectAreaEx.readProtectArea(optItems, READ_PRO_MAX_SIZE,
                        readContents, readState);
                if (readResult != 0) {
                    ParentControlLogger.logError(TAG, "readOemInfo read failed, left retryNum is "
                            + retryNum);
                    readContent = "OEM_INFO_READ_FAILED";
                    Thread.sleep(RETRY_TIME_STEP);
                    retryNum -= 1;
                    continue;
                } else {
                    readContent = readContents[0];
                    ParentControlLogger.logDebug(TAG, "readOemInfo readSuccess");
                }
                break;
            } catch (IllegalArgumentException e) {
                ParentControlLogger.logWarn(TAG, "readOemInfo get IllegalArgumentException");
                break;
            } catch (InterruptedException e) {
                ParentControlLogger.logWarn(TAG, "readOemInfo get InterruptedException");
                break;
            }
        }
        ParentControlLogger.logDebug(TAG, "readOemInfo " + optItems + " done");
        return readContent;
    }

    /**
     * writeOemInfo
     * @Purpose write parent info to OEM partition.
     * @param optItems write type
     * @param input info input info
     * @return StoreResult
     */
    public static int writeOemInfo(String optItems, String input) {
        ParentControlLogger.logDebug(TAG, "writeOemInfo begin");
        int inLength = input == null ? 0 : input.length();
        int writeResult = -2;
        // Null or empty input returns -2 without calling writeProtectArea.
        if (TextUtils.isEmpty(input)) {
            writeResult = -2;
            ParentControlLogger.logDebug(TAG, "writeOemInfo --> empty value!");
            return writeResult;
        }

        // The length passed is the UTF-8 byte count, not the char count: "abc" gives 3, while a
        // single "é" gives 2.
        int inputLen = input.getBytes(StandardCharsets.UTF_8).length;
        int[] writeStates = new int[1];

        int retryNum = RETRY_NUM;
        while (retryNum > 0) {
            try {
                writeResult = ProtectAreaEx.writeProtectArea(optItems, inputLen, input,
                        writeStates);
                ParentControlLogger.logDebug(TAG, "writeOemInfo errno is "
                        + Arrays.toString(writeStates)
                        + " interfaceCode is "
                        + writeResult);
                // If write success, writeResult should equal to 0.
                if (writeResult != 0) {
                    ParentControlLogger.logDebug(TAG, "writeOemInfo " + optItems
                            + " write failed, left retryNum is " + retryNum);
                    Thread.sleep(RETRY_TIME_STEP);
                    retryNum -= 1;
                    continue;
                } else {
                    ParentControlLogger.logDebug(TAG, "writeOemInfo " + optItems
                            + " write success quite");
                }
                break;
            } catch (InterruptedException e) {
                ParentControlLogger.logWarn(TAG, "writeOemInfo get InterruptedException");
                break;
            } catch (IllegalArgumentException e) {
                ParentControlLogger.logWarn(TAG, "writeOemInfo get IllegalArgumentException");
                break;
            }
        }
        // Returns the last interface code. This is 0 on success, the last nonzero code after three
        // failures or an interrupted sleep, or -2 if the first call throws
        // IllegalArgumentException.
        ParentControlLogger.logInfo(TAG, "writeOemInfo interfaceCode is "
                + writeResult + ", optItem = "
                + optItems);
        return writeResult;
    }
}
