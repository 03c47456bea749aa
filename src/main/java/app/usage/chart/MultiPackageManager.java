/*
 * Groups installed apps that share one display name, held in a lazily created singleton.
 * loadDuplicatePackages first narrows the app list to names of apps whose package appears in the
 * multi_package_list resource. Then, for each such name, it records every matching app whose
 * package does not contain com.huawei.ohos and trims the caller's list down to the first of them.
 * The resulting name-to-apps map is read through getDuplicatePackages and is rebuilt on each load.
 */
package app.usage.chart;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Duplicate package name entry
 */
public class MultiPackageManager {
    private static final String TAG = "MultiPackageUtils";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile MultiPackageManager instance;

    // key = app name shared by several packages
    // value = {value(appInfo 1, appInfo 2、appInfo n)}
    private Map<String, List<AppInfo>> duplicatePackages = new HashMap<>();

    /**
     * Constructor
     */
    private MultiPackageManager() {
    }

    /**
     * Obtain the single instance of the object.
     *
     * @return Object instance
     */
    public static MultiPackageManager getInstance() {
        if (instance == null) {
            synchronized (MultiPackageManager.class) {
                if (instance == null) {
                    instance = new MultiPackageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the distinct display names, in first-seen order, of apps whose package name is in
     * the multi_package_list resource; a null context or empty input gives an immutable empty
     * list.
     */
    private List<String> collectMultiPackageNames(Context context, List<AppInfo> appInfoList) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "context is null");
            return Collections.emptyList();
        }
        if (CollectionUtils.isEmpty(appInfoList)) {
            ParentControlLogger.logWarn(TAG, "appInfoList is null");
            return Collections.emptyList();
        }
        List<String> packageNames = new ArrayList<>(Arrays
            .asList(SafeResource.getStringArray(context, R.array.multi_package_list)));
        List<String> appNames = new ArrayList<>();
        for (AppInfo appInfo : appInfoList) {
            if (appInfo == null) {
                continue;
            }
            if (packageNames.contains(appInfo.getPackageName()) && !appNames.contains(appInfo.getName())) {
                appNames.add(appInfo.getName().toString());
            }
        }
        return appNames;
    }

    /**
     * Loads the packages that have duplicate names.
     *
     * @param context Context
     * @param appInfoList List of app information.
     */
    public void loadDuplicatePackages(Context context, List<AppInfo> appInfoList) {
        if (context == null || CollectionUtils.isEmpty(appInfoList)) {
            ParentControlLogger.logWarn(TAG, "context or appInfoList is null");
            return;
        }
        // The map is emptied before the name check, so an early return below leaves it empty
        // rather than holding the previous result.
        duplicatePackages.clear();
        List<String> appNameList = collectMultiPackageNames(context, appInfoList);
        if (CollectionUtils.isEmpty(appNameList)) {
            ParentControlLogger.logWarn(TAG, "appNameList is null");
            return;
        }
        for (String appName : appNameList) {
            // 查找重复包名
            int packageCount = 0;
            if (TextUtils.isEmpty(appName)) {
                continue;
            }
            List<AppInfo> packageNameList = new ArrayList<>();
            // An explicit iterator is used because matches after the first are removed from
            // appInfoList while it is walked; the caller's list must therefore support
            // Iterator.remove.
            for (Iterator<AppInfo> iterator = appInfoList.iterator(); iterator.hasNext();) {
                Object obj = iterator.next();
                if (!(obj instanceof AppInfo)) {
                    continue;
                }
                AppInfo app = (AppInfo) obj;
                if (app == null || TextUtils.isEmpty(app.getPackageName())) {
                    continue;
                }
                // Example: three apps named A with packages p1, p2 and p3 all match;
                // packageNameList becomes [p1, p2, p3], the count reaches 3, and p2 and p3 are
                // removed from appInfoList, leaving only p1 there. Packages containing
                // com.huawei.ohos are neither counted nor removed.
                if (appName.equals(app.getName()) && !app.getPackageName().contains("com.huawei.ohos")) {
                    packageNameList.add(app);
                    packageCount++;
                }
                if (packageCount > 1 && appName.equals(app.getName())
                    && !app.getPackageName().contains("com.huawei.ohos")) {
                    // 删除第二个及之后的重复包名，仅显示第一个重复包名
                    iterator.remove();
                }
            }
            // 重复包名存入集合
            if (packageCount > 1) {
                // Only names with two or more matches are stored, and the stored list keeps all of
                // them, including the one left in appInfoList.
                duplicatePackages.put(appName, packageNameList);
            }
        }
    }

    /**
     * Get a list of multi-package package names.
     *
     * @return List of multi-package package names
     */
    public List<String> getMultiPackageNames() {
        // Builds a new mutable list from the resource on each call, using the application context.
        return new ArrayList<>(Arrays.asList(SafeResource.
                getStringArray(GlobalContextHelper.getAppContext(), R.array.multi_package_list)));
    }

    /**
     * Obtain the duplicated package collection.
     *
     * @return Duplicated package collection
     */
    public Map<String, List<AppInfo>> getDuplicatePackages() {
        // Returns the live map, not a copy, so a later loadDuplicatePackages clears and refills
        // what the caller holds.
        return duplicatePackages;
    }

    /**
     * Set the duplicated package collection.
     *
     * @param duplicatePackages Duplicated package collection
     */
    public void setDuplicatePackages(Map<String, List<AppInfo>> duplicatePackages) {
        // A map set here is the one the next loadDuplicatePackages clears and refills.
        this.duplicatePackages = duplicatePackages;
    }
}
