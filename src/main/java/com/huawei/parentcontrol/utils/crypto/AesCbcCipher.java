/*
 * Encrypts and decrypts short strings with AES/CBC/PKCS5Padding under a 16-character key built
 * from the digits of the device serial number. encrypt draws a fresh random 16-byte IV,
 * hex-encodes the IV and the ciphertext with HexUtil, and interleaves the two hex strings into one
 * token. decrypt splits a token apart again with extractIv and extractCipherText, which mirror
 * interleave's offsets, and then reverses the steps. Both directions derive the key through
 * getDeviceSerial and normalizeKey, so a token decrypts only where the serial yields the same
 * digits, and every caught failure is logged and turned into a null result.
 */
package com.huawei.parentcontrol.utils.crypto;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AesCbcCipher
 */
public class AesCbcCipher {

    /**
     * decrypt
     *
     * @param encryptedWord encryptedWord
     * @return decryptString
     */
    public static String decrypt(String encryptedWord) {
        // Null or empty input yields null before any serial lookup or cipher work.
        if (TextUtils.isEmpty(encryptedWord)) {
            return null;
        }
        try {
            // 密钥
            String key = "0";
            String deviceSN = getDeviceSerial();
            // normalizeKey keeps only the serial's digits, then pads them with "0" or cuts them to
            // 16 characters; e.g. serial "AB12CD34" gives "1234000000000000". The 16 ASCII bytes
            // of that string form an AES-128 key, the same one encrypt builds.
            String tmpKeyString = normalizeKey(deviceSN, 16, key);
            // 密钥字节
            byte[] kbytes = tmpKeyString.getBytes("ASCII");

            SecretKeySpec skeySpec = new SecretKeySpec(kbytes, "AES");
            // 初始化解密
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The token written by interleave holds IV hex at offsets [6,12), [16,26) and [32,48)
            // and ciphertext hex everywhere else. A token shorter than 48 characters makes the
            // extractors return an empty string, which is handled just below.
            String ivParameter = extractIv(encryptedWord);
            String encryptedWordStr = extractCipherText(encryptedWord);
            if (TextUtils.isEmpty(ivParameter) || TextUtils.isEmpty(encryptedWordStr)) {
                Log.i("Aes128Cbc", "ivParameter or encrypedWord is null");
                return null;
            }
            // 动态向量衍生盐化
            byte[] iv = HexUtil.hexToBytes(ivParameter);
            // extractIv returns exactly 32 characters whenever it succeeds, so the IV is always 16
            // bytes, the AES block size CBC requires. hexToBytes reads either letter case, so the
            // upper-case hex that encrypt writes round-trips.
            IvParameterSpec saltIv = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, saltIv);
            // 返回解密字节
            byte[] Bytes = HexUtil.hexToBytes(encryptedWordStr);
            // A ciphertext that is not a whole number of 16-byte blocks raises
            // IllegalBlockSizeException, and a padding mismatch raises BadPaddingException; both
            // end in null. The plaintext bytes are read as UTF-8 to match encrypt.
            return new String(cipher.doFinal(Bytes), "UTF-8");
        } catch (NoSuchAlgorithmException error) {
            // Each checked exception is logged with only its class name, and control then falls
            // through to the final return null.
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcDecrypter error1!" + String.valueOf(error.getClass()));
        } catch (InvalidKeyException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcDecrypter error2!" + String.valueOf(error.getClass()));
        } catch (InvalidAlgorithmParameterException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcDecrypter error3!" + String.valueOf(error.getClass()));
        } catch (NoSuchPaddingException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcDecrypter error4!" + String.valueOf(error.getClass()));
        } catch (BadPaddingException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcDecrypter error5!" + String.valueOf(error.getClass()));
        } catch (UnsupportedEncodingException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcDecrypter error6!" + String.valueOf(error.getClass()));
        } catch (IllegalBlockSizeException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcDecrypter error7!" + String.valueOf(error.getClass()));
        }
        return null;
    }

    /**
     * encrypt
     *
     * @param securityWord securityWord
     * @return encrypted string
     */
    public static String encrypt(String securityWord) {
        // Null or empty input yields null, so "" never becomes a token.
        if (TextUtils.isEmpty(securityWord)) {
            return null;
        }
        try {
            // 密钥
            String key = "0";
            String deviceSN = getDeviceSerial();
            String tmpKeyString = AesCbcCipher.normalizeKey(deviceSN, 16, key);
            // 密钥字节
            byte[] kbytes = tmpKeyString.getBytes("ASCII");
            // 密钥
            SecretKeySpec skeySpec = new SecretKeySpec(kbytes, "AES");
            // 初始化加密
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A new random IV on each call makes the same input encrypt to a different token each
            // time. The IV travels inside the token, so nothing else has to store it.
            SecureRandom random = new SecureRandom();
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            // 动态向量衍生盐化
            IvParameterSpec saltIv = new IvParameterSpec(bytes);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, saltIv);
            // 返回加密字节
            byte[] block = cipher.doFinal(securityWord.getBytes("UTF-8"));
            String ivParameterCodeStr = HexUtil.bytesToHex(bytes);
            String cipherTextCodeStr = HexUtil.bytesToHex(block);
            // Hex doubles both lengths, so the IV gives 32 characters and the ciphertext at least
            // 32, which is enough for every substring in interleave; e.g. a 3-byte input yields a
            // 32 + 32 = 64-character token.
            return interleave(ivParameterCodeStr, cipherTextCodeStr);
        } catch (NoSuchAlgorithmException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcEncrypter error1!" + String.valueOf(error.getClass()));
        } catch (InvalidKeyException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcEncrypter error2!" + String.valueOf(error.getClass()));
        } catch (InvalidAlgorithmParameterException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcEncrypter error3!" + String.valueOf(error.getClass()));
        } catch (NoSuchPaddingException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcEncrypter error4!" + String.valueOf(error.getClass()));
        } catch (BadPaddingException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcEncrypter error5!" + String.valueOf(error.getClass()));
        } catch (UnsupportedEncodingException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcEncrypter error6!" + String.valueOf(error.getClass()));
        } catch (IllegalBlockSizeException error) {
            ParentControlLogger.logWarn("Aes128Cbc", "aesCbcEncrypter error7!" + String.valueOf(error.getClass()));
        }

        return null;
    }

    /**
     * Concatenates key size times; a size of zero or less returns an empty string.
     */
    private static String repeat(int size, String key) {
        StringBuilder sb = new StringBuilder(0);

        for (int i = 0; i < size; i++) {
            sb.append(key);
        }

        return sb.toString();
    }

    /**
     * extractCipherText
     *
     * @param encryptedWord String
     * @return encrypted text
     */
    private static String extractCipherText(String encryptedWord) {
        if (TextUtils.isEmpty(encryptedWord)) {
            return "";
        }
        try {
            StringBuffer cipherTextCode = new StringBuffer(0);
            // Collects the four ciphertext runs in the order interleave wrote them: 6, 4 and 6
            // characters from the front of the token, then everything from offset 48 on. A
            // 64-character token gives 6 + 4 + 6 + 16 = 32 characters, the hex of one block.
            cipherTextCode.append(encryptedWord.substring(0, 6)) // [0,6)
                    .append(encryptedWord.substring(12, 16)) // [12,16)
                    .append(encryptedWord.substring(26, 32)) // [26,32)
                    .append(encryptedWord.substring(48)); // [48,len)
            return cipherTextCode.toString();
        } catch (StringIndexOutOfBoundsException streError) {
            Log.e("Aes128Cbc", "StringIndexOutOfBoundsException");
            return "";
        }
    }

    /**
     * extractIv
     *
     * @param encryptedWord encryptedWord
     * @return iv string
     */
    private static String extractIv(String encryptedWord) {
        if (TextUtils.isEmpty(encryptedWord)) {
            return "";
        }
        try {
            StringBuffer ivParameterCode = new StringBuffer(0);
            // Rebuilds the 6 + 10 + 16 = 32 IV hex characters from the three runs that sit between
            // the ciphertext runs; any token of at least 48 characters yields exactly 32.
            ivParameterCode.append(encryptedWord.substring(6, 12)) // [6,12)
                    .append(encryptedWord.substring(16, 26)) // [16,26)
                    .append(encryptedWord.substring(32, 48)); // [32,48)
            return ivParameterCode.toString();
        } catch (StringIndexOutOfBoundsException streError) {
            Log.e("Aes128Cbc", "StringIndexOutOfBoundsException");
            return "";
        }
    }

    /**
     * Removes every character other than ASCII 0-9, so a serial with no digits becomes an empty
     * string and normalizeKey pads it to "0000000000000000".
     */
    private static String stripNonDigits(String key) {
        String regEx = "[^0-9]"; // 非数字
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(key);
        return m.replaceAll("").trim();
    }

    @SuppressLint("MissingPermission")
    private static String getDeviceSerial() {
        // Build.getSerial needs a phone-state permission. A SecurityException it throws is not one
        // of the types caught in encrypt or decrypt, so it reaches their callers.
        return Build.getSerial();
    }

    private static String interleave(String ivParameterCode, String cipherTextCode) {
        // If either input is empty, the token is empty. Otherwise slices alternate: ciphertext
        // [0,6), IV [0,6), ciphertext [6,10), IV [6,16), ciphertext [10,16), IV [16,end),
        // ciphertext [16,end). With a 32-character IV this places IV characters at token offsets
        // [6,12), [16,26) and [32,48). extractIv and extractCipherText depend on exactly these
        // offsets, so changing either side makes existing tokens unreadable.
        if (TextUtils.isEmpty(ivParameterCode) || TextUtils.isEmpty(cipherTextCode)) {
            return "";
        }
        try {
            StringBuffer ret = new StringBuffer(0);
            ret.append(cipherTextCode.substring(0, 6)) // [0,6)
                    .append(ivParameterCode.substring(0, 6)) // [0,6)
                    .append(cipherTextCode.substring(6, 10)) // [6,10)
                    .append(ivParameterCode.substring(6, 16)) // [6,16)
                    .append(cipherTextCode.substring(10, 16)) // [10,16)
                    .append(ivParameterCode.substring(16)) // [16,len)
                    .append(cipherTextCode.substring(16)); // [16,len)
            return ret.toString();
        } catch (StringIndexOutOfBoundsException streError) {
            Log.e("Aes128Cbc", "StringIndexOutOfBoundsException");
            return "";
        }
    }

    /**
     * Pads with size - length copies of key when there are too few digits, and otherwise cuts to
     * the literal 16, which equals size because both callers pass 16. A serial with 20 digits
     * "12345678901234567890" becomes "1234567890123456".
     */
    private static String normalizeKey(String data, int size, String key) {
        String tmpKeyString = stripNonDigits(data);
        int length = tmpKeyString.length();
        if (length < size) {
            tmpKeyString = tmpKeyString + repeat(size - length, key);
        } else {
            tmpKeyString = tmpKeyString.substring(0, 16);
        }
        return tmpKeyString;
    }
}
