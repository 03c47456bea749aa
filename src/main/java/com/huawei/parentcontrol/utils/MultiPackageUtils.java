/*
 * Holds groups of package names that are treated as one, and answers which other names share a
 * group with a given name. The groups are loaded once from a string-array resource when the class
 * is first used. Lookups read the map built at load time, and no method here adds or removes
 * entries.
 */
package com.huawei.parentcontrol.utils;

import android.text.TextUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MultiPackageUtils {
    private static final String TAG = "MultiPackageNameUtils";

    private static final Map<String, Set<String>> packageGroups = new HashMap<>();

    static {
        loadMappingTable();
    }

    /**
     * get a set of same group package names.
     *
     * @param question package name for query
     * @return a set of same group package names.
     */
    public static Set<String> getGroupedPackages(String question) {
        if (TextUtils.isEmpty(question)) {
            LogUtils.logWarn(TAG, "getMultiPackageNameSet:invalid packageName");
            return new HashSet<>();
        }

        // Returns the stored set itself when the name is present, so a caller that changes it
        // changes the table. An unknown name gets a fresh empty set.
        return packageGroups.getOrDefault(question, new HashSet<>());
    }

    /**
     * check whether the package name have  multi package names.
     *
     * @param packageName package name for query
     * @return a boolean value
     */
    public static boolean hasMultiPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.logWarn(TAG, "hasMultiPackageName:invalid packageName");
            return false;
        }

        return packageGroups.containsKey(packageName);
    }

    private static void loadMappingTable() {
        String[] groupArrays = SafeResource.getStringArray(GlobalContextHelper.getAppContext(),
                R.array.package_mapping_table);

        if (groupArrays == null) {
            LogUtils.logError(TAG, "Null array resource.");
            return;
        }


        for (String groupText : groupArrays) {
            // Each entry lists one group separated by "|", for example "a|b|c".
            String[] packages = groupText.split("\\|");

            // An entry with a single name forms no group and is skipped.
            if (packages.length < 2) {
                continue;
            }

            Set<String> group = new HashSet<>(Arrays.asList(packages));

            // Maps each name to its group minus itself, so "a|b|c" yields a→{b,c}, b→{a,c} and
            // c→{a,b}. The name is re-added so the next iteration starts from the full group. A
            // name that also appears in a later entry is overwritten by that entry's group.
            for (String name : packages) {
                group.remove(name);
                packageGroups.put(name, new HashSet<>(group));
                group.add(name);
            }
        }
    }
}
