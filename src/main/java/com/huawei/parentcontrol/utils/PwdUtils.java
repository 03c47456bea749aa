/*
 * Stores and checks the student password as a salted PBKDF2 hash. Each new password gets a fresh
 * random salt and is hashed, then written either to ProviderSettingsHelper's student fields or, by
 * mode, to the key-value table. A sha-type marker is kept at 2 if it is already 2 and is otherwise
 * set to 1. verifyPwd reads back the stored hash and salt and passes them, with that marker, to
 * PasswordHashVerifier. resetStudentPwd copies a complete set of saved password and recovery
 * values from the FOR_ME_COMMON mode table into credential-encrypted settings.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.provider.KeyValueTableUtil;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.crypto.HexEncoder;
import com.huawei.parentcontrol.utils.crypto.Pbkdf2Hash;
import com.huawei.parentcontrol.utils.crypto.PasswordHashVerifier;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Map;

public class PwdUtils {
    /**
     * These keys and the URIs below list the same five entries in the same order and are passed
     * together to KeyValueTableUtil.queryValues, so keep them aligned when editing.
     */
    private static final String[] studentPwdKeys = {
            "psw_ques",
            "psw_ans",
            "ans_salt",
            "student_pwd",
            "student_salt"
    };
    private static final Uri[] studentPwdUris = {
            ParentControlUris.PSW_QUES_URI,
            ParentControlUris.PSW_ANS_URI,
            ParentControlUris.ANS_SALT_URI,
            ParentControlUris.STUDENT_PWD_URI,
            ParentControlUris.STUDENT_SALT_URI
    };

    /**
     * Builds the salt from 64 SecureRandom bytes encoded as hex text.
     */
    private static String generateSalt() {
        String salt;
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[64];
        random.nextBytes(bytes);
        try {
            salt = new String(new HexEncoder().encode(bytes), "utf-8");
        } catch (UnsupportedEncodingException exception) {
            LogUtils.logWarn("PwdUtils", "Unsupported utf-8 Encoding");
            // The fallback salt is the current time in milliseconds, so the result is never empty.
            salt = String.valueOf(System.currentTimeMillis());
        }
        return salt;
    }

    /**
     * get encrypted pwd.
     *
     * @param context context
     * @return String encryptedPwd
     */
    private static String getEncryptedPwd(Context context) {
        return new ProviderSettingsHelper().getStudentPwd(context);
    }

    /**
     * Check the stored password hash type.
     *
     * @param context context, used to get the hash type
     * @return true if the hash type is 1 or 2, false otherwise.
     */
    public static boolean isSha256Pwd(Context context) {
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        LogUtils.logDebug("PwdUtils", "isSha256: " + providerSettingsHelper.getShaType(context));
        // True for markers 1 and 2, which every setter in this class writes; any other stored
        // value, such as an unset one, gives false.
        return providerSettingsHelper.getShaType(context) == 1
                || providerSettingsHelper.getShaType(context) == 2;
    }

    /**
     * reset student password .
     *
     * @param context context
     */
    public static void resetStudentPwd(Context context) {
        // Runs only in student mode and only when no password is set yet, so an existing password
        // is never overwritten.
        if (!CommonUtils.isStudentMode(context)) {
            return;
        }
        if (CommonUtils.isHasPasswd(context)) {
            LogUtils.logError("PwdUtils", "resetStudentPsw isHasPasswd is true");
            return;
        }

        ParentModeType myCurrentModeType = ParentModeType.FOR_ME_COMMON;
        Map<String, String> result = KeyValueTableUtil.queryValues(context,
                myCurrentModeType, PwdUtils.studentPwdUris, PwdUtils.studentPwdKeys);
        // With the fixed five keys the length test passes; the query result must be present and
        // hold at least one entry per key.
        if (studentPwdKeys.length < 5
                || result == null || result.size() < studentPwdKeys.length) {
            LogUtils.logError("PwdUtils", "resetStudentPsw result is partial");
            return;
        }
        String pswQues = result.get("psw_ques");
        String pswAns = result.get("psw_ans");
        String ansSalt = result.get("ans_salt");
        String studentPwd = result.get("student_pwd");
        String studentSalt = result.get("student_salt");
        boolean ifWholeRead = !TextUtils.isEmpty(pswQues) && !TextUtils.isEmpty(pswAns)
                && !TextUtils.isEmpty(studentPwd);
        // All five values must be non-empty; a half-saved record is rejected rather than partially
        // restored.
        if (!ifWholeRead || TextUtils.isEmpty(ansSalt) || TextUtils.isEmpty(studentSalt)) {
            LogUtils.logError("PwdUtils", "resetStudentPsw result is partial");
            return;
        }

        // The recovery question, answer and answer salt go to FindPswHelper before the password
        // itself is written.
        FindPswHelper.clearFindPswKeeperQues(context, pswQues);
        FindPswHelper.storeFindPswKeeperAnswer(context, pswAns);
        FindPswHelper.clearFindPswKeeperAns(context, ansSalt);
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        // The marker is copied from the FOR_ME_COMMON mode, so verifyPwd later passes the marker
        // that belongs with the copied hash.
        int shaType = providerSettingsHelper.getShaTypeByMode(context, myCurrentModeType);
        providerSettingsHelper.setShaType(ContextHelper.getCredentialEncryptedContext(context), shaType);
        // Salt is written before the hash, the same order the other setters use.
        providerSettingsHelper.setStudentSalt(ContextHelper.getCredentialEncryptedContext(context), studentSalt);
        providerSettingsHelper.setStudentPwd(ContextHelper.getCredentialEncryptedContext(context), studentPwd);
    }

    /**
     * Set student password
     *
     * @param context context
     * @param pwd     password for set user
     * @return password salt
     */
    public static String setPwd(Context context, String pwd) {
        // Returns an empty string when nothing was stored; a non-empty result is the newly
        // generated salt that was saved.
        if (context == null) {
            LogUtils.logWarn("PwdUtils", "setPwd -> null context.");
            return "";
        }
        if (TextUtils.isEmpty(pwd)) {
            LogUtils.logWarn("PwdUtils", "setPwd -> null input.");
            return "";
        }

        String salt = generateSalt();

        setPwdAndSalt(context, pwd, salt);

        return salt;
    }

    private static void setPwdAndSalt(Context context, String pwd, String salt) {
        if (context == null) {
            LogUtils.logWarn("PwdUtils", "setPwdAndSalt -> null context.");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            LogUtils.logWarn("PwdUtils", "setPwdAndSalt -> null pwd.");
            return;
        }
        if (TextUtils.isEmpty(salt)) {
            LogUtils.logWarn("PwdUtils", "setPwdAndSalt -> null salt.");
            return;
        }
        String encryptPwd = Pbkdf2Hash.hashPassword(pwd, salt, true);
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        providerSettingsHelper.setStudentSalt(context, salt);
        providerSettingsHelper.setStudentPwd(context, encryptPwd);
        // Keeps marker 2 if it is already set; otherwise (0, 1 or any other value) it writes 1.
        // Either way isSha256Pwd then returns true.
        if (providerSettingsHelper.getShaType(context) == 2) {
            providerSettingsHelper.setShaType(context, 2);
        } else {
            providerSettingsHelper.setShaType(context, 1);
        }
    }

    /**
     * Set new password and hash with salt according to mode.
     *
     * @param context  context
     * @param modeCode mode code
     * @param pwd      password for set user
     */
    public static void setPwdAndSaltByMode(Context context, int modeCode, String pwd) {
        if (context == null) {
            LogUtils.logWarn("PwdUtils", "setPwdAndSaltByMode -> null context.");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            LogUtils.logWarn("PwdUtils", "setPwdAndSaltByMode -> null input.");
            return;
        }

        String salt = generateSalt();
        if (TextUtils.isEmpty(salt)) {
            LogUtils.logWarn("PwdUtils", "setPwdAndSaltByMode -> null salt.");
            return;
        }
        // Unknown or unspecified codes map to NONE and are rejected before any hashing or writing.
        ParentModeType currentModeType = ParentModeType.fromValue(modeCode);
        if (currentModeType == ParentModeType.NONE) {
            LogUtils.logWarn("PwdUtils",
                    "setPwdAndSaltByMode -> currentModeCode Unspecified.");
            return;
        }
        String encryptPwd = Pbkdf2Hash.hashPassword(pwd, salt, true);

        // Salt and hash are saved per mode in the key-value table; resetStudentPwd can later copy
        // the FOR_ME_COMMON entries from there.
        KeyValueTableUtil.saveKeyValue(context, currentModeType, ParentControlUris.STUDENT_SALT_URI,
                "student_salt", salt);
        KeyValueTableUtil.saveKeyValue(context, currentModeType, ParentControlUris.STUDENT_PWD_URI,
                "student_pwd", encryptPwd);
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        // Same marker rule as setPwdAndSalt, but read and written for the chosen mode.
        if (providerSettingsHelper.getShaTypeByMode(context, currentModeType) == 2) {
            providerSettingsHelper.setShaTypeByMode(context, currentModeType, 2);
        } else {
            providerSettingsHelper.setShaTypeByMode(context, currentModeType, 1);
        }
    }

    /**
     * Set student password for recover
     *
     * @param context context
     * @param pwd     password for set user
     * @param salt    password salt
     */
    public static void setPwdForRecover(Context context, String pwd, String salt) {
        if (context == null) {
            LogUtils.logWarn("PwdUtils", "setPwdForRecover -> null context.");
            return;
        }
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(salt)) {
            LogUtils.logWarn("PwdUtils", "setPwdForRecover -> null input.");
            return;
        }
        // pwd is stored as given, without hashing, so it must already be a hash made with this
        // salt. Salt and hash go to the credential-encrypted context, while the marker is read and
        // written through the context as passed.
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        providerSettingsHelper.setStudentSalt(ContextHelper.getCredentialEncryptedContext(context), salt);
        providerSettingsHelper.setStudentPwd(ContextHelper.getCredentialEncryptedContext(context), pwd);
        if (providerSettingsHelper.getShaType(context) == 2) {
            providerSettingsHelper.setShaType(context, 2);
        } else {
            providerSettingsHelper.setShaType(context, 1);
        }
    }

    /**
     * Judge whether the password exists.
     *
     * @param context context
     * @return true if the password exists, false otherwise
     */
    public static boolean isPwdSet(Context context) {
        if (context == null) {
            LogUtils.logWarn("PwdUtils", "isPwdSetInDb -> null context.");
            return false;
        }

        // A password counts as set whenever a non-empty hash is stored, whether or not a salt is
        // present.
        String encryptedPwd = getEncryptedPwd(context);
        return !TextUtils.isEmpty(encryptedPwd);
    }

    public static String getSalt(Context context) {
        if (context == null) {
            LogUtils.logWarn("PwdUtils", "getSalt -> null context.");
            // Returns null for a null context, unlike setPwd, which returns an empty string.
            return null;
        }

        return new ProviderSettingsHelper().getStudentSalt(context);
    }

    /**
     * Verify whether the password is correct.
     *
     * @param context context
     * @param pwd     password for verify
     * @return true if the password is correct, false otherwise
     */
    public static boolean verifyPwd(Context context, String pwd) {
        if (context == null) {
            LogUtils.logWarn("PwdUtils", "verifyPwd -> null context.");
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            LogUtils.logWarn("PwdUtils", "verifyPwd -> null input.");
            return false;
        }
        // Both the stored hash and its salt are required; if either is missing, every check fails.
        String encryptPwd = getEncryptedPwd(context);

        String salt = getSalt(context);

        if (TextUtils.isEmpty(encryptPwd)) {
            LogUtils.logWarn("PwdUtils", "verifyPwd -> null encryptPwd.");
            return false;
        }
        if (TextUtils.isEmpty(salt)) {
            LogUtils.logWarn("PwdUtils", "verifyPwd -> null salt.");
            return false;
        }

        // The isSha256Pwd marker is passed as the verifier's last argument, and it is true after
        // any setter in this class has run.
        return PasswordHashVerifier.verifyPassword(encryptPwd, pwd, salt, isSha256Pwd(context));
    }
}
