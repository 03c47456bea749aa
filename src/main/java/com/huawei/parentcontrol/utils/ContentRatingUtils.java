/*
 * Reads and writes the parental-control rating switches, grade strings and install restriction in
 * Settings.Secure, and most setters also mirror the value through ContentRatingProviderHelper. The
 * paired "set…" and "enable…" setters differ: "set…" writes both stores, "enable…" writes only
 * Settings.Secure and logs the value, and setInputMethodSwitchStatus writes only the helper.
 * Whether a partner app supports rating is decided by an integer meta-data flag in its manifest,
 * read through getAppMetaDataInt. syncRatingSettings seeds the install setting on first run and
 * then aligns the content switch with combined mode. handleRatingCall answers the four capability
 * queries named in RATING_METHODS for callers of a call interface.
 */
package com.huawei.parentcontrol.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.WebBlackList;
import com.huawei.parentcontrol.helper.ContentRatingProviderHelper;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.hwreader.HwReaderUtils;
import com.huawei.parentcontrol.ui.activity.ChoosePswActivity;
import com.huawei.parentcontrol.ui.activity.InstallLimitActivity;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.EmuiUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.List;

/**
 * 内容分级相关的工具类
 *
 */
public class ContentRatingUtils {
    /**
     * -1 的字符串形式
     */
    public static final String MINUS_ONE = String.valueOf(-1);

    /**
     * 0 的字符串形式
     */
    public static final String ZERO = String.valueOf(0);

    /**
     * Lists the method names accepted by isRatingMethod, which are exactly the four switch cases
     * in handleRatingCall; a new query must be added to both places or it is either rejected or
     * answered with an empty Bundle.
     */
    private static final String[] RATING_METHODS = {
        "isSupportAppRating",
        "isSupportVideoRating",
        "isSupportMusicRating",
        "isSupportReaderRating"
    };
    /**
     * Read once when the class is initialised, so a later change to the property has no effect
     * until the process restarts; the flag counts as enabled when the property is absent.
     */
    private static final boolean ABILITY_CONTROL_ENABLED = SystemPropertiesEx.getBoolean("hw_mc.parentcontrol.ability_control_enable",
            true);
    /**
     * Defaults to 0 when the property is missing, which makes isAbilityControlSupported return
     * false on such builds; like the flag above, it is read only once.
     */
    private static final int API_VERSION = SystemPropertiesEx.getInt("hw_sc.build.os.apiversion", 0);

    /**
     * 检查教育答案隐藏开关是否打开
     *
     * @param context 上下文
     * @return 教育答案隐藏开关打开时返回true
     */
    public static boolean isEduAnswerRatingOn(Context context) {
        // The getter falls back to 1 when the setting is unset or the context is null, so this
        // switch reads as on unless a 0 or another value was explicitly stored.
        return getEduAnswerRatingSwitchStatus(context) == 1;
    }

    /**
     * 检测智能助手是否声明支持内容限制
     *
     * @param context 上下文
     * @return 是否支持
     */
    public static boolean isHwIntelligentInstalled(Context context) {
        // True only when the installed package declares access_content_restrict with value 1 in
        // its manifest meta-data; a missing package makes getAppMetaDataInt return 0, so the
        // result is false.
        return hasAccessContentRestrict(context, "com.huawei.intelligent");
    }

    /**
     * 检测应用市场是否声明支持内容限制
     *
     * @param context 上下文
     * @return 是否支持
     */
    public static boolean isHwAppMarketInstalled(Context context) {
        return hasAccessContentRestrict(context, "com.huawei.appmarket");
    }

    /**
     * 是否支持能力管控
     *
     * @return 支持能力（true，false）
     */
    public static boolean isAbilityControlSupported() {
        // Both the property flag and an API level of at least 5 are required; for example, a flag
        // of true with API 4 gives false, and API 5 gives true.
        if (!ABILITY_CONTROL_ENABLED || (API_VERSION < 5)) {
            return false;
        }
        return true;
    }

    /**
     * 判断华为视频是否支持视频分级
     *
     * @param context context
     * @return 是否支持视频分级（true/false）
     */
    public static boolean isHwMovieSupportRating(Context context) {
        // A version code below this threshold returns false before the manifest is read, so older
        // builds count as unsupported even if they declare the meta-data flag.
        if (CommonUtils.getPackageVersionCode(context, "com.huawei.himovie") < 80510300) {
            return false;
        }
        return hasAccessContentRestrict(context, "com.huawei.himovie");
    }

    /**
     * 判断音乐应用是否支持音乐分级
     *
     * @param context context
     * @return 是否支持音乐分级（true/false）
     */
    public static boolean isMusicAppSupportRating(Context context) {
        // The package checked is chosen at call time by getHwMusicPackage, so the answer follows
        // whichever music package is installed as a system app.
        return hasAccessContentRestrict(context, ContentRatingUtils.getHwMusicPackage(context));
    }

