/*
 * Copies the parent-control settings into numbered OEM info slots and rebuilds local settings from
 * them. saveAllSettings writes the password, the password-find data, the mode state and the time
 * rules. When isEmui25OrLater() holds, the password is hashed with its salt; when it does not,
 * setInfoToOeminfo and getInfoFromOeminfo AES-encrypt and decrypt each slot. The plain password
 * reaches saveAllSettings only through the static field filled by setParentControlPassword, so
 * that call must come first, and the field is emptied once the password is written.
 * restoreAllHwParentControlInfo reads all slots as one array and checks the required entries; in
 * child mode ("1" in entry 0) it replays them into local storage and restarts ControlService.
 */
package com.huawei.parentcontrol.oeminfo;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.parentcontrol.account2.AccountPswFinderImpl;
import com.huawei.parentcontrol.contentrating.ContentSettings;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.crypto.AesCbcCipher;
import com.huawei.parentcontrol.utils.crypto.Pbkdf2Hash;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

/**
 * OeminfoRecoverDataUtils
 */
public class OemInfoRecoverDataUtils {
    private static final String TAG = "OemInfoRecoverDataUtils";

    /**
     * Holds the plain password between setParentControlPassword and the next saveAllSettings.
     * savePassword empties it after writing, so a second save without a new password writes no
     * password slot.
     */
    private static String sParentControlPassword;

