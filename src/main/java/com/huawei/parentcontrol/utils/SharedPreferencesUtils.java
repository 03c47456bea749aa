/*
 * Reads and writes typed values in SharedPreferences files opened through the device-encrypted
 * context. The keyed typed accessors go through getPreferencesForKey, which picks the file name
 * from the key. Keys listed in cePreferenceKeys go to a file suffixed with the current control
 * mode, and all others go to the shared base file. Nick name, image url and account name live in a
 * separate "settings" file, and device name in a "settings" file opened on the context as given.
 * Writers try commit and, when it reports failure, queue the same edit with apply; invalid
 * arguments are logged and ignored, and readers fall back to a default.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.ContextHelper;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

import java.util.HashSet;
import java.util.Set;

/**
 * xml文件的操作处理
 *
 */
public class SharedPreferencesUtils {
    private static final String TAG = "SharedPreferencesUtils";

    /**
     * Keys whose values are kept per control mode. getPreferencesFileName maps them to a file name
     * with the mode suffix, so each mode sees its own copy, while keys not listed here share one
     * file across modes.
     */
    private static final Set<String> cePreferenceKeys;

    static {
        cePreferenceKeys = new HashSet<String>() {
            {
                this.add("image_res_id");
                this.add("slogan_content");
                this.add("color_night_name_2");
                this.add("color_morning_name_1");
                this.add("gallery delay");
                this.add("slogan_center_point_x");
                this.add("slogan_center_point_y");
                this.add("slogan_scale");
                this.add("slogan_angle");
                this.add("is_from_gallery");
                this.add("total_time_show_state");
                this.add("remind_time");
            }
        };
    }

