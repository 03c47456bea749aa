/*
 * Converts between byte arrays and hexadecimal strings, and AesCbcCipher uses both directions for
 * its IV and ciphertext. bytesToHex writes upper case, while hexToBytes reads either case, so
 * values written here round-trip. On bad input, hexToBytes logs and returns what it has decoded
 * instead of throwing.
 */
package com.huawei.parentcontrol.utils.crypto;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.UnsupportedEncodingException;

/**
 * Hex util
 */
public class HexUtil {
    private static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    /**
     * Convert an array of bytes to a string of hex data
     *
     * @param bytes bytes
     * @return String
     */
    public static String bytesToHex(byte[] bytes) {
        // Null or empty input gives an empty string rather than an exception.
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        char[] buf = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF maps the signed byte to 0-255, so byte -1 becomes 255 and prints
            // as "FF". The shift then picks the high digit and the 0x0F mask picks the low one.
            int bytesBinaryAnd = bytes[j] & 0xFF;
            buf[j * 2 + 1] = HEX_DIGITS[bytesBinaryAnd & 0x0F];
            buf[j * 2] = HEX_DIGITS[bytesBinaryAnd >> 4];
        }
        return new String(buf);
    }

    /**
     * Convert hex string to byte array
     *
     * @param hexString string
     * @return byte[]
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] byteArray = {};
        if (hexString != null) {
            // Two characters make one byte, and an odd trailing character is ignored; e.g. "ABC"
            // gives one byte.
            byteArray = new byte[hexString.length() / 2];
            try {
                byte[] tmpArray = hexString.getBytes("UTF-8");
                for (int i = 0; i < byteArray.length; i++) {
                    // Each character is parsed alone as "0x" plus that digit, giving 0-15. The
                    // high digit is shifted left by four and the low digit XORed in, so "3A" gives
                    // 0x30 ^ 0x0A = 0x3A.
                    byteArray[i] = (byte) (Byte.decode("0x"
                            + new String(new byte[]{tmpArray[i * 2]}, "UTF-8")).byteValue() << 4);
                    byteArray[i] ^= Byte.decode("0x" + new String(new byte[]{tmpArray[i * 2 + 1]}, "UTF-8")).byteValue();
                }
            } catch (UnsupportedEncodingException e) {
                ParentControlLogger.logWarn("CommFun", "UnsupportedEncodingException ");
            } catch (NumberFormatException e) {
                // A non-hex character stops the loop, and the array is returned with the bytes
                // from that point on still zero.
                ParentControlLogger.logWarn("CommFun", "NumberFormatException");
            }
        } else {
            // Null input returns the empty array created on the first line.
            ParentControlLogger.logError("CommFun", "hexString2ByteArray-> get null parameters.");
        }
        return byteArray;
    }

}
