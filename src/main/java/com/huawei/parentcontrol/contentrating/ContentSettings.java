/*
 * Keeps the content-rating preferences in step with a compact backup record. update() loads eight
 * values through ContentRatingUtils and, when reset protection is enabled, stores them in OEM info
 * as one '#'-joined string. recover() splits that string back and writes each field through its
 * own recover method, and each method skips its own field on bad input. recoverWithDb() instead
 * re-applies values read from the content rating provider and resets browser, blacklist and
 * audio-care state. All three return at once when the rating platform is unsupported.
 */
package com.huawei.parentcontrol.contentrating;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.helper.ContentRatingProviderHelper;
import com.huawei.parentcontrol.helper.WebBlacklistProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ContentSettings {
    private static final String TAG = "ContentSettings";

    /**
     * Holds the application context from create(), so an Activity passed to create() is not
     * retained.
     */
    private Context context;
    /**
     * These snapshot fields are filled only by loadAll() and read only by serialize(). Their
     * record order is controlMode, installLevel, musicSwitch, readerSwitch, marketGrade,
     * videoGrade, metaServiceSwitch, intelligentSwitch, at indices 0 to 7.
     */
    private int controlMode;
    private int installLevel;
    private int musicSwitch;
    private int readerSwitch;
    private int intelligentSwitch;
    private int metaServiceSwitch;
    private String marketGrade;
    private String videoGrade;

    private ContentSettings(Context context) {
        this.context = context;
    }

    /**
     * 生成内容设置对象。
     *
     * @param context 上下文环境
     * @return 内容设置对象
     */
    public static ContentSettings create(Context context) {
        // For a null context this returns null rather than throwing.
        if (context == null) {
            LogUtils.logWarn(TAG, "create -> get null params");
            return null;
        }
        return new ContentSettings(context.getApplicationContext());
    }

    /**
     * Clears blacklist entries through WebBlacklistProviderHelper. It is called only from
     * recoverWithDb.
     */
    private void resetBlockedSet() {
        Set<String> urlSet = new HashSet<>();
        urlSet.add("");
        WebBlacklistProviderHelper.deleteListWebBlack(context, urlSet);
    }

    /**
     * Keeps defaultValue when value is null, empty or not a number. For example, "5" gives 5,
     * while "" or "abc" with default -1 give -1, and "abc" also logs a warning.
     */
    private int getIntValueOrDefault(String value, int defaultValue) {
        try {
            if (!TextUtils.isEmpty(value)) {
                defaultValue = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            LogUtils.logWarn(TAG, "getIntValueOrDefaultValue -> NumberFormatException" + value);
        }
        return defaultValue;
    }

    private void loadAll() {
        loadControlMode();
        loadInstallLevel();
        loadMusicSwitch();
        loadReaderSwitch();
        loadIntelligentSwitch();
        loadMetaServiceSwitch();
        loadMarketGrade();
        loadVideoGrade();
    }

    private void applyWebRestrictStatus() {
        // Mirrors the audio-care switch from ProviderSettingsHelper. A status of 0 or -1 becomes
        // 0, and any other value, such as 2, becomes 1.
        int status = new ProviderSettingsHelper().getAudioCareSwitch(context);
        if (status == 0 || status == -1) {
            CommonUtils.enableAudioCareStartedSwitch(context, 0);
        } else {
            CommonUtils.enableAudioCareStartedSwitch(context, 1);
        }
    }

    /**
     * Copies seven provider keys into ContentRatingUtils. A missing int key becomes -1 and a
     * missing grade key becomes MINUS_ONE, so every setter is called even when the map lacks its
     * key.
     */
    private void applyRemoteSettings(Map<String, String> resultMap) {
        String contentSwitchVal = resultMap.get("parentcontrol_contentswitch");
        ContentRatingUtils.enableContentSwitchStatus(context, getIntValueOrDefault(contentSwitchVal, -1));
        String appSettingsVal = resultMap.get("parentcontrol_appinstall");
        ContentRatingUtils.enableAppInstallSettings(context, getIntValueOrDefault(appSettingsVal, -1));
        String appMarketGradeInfoVal = resultMap.get("appmarket_gradeinfo");
        ContentRatingUtils.enableAppMarketGradeSettings(context,
                appMarketGradeInfoVal == null ? ContentRatingUtils.MINUS_ONE : appMarketGradeInfoVal);
        String huaweiVideoGradeInfoVal = resultMap.get("huaweivideo_gradeinfo");
        ContentRatingUtils.enableVideoGradeSettings(context,
                huaweiVideoGradeInfoVal == null ? ContentRatingUtils.MINUS_ONE : huaweiVideoGradeInfoVal);
        String musicSwitchVal = resultMap.get("parentcontrol_musicswitch");
        ContentRatingUtils.enableMusicRatingSwitchStatus(context, getIntValueOrDefault(musicSwitchVal, -1));
        String readerSwitchVal = resultMap.get("parentcontrol_readerswitch");
        ContentRatingUtils.enableReaderRatingSwitchStatus(context, getIntValueOrDefault(readerSwitchVal, -1));
        String intelliRestSwitchVal = resultMap.get("parentcontrol_assistant_restrict");
        ContentRatingUtils.enableIntelligentRatingSwitchStatus(context,
                getIntValueOrDefault(intelliRestSwitchVal, -1));
    }

    /**
     * Reads index 0. A short array or a non-numeric field is logged and the setter is not called,
     * so one bad field never stops the other recover methods.
     */
    private void recoverContentSwitch(String[] splitStr) {
        try {
            String rsStr = splitStr[0];
            ContentRatingUtils.setContentSwitchStatus(context, Integer.parseInt(rsStr));
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logWarn(TAG, "recoverContentSwitch: ex:" + Arrays.toString(splitStr));
        } catch (NumberFormatException nfe) {
            LogUtils.logWarn(TAG, "recoverContentSwitch: NumberFormatException:" + Arrays.toString(splitStr));
        }
    }

    private void recoverInstallLevel(String[] splitStr) {
        try {
            // Index 1. The same level is written both as the app install setting and as the game
            // installation restriction.
            int installLevel = Integer.parseInt(splitStr[1]);
            ContentRatingUtils.setAppInstallSettings(context, installLevel);
            ContentRatingUtils.setGameInstallationRestricted(context, installLevel);
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logWarn(TAG, "recoverInstallLevel: ex:" + Arrays.toString(splitStr));
        } catch (NumberFormatException nfe) {
            LogUtils.logWarn(TAG, "recoverInstallLevel: NumberFormatException:" + Arrays.toString(splitStr));
        }
    }

    private void recoverIntelligentSwitch(String[] splitStr) {
        try {
            // Index 7, the last field. When recover() accepts a record of only 6 or 7 fields, this
            // hits the index catch and is skipped.
            String rsStr = splitStr[7];
            ContentRatingUtils.setIntelligentRatingSwitchStatus(context, Integer.parseInt(rsStr));
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logWarn(TAG, "recoverIntelligentSwitch: ex:" + Arrays.toString(splitStr));
        } catch (NumberFormatException nfe) {
            LogUtils.logWarn(TAG, "recoverIntelligentSwitch: NumberFormatException:" + Arrays.toString(splitStr));
        }
    }

    private void recoverMarketGrade(String[] splitStr) {
        try {
            // Index 4 is stored as a string without parsing, so only a missing index can fail.
            String rsStr = splitStr[4];
            ContentRatingUtils.putAppMarketGradeInfo(context, rsStr);
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logWarn(TAG, "recoverMarketGrade: ex:" + Arrays.toString(splitStr));
        }
    }

    private void recoverMetaServiceSwitch(String[] splitStr) {
        try {
            // Index 6 can also be missing when recover() accepts a 6-field record.
            String rsStr = splitStr[6];
            ContentRatingUtils.setMetaServiceRatingSwitchStatus(context, Integer.parseInt(rsStr));
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logWarn(TAG, "recoverMetaServiceSwitch: ex:" + Arrays.toString(splitStr));
        } catch (NumberFormatException nfe) {
            LogUtils.logWarn(TAG, "recoverMetaServiceSwitch: NumberFormatException:" + Arrays.toString(splitStr));
        }
    }

    private void recoverMusicSwitch(String[] splitStr) {
        try {
            String rsStr = splitStr[2];
            ContentRatingUtils.setMusicRatingSwitchStatus(context, Integer.parseInt(rsStr));
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logWarn(TAG, "recoverMusicSwitch: ex:" + Arrays.toString(splitStr));
        } catch (NumberFormatException nfe) {
            LogUtils.logWarn(TAG, "recoverMusicSwitch: NumberFormatException:" + Arrays.toString(splitStr));
        }
    }

    private void recoverReaderSwitch(String[] splitStr) {
        try {
            String rsStr = splitStr[3];
            ContentRatingUtils.setReaderRatingSwitchStatus(context, Integer.parseInt(rsStr));
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logWarn(TAG, "recoverReaderSwitch: ex:" + Arrays.toString(splitStr));
        } catch (NumberFormatException nfe) {
            LogUtils.logWarn(TAG, "recoverReaderSwitch: NumberFormatException:" + Arrays.toString(splitStr));
        }
    }

    private void recoverVideoGrade(String[] splitStr) {
        try {
            // Index 5 is stored as a string like the market grade.
            String rsStr = splitStr[5];
            ContentRatingUtils.putVideoGradeInfo(context, rsStr);
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.logWarn(TAG, "recoverVideoGrade: ex:" + Arrays.toString(splitStr));
        }
    }

    private void enableBrowserRestrictSwitch() {
        // Provider values are applied first, so applyRemoteSettings runs even when the browser
        // value below fails to parse.
        Map<String, String> resultMap = ContentRatingProviderHelper.getAllValues(context);
        applyRemoteSettings(resultMap);
        String browserRestrictSwitchStatus = resultMap.get("parentcontrol_browser_restrict_type");
        LogUtils.logInfo(TAG, "browserRestrictSwitch: " + browserRestrictSwitchStatus);
        try {
            // A missing browser value defaults to 2 in student mode and 1 otherwise. A present but
            // non-numeric value is logged and the switch is not written.
            int status = browserRestrictSwitchStatus == null
                    ? (CommonUtils.isStudentMode(context) ? 2 : 1) : Integer.parseInt(browserRestrictSwitchStatus);
            BrowserUtils.setBrowserRestrictSwitch(context, status);
        } catch (NumberFormatException e) {
            LogUtils.logWarn(TAG, "enableBrowserRestrictSwitch NumberFormatException.");
        }

        // Only in student mode: a missing or MINUS_ONE edu answer hide value becomes 1, and any
        // other numeric string is parsed, so "0" gives 0.
        if (CommonUtils.isStudentMode(context)) {
            String eduSettingOnOff = resultMap.get("education_answer_hide_switch");
            try {
                int status = eduSettingOnOff == null || ContentRatingUtils.MINUS_ONE.equals(eduSettingOnOff)
                        ? 1 : Integer.parseInt(eduSettingOnOff);
                ContentRatingUtils.setEduAnswerRatingSwitchStatus(context, status);
            } catch (NumberFormatException e) {
                LogUtils.logWarn(TAG, "setEduAnswerRatingSwitchStatus NumberFormatException.");
            }
        }
    }

    private void loadControlMode() {
        controlMode = ContentRatingUtils.getContentSwitchStatus(context);
    }

    private void loadInstallLevel() {
        installLevel = ContentRatingUtils.getAppInstallSettings(context);
    }

    private void loadMusicSwitch() {
        musicSwitch = ContentRatingUtils.getMusicRatingSwitchStatus(context);
    }

    private void loadReaderSwitch() {
        readerSwitch = ContentRatingUtils.getReaderRatingSwitchStatus(context);
    }

    private void loadIntelligentSwitch() {
        intelligentSwitch = ContentRatingUtils.getIntelligentRatingSwitchStatus(context);
    }

    private void loadMetaServiceSwitch() {
        metaServiceSwitch = ContentRatingUtils.getMetaServiceRatingSwitchStatus(context);
    }

    private void loadMarketGrade() {
        marketGrade = ContentRatingUtils.getAppMarketGradeSettings(context);
    }

    private void loadVideoGrade() {
        videoGrade = ContentRatingUtils.getVideoGradeSettings(context);
    }

    /**
     * 将用户的配置序列化为字符串。
     *
     * @return 配置字符串
     */
    public String serialize() {
        // Reloads every field first, so the string reflects current values. For example, 1, 3, 0,
        // 1, grades m and v, then 0 and 1 give "1#3#0#1#m#v#0#1".
        loadAll();
        return controlMode + "#"
                + installLevel + "#"
                + musicSwitch + "#"
                + readerSwitch + "#"
                + marketGrade + "#"
                + videoGrade + "#"
                + metaServiceSwitch + "#"
                + intelligentSwitch;
    }

    /**
     * 从序列化的数据中恢复用户的配置。
     */
    public void recover() {
        if (!ContentRatingUtils.isRatingPlatformSupported()) {
            LogUtils.logInfo(TAG, "recover: less then emui 10, no need to recover");
            return;
        }
        // This is the string that concatAndSaveSettings stored from serialize().
        String settings = OemInfoRecoverDataUtils.getStudentCodeFromOeminfo();
        if (TextUtils.isEmpty(settings)) {
            LogUtils.logWarn(TAG, "recover: null settings");
            return;
        }
        // String.split drops trailing empty fields, so a record made only of separators, such as
        // "##", yields an empty array.
        String[] settingsArr = settings.split("#");
        if (settingsArr.length == 0) {
            LogUtils.logWarn(TAG, "recover: empty settings");
            return;
        } else if (settingsArr.length < 6) {
            LogUtils.logWarn(TAG, "recover: lenght not right for settings");
            return;
        }
        // Each recover method catches its own failures, so a bad field skips only that setting.
        recoverContentSwitch(settingsArr);
        recoverInstallLevel(settingsArr);
        recoverMusicSwitch(settingsArr);
        recoverReaderSwitch(settingsArr);
        recoverIntelligentSwitch(settingsArr);
        recoverMetaServiceSwitch(settingsArr);
        recoverMarketGrade(settingsArr);
        recoverVideoGrade(settingsArr);
    }

    public void recoverWithDb() {
        if (!ContentRatingUtils.isRatingPlatformSupported()) {
            LogUtils.logInfo(TAG, "recover: less then emui 10, no need to recover");
            return;
        }
        LogUtils.logInfo(TAG, "recoverWithDb -> recover with db start");
        // Re-applies provider values and the browser and edu switches, then resets the blacklist,
        // then mirrors audio care. Unlike recover(), this path never reads OEM info.
        enableBrowserRestrictSwitch();
        resetBlockedSet();
        applyWebRestrictStatus();
        LogUtils.logInfo(TAG, "recoverWithDb -> recover with db end.");
    }

    private void concatAndSaveSettings() {
        String oemSettings = serialize();
        LogUtils.logInfo(TAG, "concatAndSaveSettings: oem settings:" + oemSettings);

        // The serialized string is always built and logged, but it is persisted only when reset
        // protection is enabled.
        if (OemInfoRecoverDataUtils.isResetProtectionEnabled()) {
            LogUtils.logInfo(TAG, "concatAndSaveSettings: oem enabled, save it");
            OemInfoRecoverDataUtils.setStudentCodeToOeminfo(oemSettings);
        } else {
            LogUtils.logInfo(TAG, "concatAndSaveSettings: oem not enabled.");
        }
    }

    /**
     * 更新用户配置。
     */
    public void update() {
        if (!ContentRatingUtils.isRatingPlatformSupported()) {
            LogUtils.logInfo(TAG, "update: less then emui 10, no need to update");
            return;
        }
        loadAll();
        // Every content-rating observer's change handler reaches OEM info through this call.
        concatAndSaveSettings();
    }
}