    /**
     * 删除 Map 中指定的键
     *
     * @param context context
     * @param key value of key
     */
    public static void deleteKey(Context context, String key) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "deleteKeyOfDefaultXml ->> get invalid parameters.");
            return;
        }
        // The key is removed from the file that getPreferencesForKey picks, so for a listed key
        // only the current mode's copy is removed.
        SharedPreferences sp = getPreferencesForKey(context, key);
        if (sp == null) {
            ParentControlLogger.logWarn(TAG, "deleteKeyOfDefaultXml ->> get null sharedPreferences.");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        ParentControlLogger.logDebug(TAG, "deleteKeyOfDefaultXml ->> " + key);
        editor.remove(key);
        // commit writes synchronously and reports failure; apply then retries the same pending
        // edit asynchronously, with no result to check.
        if (!editor.commit()) {
            // 失败了再补偿尝试处理
            ParentControlLogger.logWarn(TAG, "deleteKeyOfDefaultXml commit failed");
            editor.apply();
        }
    }

    /**
     * 读取当前数据库中boolean值
     *
     * @param context 上下文对象
     * @param tag 需要读取的键
     * @return boolean值
     */
    public static boolean getBooleanValue(Context context, String tag) {
        // A null context or tag returns false without logging; an absent key also reads as false.
        if (context == null || tag == null) {
            return false;
        }
        SharedPreferences sharedPreferences = getPreferencesForKey(context, tag);
        if (sharedPreferences == null) {
            ParentControlLogger.logWarn(TAG, "getBooleanValue ->> get null spf.");
            return false;
        }
        return sharedPreferences.getBoolean(tag, false);
    }

    /**
     * getDefaultPreferences
     * 获取默认的preferences, private, men_mode
     *
     * @param context 上下文context
     * @return SharedPreferences
     */
    static SharedPreferences getDefaultPreferences(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "got null context return");
            return null;
        }
        // This is always the base file without the mode suffix, whatever key will be read;
        // CeSpDataHelper uses it to scan all entries of that file.
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        return deContext.getSharedPreferences("com.huawei.parentcontrol_preferences",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    /**
     * 从设置xml中读取设备名称
     *
     * @param context 上下文对象
     * @return 设置返回的设备名称, 可能为null
     */
    public static String getDeviceName(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "getDeviceNamefromXML-> get null parameters.");
            return null;
        }
        // The file is opened on the context as given, not on its DE context as getImgUrl and
        // getNickName do, so which file is read depends on the context the caller passes. An
        // absent name gives null.
        SharedPreferences sf = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return sf.getString("device_name", null);
    }

    /**
     * 读取浮点型数据
     *
     * @param context 上下文对象
     * @param key key
     * @param defValue defValue
     * @return value of float
     */
    public static float getFloatValue(Context context, String key, float defValue) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "getFloatValue ->> get invalid parameters.");
            return defValue;
        }
        // A null argument, a null file and an absent key all return defValue.
        SharedPreferences sp = getPreferencesForKey(context, key);
        if (sp == null) {
            ParentControlLogger.logWarn(TAG, "getFloatValue ->> get null spf.");
            return defValue;
        }
        return sp.getFloat(key, defValue);
    }

    /**
     * 获取存储在xml种的图片Url
     *
     * @param context 上下文对象
     * @return xml中的图片Url, 可能为null
     */
    public static String getImgUrl(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "getImgUrlfromXML-> get null parameters.");
            return null;
        }
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences sf = deContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // An absent url reads as null, while getNickName falls back to "". setImgUrl cannot store
        // null, so a cleared url reads as "".
        return sf.getString("image_url", null);
    }

    /**
     * 读取int值
     *
     * @param context 上下文对象
     * @param key 键值
     * @param defaultValue 默认值
     * @return 读取的int值
     */
    public static int getIntValue(Context context, String key, int defaultValue) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "getIntValue ->> get invalid parameters.");
            return defaultValue;
        }
        SharedPreferences sp = getPreferencesForKey(context, key);
        if (sp == null) {
            ParentControlLogger.logWarn(TAG, "getIntValue ->> get null spf.");
            return defaultValue;
        }
        return sp.getInt(key, defaultValue);
    }

    /**
     * 根据key的值，以long类型拿出来
     *
     * @param context 上下文
     * @param key 键
     * @param defaultValue 默认值
     * @return long类型的value，如果没有的话，返回默认值
     */
    public static long getLongValue(Context context, String key, long defaultValue) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "getIntValue ->> get invalid parameters.");
            return defaultValue;
        }
        SharedPreferences sp = getPreferencesForKey(context, key);
        if (sp == null) {
            ParentControlLogger.logWarn(TAG, "getIntValue ->> get null spf.");
            return defaultValue;
        }
        return sp.getLong(key, defaultValue);
    }

    /**
     * 获取昵称
     *
     * @param context 上下文对象
     * @return 从xml中获取到的昵称
     */
    public static String getNickName(Context context) {
        if (context == null) {
            ParentControlLogger.logError(TAG, "getNikeNamefromXML-> get null parameters.");
            return null;
        }
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences sf = deContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // A null context gives null but an absent name gives "", so callers meet both.
        return sf.getString("nick_name", "");
    }

    /**
     * 获取当前统计模式
     *
     * @param context 上下文对象
     * @return 当前统计模式（string）
     */
    public static String getOwnerStr(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "getOwnerStr -> null context");
            return null;
        }
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        // NONE maps to "" and any other mode to its label; getOwnerSuffix builds the file suffix
        // from the same mode.
        ParentModeType type = CommonUtils.getCurrentControlModeCode(deContext);
        return type == ParentModeType.NONE ? "" : type.getLabel();
    }

    private static String getOwnerSuffix(Context context) {
        ParentModeType type = CommonUtils.getCurrentControlModeCode(ContextHelper.getDeviceEncryptedContext(context));
        // A mode with label L gives "_L", so a listed key is stored in
        // "com.huawei.parentcontrol_preferences_L". With mode NONE the suffix is empty and the
        // listed keys share the base file.
        return type == ParentModeType.NONE ? "" : "_" + type.getLabel();
    }

    static SharedPreferences getPreferencesForKey(Context context, String key) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "got null context return");
            return null;
        }
        // The mode is read again on every call. After a mode change, the same listed key resolves
        // to another file, and values written under the earlier mode are not seen.
        String prefName = getPreferencesFileName(context, key);
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        // MODE_MULTI_PROCESS asks Android to recheck the file on disk even when this process
        // already has it loaded.
        return deContext.getSharedPreferences(prefName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    private static String getPreferencesFileName(Context context, String key) {
        if (cePreferenceKeys.contains(key)) {
            return "com.huawei.parentcontrol_preferences" + getOwnerSuffix(context);
        } else {
            return "com.huawei.parentcontrol_preferences";
        }
    }

    /**
     * getStringFromDefaultXml
     * 从默认的存储Xml中获取string, 不同用户返回不同的string
     *
     * @param context 上下文对象
     * @param key 关键字
     * @return string
     */
    public static String getStringValue(Context context, String key) {
        // Null arguments, a null file or an absent key all give "", never null.
        if (context == null || key == null) {
            return "";
        }

        SharedPreferences sp = getPreferencesForKey(context, key);
        if (sp == null) {
            ParentControlLogger.logWarn(TAG, "getStringValue ->> get null spf.");
            return "";
        }
        return sp.getString(key, "");
    }

    /**
     * 判断存储的int标志位是否已经设置
     *
     * @param context 上下文
     * @param tag filetag
     * @return true 标志位为1， false为其他情况
     */
    public static boolean isIntFlagSet(Context context, String tag) {
        // Only a stored 1 counts. An absent key reads as 0, and any other number, such as 2, gives
        // false.
        return getIntValue(context, tag, 0) == 1;
    }

    /**
     * 将设置结果写入xml
     *
     * @param context 上下文对象
     * @param account 待写入xml的账号
     */
    public static void setAccountName(Context context, String account) {
        // A null account is rejected, so the field can only be blanked with "", as CeSpDataHelper
        // does.
        if (context == null || account == null) {
            ParentControlLogger.logError(TAG, "setAccount2XML-> get null parameters.");
            return;
        }
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences sf = deContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("account_name", account);
        if (!editor.commit()) {
            ParentControlLogger.logWarn(TAG, "setAccount2XML commit failed");
            editor.apply();
        }
    }

    /**
     * 修改数据库中boolean值
     *
     * @param context 上下文对象
     * @param tag 需要修改的Tag
     * @param value 要修改的值
     */
    public static void setBooleanValue(Context context, String tag, boolean value) {
        if (context == null || tag == null) {
            ParentControlLogger.logWarn(TAG, "setBooleanValue ->> get invalid parameters.");
            return;
        }
        SharedPreferences sharedPreferences = getPreferencesForKey(context, tag);
        if (sharedPreferences == null) {
            ParentControlLogger.logWarn(TAG, "setBooleanValue ->> get null spf.");
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(tag, value);
        if (!editor.commit()) {
            ParentControlLogger.logWarn(TAG, "setBooleanValue commit failed");
            editor.apply();
        }
    }

    /**
     * 修改数据库中值，boolean 值转成了int写入
     *
     * @param context 上下文对象
     * @param fileTag filetag
     * @param value 自己定义的boolean值
     */
    public static void setBooleanAsInt(Context context, String fileTag, boolean value) {
        // The value is stored as int 0 or 1, so read it with isIntFlagSet or getIntValue.
        // getBooleanValue on the same key would find an int and SharedPreferences would throw
        // ClassCastException.
        if (value) {
            setIntValue(context, fileTag, 1);
        } else {
            setIntValue(context, fileTag, 0);
        }
    }

    /**
     * 将设置结果保存到xml
     *
     * @param context 上下文
     * @param deviceName 设备名称
     */
    public static void setDeviceName(Context context, String deviceName) {
        if (context == null || deviceName == null) {
            ParentControlLogger.logError(TAG, "setDeviceName2XML-> get null parameters.");
            return;
        }
        // Same context handling as getDeviceName; reads and writes meet only when both receive the
        // same kind of context.
        SharedPreferences sf = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("device_name", deviceName);
        if (!editor.commit()) {
            ParentControlLogger.logWarn(TAG, "setDeviceName2XML commit failed");
            editor.apply();
        }
    }

    /**
     * 设置浮点型数据
     *
     * @param context 上下文对象
     * @param key key
     * @param value value
     */
    public static void setFloatValue(Context context, String key, float value) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "setFloatValue ->> get invalid parameters.");
            return;
        }
        SharedPreferences sp = getPreferencesForKey(context, key);
        if (sp == null) {
            ParentControlLogger.logWarn(TAG, "setFloatValue ->> get null spf.");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        if (!editor.commit()) {
            ParentControlLogger.logWarn(TAG, "setFloatValue commit failed, key: " + key);
            editor.apply();
        }
    }

    /**
     * 将图片Url写入xml
     *
     * @param context 上下文对象
     * @param imgUrl 待写入的图片Url
     */
    public static void setImgUrl(Context context, String imgUrl) {
        if (context == null || imgUrl == null) {
            ParentControlLogger.logError(TAG, "setImgUrl2XML-> get null parameters.");
            return;
        }
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences sf = deContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("image_url", imgUrl);
        if (!editor.commit()) {
            ParentControlLogger.logWarn(TAG, "setImgUrl2XML commit failed");
            editor.apply();
        }
    }

    /**
     * 设置int型数据
     *
     * @param context 上下文对象
     * @param key key
     * @param value value
     */
    public static void setIntValue(Context context, String key, int value) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "setIntValue ->> get invalid parameters.");
            return;
        }
        // Like every keyed writer, the target file follows getPreferencesForKey, so a listed key
        // is written only for the current mode.
        SharedPreferences sp = getPreferencesForKey(context, key);
        if (sp == null) {
            ParentControlLogger.logWarn(TAG, "setIntValue ->> get null spf.");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        if (!editor.commit()) {
            ParentControlLogger.logWarn(TAG, "setIntValue commit failed, key: " + key);
            editor.apply();
        }
    }

    /**
     * setLongValue
     * 以long类型存进去
     *
     * @param context 上下文
     * @param key 键
     * @param value 值
     */
    public static void setLongValue(Context context, String key, long value) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "setIntValue ->> get invalid parameters.");
            return;
        }
        SharedPreferences sp = getPreferencesForKey(context, key);
        if (sp == null) {
            ParentControlLogger.logWarn(TAG, "setIntValue ->> get null spf.");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        if (!editor.commit()) {
            ParentControlLogger.logWarn(TAG, "setIntValue commit failed, key: " + key);
            editor.apply();
        }
    }

    /**
     * 将昵称写入xml
     *
     * @param context 上下文对象
     * @param nickName 昵称
     */
    public static void setNickName(Context context, String nickName) {
        if (context == null || nickName == null) {
            ParentControlLogger.logError(TAG, "setNikeName2XML-> get null parameters.");
            return;
        }
        Context deContext = ContextHelper.getDeviceEncryptedContext(context);
        SharedPreferences sf = deContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("nick_name", nickName);
        if (!editor.commit()) {
            ParentControlLogger.logWarn(TAG, "setNikeName2XML commit failed");
            editor.apply();
        }
    }

    /**
     * setStringFromDefaultXml
     * 将一个string 写入默认的sharePreference中
     *
     * @param context 上下文对象
     * @param key 关键字
     * @param value string
     */
    public static void setStringValue(Context context, String key, String value) {
        if (context == null || key == null) {
            ParentControlLogger.logWarn(TAG, "setStringValue ->> get invalid parameters.");
            return;
        }
        // A null value is refused rather than stored; deleteKey drops a key. An empty string is
        // written as is.
        if (value == null) {
            ParentControlLogger.logWarn(TAG, "setStringValue ->> get invalid parameters.");
            return;
        }
        SharedPreferences sp = getPreferencesForKey(context, key);
        if (sp == null) {
            ParentControlLogger.logWarn(TAG, "setStringValue ->> get null spf.");
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        if (!editor.commit()) {
            ParentControlLogger.logWarn(TAG, "setStringValue commit failed");
            editor.apply();
        }
    }
}
