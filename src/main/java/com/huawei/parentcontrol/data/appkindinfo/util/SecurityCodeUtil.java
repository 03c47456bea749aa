/*
 * Scrambles a string in four steps: rotate its characters left by four, XOR its UTF-8 bytes with
 * the first key, rotate the result right by seven, and XOR with the second key. The rotations work
 * on chars and the XOR steps on bytes, with UTF-8 decoding in between. An empty input, or an empty
 * key at either XOR step, yields an empty string.
 */
package com.huawei.parentcontrol.data.appkindinfo.util;

import android.annotation.SuppressLint;

import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.nio.charset.Charset;

/**
 * 安全编码工具类.
 *
 */
public class SecurityCodeUtil {
    private static final String TAG = SecurityCodeUtil.class.getSimpleName();

    private static final int XOR_LENGTH_ONE = 7;

    private static final int XOR_LENGTH_TWO = 4;

    private static final Charset charset = Charset.forName("UTF-8");

    /**
     * 多段XOR编码.
     *
     * @param input 需要编码的字符.
     * @param secondKey 第二个key.
     * @param firstKey 第一个key.
     * @return String 编码字符.
     */
    public static String multiStagesEncrypt(String input, String secondKey, String firstKey) {
        String tempStr = leftMoveString(input, XOR_LENGTH_TWO);
        return getXorString(moveRight(getXorString(tempStr, firstKey), XOR_LENGTH_ONE), secondKey);
    }

    private static String leftMoveString(String strInput, int step) {
        if (StringUtils.isEmptyString(strInput)) {
            Logger.e(TAG, "moveLeft strInput is empty ");
            return "";
        }
        char[] chars = strInput.toCharArray();
        char[] resultChars = strInput.toCharArray();
        // Rotates left, with the first step characters wrapping to the end. For example, abcdef
        // with step 4 becomes efabcd, for inputs of at least step characters.
        for (int i = 0; i < chars.length; i++) {
            if (i - step < 0) {
                resultChars[chars.length - step + i] = chars[i];
            } else {
                resultChars[i - step] = chars[i];
            }
        }
        return new String(resultChars);
    }

    private static String moveRight(String strInput, int step) {
        if (StringUtils.isEmptyString(strInput)) {
            Logger.e(TAG, "moveRight strInput is empty ");
            return "";
        }
        char[] chars = strInput.toCharArray();
        char[] resultChars = strInput.toCharArray();
        // Rotates right. For example, abcdefghij with step 7 becomes defghijabc, which equals a
        // left rotation by length minus step.
        for (int i = 0; i < chars.length; i++) {
            if (i + step >= chars.length) {
                resultChars[step + i - chars.length] = chars[i];
            } else {
                resultChars[i + step] = chars[i];
            }
        }
        return String.valueOf(resultChars);
    }

    @SuppressLint("NewApi")
    public static String getXorString(String strInput, String keyStr) {
        if (StringUtils.isEmptyString(strInput)) {
            Logger.e(TAG, "getXorString strInput is empty ");
            return "";
        }
        if (StringUtils.isEmptyString(keyStr)) {
            Logger.e(TAG, "getXorString str2 is empty ");
            return "";
        }
        byte[] keyStrBytes = keyStr.getBytes(charset);
        byte[] resultBytes = strInput.getBytes(charset);
        for (int i = 0; i < resultBytes.length; i++) {
            // Each byte is XORed with every key byte in turn, which equals a single XOR with the
            // XOR of all key bytes. For example, key bytes 0x01 and 0x02 XOR each input byte with
            // 0x03.
            for (byte b : keyStrBytes) {
                resultBytes[i] ^= b;
            }
        }
        return new String(resultBytes, charset);
    }
}
