/*
 * Encodes bytes as lower-case hexadecimal, two characters per byte with the high nibble first;
 * Pbkdf2Hash uses encode to turn a derived key into its hash string.
 */
package com.huawei.parentcontrol.utils.crypto;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.UnsupportedEncodingException;

/**
 * HexEncoder
 */
public final class HexEncoder {
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * toHexChars
     * 16进制小写编码
     *
     * @param byteData 待编码的字节数组
     * @return char[] 16进制小写数组
     */
    public static char[] toHexChars(byte[] byteData) {
        int length = byteData.length;
        char[] hexChars = new char[length << 1];
        int i = 0;
        for (int byteIndex = 0; byteIndex < length; byteIndex++) {
            // Masking with 0xf0 before the unsigned shift keeps the index in 0-15 even for
            // negative bytes. Byte -1 (0xFF) gives 0xF0 >>> 4 = 15, which is 'f', and its low
            // nibble 0xF also gives 'f'.
            int index = byteData[byteIndex] & 0xf0;
            hexChars[i++] = HEX_CHARS[index >>> 4];
            hexChars[i++] = HEX_CHARS[byteData[byteIndex] & 0xf];
        }
        return hexChars;
    }

    /**
     * encode
     * byte数组转为16进制小写编码的byte数组
     *
     * @param byteData 待编码的字节数组
     * @return 按16进制小写编码保存的byte数组
     */
    public byte[] encode(byte[] byteData) {
        try {
            // Hex characters are ASCII, so the UTF-8 result has exactly twice as many bytes as the
            // input.
            return new String(HexEncoder.toHexChars(byteData)).getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.logWarn("HexEncoder", "UnsupportedEncodingException");
            return new byte[0];
        }
    }
}