    /**
     * saveAllSettings
     * @Purpose save all userdata to OEM partition
     * @param context context
     */
    public static void saveAllSettings(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "saveAllSettings -> null context.");
            return;
        }

        // savePassword writes only when a password has been cached since the last save. Otherwise
        // it logs and returns, and the remaining steps still run.
        savePassword(context);
        saveQuesAnswerSalt(context);
        saveState(context);
        saveOtherSettings(context);

        // Runs after all slot writes, whether or not the password step wrote anything.
        ContentSettings.create(context).update();

        ParentControlLogger.logInfo(TAG, "Save all oeminfo settings.");
    }

    private static void savePassword(Context context) {
        String password = getParentControlPassword();
        String salt = new ProviderSettingsHelper().getStudentSalt(context);
        if (TextUtils.isEmpty(password)) {
            ParentControlLogger.logWarn(TAG, "savePassword -> null password");
            return;
        }

        // The student salt is used twice: as the salt for Pbkdf2Hash and as the value for slot 13.
        // When isEmui25OrLater() is false, the plain password goes to slot 1, where
        // setInfoToOeminfo encrypts it, and setPasswordToOeminfo does not store the salt.
        setPasswordToOeminfo(CommonUtils.isEmui25OrLater() ? Pbkdf2Hash.hashPassword(password, salt, true)
                : password, salt);

        // Reached only after a non-empty password was handed to the write. An empty cache returns
        // earlier and leaves the field as it is.
        clearParentControlPassword();
    }

    private static void saveQuesAnswerSalt(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "saveQuesAndAnswerAndSalt -> null context.");
            return;
        }

        FindPswHelper.storeFindPswInfo(context, FindPswHelper.getFindPswQues(context),
                FindPswHelper.getFindPswAnswer(context),
                FindPswHelper.getFindPswSalt(context));
    }

    private static void saveState(Context context) {
        // Slot 0 receives the combined mode status as decimal text. isOeminfoComplete,
        // restoreAllHwParentControlInfo and OemInfoVersionHelper all treat "1" in this slot as
        // child mode.
        setStateToOeminfo(new ProviderSettingsHelper().getCombinedModeStatus(context));
    }

    private static void saveOtherSettings(Context context) {
        CommonUtils.setTimeRulesToOeminfo(context);
    }

    /**
     * setStudentCodeToOeminfo
     * @Purpose write student code to OEM partition
     * @param studentCodeValue studentCode string in specific scenes
     */
    public static void setStudentCodeToOeminfo(String studentCodeValue) {
        // Write student code to Oeminfo.
        OemInfoHelper.writeOemInfo(11, studentCodeValue);
    }

    /**
     * Common write path for slots 0, 1, 5, 6, 7, 8, 9, 12, 13 and 14. The literal "NULL" is
     * rejected like null, but an empty string passes this check. When isEmui25OrLater() is false,
     * the value is AES-encrypted first, and a null cipher result also skips the write; otherwise
     * the value is written unchanged.
     */
    private static void setInfoToOeminfo(int optItem, String value) {
        long exceBeginTime = System.currentTimeMillis();
        ParentControlLogger.logDebug(TAG, "setInfoToOeminfo begin at:" + exceBeginTime);
        if ("NULL".equals(value) || null == value) {
            ParentControlLogger.logWarn(TAG, "setInfoToOeminfo error : info is null");
            return;
        }

        String encryptInfo = CommonUtils.isEmui25OrLater() ? value : AesCbcCipher.encrypt(value);
        if (null == encryptInfo) {
            ParentControlLogger.logWarn(TAG, "setInfoToOeminfo error : encryptInfo is null");
            return;
        }
        OemInfoHelper.writeOemInfo(optItem, encryptInfo);
        long exceEndTime = System.currentTimeMillis();
        ParentControlLogger.logDebug(TAG, "setInfoToOeminfo end at:"
                + exceEndTime
                + " cost time:"
                + (exceEndTime - exceBeginTime));
    }

    /**
     * setParentAccountToOeminfo
     * @Purpose write parentAccount to OEM partition
     * @param accountValue user parentAccount
     */
    public static void setParentAccountToOeminfo(String accountValue) {
        ParentControlLogger.logDebug(TAG, "setParentAccountToOeminfo begin");
        setInfoToOeminfo(6, accountValue);
    }

    /**
     * setParentLoggedIn
     * @param isLoggedIn whether the parent account is logged in (slot 5, otherwise unused)
     */
    public static void setParentLoggedIn(boolean isLoggedIn) {
        ParentControlLogger.logDebug(TAG, "setParentLoggedIn begin");
        // Stored as the text "true" or "false" in slot 5. isInfoValid does not check entry 5 and
        // restore never reads it, so this value has no effect on restore.
        setInfoToOeminfo(5, String.valueOf(isLoggedIn));
    }

    /**
     * setParentControlPassword
     * @Purpose save password
     * @param psw userInput password
     */
    public static void setParentControlPassword(String psw) {
        // Empty input keeps any password cached earlier rather than clearing it.
        if (TextUtils.isEmpty(psw)) {
            ParentControlLogger.logWarn(TAG, "setParentControlPassword -> null password");
            return;
        }

        sParentControlPassword = psw;
    }

    /**
     * setParentCookieToOeminfo
     * @Purpose write parentCookie to OEM partition
     * @param parentCookie parentCookie
     */
    public static void setParentCookieToOeminfo(String parentCookie) {
        ParentControlLogger.logDebug(TAG, "setParentCookieToOeminfo begin");
        setInfoToOeminfo(7, parentCookie);
    }

    /**
     * setParentUidToOeminfo
     * @Purpose write Uid of parent account to OEM partition
     * @param uid uid string of parent account
     */
    public static void setParentUidToOeminfo(String uid) {
        ParentControlLogger.logInfo(TAG, "setParentUidToOeminfo: " + uid);
        setInfoToOeminfo(8, uid);
    }

    /**
     * setPasswordToOeminfo
     * @Purpose write password to OEM partition
     * @param password password
     * @param passwordSalt param
     */
    public static void setPasswordToOeminfo(String password, String passwordSalt) {
        ParentControlLogger.logInfo(TAG, "setPasswordToOeminfo begin");
        // Slot 13 is written only in the hashed case, so slot 1 and its salt stay paired. On
        // restore the salt is read only when the data array has more than 13 entries.
        setInfoToOeminfo(1, password);
        if (CommonUtils.isEmui25OrLater()) {
            setInfoToOeminfo(13, passwordSalt);
        }
    }

    /**
     * setPwdVerToOeminfo
     * @param pwdVer pwdVer
     */
    public static void setPwdVerToOeminfo(String pwdVer) {
        ParentControlLogger.logDebug(TAG, "setPwdVerToOeminfo begin");
        setInfoToOeminfo(9, pwdVer);
    }

    /**
     * setResetProtectionToOeminfo
     * @param enable boolean
     */
    public static void setResetProtectionToOeminfo(boolean enable) {
        // Writes "true" or "false" directly, not through setInfoToOeminfo, so this slot is never
        // AES-encrypted on this path. isResetProtectionEnabled and isResetProtectionInitialized
        // read it without decrypting.
        OemInfoHelper.writeOemInfo(10, String.valueOf(
                enable));
    }

    /**
     * setStateToOeminfo
     * @param state state
     */
    public static void setStateToOeminfo(int state) {
        ParentControlLogger.logDebug(TAG, "setStateToOeminfo begin");
        setInfoToOeminfo(0, String.valueOf(state));
    }

    private static void setTimeRulesDataToDataBase(Context context, String rowTimeRule) {
        // A row that does not parse into four fields is skipped, and the other rows of the same
        // value are still inserted.
        DailyTimeRule rule = parseTimeRule(rowTimeRule);
        if (rule == null) {
            return;
        }
        RulesDbHelper.getInstance().insertRule(context, rule);
    }

    /**
     * setTimeRulesToOeminfo
     * @param timeRules timeRules
     */
    public static void setTimeRulesToOeminfo(String timeRules) {
        ParentControlLogger.logDebug(TAG, "setTimeRulesToOeminfo begin");
        // Slot 12 holds rows separated by "^", each made of four "$"-separated fields.
        // SpaceConverter exempts this slot so the row separators are not turned into spaces on
        // read.
        setInfoToOeminfo(12, timeRules);
    }

    /**
     * setVersionToOeminfo
     */
    public static void setVersionToOeminfo() {
        // Writes "1", the version that OemInfoVersionHelper compares against. Because it goes
        // through setInfoToOeminfo, it is encrypted when isEmui25OrLater() is false.
        setInfoToOeminfo(14, String.valueOf(
                1));
    }

    /**
     * buildControlRules
     * @param rowTimeRule strings
     * @return rules
     */
    private static DailyTimeRule parseTimeRule(String rowTimeRule) {
        // Parses one row of the form id$name$days$totalTime, with "$" escaped because split takes
        // a regex. Empty input becomes "", which splits into one element and returns null at the
        // length check. String.split drops trailing empty fields, so "3$a$b$" gives three elements
        // and is rejected. Example: "3$a$b$120" gives id "3", name "a", days "b" and total time
        // "120".
        String spitChar = "\\$";
        if (TextUtils.isEmpty(rowTimeRule)) {
            ParentControlLogger.logWarn(TAG, "buildControlRules ->>  receive bad parameter. "
                    + "rowTimeRule is null");
            rowTimeRule = "";
        }
        String[] dataElements = rowTimeRule.split(spitChar);

        int rowLength = dataElements.length;
        if (rowLength != 4) {
            ParentControlLogger.logWarn(TAG, "setTimeRulesDataToDataBase error! --> rowLength:" +
                    rowLength);
            return null;
        }

        String fieldId = dataElements[0];
        String fieldName = dataElements[1];
        String fieldDay = dataElements[2];
        String fieldTotalTime = dataElements[3];

        if (fieldId == null || fieldName == null || fieldDay == null || fieldTotalTime == null) {
            return null;
        }
        ParentControlLogger.logInfo(TAG, "setTimeRulesDataToDataBase --> fieldId" + fieldId
                + ", fieldName" + fieldName + ", fieldDay" + fieldDay + ", fieldTotalTime"
                + fieldTotalTime + ", fieldTimeSection");

        return buildDailyTimeRule(fieldId, fieldName, fieldDay, fieldTotalTime);
    }

    /**
     * clearParentControlPassword
     */
    public static void clearParentControlPassword() {
        // Sets "" rather than null, and getParentControlPassword treats both as absent.
        sParentControlPassword = "";
    }

    /**
     * clearOeminfo
     */
    public static void clearOeminfo() {
        OemInfoHelper.clearAllData();
    }

    /**
     * restartControlService
     * @param context context
     */
    private static void restartControlService(Context context) {
        // Calling startService on an already running ControlService delivers another start request
        // to it rather than creating a second instance.
        Intent serviceIntent = new Intent(context, ControlService.class);
        context.startService(serviceIntent);
    }

    /**
     * getStudentCodeFromOeminfo
     * @Purpose get a specific student code from OEM partition
     * @return studentCode string in specific scenes
     */
    public static String getStudentCodeFromOeminfo() {
        // Slot 11 is written raw by setStudentCodeToOeminfo, so it is returned here without
        // decryption or space reversal.
        return OemInfoHelper.getOemInfo(11);
    }

    /**
     * buildControlRules
     * @param fieldId String
     * @param fieldName String
     * @param fieldDay String
     * @param fieldTotalTime int
     * @return rules
     */
    private static DailyTimeRule buildDailyTimeRule(String fieldId, String fieldName,
                                                    String fieldDay, String fieldTotalTime) {
        ContentValues contentValues = new ContentValues();

        try {
            // A non-numeric id is logged and left out of the values, and the rule is still built
            // from name, days and total time. total_time is stored as the raw string, not parsed.
            contentValues.put("id", Integer.valueOf(fieldId));
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "setTimeRulesDataToDataBase error! --> fieldId "
                    + "error number");
        }
        contentValues.put("rule_name", fieldName);
        contentValues.put("days", fieldDay);
        contentValues.put("total_time", fieldTotalTime);
        return new DailyTimeRule(contentValues);
    }

    /**
     * Read counterpart of setInfoToOeminfo. A missing slot or the literal "NULL" yields null, and
     * the value is AES-decrypted only when isEmui25OrLater() is false, where a failed decrypt also
     * yields null. Finally "^" is turned back into spaces for every slot except 12. Example: "a^b"
     * stored in slot 6 comes back as "a b".
     */
    private static String getInfoFromOeminfo(int optItem) {
        ParentControlLogger.logDebug(TAG, "getInfoToOeminfo begin");

        String encryptInfo = OemInfoHelper.getOemInfo(optItem);
        if ("NULL".equals(encryptInfo) || null == encryptInfo) {
            ParentControlLogger.logWarn(TAG, "getInfoToOeminfo error : encryptInfo is null");
            return null;
        }

        String info = CommonUtils.isEmui25OrLater() ? encryptInfo : AesCbcCipher.decrypt(
                encryptInfo);
        if (null == info) {
            ParentControlLogger.logWarn(TAG, "getInfoToOeminfo error : info is null");
            return null;
        }
        ParentControlLogger.logDebug(TAG, "getInfoToOeminfo end");
        return SpaceConverter.reverseSpaces(optItem, info);
    }

    /**
     * getParentAccountFromOeminfo
     * @Purpose get parentAccount from OEM partition
     * @return parentAccount
     */
    public static String getParentAccountFromOeminfo() {
        ParentControlLogger.logDebug(TAG, "getParentAccountFromOeminfo begin");
        return getInfoFromOeminfo(6);
    }

    /**
     * addPlaceHolderIfEmpty
     * @param value field value
     * @return value, or "NULL" (read back as unset) when empty, so the field is not dropped on split
     */
    public static String addPlaceHolderIfEmpty(String value) {
        return TextUtils.isEmpty(value) ? "NULL" : value;
    }

    /**
     * getParentControlPassword
     * @Purpose get parent control password.
     * @return parent control password
     */
    private static String getParentControlPassword() {
        if (TextUtils.isEmpty(sParentControlPassword)) {
            ParentControlLogger.logWarn(TAG, "getParentControlPassword -> null password");
            return null;
        }
        return sParentControlPassword;
    }

    /**
     * getParentCookieFromOeminfo
     * @Purpose get parentCookie from OEM partition
     * @return parentCookie
     */
    public static String getParentCookieFromOeminfo() {
        ParentControlLogger.logDebug(TAG, "getParentCookieFromOeminfo begin");
        return getInfoFromOeminfo(7);
    }

    /**
     * getParentUidFromOeminfo
     * @Purpose get Uid of parent account from OEM partition
     * @return uid string of parent account
     */
    public static String getParentUidFromOeminfo() {
        ParentControlLogger.logDebug(TAG, "getParentUidFromOeminfo begin");
        return getInfoFromOeminfo(8);
    }

    /**
     * getStateFromOeminfo
     * @Purpose get state from OEM partition
     * @return state
     */
    public static String getStateFromOeminfo() {
        ParentControlLogger.logDebug(TAG, "getStateFromOeminfo begin");
        return getInfoFromOeminfo(0);
    }

    /**
     * initResetProtectionStatusIfNeed
     */
    public static void initResetProtectionStatusIfNeed() {
        // Runs at most once per stored value: any slot 10 content other than empty or "NULL"
        // counts as initialized, including "false".
        if (isResetProtectionInitialized()) {
            ParentControlLogger.logError(TAG, "try initResetProtectionStatusIfNeed, but already "
                    + "init once");
            return;
        }

        // isOeminfoComplete can clear the OEM info as a side effect, and the slot 10 write below
        // follows it.
        boolean shouldInit = isOeminfoComplete();
        ParentControlLogger.logError(TAG, "initResetProtectionStatusIfNeed, init to:" + shouldInit);
        setResetProtectionToOeminfo(shouldInit);
    }

    /**
     * Requires entries 0 to 4 and 6 to 8 to be non-empty and not "NULL", while entry 5 is not
     * checked. The array must have at least nine elements, because index 8 is read with no length
     * check.
     */
    private static boolean isInfoValid(String[] dataArray) {
        String stateGet = dataArray[0];
        if (TextUtils.isEmpty(stateGet) || "NULL".equals(stateGet)) {
            ParentControlLogger.logWarn(TAG, "isInfoValid fail because of null state!");
            return false;
        }

        String studentCodeGet = dataArray[1];
        if (TextUtils.isEmpty(studentCodeGet) || "NULL".equals(studentCodeGet)) {
            ParentControlLogger.logWarn(TAG, "isInfoValid fail because of null studentCode!");
            return false;
        }

        String quesGet = dataArray[2];
        if (TextUtils.isEmpty(quesGet) || "NULL".equals(quesGet)) {
            ParentControlLogger.logWarn(TAG, "isInfoValid fail because of null ques!");
            return false;
        }

        String answerGet = dataArray[3];
        if (TextUtils.isEmpty(answerGet) || "NULL".equals(answerGet)) {
            ParentControlLogger.logWarn(TAG, "isInfoValid fail because of null answer!");
            return false;
        }

        String saltGet = dataArray[4];
        if (TextUtils.isEmpty(saltGet) || "NULL".equals(saltGet)) {
            ParentControlLogger.logWarn(TAG, "isInfoValid fail because of null salt!");
            return false;
        }

        String parentAccoutGet = dataArray[6];
        if (TextUtils.isEmpty(parentAccoutGet) || "NULL".equals(parentAccoutGet)) {
            ParentControlLogger.logWarn(TAG, "isInfoValid fail because of null parentAccount!");
            return false;
        }

        String parentCookieGet = dataArray[7];
        if (TextUtils.isEmpty(parentCookieGet) || "NULL".equals(parentCookieGet)) {
            ParentControlLogger.logWarn(TAG, "isInfoValid fail because of null parentCookie!");
            return false;
        }

        String parentUidGet = dataArray[8];
        if (TextUtils.isEmpty(parentUidGet) || "NULL".equals(parentUidGet)) {
            ParentControlLogger.logWarn(TAG, "isInfoValid fail because of null parentUid!");
            return false;
        }

        return true;
    }

    private static boolean isValueSet(String value) {
        return !TextUtils.isEmpty(value) && !"NULL".equals(value);
    }

    /**
     * isOeminfoComplete
     * @Purpose check if all data in oeminfo is complete
     * @return true if complete , else false
     */
    public static boolean isOeminfoComplete() {
        boolean isNewInfo = !CommonUtils.isEmui25OrLater();
        String[] dataArray = OemInfoHelper.getAllDataInOrder(isNewInfo);
        boolean isComplete = true;

        // A short array throws ArrayIndexOutOfBoundsException, a subclass of the caught type, and
        // is reported as incomplete without clearing anything.
        try {
            String state = dataArray[0];
            String parentAccount = dataArray[6];
            String parentCookie = dataArray[7];
            String parentUid = dataArray[8];

            // Complete only in child mode with parent uid, account and cookie all set.
            isComplete &= String.valueOf(1).equals(state) && isValueSet(parentUid);
            // Example: state "1", uid "u", account "a" and cookie "NULL" give false.
            isComplete &= isValueSet(parentAccount);
            isComplete &= isValueSet(parentCookie);
        } catch (IndexOutOfBoundsException e) {
            ParentControlLogger.logWarn(TAG, "get oeminfo date error");
            return false;
        }

        // An incomplete set wipes the OEM info, so this check is not read-only. For example, state
        // "0" clears all stored data.
        if (!isComplete) {
            clearOeminfo();
        }

        return isComplete;
    }

    /**
     * isResetProtectionEnabled
     * @return true if reset protection is enabled
     */
    public static boolean isResetProtectionEnabled() {
        // Boolean.valueOf is true only for "true" in any letter case, so an absent slot or "NULL"
        // reads as disabled.
        return Boolean.valueOf(OemInfoHelper.getOemInfo(10));
    }

    private static boolean isResetProtectionInitialized() {
        String info = OemInfoHelper.getOemInfo(10);
        if (TextUtils.isEmpty(info)) {
            return false;
        }

        return !"NULL".equals(info);
    }

    private static void restoreLocalParentControl(Context context) {
        // With the rating platform, restriction comes back by switching content rating on and
        // restricting installs. Without it, the password install flag is set to 1 instead.
        if (ContentRatingUtils.isRatingPlatformSupported()) {
            ContentRatingUtils.setContentSwitchEnabled(context, true);
            ContentRatingUtils.restrictAppInstall(context);
        } else {
            FindPswHelper.setPasswordInstallFlag(context, 1);
        }
    }

    /**
     * restoreAllHwParentControlInfo
     * @param context  context
     * @return  true if success
     */
    public static boolean restoreAllHwParentControlInfo(Context context) {
        ParentControlLogger.logDebug(TAG, "restoreAllHwParentControlInfo begin");
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "restoreAllHwParentControlInfo fail because of null "
                    + "context!");
            return false;
        }

        boolean isNewInfo = !CommonUtils.isEmui25OrLater();
        String[] dataArray = OemInfoHelper.getAllDataInOrder(isNewInfo);

        // A false result means a required entry was missing, and nothing has been changed locally
        // at that point.
        if (!isInfoValid(dataArray)) {
            return false;
        }

        String stateGet = dataArray[0];
        // A valid set whose state is not "1" skips the whole restore but still returns true.
        if (String.valueOf(1).equals(stateGet)) {
            ParentControlLogger.logDebug(TAG, "restoreAllHwParentControlInfo begin");
            restoreHasClick(context);

            String studentCodeGet = dataArray[1];
            String parentAccoutGet = dataArray[6];
            String parentUidGet = dataArray[8];
            // Entries 13 (salt) and 9 (password version) are read only when the array is long
            // enough. Otherwise restorePassword gets a null salt and the version step is skipped.
            String salt = dataArray.length > 13
                    ? dataArray[13]
                    : null;
            CommonUtils.setCurrentControlModeCode(context,
                    ParentModeType.FOR_CHILD_COMMON.getValue());

            restorePassword(context, studentCodeGet, salt);
            restoreQuesAnswerSalt(context, dataArray);
            AccountPswFinderImpl.getInstance(context).restoreFindPswSet(context, parentUidGet,
                    true);
            restoreTimeRules(context, dataArray);
            restoreParentAccount(context, parentAccoutGet);
            restoreParentUid(context, parentUidGet);
            CommonUtils.initControlMode(context);
            // restoreState always sets the child and screen-time status to 1 rather than copying
            // entry 0.
            restoreState(context);
            new ProviderSettingsHelper().setParentProtectionUserid(context, parentUidGet);
            restoreParentControlState(context);
            restartControlService(context);
            CommonUtils.enableMainReceiver(context);

            String pwdVer = dataArray.length > 9 ? dataArray[9] : null;
            if (pwdVer != null) {
                restorePasswordVersion(context, pwdVer);
            }

            // Content rating recovery runs last, after mode, password version and the control
            // service have been restored.
            refreshContentRating(context);
        }

        return true;
    }

    private static void restoreParentControlState(Context context) {
        restoreLocalParentControl(context);
    }

    private static void restoreHasClick(Context context) {
        SharedPreferencesUtils.setBooleanValue(context, "has_click", true);
    }

    private static void refreshContentRating(Context context) {
        ContentSettings.create(context).recover();
    }

    private static void restoreParentAccount(Context context, String parentAccoutGet) {
        CeSpDataHelper.setParentDisplayName(context, parentAccoutGet);
    }

    private static void restoreParentUid(Context context, String parentUidGet) {
        CeSpDataHelper.setParentUserId(context, parentUidGet);
    }

    private static void restorePassword(Context context, String studentCodeGet,
                                        String salt) {
        ParentControlLogger.logDebug(TAG, "restorePassword begin");
        // Matches savePassword: when isEmui25OrLater() holds, slot 1 holds the hashed form, so it
        // is set together with its salt through setPwdForRecover. Otherwise the decrypted value
        // goes to setPwd.
        if (CommonUtils.isEmui25OrLater()) {
            PwdUtils.setPwdForRecover(context, studentCodeGet, salt);
        } else {
            PwdUtils.setPwd(context, studentCodeGet);
        }

        // The PIN flag comes from the length: 6 sets six-pin, and 4 or any other length clears it,
        // since the six-pin entry takes exactly six digits. A PBKDF2 hash from EMUI 2.5 or later is
        // never six long, so it clears the flag too. The shared preference and the provider setting
        // are updated together so they stay in step. An empty value leaves both unchanged.
        if (!TextUtils.isEmpty(studentCodeGet)) {
            int studentCodeLength = studentCodeGet.length();
            ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
            if (studentCodeLength == 6) {
                SharedPreferencesUtils.setBooleanValue(context,
                        "is_six_pin_password", true);
                providerSettingsHelper.setSixPin(context, true);
            } else if (studentCodeLength == 4) {
                SharedPreferencesUtils.setBooleanValue(context,
                        "is_six_pin_password", false);
                providerSettingsHelper.setSixPin(context, false);
            } else {
                SharedPreferencesUtils.setBooleanValue(context,
                        "is_six_pin_password", false);
                providerSettingsHelper.setSixPin(context, false);
            }
        }
    }

    private static void restorePasswordVersion(Context context, String pwdVer) {
        ParentControlLogger.logDebug(TAG, "restorePasswordVersion begin");
        // An unparseable version is passed on as -1 rather than stopping the restore. Example: "2"
        // gives 2, and "x" gives -1.
        int pwdVerInt;

        try {
            pwdVerInt = Integer.parseInt(pwdVer);
        } catch (NumberFormatException e) {
            ParentControlLogger.logWarn(TAG, "error number");
            pwdVerInt = -1;
        }

        new ProviderSettingsHelper().setShaType(context, pwdVerInt);
    }

    private static void restoreQuesAnswerSalt(Context context, String[] dataArray) {
        // Entries 2, 3 and 4 hold question, answer and salt, the same entries isInfoValid required
        // to be set.
        String quesGet = dataArray[2];
        String answerGet = dataArray[3];
        String saltGet = dataArray[4];
        FindPswHelper.clearFindPswKeeperQues(context, quesGet);
        FindPswHelper.storeFindPswKeeperAnswer(context, answerGet);
        FindPswHelper.storeFindPswKeeperSalt(context, saltGet);
    }

    private static void restoreState(Context context) {
        ParentControlLogger.logDebug(TAG, "restoreState begin");
        new ProviderSettingsHelper().setChildAndScreenTimeStatus(context, 1);
    }

    private static void restoreTimeRules(Context context, String[] dataArray) {
        // Rows are split on "^", and more than seven rows rejects the whole value, leaving
        // existing rules untouched. Existing rules are cleared only when at least one row results;
        // a value made only of "^" splits to an empty array and leaves them. Rows that fail to
        // parse are dropped one by one after the clear, so a partly bad value leaves fewer rules
        // than before. Example: "1$a$b$60^2$c$d$30" clears the table and inserts two rules.
        String timeRuleGet = dataArray[12];
        if (TextUtils.isEmpty(timeRuleGet)) {
            return;
        }
        String[] rowList = timeRuleGet.split("\\^");
        int rowListLength = rowList.length;
        int maxRowLength = 7;
        if (rowListLength > maxRowLength) {
            ParentControlLogger.logWarn(TAG, "restoreTimeRules error! --> dataElements.length:" +
                    rowListLength);
            return;
        }

        if (rowList.length != 0) {
            RulesDbHelper.getInstance().clearAll(context);
        }

        for (String rule : rowList) {
            setTimeRulesDataToDataBase(context, rule);
        }
    }
}
