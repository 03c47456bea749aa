// Stand-in for the secure-android SDK's AesGcm; decrypts hex(12-byte IV + ciphertext) with a hex AES key via javax.crypto.
package com.huawei.secure.android.common.encrypt.aes;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcm {
    private static final int IV_LEN = 12;

    private static byte[] hex(String text) {
        if (text == null || text.length() % 2 != 0) {
            throw new IllegalArgumentException("not hex");
        }
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String decrypt(String content, String key) {
        try {
            byte[] data = hex(content);
            if (data.length <= IV_LEN) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(key), "AES"),
                    new GCMParameterSpec(128, data, 0, IV_LEN));
            return new String(cipher.doFinal(Arrays.copyOfRange(data, IV_LEN, data.length)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w("AesGcm", "decrypt failed: " + e.getClass().getSimpleName());
            return "";
        }
    }
}
