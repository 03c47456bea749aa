package com.huawei.parentcontrol.utils.crypto;

/**
 * Encrypts stored strings with the app's AES-CBC cipher; the alias names the data kind only.
 */
public class StringCodec {
    public static String encode(String data, String alias) {
        return AesCbcCipher.encrypt(data);
    }

    public static String decode(String data, String alias) {
        return AesCbcCipher.decrypt(data);
    }
}
