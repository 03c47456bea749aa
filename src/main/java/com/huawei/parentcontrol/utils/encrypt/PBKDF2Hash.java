/*
 * Derives a hex-encoded key from a password and salt using PBKDF2 over HMAC-SHA1, so equal inputs
 * always give the same string. Any derivation failure is logged and reported as null instead of
 * being thrown.
 */
package com.huawei.parentcontrol.utils.encrypt;

import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.crypto.HexEncoder;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2哈希算法
 * 
 */
public final class PBKDF2Hash {
    private static final String TAG = "PBKDF2Hash";
    
    /**
     * PBKDF2哈希，迭代次数1024次，结果以十六进制字符串返回，失败时返回null
     */
    public static String hash(String sPassword, String sSalt) {
        // A null password or salt is not checked, so it fails here or at getBytes with a
        // NullPointerException.
        char[] password = sPassword.toCharArray();
        byte[] salt = null;
        try {
            salt = sSalt.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "hash getBytes error!");
            return null;
        }
        
        try {
            SecretKeyFactory factory = 
                SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            
            // Uses 1024 iterations and a 512-bit key length, so the derived key is 64 bytes before
            // hex encoding.
            KeySpec spec = new PBEKeySpec(password, salt, 1024, 512);
            
            byte[] encoded = factory.generateSecret(spec).getEncoded();
            
            return new String(new HexEncoder().encode(encoded), "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, "hash error1!");
        } catch (InvalidKeySpecException e) {
            Logger.e(TAG, "hash error2!");
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "hash error3!");
        }
        
        // Reached only when one of the three catches above has run.
        return null;
    }
    
}
