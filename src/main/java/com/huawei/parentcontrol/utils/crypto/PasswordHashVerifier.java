/*
 * Checks a password against a stored PBKDF2 hash and tracks which iteration count new hashes use.
 * The count is kept as a string in a content provider through ProviderHelper; updateIterationCount
 * writes it, and verifyPassword reads it to decide which counts to try. When the stored count is
 * not the high one, both counts are tried, so hashes made under either setting still verify.
 */
package com.huawei.parentcontrol.utils.crypto;

import android.text.TextUtils;

import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.helper.binding.ProviderHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ParentControlUris;

public class PasswordHashVerifier {
    /**
     * One helper instance serves every read and write of the stored count.
     */
    private static final ProviderHelper store = new ProviderHelper();

    /**
     * Falls back to ITERATION_COUNT (1024) when nothing is stored or when the stored text is not
     * an integer, such as "abc".
     */
    private static int getIterationCount() {
        int iterationCount = Pbkdf2Hash.ITERATION_COUNT;
        String iterationCountStr = store.getValue(
                MyApplication.getInstance(), ParentControlUris.hashIterationCount);
        if (TextUtils.isEmpty(iterationCountStr)) {
            ParentControlLogger.logInfo("HashVerifyHelper", "getIterationCount iteration count not set");
        } else {
            try {
                iterationCount = Integer.parseInt(iterationCountStr);
            } catch (NumberFormatException e) {
                ParentControlLogger.logWarn("HashVerifyHelper", "getIterationCount parse int error");
            }
        }
        return iterationCount;
    }

    private static boolean isHighIterationCount() {
        // Only an exact match with 10024 counts as high; any other stored number behaves like the
        // default.
        return getIterationCount() == Pbkdf2Hash.ITERATION_COUNT_HIGH;
    }

    public static void updateIterationCount() {
        // Uses the same isEmuiSdkAbove26 test as Pbkdf2Hash.hashPassword, so the stored count
        // matches the count new hashes are made with.
        if (Pbkdf2Hash.isEmuiSdkAbove26()) {
            saveIterationCount(Pbkdf2Hash.ITERATION_COUNT_HIGH);
        } else {
            saveIterationCount(Pbkdf2Hash.ITERATION_COUNT);
        }
    }

    private static void saveIterationCount(int iterationCount) {
        store.saveValue(MyApplication.getInstance(), ParentControlUris.hashIterationCount, "hash_iteration_count",
                String.valueOf(iterationCount));
    }

    public static boolean verifyPassword(String expectedPassword, String actualPassword, String salt,
                                         boolean pbkdf2fHashVersion) {
        // Any empty argument fails verification without hashing.
        if (TextUtils.isEmpty(expectedPassword) || TextUtils.isEmpty(actualPassword) || TextUtils.isEmpty(salt)) {
            ParentControlLogger.logWarn("HashVerifyHelper", "verify get invalid params");
            return false;
        }
        ParentControlLogger.logInfo("HashVerifyHelper", "password version isSha256=" + pbkdf2fHashVersion);
        if (isHighIterationCount()) {
            // With the high count recorded, only 10024 iterations are tried.
            String hashedPwd = Pbkdf2Hash.hashPasswordWithIterations(actualPassword,
                    salt, pbkdf2fHashVersion, Pbkdf2Hash.ITERATION_COUNT_HIGH);
            return expectedPassword.equals(hashedPwd);
        } else {
            // Otherwise 1024 is tried first and 10024 second, so a wrong password costs two
            // derivations. A null hash from Pbkdf2Hash never equals the non-empty expected value.
            String toHashNor = Pbkdf2Hash.hashPasswordWithIterations(actualPassword,
                    salt, pbkdf2fHashVersion, Pbkdf2Hash.ITERATION_COUNT);
            if (expectedPassword.equals(toHashNor)) {
                return true;
            }
            String toHashHigh = Pbkdf2Hash.hashPasswordWithIterations(actualPassword,
                    salt, pbkdf2fHashVersion, Pbkdf2Hash.ITERATION_COUNT_HIGH);
            return expectedPassword.equals(toHashHigh);
        }
    }
}
