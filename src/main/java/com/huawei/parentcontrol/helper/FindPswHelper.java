/*
 * Manages the password-recovery question and answer. Answers are hashed with a fresh random salt,
 * and the questions, hash, salt and hash type are stored so a provided answer can later be
 * verified. Values live in ProviderSettingsHelper settings, in a per-mode key-value table reached
 * through KeyValueTableUtil, in a device-protected SharedPreferences file named settings, and in a
 * record written through OemInfoHelper. The store methods generate a salt before hashing,
 * verifyFindPsw reads the hash, salt and type back, and clearFindPsw writes empty strings over
 * them.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.provider.KeyValueTableUtil;
import com.huawei.parentcontrol.oeminfo.OemInfoHelper;
import com.huawei.parentcontrol.oeminfo.SpaceConverter;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.crypto.PasswordHashVerifier;
import com.huawei.parentcontrol.utils.crypto.HexEncoder;
import com.huawei.parentcontrol.utils.crypto.Pbkdf2Hash;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.timekeeper.TimeKeeper;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class FindPswHelper {
    private static final String TAG = "FindPswHelper";

    /**
     * 验证找回密码问题答案
     *
     * @param con Context
     * @param providedAnswer String
     * @return true or false
     */
    public static boolean verifyFindPsw(Context con, String providedAnswer) {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        boolean result;
        // A stored sha type of 2 selects the isSha2 path of the verifier; any other value takes
        // the other path.
        boolean isSha2 = (helper.getShaType(con) == 2);
        // The verifier hashes the provided answer with the stored salt and compares the result
        // with the stored hash, so the plain answer is not stored by this method.
        result = PasswordHashVerifier.verifyPassword(helper.getFindPswAns(con), providedAnswer,
                helper.getFindPswSalt(con), isSha2);

        return result;
    }

    /**
     * 清除密码找回问题，包括问题、答案 盐值。
     *
     * @param con Context
     */
    public static void clearFindPsw(Context con) {
        if (con == null) {
            ParentControlLogger.warn(TAG, "clearFindPsw --> con null");
            return;
        }

        // Each field is overwritten with an empty string, not removed: the answer, the custom
        // question (through clearFindPswKeeperAns), the preset question, the salt, and then the
        // OEM record's question, hash and salt.
        storeFindPswKeeperAnswer(con, "");
        clearFindPswKeeperAns(con, "");
        clearFindPswKeeperQues(con, "");
        storeFindPswKeeperSalt(con, "");
        storeFindPswInfo(con, "", "", "");
    }

    /**
     * 生成答案盐值并按模式存储，返回存储后的盐值
     *
     * @param con Context
     * @param parentModeType ParentModeType
     * @return String
     */
    public static String generateAnsSalt(Context con, ParentModeType parentModeType) {
        SecureRandom sec = new SecureRandom();
        // 给盐值字节分配内存
        byte[] saltBytes = new byte[64];
        // Fills 64 bytes from SecureRandom; the encoded form of these bytes becomes the salt.
        sec.nextBytes(saltBytes);
        String ansSalt;
        try {
            // 对盐值做16机制转换
            HexEncoder he = new HexEncoder();
            ansSalt = new String(he.encode(saltBytes), "utf-8");
        } catch (UnsupportedEncodingException e) {
            ParentControlLogger.error(TAG, "Unsupported utf-8 Encoding");
            // The fallback salt is the current time in milliseconds written as a decimal string.
            ansSalt = String.valueOf(System.currentTimeMillis());
        }

        Uri pswAnsUri = ParentControlUris.ansSalt;
        KeyValueTableUtil.saveKeyValue(con, parentModeType, pswAnsUri, "ans_salt", ansSalt);
        // Reads the value back from the table, so the caller gets what was stored for this mode
        // rather than the local string.
        ansSalt = KeyValueTableUtil.queryValue(con, parentModeType, pswAnsUri);
        return ansSalt;
    }

    /**
     * 获取密码找回问题中设置的答案
     *
     * @param con Context
     * @return String
     */
    public static String getFindPswAnswer(Context con) {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        return helper.getFindPswAns(con);
    }

    /**
     * 获取密码找回问题中设置的答案
     *
     * @param con Context
     * @return String
     */
    public static String getStoredAnswer(Context con) {
        SharedPreferences settingsPrefs = getSettingsPrefs(con);
        // Reads the device-protected settings file; an absent key yields an empty string.
        String value = settingsPrefs.getString("find_psw_ans", "");
        return value;
    }

    /**
     * 获取设置好的自定义问题
     *
     * @param con Context
     * @return String
     */
    public static String getFindPswKeeperAnswer(Context con) {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        // Returns the custom question held by ProviderSettingsHelper.
        return helper.getFindPswCustQues(con);
    }

    /**
     * 根据模式获取自定义的密码找回问题
     * @param con Context
     * @param modeCode int
     * @return String
     */
    public static String getFindPswCustQuesByMode(Context con, int modeCode) {
        ParentModeType modeType = ParentModeType.fromValue(modeCode);
        // An unknown mode code maps to NONE, and the method then returns an empty string without
        // running a query.
        if (modeType == ParentModeType.NONE) {
            ParentControlLogger.error(TAG, "getFindPswCustQuesByMode -> currentModeCode Unspecified.");
            return "";
        }
        return KeyValueTableUtil.queryValue(con, modeType, ParentControlUris.pswCustQues);
    }

    /**
     * 获取密码找回问题中设置的自定义的问题信息
     *
     * @param con Context
     * @return String
     */
    public static String getStoredCustQues(Context con) {
        SharedPreferences settingsPrefs = getSettingsPrefs(con);
        String value = settingsPrefs.getString("find_psw_cust_ques", "");
        return value;
    }

    /**
     * 获取找回密码的时间错计次名
     *
     * @param con Context
     * @return String
     */
    public static String getFindPswKeeperName(Context con) {
        if (con == null) {
            ParentControlLogger.error(TAG, "getFindPswKeeperName -> get null params");
            return null;
        }
        // For example, a package named a.b yields a.b.find_psw_keeper.
        return con.getPackageName() + ".find_psw_keeper";
    }

    /**
     * 获取预设问题
     *
     * @param con Context
     * @return String
     */
    public static String getFindPswQues(Context con) {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        // The stored preset question passes through SpaceConverter.reverseSpaces with argument 2
        // before it is returned.
        return SpaceConverter
                .reverseSpaces(2, helper.getFindPswQues(con));
    }

    /**
     * 获取密码找回问题中预先设置的问题信息
     *
     * @param con Context
     * @return String
     */
    public static String getStoredQues(Context con) {
        SharedPreferences settingsPrefs = getSettingsPrefs(con);
        String value = settingsPrefs.getString("find_psw_ques", "");
        return value;
    }

    /**
     * 获取密码找回问题中设置的盐值
     *
     * @param con Context
     * @return String
     */
    public static String getFindPswSalt(Context con) {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        return helper.getFindPswSalt(con);
    }

    /**
     * 获取密码找回问题中设置的盐值
     *
     * @param con Context
     * @return String
     */
    public static String getStoredSalt(Context con) {
        SharedPreferences settingsPrefs = getSettingsPrefs(con);
        String value = settingsPrefs.getString("find_psw_salt", "");
        return value;
    }

    /**
     * 从SharedPreferences获取密码安装标志位
     *
     * @param con Context
     * @return int
     */
    public static int getPasswordInstallFlag(Context con) {
        SharedPreferences settingsPrefs = getSettingsPrefs(con);
        // Defaults to 0 when the flag has never been written.
        return settingsPrefs.getInt("is_use_password_install", 0);
    }

    private static SharedPreferences getSettingsPrefs(Context con) {
        // device protected storage of the 'settings'
        // SharedPreferences
        Context deviceContext = ContextHelper.getDeviceEncryptedContext(con);
        // The device-encrypted context lets these values be read before the user first unlocks the
        // device; MODE_PRIVATE keeps the file to this app.
        return deviceContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * 是否设置了密码找回功能 获取了PCC策略中的密码找回问题信息及答案盐值、密码答案
     *
     * @param con Context
     * @return boolean
     */
    public static boolean isFindPswSet(Context con) {
        // The preset question, the salt and the answer must all be non-empty. The checks stop at
        // the first empty one, so a setup with only a custom question and no preset question
        // returns false.
        if (TextUtils.isEmpty(getFindPswQues(con))) {
            ParentControlLogger.error(TAG, "isFindPswSet -> getFindPswQues is Empty");
            return false;
        }

        if (TextUtils.isEmpty(getFindPswSalt(con))) {
            ParentControlLogger.error(TAG, "isFindPswSet -> getFindPswSalt is Empty");
            return false;
        }

        if (TextUtils.isEmpty(getFindPswAnswer(con))) {
            ParentControlLogger.error(TAG, "isFindPswSet -> getFindPswAns is Empty");
            return false;
        }

        return true;
    }

    /**
     * 重置密码找回问题的时间错次数
     *
     * @param con Context
     */
    public static void resetFindPswKeeperErrorCount(Context con) {
        if (con == null) {
            ParentControlLogger.warn(TAG, "resetFindPswKeeperErrorCount -> get null context");
            return;
        }
        // getFindPswKeeperName cannot return null here because a null context was rejected above;
        // the argument 0 is passed to TimeKeeper.getInstance unchanged.
        TimeKeeper
                .getInstance(con, getFindPswKeeperName(con),
                        0)
                .resetErrorCount(con);
    }

    /**
     * 存储密码找回问题中设置的答案
     *
     * @param con Context
     * @param pswKeeperAnswer String
     */
    public static void storeFindPswKeeperAnswer(Context con, String pswKeeperAnswer) {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        helper.setFindPswAns(con, pswKeeperAnswer);
    }

    /**
     * 存储密码找回问题中设置的盐值
     *
     * @param con Context
     * @param ansSalt String
     */
    public static void storeFindPswKeeperSalt(Context con, String ansSalt) {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        helper.setFindPswSalt(con, ansSalt);
    }

    /**
     * 为密码找回问题设置自定义问题，并存储入ContentProvider
     *
     * @param con Context
     * @param question String
     * @param modeCode int
     */
    public static void setFindPswCustQuesByMode(Context con, String question, int modeCode) {
        ParentModeType modeType = ParentModeType.fromValue(modeCode);
        if (modeType == ParentModeType.NONE) {
            ParentControlLogger.error(TAG, "setFindPswCustQuesByMode -> currentModeCode Unspecified.");
            return;
        }
        // Null or empty questions are skipped, which leaves any question already stored for this
        // mode unchanged.
        if (!TextUtils.isEmpty(question)) {
            // 当用户使用预设问题，用户输入的是null，不必要存入DB
            KeyValueTableUtil.saveKeyValue(con, modeType, ParentControlUris.pswCustQues, "psw_cust_ques", question);
        }
    }

    /**
     * 设置密码找回问题
     * @param con Context
     * @param question String
     */
    public static void clearFindPswKeeperQues(Context con, String question) {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        helper.setFindPswQues(con, question);
    }

    /**
     * 通过ProviderSettingsHelper写入密码找回信息
     * @param con Context
     * @param answer String
     */
    public static void clearFindPswKeeperAns(Context con, String answer) {
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        // Writes the custom-question setting; clearFindPsw uses this method to blank the custom
        // question.
        helper.setFindPswCustQues(con, answer);
    }

    /**
     * 设置密码安装标志位
     * @param con Context
     * @param installFlag int
     */
    public static void setPasswordInstallFlag(Context con, int installFlag) {
        SharedPreferences settingsPrefs = getSettingsPrefs(con);
        SharedPreferences.Editor settingsEditor = settingsPrefs.edit();
        settingsEditor.putInt("is_use_password_install", installFlag);
        // commit writes synchronously; its boolean result is not checked.
        settingsEditor.commit();
    }

    /**
     * 存储密码找回的问题信息及答案盐值
     *
     * @param con Context
     * @param question String
     * @param ansHash String
     * @param ansSalt String
     */
    public static void storeFindPswInfo(Context con, String question, String ansHash, String ansSalt) {
        SparseArray<String> pswInfo = new SparseArray<>();
        // A null question leaves key 2 out of the array, while the hash, salt and type are put in
        // every case.
        if (question != null) {
            pswInfo.put(2, question);
        }
        pswInfo.put(3, ansHash);
        pswInfo.put(4, ansSalt);
        // The type written is whatever ProviderSettingsHelper holds at this call;
        // storeFindPswQuesAndAns calls this method before it sets the type to 2.
        int shaType = new ProviderSettingsHelper().getShaType(con);
        pswInfo.put(9, Integer.toString(shaType));
        // The whole array goes to OemInfoHelper in a single setAllData call.
        OemInfoHelper.setAllData(pswInfo);
    }

    /**
     * 存储密码找回的问题信息及答案 1. 如果question为空，则不存储问题 2. 存储前先生成盐值，生成hash结果，存储时添加sha type信息
     *
     * @param con Context
     * @param question String
     * @param providedAnswer String
     */
    public static void storeFindPswQuesAndAns(Context con, String question, String providedAnswer) {
        // A null question keeps the existing preset question, while an empty string overwrites it.
        if (question != null) {
            FindPswHelper.clearFindPswKeeperQues(con, question);
        }

        // The salt is saved under the current control mode and read back before hashing, so the
        // hash is built from the salt that was stored.
        String ansSalt = FindPswHelper
                .generateAnsSalt(con, CommonUtils.getCurrentControlModeCode(con));
        String ansHash = Pbkdf2Hash.hashPassword(providedAnswer, ansSalt, true);
        FindPswHelper.storeFindPswInfo(con, question, ansHash, ansSalt);
        // The same answer hash goes into the OEM record above and into ProviderSettingsHelper
        // here.
        FindPswHelper.storeFindPswKeeperAnswer(con, ansHash);
        // record the sha type
        new ProviderSettingsHelper().setShaType(con, 2);
    }

    /**
     * 存储密码找回的问题信息及答案盐值
     * @param con Context
     * @param modeCode int
     * @param question String
     * @param answerHash String
     */
    public static void storeFindPswInfoByMode(Context con, int modeCode, String question, String answerHash) {
        ParentModeType modeType = ParentModeType.fromValue(modeCode);
        // NONE means the code matched no known mode, so nothing is stored.
        if(modeType == ParentModeType.NONE) {
            ParentControlLogger
                    .error(TAG, "storeFindPwsInfoByMode -> currentModeCode Unspecified.");
            return;
        }
        if(question != null) {
            KeyValueTableUtil.saveKeyValue(con, modeType, ParentControlUris.pswQues, "psw_ques", question);
        }
        // Every call generates a new salt and saves it for this mode, and the value passed as
        // answerHash is hashed with that salt.
        String salt = generateAnsSalt(con, modeType);
        String ansHash = Pbkdf2Hash.hashPassword(answerHash, salt, true);
        KeyValueTableUtil.saveKeyValue(con, modeType, ParentControlUris.pswAns, "psw_ans", ansHash);
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        // Sha type 2 is recorded for this mode only.
        helper.setShaTypeByMode(con, modeType, 2);
    }
}
