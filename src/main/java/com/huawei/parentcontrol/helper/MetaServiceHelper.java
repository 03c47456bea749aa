/*
 * Collects bundled meta-service package names by querying BundleQueryHelper, then uses that set
 * for membership tests and to block such apps on a child's phone by zeroing their allowed time.
 * Each call to getAppPackageNames repeats both queries; the set is never cached.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;

import app.parentcontrol.ohos.bundle.BundleQueryHelper;

import com.huawei.ohos.localability.base.BundleInfo;
import com.huawei.ohos.localability.base.HapModuleInfo;
import com.huawei.parentcontrol.data.AppTime;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 微服务处理类
 *
 */
public class MetaServiceHelper {
    private static final String TAG = "MetaServiceHelper";

    /**
     * 获取附带的微服务应用package名
     *
     * @return package名集合
     */
    public static Set<String> getAppPackageNames() {
        // A HashSet merges both sources, so a package reported by both appears once.
        Set<String> appPackageNames = new HashSet<>();
        List<BundleInfo> bundleInfos = BundleQueryHelper.queryBundleInfos();
        List<HapModuleInfo> hapModuleInfos = BundleQueryHelper.queryHapModuleInfos(4, -1);

        // A null result from either query adds nothing, so the method returns an empty set when
        // both are null.
        if (!(bundleInfos == null)) {
            for (BundleInfo bundleInfo : bundleInfos) {
                if (bundleInfo.b()) {
                    appPackageNames.add(bundleInfo.a());
                }
            }
        }
        if (!(hapModuleInfos == null)) {
            for (HapModuleInfo hapModuleInfo : hapModuleInfos) {
                appPackageNames.add(hapModuleInfo.a());
            }
        }

        return appPackageNames;
    }

    public static void handleMetaService(Context context, String packageName,
                                         boolean isMetaService, boolean isInWhiteList) {
        // Acts only when all four conditions hold: a child's phone, a package flagged as a meta
        // service, meta-service rating enabled and not on the whitelist. Otherwise nothing is
        // changed.
        if (context == null || packageName == null) {
            ParentControlLogger.logWarn(TAG, "handleMetaService -> context == null || packageName == null");
            return;
        }
        if (CommonUtils.isChildsPhone(context) && isMetaService && ContentRatingUtils.isMetaServiceRatingEnabled(context)
            && !isInWhiteList) {
            ParentControlLogger.logInfo(TAG, "handleMetaService -> forbid meta service");
            // 将该应用的默认可用时长改为0，以此来封堵该应用
            AppTime appTime = AppTimeProviderHelper.getAppTime(context, packageName);
            // A package with no stored time record is left unchanged.
            if (appTime == null) {
                ParentControlLogger.logWarn(TAG, "handleMetaService -> queryAppTime is null");
                return;
            }
            appTime.setTimeTotal(0);
            appTime.setStatus(1);
            // 保存可用时长为0的设置
            AppTimeProviderHelper.updateAppTime(context, appTime);
        }
    }

    /**
     * 判断当前应用是否为微服务
     *
     * @param packageName 应用包名
     * @return 如果为微服务则返回true,否则返回false
     */
    public static boolean isInstallationFree(String packageName) {
        if (packageName == null) {
            ParentControlLogger.logWarn(TAG, "isInstallationFree -> packageName is null or set == null");
        }
        // Both bundle queries run again on every call.
        Set<String> appPackageNames = getAppPackageNames();
        return appPackageNames.contains(packageName);
    }
}
