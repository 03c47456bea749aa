/*
 * Reads the encrypted FAQ config string stored under "faq_normal_config" in the "r_config"
 * preferences, decrypts it with AES-GCM using the key from EncryptKeyProvider, and returns the
 * resulting JSON text.
 */
package com.huawei.phoneservice.feedbackcommon.utils.encrypt;

import android.content.Context;

import com.huawei.phoneservice.feedbackcommon.utils.ConfigPreferenceReader;
import com.huawei.secure.android.common.encrypt.aes.AesGcm;

/**
 * 解密feedbackcommon保存的faq config的接口。
 */
public class FaqConfigDecryptor {

    public static String decryptFaqConfig(Context context) {
        // 获取密钥
        String key = EncryptKeyProvider.getKey(context);
        // 获取加密后的字符串
        String encryptedString =
            ConfigPreferenceReader.getString(context, "r_config", "faq_normal_config");
        String jsonConfig = AesGcm.decrypt(encryptedString, key);
        return jsonConfig;
    }

}
