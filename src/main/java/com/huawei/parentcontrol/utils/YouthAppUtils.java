/*
 * Answers youth-mode questions about the apps listed in the AppPackage enum. isYouthModeSupported
 * reads an installed package's integer metadata issupport_youth_mode and also requires
 * CommonUtils.isOptbEnabled. getYouthSupportedApps applies that test to every enum value,
 * getAppName maps an enum package name to a localized label, and isInWhiteList checks only
 * membership in the enum. getAppName and isYouthModeSupported take their context from
 * GlobalContextHelper.
 */
package com.huawei.parentcontrol.utils;

import android.content.Context;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.enums.AppPackage;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * 青少年模式应用工具类
 *
 */
public final class YouthAppUtils {
    private static final String TAG = "y0";

    /**
     * 获取支持青少年模式的应用
     *
     * @return List<AppPackage>
     */
    public static List<AppPackage> getYouthSupportedApps() {
        // Keeps enum declaration order. Each value triggers a metadata read and a log line, so the
        // cost grows with the size of the enum.
        return Arrays.stream(AppPackage.values()).filter(appPackage -> isYouthModeSupported(appPackage.getPackageName()))
                .collect(Collectors.toList());
    }

    /**
     * 根据包名获取对应app名字
     *
     * @param packageName packageName
     * @return String
     */
    public static String getAppName(String packageName) {
        Context context = GlobalContextHelper.getAppContext();
        // The comparison calls equals on the enum's package name, so a null packageName matches
        // nothing and yields an empty string.
        List<AppPackage> targetPackages = Arrays.stream(AppPackage.values())
                .filter(appPackage -> appPackage.getPackageName().equals(packageName)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(targetPackages)) {
            return "";
        }
        // Only the first match is used if several constants share a package name. A constant
        // without a case here logs an error and also returns an empty string.
        switch (targetPackages.get(0)) {
            case HUAWEI_READER:
                return SafeResource.getString(context, R.string.youth_app_name_reader);
            case READER:
                return SafeResource.getString(context, R.string.youth_app_name_reader_cooperation);
            case APPMARKET:
                return SafeResource.getString(context, R.string.youth_app_name_appmarket);
            case MUSIC:
                return SafeResource.getString(context, R.string.youth_app_name_music);
            case MOVIE:
                return SafeResource.getString(context, R.string.hw_movie);
            case BROWSER:
                return SafeResource.getString(context, R.string.content_restrict_browser_title);
            case PETAL_LITE_GAMES:
                return SafeResource.getString(context, R.string.youth_app_name_petal_lite_games);
            case GAMEBOX:
                return SafeResource.getString(context, R.string.youth_app_name_gamebox);
            default:
                ParentControlLogger.logError(TAG, "getAppName no match case: " + packageName);
                return "";
        }
    }

    /**
     * 判断应用是否支持青少年模式
     *
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isYouthModeSupported(String packageName) {
        Context context = GlobalContextHelper.getAppContext();
        int isSupportYouthMode = ContentRatingUtils.getAppMetaDataInt(context, packageName,
                "issupport_youth_mode");
        ParentControlLogger.logInfo(TAG, String.format(Locale.ENGLISH,
                "Is package support youth mode: %s %d", packageName, isSupportYouthMode));
        // Any metadata value of 1 or more counts as support, but only while isOptbEnabled is also
        // true. A value of 0 or below never counts.
        return ((isSupportYouthMode >= 1) && CommonUtils.isOptbEnabled());
    }

    /**
     * 判断包名是否在白名单里
     *
     * @param name packageName
     * @return boolean
     */
    public static boolean isInWhiteList(String name) {
        // Membership in the enum alone decides the result, with no metadata or option check as in
        // isYouthModeSupported. A null name matches nothing.
        boolean isInWhiteList = Arrays.stream(AppPackage.values())
                .anyMatch(appPackage -> appPackage.getPackageName().equals(name));
        ParentControlLogger.logInfo(TAG,
                StringUtils.formatString("Is package in white list: %s %b", name, isInWhiteList));
        return isInWhiteList;
    }
}
