/*
 * Derives password hashes with PBKDF2 and returns them as lower-case hex. hashPassword chooses the
 * iteration count from the SDK level and delegates to hashPasswordWithIterations.
 * PasswordHashVerifier calls hashPasswordWithIterations directly with fixed counts, so hashes
 * stored under either count can be checked. Checked failures are logged and return "" or null
 * instead of a hash.
 */
package com.huawei.parentcontrol.utils.crypto;

import com.huawei.android.os.BuildEx;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Pbkdf2fHash
 */
public final class Pbkdf2Hash {
    /**
     * Derived key length in bits: 512 bits is 64 bytes, which HexEncoder turns into 128 hex
     * characters.
     */
    private static final int KEY_SIZE = 512;
    private static final int EMUI_SDK_VERSION_SUPPORTED = 26;
    public static final int ITERATION_COUNT = 1024;
    /**
     * The count used above SDK level 26; PasswordHashVerifier compares the stored count against it
     * exactly.
     */
    public static final int ITERATION_COUNT_HIGH = 10024;

    public static String hashPassword(String pwd, String salt, boolean pbkdfVersion) {
        int iterationCount = ITERATION_COUNT;
        // SDK level 27 or higher selects 10024 iterations, and anything lower selects 1024.
        if (isEmuiSdkAbove26()) {
            iterationCount = ITERATION_COUNT_HIGH;
        }
        return hashPasswordWithIterations(pwd, salt, pbkdfVersion, iterationCount);
    }

    /**
     * hashPasswordWithIterations
     *
     * @param pwd 密码
     * @param salt 加盐
     * @param pbkdfVersion true sha256，false sha1
     * @param iterationCount 迭代次数
     * @return 16进制小写的哈希字符串
     */
    public static String hashPasswordWithIterations(
            String pwd, String salt, boolean pbkdfVersion, int iterationCount) {
        // A null password or salt returns "", while the later failures return null, so callers can
        // get two different non-hash results.
        if (pwd == null || salt == null) {
            ParentControlLogger.logError("Pbkdf2fHash", "hash-> get null parameters.");
            return "";
        }
        char[] pwdChars = pwd.toCharArray();
        byte[] saltData;
        try {
            // The salt string's UTF-8 bytes are the PBKDF2 salt, so the same text always gives the
            // same salt.
            saltData = salt.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn("Pbkdf2fHash", "hash getBytes error!");
            return null;
        }
        try {
            String hashPasswordType = "PBKDF2WithHmacSHA1";
            // SHA-256 is used only when the caller asks for it and EMUI_SDK_INT is above 20;
            // otherwise SHA-1 is used, so the same inputs can hash differently on different SDK
            // levels.
            if (pbkdfVersion && BuildEx.VERSION.EMUI_SDK_INT > 20) {
                hashPasswordType = "PBKDF2WithHmacSHA256";
            }
            SecretKeyFactory pwdEncryptor = SecretKeyFactory.getInstance(hashPasswordType);
            // An empty salt string ends here with null, before any key is derived.
            if (saltData == null || saltData.length == 0) {
                ParentControlLogger.logWarn("Pbkdf2fHash", "salt is empty!");
                return null;
            }
            KeySpec keySpec = new PBEKeySpec(pwdChars, saltData, iterationCount, KEY_SIZE);
            SecretKey key = pwdEncryptor.generateSecret(keySpec);
            byte[] hashData = key.getEncoded();
            byte[] hexedBytes = new HexEncoder().encode(hashData);
            return new String(hexedBytes, "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            ParentControlLogger.logWarn("Pbkdf2fHash", "hash error1!");
        } catch (InvalidKeySpecException e) {
            ParentControlLogger.logWarn("Pbkdf2fHash", "hash error2!");
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn("Pbkdf2fHash", "hash error3!");
        }

        return null;
    }

    /**
     * @return True if emui sdk version is 27 or higher
     */
    public static boolean isEmuiSdkAbove26() {
        // The comparison is strictly greater than 26, so level 26 itself counts as low.
        return BuildEx.VERSION.EMUI_SDK_INT > EMUI_SDK_VERSION_SUPPORTED;
    }
}