    /**
     * 判断是否有支持阅读分级的Reader
     *
     * @param context context
     * @return 是否包含支持阅读分级的Reader
     */
    public static boolean isAnyHwReaderSupportRating(Context context) {
        if (context == null) {
            ParentControlLogger.error("ContentRatingUtils", "isHwReaderSupportRating get null context");
            return false;
        }
        // Returns at the first reader package that declares support and skips empty names, so the
        // order of the list only affects how many package lookups are made.
        for (String readerPackage : HwReaderUtils.getHwReaderPackages()) {
            if (!TextUtils.isEmpty(readerPackage) && hasAccessContentRestrict(context, readerPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按包名判断单个Reader是否支持阅读分级
     * @param context context
     * @param readerPackage 包名
     * @return 是否支持阅读分级的Reader
     */
    public static boolean isReaderPackageSupportRating(Context context, String readerPackage) {
        // An empty package name is rejected here before any PackageManager lookup, and the result
        // is logged as an error.
        if (context == null || TextUtils.isEmpty(readerPackage)) {
            ParentControlLogger.error("ContentRatingUtils", "isHwReaderSupportRating get invalid params");
            return false;
        }
        return hasAccessContentRestrict(context, readerPackage);
    }

    /**
     * 禁止切换第三方输入法开关是否打开
     *
     * @param context 上下文
     * @return 禁止切换第三方输入法开关打开时返回true
     */
    public static boolean isInputMethodForbidden(Context context) {
        // Unlike the other switch readers, this one goes through the provider helper; an unset,
        // empty or non-numeric value becomes -1 and therefore reads as off.
        return ContentRatingUtils.getInputMethodSwitchStatus(context) == 1;
    }

    /**
     * 智能助手总开关是否打开
     *
     * @param context 上下文
     * @return 智能助手总开关打开时返回true
     */
    public static boolean isIntelligentRatingEnabled(Context context) {
        // An unset setting defaults to 1, so the assistant restriction reads as on until it is
        // explicitly turned off.
        return getIntelligentRatingSwitchStatus(context) == 1;
    }

    /**
     * 元服务分级开关是否打开
     *
     * @param context 上下文
     * @return 元服务分级开关打开时返回true
     */
    public static boolean isMetaServiceRatingEnabled(Context context) {
        // Same default-on rule: an unset setting or a null context yields 1 and so true.
        return getMetaServiceRatingSwitchStatus(context) == 1;
    }

    /**
     * 音乐分级开关是否打开
     *
     * @param context 上下文
     * @return 音乐分级开关打开时返回true
     */
    public static boolean isMusicRatingEnabled(Context context) {
        // An unset music switch, or a null context, gives 1 and therefore true.
        return getMusicRatingSwitchStatus(context) == 1;
    }

    /**
     * 阅读分级开关是否打开
     *
     * @param context 上下文
     * @return 阅读分级开关打开时返回true
     */
    public static boolean isReaderRatingEnabled(Context context) {
        // An unset reader switch, or a null context, gives 1 and therefore true.
        return getReaderRatingSwitchStatus(context) == 1;
    }

    /**
     * 获取内置浏览器支持黑名单的特性
     * 1: 表示内置浏览器支持黑名单特性
     * 0: 表示内置浏览器支持白名单特性
     *
     * @param context context
     * @return 是否支持黑名单，context为空时返回true
     */
    public static boolean isBrowserBlackUrlsSupported(Context context) {
        // A null context deliberately reports blacklist mode (true), matching the documented
        // return value, rather than the whitelist default used when the setting is merely unset.
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "isSupportBlackUrls-> context is null.");
            return true;
        }
        // An unset setting defaults to 0, meaning whitelist mode; only a stored 1 selects
        // blacklist mode.
        return Settings.Secure.getInt(context.getContentResolver(), "parentcontrol_browser_restrict_type", 0) == 1;
    }

    /**
     * 读取系统设置中的禁止使用第三方输入法开关
     *
     * @param context context
     * @return 是否开启禁止使用第三方输入法
     */
    public static boolean isForbiddenInputMethodEnabled(Context context) {
        if (context == null) {
            ParentControlLogger.error("ContentRatingUtils", "isSupportForbiddenInputMethod context is null");
            return false;
        }
        // This reads Settings.Secure with a default of -1, so only an explicit 1 counts as
        // enabled.
        return Settings.Secure.getInt(context.getContentResolver(), "parentcontrol_forbid_imm_switch", -1) == 1;
    }

    /**
     * Any meta-data value other than exactly 1, including a missing key, a missing package or an
     * unreadable manifest (all 0), means no support.
     */
    private static boolean hasAccessContentRestrict(Context context, String pkgName) {
        return getAppMetaDataInt(context, pkgName, "access_content_restrict") == 1;
    }

    /**
     * 启动选择密码的Activity
     *
     * @param context 上下文
     */
    public static void launchChoosePswActivity(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getHistoryList -> get null parameters.");
            return;
        }
        Intent intent = new Intent(context, ChoosePswActivity.class);
        // The label extra is passed to ChoosePswActivity to mark how it was opened; SafeContext
        // handles the start and receives a tag string naming the target.
        intent.putExtra("label_name", "launch choose");
        SafeContext.startActivitySafely(context, intent, "ContentRatingUtils: ChoosePswActivity");
    }

    /**
     * 启动安装限制Activity
     *
     * @param context 上下文
     */
    public static void launchInstallLimitActivity(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "launchInstallLimitActivity -> get null parameters.");
            return;
        }
        SafeContext.startActivitySafely(context, new Intent(context, InstallLimitActivity.class),
                "ContentRatingUtils: InstallLimitActivity");
    }

    /**
     * 设置应用市场分级信息
     *
     * @param context 上下文
     * @param gradeInfo 分级信息
     */
    public static void putAppMarketGradeInfo(Context context, String gradeInfo) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "putAppMarketGradeSettings -> get null parameters.");
            return;
        }
        // Written to Settings.Secure first, then to the provider through its exist-checking
        // setter; no null check is made on gradeInfo here, unlike putVideoGradeInfo.
        Settings.Secure.putString(context.getContentResolver(), "appmarket_gradeinfo", gradeInfo);
        ContentRatingProviderHelper.setValueWithExistCheck(context, "appmarket_gradeinfo", gradeInfo);
    }

    /**
     * 设置视频分级信息
     *
     * @param context 上下文
     * @param gradeInfo 分级信息
     */
    public static void putVideoGradeInfo(Context context, String gradeInfo) {
        if (context == null || gradeInfo == null) {
            ParentControlLogger.warn("ContentRatingUtils", "putVideoGradeSettings -> get null parameters.");
            return;
        }
        // A null gradeInfo is rejected above, so both stores always receive the same non-null
        // string.
        Settings.Secure.putString(context.getContentResolver(), "huaweivideo_gradeinfo", gradeInfo);
        ContentRatingProviderHelper.setValue(context, "huaweivideo_gradeinfo", gradeInfo);
    }

    /**
     * 重置内容分级开关
     *
     * @param context 上下文
     */
    public static void resetContentSwitch(Context context) {
        ParentControlLogger.warn("ContentRatingUtils", "resetContentSwitch");
        // Writes only when the switch is currently 1; an unset (-1) or already-off (0) value is
        // left untouched, so a reset never creates the setting.
        boolean isContentSwitchEnable = getContentSwitchStatus(context) == 1;
        if (isContentSwitchEnable) {
            setContentSwitchEnabled(context, false);
        }
    }

    /**
     * 设置应用安装状态并同步保存
     *
     * @param context 上下文
     * @param status 应用安装状态
     */
    public static void setAppInstallSettings(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "setAppInstallSettings -> get null parameters.");
            return;
        }
        // Settings.Secure holds the integer, and the provider holds its decimal string, for
        // example 2 becomes "2".
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_appinstall", status);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_appinstall", String.valueOf(status));
    }

    /**
     * 禁止安装
     *
     * @param context 上下文
     */
    public static void restrictAppInstall(Context context) {
        // Status 2 is the same restricted value that initAppInstallSettings writes for password
        // installs.
        setAppInstallSettings(context, 2);
    }

    /**
     * 写入内容限制设置项，-1和0原样保存，其他值保存为1
     *
     * @param context 上下文
     * @param key 关键字
     * @param value 值
     */
    private static void setContentRestrictedSettings(Context context, String key, int value) {
        // A null context or an empty key stops the write, so neither store is touched.
        if (context == null || TextUtils.isEmpty(key)) {
            ParentControlLogger.warn("ContentRatingUtils", "setContentRestrictedSettings -> context null or empty key.");
            return;
        }
        int targetValue = value;
        // Only -1 and 0 are kept as they are, and every other input collapses to 1; for example, 5
        // and -3 are both stored as 1, while -1 stays -1.
        targetValue = (targetValue == -1 || targetValue == 0) ? targetValue : 1;
        Settings.Secure.putInt(context.getContentResolver(), key, targetValue);
        // The provider receives the normalised value, not the caller's, so both stores hold the
        // same number.
        ContentRatingProviderHelper.setValue(context, key, String.valueOf(targetValue));
        ParentControlLogger.info("ContentRatingUtils", StringUtils.formatString("setContentRestrictedSettings: %s %d ", key, targetValue));
    }

    /**
     * 移动端青少年模式开关
     *
     * @param context 上下文
     * @param enabled 是否允许
     */
    public static void setContentSwitchEnabled(Context context, boolean enabled) {
        // Maps the boolean to the status values 1 and 0 that getContentSwitchStatus and
        // resetContentSwitch compare against.
        if (enabled) {
            setContentSwitchStatus(context, 1);
        } else {
            setContentSwitchStatus(context, 0);
        }
    }

    /**
     * 设置移动端青少年模式状态并同步保存
     *
     * @param context 上下文
     * @param status 青少年模式状态
     */
    public static void setContentSwitchStatus(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "setContentSwitchStatus -> get null parameters.");
            return;
        }
        // Both stores are written, in the same order as the other "set…Status" methods:
        // Settings.Secure first, then the provider.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_contentswitch", status);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_contentswitch", String.valueOf(status));
    }

    /**
     * 分级平台Call接口，返回是否支持对应分级的布尔值
     *
     * @param isSystemApp 调用者是否为系统应用
     * @param method 请求的方法
     * @param arg 参数
     * @param extras 参数
     * @return 处理后的包
     */
    public static Bundle handleRatingCall(boolean isSystemApp, String method, String arg, Bundle extras) {
        // A Bundle is always returned: a null or unknown method gives an empty one, so callers
        // must check for the key rather than rely on a false value.
        Bundle bundle = new Bundle();
        if (method == null) {
            ParentControlLogger.error("ContentRatingUtils", "call -> get null params");
            return bundle;
        }
        ParentControlLogger.warn("ContentRatingUtils", "call : " + method);
        // The four cases differ only in the result key; all four compute the same
        // isRatingSupported value from the caller's system-app status.
        switch (method) {
            case "isSupportAppRating":
                bundle.putBoolean("parentcontrol_issupport_apprating", isRatingSupported(isSystemApp));
                break;
            case "isSupportVideoRating":
                bundle.putBoolean("parentcontrol_issupport_videorating", isRatingSupported(isSystemApp));
                break;
            case "isSupportMusicRating":
                bundle.putBoolean("parentcontrol_issupport_musicrating", isRatingSupported(isSystemApp));
                break;
            case "isSupportReaderRating":
                bundle.putBoolean("parentcontrol_issupport_readerrating", isRatingSupported(isSystemApp));
                break;
            default:
                ParentControlLogger.warn("ContentRatingUtils", "call: unknown method :" + method);
                break;
        }
        return bundle;
    }

    /**
     * 设置教育答案隐藏开关状态并同步保存
     *
     * @param context 上下文
     * @param status 教育答案隐藏开关状态
     */
    public static void setEduAnswerRatingSwitchStatus(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "setEduAnswerRatingSwitchStatus -> get null parameters.");
            return;
        }
        // Logs the value, then writes it to Settings.Secure and the provider, unlike
        // enableEduAnswerSwitch, which writes only Settings.Secure.
        ParentControlLogger.info("ContentRatingUtils", "setEduAnswerRatingSwitchStatus: EDU_HIDE_ANSWER_SWITCH, value = " + status);
        Settings.Secure.putInt(context.getContentResolver(), "education_answer_hide_switch", status);
        ContentRatingProviderHelper.setValue(context, "education_answer_hide_switch", String.valueOf(status));
    }

    /**
     * 设置应用安装状态
     *
     * @param context 上下文
     * @param status 应用安装状态
     */
    public static void enableAppInstallSettings(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "enableAppInstallSettings -> get null parameters.");
            return;
        }
        ParentControlLogger.info("ContentRatingUtils", "enableAppInstallSettings: APP_INSTALL_SETTINGS, value = " + status);
        // Only Settings.Secure is written here; the provider copy of this key is not changed by
        // this method.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_appinstall", status);
    }

    /**
     * 设置游戏安装限制设置项
     *
     * @param context 上下文
     * @param enabled 是否允许
     */
    public static void setGameInstallationRestricted(Context context, int enabled) {
        // The int goes through setContentRestrictedSettings, so any value other than -1 or 0 is
        // stored as 1.
        setContentRestrictedSettings(context, "parentcontrol_game_installation_restricted", enabled);
    }

    /**
     * 设置应用市场分级信息
     *
     * @param context 上下文
     * @param gradeInfo 分级信息
     */
    public static void enableAppMarketGradeSettings(Context context, String gradeInfo) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "enableAppMarketGradeSettings -> get null parameters.");
            return;
        }
        ParentControlLogger.info("ContentRatingUtils", "enableAppMarketGradeSettings: APP_MARKET_GRADE_INFO, value = " + gradeInfo);
        // Only Settings.Secure is written; putAppMarketGradeInfo is the variant that also updates
        // the provider.
        Settings.Secure.putString(context.getContentResolver(), "appmarket_gradeinfo", gradeInfo);
    }

    /**
     * 教育答案隐藏开关
     *
     * @param context 上下文
     * @param enabled 是否允许
     */
    public static void setEduAnswerRatingEnabled(Context context, boolean enabled) {
        if (enabled) {
            setEduAnswerRatingSwitchStatus(context, 1);
        } else {
            setEduAnswerRatingSwitchStatus(context, 0);
        }
    }

    /**
     * 设置移动端青少年模式开关状态
     *
     * @param context 上下文
     * @param status 移动端青少年模式开关状态
     */
    public static void enableContentSwitchStatus(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "enableContentSwitch -> get null parameters.");
            return;
        }
        ParentControlLogger.info("ContentRatingUtils", "enableContentSwitchStatus: CONTENT_SWITCH, value = " + status);
        // Only Settings.Secure is written; setContentSwitchStatus is the variant that writes both
        // stores.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_contentswitch", status);
    }

    /**
     * 设置禁止切换第三方输入法开关
     *
     * @param context 上下文
     * @param checked 是否允许
     */
    public static void setInputMethodSwitchChecked(Context context, boolean checked) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "setInputMethodSwitchChecked -> context is null.");
            return;
        }
        // The null check here happens before the mapping to 1 or 0, and setInputMethodSwitchStatus
        // checks again.
        if (checked) {
            setInputMethodSwitchStatus(context, 1);
        } else {
            setInputMethodSwitchStatus(context, 0);
        }
    }

    /**
     * 设置教育答案隐藏开关状态
     *
     * @param context 上下文
     * @param status 教育答案隐藏开关状态
     */
    public static void enableEduAnswerSwitch(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "enableEduAnswerSwitch -> get null parameters.");
            return;
        }
        ParentControlLogger.info("ContentRatingUtils", "enableEduAnswerSwitch: EDU_HIDE_ANSWER_SWITCH, value = " + status);
        Settings.Secure.putInt(context.getContentResolver(), "education_answer_hide_switch", status);
    }

    /**
     * 设置禁止切换第三方输入法开关状态
     *
     * @param context 上下文
     * @param inputMethodSwitchStatus 禁止切换第三方输入法开关状态
     */
    public static void setInputMethodSwitchStatus(Context context, int inputMethodSwitchStatus) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "setInputmethodSwitchStatus -> context is null.");
            return;
        }
        // The value goes only to the provider helper, and getInputMethodSwitchStatus reads the
        // same helper key back.
        ContentRatingProviderHelper.setValue(context, "parentcontrol_forbid_imm_switch",
                String.valueOf(inputMethodSwitchStatus));
    }

    /**
     * 设置智能助手总开关状态
     *
     * @param context 上下文
     * @param status 智能助手总开关状态
     */
    public static void enableIntelligentRatingSwitchStatus(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "enableIntelligentRatingSwitchStatus -> get null parameters.");
            return;
        }
        ParentControlLogger.info("ContentRatingUtils", "enableIntelligentRatingSwitchStatus: INTELLIGENCE_SWITCH, value = " + status);
        // Only Settings.Secure is written; setIntelligentRatingSwitchStatus also mirrors the value
        // to the provider.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_assistant_restrict", status);
    }

    /**
     * 设置智能助手总开关状态并同步保存
     *
     * @param context 上下文
     * @param status 智能助手总开关状态
     */
    public static void setIntelligentRatingSwitchStatus(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "setIntelligentRatingSwitchStatus -> get null parameters.");
            return;
        }
        // Both stores receive the same status, with the provider given its decimal string.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_assistant_restrict", status);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_assistant_restrict", String.valueOf(status));
    }

    /**
     * 设置音乐开关状态
     *
     * @param context 上下文
     * @param status 音乐开关状态
     */
    public static void enableMusicRatingSwitchStatus(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "enableMusicRatingSwitchStatus -> get null parameters.");
            return;
        }
        ParentControlLogger.info("ContentRatingUtils", "enableMusicRatingSwitchStatus: MUSIC_SWITCH, value = " + status);
        // Only Settings.Secure is written; setMusicRatingSwitchStatus also mirrors the value to
        // the provider.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_musicswitch", status);
    }

    /**
     * 设置智能助手总开关
     *
     * @param context 上下文
     * @param enabled 是否开启智能助手开关
     */
    public static void setIntelligentRatingEnabled(Context context, boolean enabled) {
        // The two branches differ only in the stored status and the track action id;
        // String.valueOf on a resource id passes the numeric id as text, not the localised title.
        if (enabled) {
            setIntelligentRatingSwitchStatus(context, 1);
            TrackHelper.recordTrack(context, "ACTION_05",
                    String.valueOf(R.string.content_restrict_intelligent_title), null);
        } else {
            setIntelligentRatingSwitchStatus(context, 0);
            TrackHelper.recordTrack(context, "ACTION_06",
                    String.valueOf(R.string.content_restrict_intelligent_title), null);
        }
    }

    /**
     * 设置阅读开关状态
     *
     * @param context 上下文
     * @param status 阅读开关状态
     */
    public static void enableReaderRatingSwitchStatus(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "enableReaderRatingSwitchStatus -> get null parameters.");
            return;
        }
        ParentControlLogger.info("ContentRatingUtils", "enableReaderRatingSwitchStatus: READER_SWITCH, value = " + status);
        // Only Settings.Secure is written; setReaderRatingSwitchStatus also mirrors the value to
        // the provider.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_readerswitch", status);
    }

    /**
     * 设置小游戏不允许安装设置项
     *
     * @param context 上下文
     * @param enabled 是否允许
     */
    public static void setLiteGamesRestricted(Context context, int enabled) {
        // The value passes through setContentRestrictedSettings, so, for example, an input of 2 is
        // stored as 1.
        setContentRestrictedSettings(context, "parentcontrol_litegames", enabled);
    }

    /**
     * 设置视频分级信息
     *
     * @param context 上下文
     * @param gradeInfo 分级信息
     */
    public static void enableVideoGradeSettings(Context context, String gradeInfo) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "putVideoGradeSettings -> get null parameters.");
            return;
        }
        ParentControlLogger.info("ContentRatingUtils", "enableVideoGradeSettings: HUAWEI_VIDEO_GRADE_INFO, value = " + gradeInfo);
        // Only Settings.Secure is written, and no null check is made on gradeInfo, unlike
        // putVideoGradeInfo.
        Settings.Secure.putString(context.getContentResolver(), "huaweivideo_gradeinfo", gradeInfo);
    }

    /**
     * 设置元服务分级开关状态并同步保存
     *
     * @param context 上下文
     * @param status 元服务分级开关状态
     */
    public static void setMetaServiceRatingSwitchStatus(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "setMetaServiceRatingSwitchStatus -> get null parameters.");
            return;
        }
        // The status is written to Settings.Secure, then its decimal string to the provider.
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_meta_service_restrict", status);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_meta_service_restrict", String.valueOf(status));
    }

    /**
     * 获取应用安装状态
     *
     * @param context 上下文
     * @return 应用安装状态，未设置时为-1
     */
    public static int getAppInstallSettings(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getAppInstallSettings -> get null parameters.");
            return -1;
        }
        // -1 is the "never set" sentinel that hasAppInstallSettings tests, and a null context
        // gives it too.
        return Settings.Secure.getInt(context.getContentResolver(), "parentcontrol_appinstall", -1);
    }

    /**
     * 元服务分级开关
     *
     * @param context 上下文
     * @param enabled 是否开启元服务分级开关
     */
    public static void setMetaServiceRatingEnabled(Context context, boolean enabled) {
        // Stores 1 or 0 and records the matching track action against the meta-service resource
        // id.
        if (enabled) {
            setMetaServiceRatingSwitchStatus(context, 1);
            TrackHelper.recordTrack(context, "ACTION_05", String.valueOf(R.string.meta_service_new), null);
        } else {
            setMetaServiceRatingSwitchStatus(context, 0);
            TrackHelper.recordTrack(context, "ACTION_06", String.valueOf(R.string.meta_service_new), null);
        }
    }

    /**
     * 获取应用市场分级信息
     *
     * @param context 上下文
     * @return 应用市场分级信息
     */
    public static String getAppMarketGradeSettings(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getAppMarketGradeSettings -> get null parameters.");
            return null;
        }
        // Settings.Secure.getString returns null when the key was never written, so callers can
        // get null either from that or from a null context.
        return Settings.Secure.getString(context.getContentResolver(), "appmarket_gradeinfo");
    }

    /**
     * 设置音乐开关状态并同步保存
     *
     * @param context 上下文
     * @param status 音乐开关状态
     */
    public static void setMusicRatingSwitchStatus(Context context, int status) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "setMusicRatingSwitchStatus -> get null parameters.");
            return;
        }
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_musicswitch", status);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_musicswitch", String.valueOf(status));
    }

    /**
     * 获取网址黑名单，各域名以"|"分隔
     *
     * @param context 上下文
     * @return 网址黑名单的分级信息
     */
    public static String getBlackUrlsSettings(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getBlackUrlsSettings-> get null parameters.");
            return "";
        }
        // Each domain is followed by "|", so the result keeps a trailing separator; for example,
        // domains a.com and b.com give "a.com|b.com|", and an empty list gives "".
        List<WebBlackList> blackList = BrowserUtils.getBlackList(context);
        StringBuilder blackUrlsBuffer = new StringBuilder(0);
        for (WebBlackList listItem : blackList) {
            blackUrlsBuffer.append(listItem.getDomain());
            blackUrlsBuffer.append("|");
        }
        // The full joined string is written to the info log.
        ParentControlLogger.info("ContentRatingUtils", "web blackurls string:" + blackUrlsBuffer.toString());
        return blackUrlsBuffer.toString();
    }

    /**
     * 移动端音乐应用分级开关
     *
     * @param context 上下文
     * @param enabled 是否开启音乐应用分级开关
     */
    public static void setMusicRatingEnabled(Context context, boolean enabled) {
        // Same pattern as the other rating toggles: the status goes to both stores, then the track
        // action for the music title is recorded.
        if (enabled) {
            setMusicRatingSwitchStatus(context, 1);
            TrackHelper.recordTrack(context, "ACTION_05",
                    String.valueOf(R.string.content_restrict_music_title), null);
        } else {
            setMusicRatingSwitchStatus(context, 0);
            TrackHelper.recordTrack(context, "ACTION_06",
                    String.valueOf(R.string.content_restrict_music_title), null);
        }
    }

    /**
     * 获取移动端青少年模式开关状态
     *
     * @param context 上下文
     * @return 移动端青少年模式开关状态
     */
    public static int getContentSwitchStatus(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getContentSwitchStatus -> get null parameters.");
            return -1;
        }
        // -1 means unset and is treated by resetContentSwitch as already off.
        return Settings.Secure.getInt(context.getContentResolver(), "parentcontrol_contentswitch", -1);
    }

    /**
     * 设置阅读开关状态并同步保存
     *
     * @param context 上下文
     * @param status 阅读开关状态
     */
    public static void setReaderRatingSwitchStatus(Context context, int status) {
        // Both stores are updated so that readers of either see the same reader-switch value.
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "setReaderRatingSwitchStatus -> get null parameters.");
            return;
        }
        Settings.Secure.putInt(context.getContentResolver(), "parentcontrol_readerswitch", status);
        ContentRatingProviderHelper.setValue(context, "parentcontrol_readerswitch", String.valueOf(status));
    }

    /**
     * 获取教育答案隐藏开关状态
     *
     * @param context 上下文
     * @return 教育答案隐藏开关状态
     */
    public static int getEduAnswerRatingSwitchStatus(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getEduAnswerRatingSwitchStatus -> get null parameters.");
            return 1;
        }
        // Defaults to 1, so the answer-hide feature reads as on when never configured.
        return Settings.Secure.getInt(context.getContentResolver(), "education_answer_hide_switch",
                1);
    }

    /**
     * 移动端阅读分级开关
     *
     * @param context 上下文
     * @param enabled 是否开启阅读分级开关
     */
    public static void setReaderRatingEnabled(Context context, boolean enabled) {
        // Stores 1 or 0, then records the matching track action against the reader title resource
        // id.
        if (enabled) {
            setReaderRatingSwitchStatus(context, 1);
            TrackHelper.recordTrack(context, "ACTION_05",
                    String.valueOf(R.string.content_restrict_reader_title), null);
        } else {
            setReaderRatingSwitchStatus(context, 0);
            TrackHelper.recordTrack(context, "ACTION_06",
                    String.valueOf(R.string.content_restrict_reader_title), null);
        }
    }

    /**
     * 获取禁止切换第三方输入法开关状态
     *
     * @param context 上下文
     * @return 输入法开关状态，无法获取时为-1
     */
    public static int getInputMethodSwitchStatus(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getInputMethodSwitchStatus -> context is null.");
            return -1;
        }
        // The value is read from the provider helper, not Settings.Secure, because
        // setInputMethodSwitchStatus writes only there.
        String inputMethodSwitchStatus = ContentRatingProviderHelper.queryValue(context,
                "parentcontrol_forbid_imm_switch");
        if (TextUtils.isEmpty(inputMethodSwitchStatus)) {
            ParentControlLogger.warn("ContentRatingUtils", "getInputMethodSwitchStatus inputMethodSwitchStatus isEmpty.");
            return -1;
        }
        // A value such as "abc" makes parseInt throw; it is logged, and the method falls through
        // to -1, the same as an empty value.
        try {
            return Integer.parseInt(inputMethodSwitchStatus);
        } catch (NumberFormatException e) {
            ParentControlLogger.error("ContentRatingUtils", "getInputMethodSwitchStatus NumberFormatException");
        }
        return -1;
    }

    /**
     * 启动应用市场青少年模式页面
     *
     * @param fragment 用于启动页面的Fragment
     */
    public static void startHwAppMarket(Fragment fragment) {
        if (fragment == null) {
            ParentControlLogger.warn("ContentRatingUtils", "startHwAppMarket -> get null parameters.");
            return;
        }
        // The implicit action is pinned to the app-market package so that no other app can handle
        // it.
        Intent intent = new Intent("com.huawei.appmarket.intent.action.ACCESS_RESTRICTIONS");
        intent.setPackage("com.huawei.appmarket");
        try {
            // Request code 0 lets the fragment's result handler tell this page apart from the
            // video page, which uses 1; the report event is sent only if the start did not throw.
            fragment.startActivityForResult(intent, 0);
            ReporterUtils.reportEvent(2601);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; any other exception from the start
            // propagates to the caller.
            ParentControlLogger.error("ContentRatingUtils", "can not open the Activity");
        }
    }

    /**
     * 获取智能助手总开关状态
     *
     * @param context 上下文
     * @return 智能助手总开关状态
     */
    public static int getIntelligentRatingSwitchStatus(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getIntelligentRatingSwitchStatus -> get null parameters.");
            return 1;
        }
        // Defaults to 1, so the assistant restriction counts as on when the key was never written.
        return Settings.Secure.getInt(context.getContentResolver(),
                "parentcontrol_assistant_restrict", 1);
    }

    /**
     * 启动影视的青少年模式页面
     *
     * @param fragment 用于启动页面的Fragment
     */
    public static void startHwMovie(Fragment fragment) {
        if (fragment == null) {
            ParentControlLogger.warn("ContentRatingUtils", "startHwMovie -> get null parameters.");
            return;
        }
        Intent intent = new Intent();
        // The target is named by an explicit package and class, so the start fails with
        // ActivityNotFoundException if that activity is absent.
        intent.setClassName("com.huawei.himovie", "com.huawei.himovie.ui.rating.RatingSettingLauncherActivity");
        try {
            // Request code 1 separates this result from the app-market request code 0 in the same
            // fragment.
            fragment.startActivityForResult(intent, 1);
            ReporterUtils.reportEvent(2602);
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.error("ContentRatingUtils", "can not open movie Activity");
        }
    }

    /**
     * 从包中读取meta-data中的整数值
     *
     * @param context 上下文
     * @param pkgName 包名
     * @param key 关键字
     * @return meta-data中的值，读取失败时为0
     */
    public static int getAppMetaDataInt(Context context, String pkgName, String key) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "context is null.");
            return 0;
        }
        // The result stays 0 unless the flag is found, so a missing package, null metaData, a
        // missing key (Bundle.getInt returns 0) and any caught exception all give 0.
        int result = 0;
        try {
            // GET_META_DATA is needed; without it, applicationInfo.metaData is not filled in and
            // every lookup would give 0.
            ApplicationInfo applicationInfo = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_META_DATA).applicationInfo;
            if (applicationInfo != null && applicationInfo.metaData != null) {
                result = applicationInfo.metaData.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ParentControlLogger.error("ContentRatingUtils", pkgName + " PackageManager NameNotFoundException");
        } catch (Exception e) {
            ParentControlLogger.error("ContentRatingUtils", pkgName + " Other Exception");
        }
        return result;
    }

    /**
     * 同步分级设置
     *
     * @param context 上下文
     */
    public static void syncRatingSettings(Context context) {
        // Does nothing on platforms where rating is unsupported; otherwise the install setting is
        // seeded before the content switch is aligned.
        if (isRatingPlatformSupported()) {
            initAppInstallSettings(context);
            initContentSwitch(context);
        }
    }

    /**
     * 获取元服务分级开关状态
     *
     * @param context 上下文
     * @return 元服务分级开关状态
     */
    public static int getMetaServiceRatingSwitchStatus(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getMetaServiceRatingSwitchStatus -> get null parameters.");
            return 1;
        }
        // Defaults to 1 when unset, so isMetaServiceRatingEnabled reads true until the switch is
        // turned off.
        return Settings.Secure.getInt(context.getContentResolver(),
                "parentcontrol_meta_service_restrict", 1);
    }

    /**
     * 未设置应用安装状态时进行初始化
     *
     * @param context 上下文
     */
    public static void initAppInstallSettings(Context context) {
        // Runs only once: after any install status is stored, including 0, later calls return
        // here.
        if (hasAppInstallSettings(context)) {
            return;
        }
        // Without the password-install flag, installs are set to the unrestricted status 0 and the
        // content switch is left alone.
        boolean isPasswordInstallFlag = FindPswHelper.getPasswordInstallFlag(context) == 1;
        if (!isPasswordInstallFlag) {
            setAppInstallSettings(context, 0);
            return;
        }
        // The content switch is turned on before status 2 is written, so if the process stops in
        // between, hasAppInstallSettings is still false and the next sync repeats both steps.
        setContentSwitchEnabled(context, true);
        setAppInstallSettings(context, 2);
    }

    /**
     * 获取音乐包名：com.android.mediacenter为系统应用时使用它，否则使用com.huawei.music
     *
     * @param context context
     * @return 包名
     */
    public static String getHwMusicPackage(Context context) {
        // A system-app check on the media-center package decides the result; any other outcome,
        // including that package being absent, picks the music package.
        return CommonUtils.isSystemApp(context, "com.android.mediacenter")
                ? "com.android.mediacenter" : "com.huawei.music";
    }

    /**
     * 初始化青少年模式开关
     *
     * @param context 上下文
     */
    public static void initContentSwitch(Context context) {
        ProviderSettingsHelper settingsHelper = new ProviderSettingsHelper();
        // The switch is forced on only when combined mode reports 1 and the device is a child's
        // phone; any other combination falls through to the reset.
        boolean isOnScreen = (settingsHelper.getCombinedModeStatus(context) == 1) && CommonUtils.isChildsPhone(context);
        if (isOnScreen) {
            setContentSwitchEnabled(context, true);
        } else {
            // resetContentSwitch turns the switch off only if it is currently 1, so an unset
            // switch stays unset.
            resetContentSwitch(context);
        }
    }

    /**
     * 获取音乐开关状态
     *
     * @param context 上下文
     * @return 音乐开关状态
     */
    public static int getMusicRatingSwitchStatus(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getMusicRatingSwitchStatus -> get null parameters.");
            return 1;
        }
        // Defaults to 1, so music rating reads as on until explicitly turned off.
        return Settings.Secure.getInt(context.getContentResolver(),
                "parentcontrol_musicswitch", 1);
    }

    /**
     * 获取阅读开关状态
     *
     * @param context 上下文
     * @return 阅读开关状态
     */
    public static int getReaderRatingSwitchStatus(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getReaderRatingSwitchStatus -> get null parameters.");
            return 1;
        }
        // Defaults to 1, so reader rating reads as on until explicitly turned off.
        return Settings.Secure.getInt(context.getContentResolver(), "parentcontrol_readerswitch", 1);
    }

    /**
     * 获取视频分级信息
     *
     * @param context 上下文
     * @return 视频分级信息
     */
    public static String getVideoGradeSettings(Context context) {
        if (context == null) {
            ParentControlLogger.warn("ContentRatingUtils", "getVideoGradeSettings -> get null parameters.");
            return null;
        }
        // Returns null when the key was never written, as well as for a null context.
        return Settings.Secure.getString(context.getContentResolver(), "huaweivideo_gradeinfo");
    }

    /**
     * 判断分级的接口
     *
     * @param method 方法
     * @return 是否是分级的接口
     */
    public static boolean isRatingMethod(String method) {
        if (TextUtils.isEmpty(method)) {
            ParentControlLogger.warn("ContentRatingUtils", "handleCallMethod -> get null parameters.");
            return false;
        }
        // Comparison is exact and case-sensitive; for example, "issupportapprating" is rejected.
        for (String allowedMethod : RATING_METHODS) {
            if (allowedMethod.equals(method)) {
                return true;
            }
        }
        return false;
    }

    /**
     * call获取分级信息的方法
     *
     * @param isSystemApp 是否系统应用
     * @return 系统是否支持分级
     */
    private static boolean isRatingSupported(boolean isSystemApp) {
        // The checks run in order: platform support, then system caller, then the option flag, the
        // version check and owner user; any false makes the result false.
        if (!isRatingPlatformSupported()) {
            return false;
        }
        // 非系统应用直接拒绝
        if (!isSystemApp) {
            return false;
        }
        // For a system caller on a supported platform, all three values must be true; for example,
        // a secondary user makes isCustomUser false and the call answers false.
        boolean isOptbSupported = CommonUtils.isOptbEnabled();
        boolean isEmuiAbove20 = EmuiUtils.isEmuiVersionAbove20();
        boolean isCustomUser = CurrentUserUtils.isCurrentUserOwner();
        return isOptbSupported && isEmuiAbove20 && isCustomUser;
    }

    /**
     * 是否已设置应用安装状态
     *
     * @param context 上下文
     * @return 是否已设置
     */
    public static boolean hasAppInstallSettings(Context context) {
        // Any stored value, including 0, counts as set; only the -1 default (unset or null
        // context) counts as unset.
        return getAppInstallSettings(context) != -1;
    }

    /**
     * 获取青少年平台是否支持
     *
     * @return 是否支持青少年平台
     */
    public static boolean isRatingPlatformSupported() {
        // This single version check gates both syncRatingSettings and every answer from
        // handleRatingCall.
        return EmuiUtils.isEmuiVersionAbove20();
    }
}
