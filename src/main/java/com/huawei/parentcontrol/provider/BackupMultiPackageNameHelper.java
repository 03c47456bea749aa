/*
 * Maps a package name to the other names listed with it in a string-array resource and picks one
 * of those present in a given set of available packages. The constructor builds the alias map; a
 * lookup rebuilds it if the first build found no context or resource.
 */
package com.huawei.parentcontrol.provider;

import android.content.Context;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The tool class is used to handle case of a single APP corresponding to multiple packages
 */
class BackupMultiPackageNameHelper {
    private static final String TAG = "BackupMultiPackageNameHelper";

    private Set<String> availablePackages;

    private Map<String, Set<String>> packageAliases;

    private Context context;

    BackupMultiPackageNameHelper(Context context, Set<String> availablePackages) {
        this.availablePackages = availablePackages;
        this.context = context;
        initAliases();
    }

    private void initAliases() {
        if (context == null) {
            ParentControlLogger.logError(TAG, "context is null");
            return;
        }
        String[] array = SafeResource.getStringArray(context, R.array.package_mapping_table);
        if (array == null) {
            ParentControlLogger.logError(TAG, "Null array resource.");
            return;
        }

        packageAliases = new HashMap<>();
        for (String item : array) {
            String[] packages = item.split("\\|"); // separate by '|'
            // An entry such as "a|b|c" gives a→{b,c}, b→{a,c}, c→{a,b}; entries with fewer than
            // two names are skipped.
            if (packages.length >= 2) {
                Set<String> aliases = new HashSet<>(Arrays.asList(packages));
                // The shared set loses each package only while its copy is taken; a package listed
                // in several entries keeps the set from the last one.
                for (String pkg : packages) {
                    aliases.remove(pkg);
                    packageAliases.put(pkg, new HashSet<>(aliases));
                    aliases.add(pkg);
                }
            }
        }
    }

    /**
     * Returns null when pkg has no entry, no alias is available or the map cannot be built; with
     * several available aliases, the last one in the HashSet's iteration order wins.
     */
    String findAvailableAlias(String pkg) {
        if (packageAliases == null) {
            initAliases();
            if (packageAliases == null) {
                return null;
            }
        }

        String ret = null;
        if (packageAliases.containsKey(pkg)) {
            Set<String> aliases = packageAliases.get(pkg);
            for (String alias : aliases) {
                if (availablePackages.contains(alias)) {
                    ret = alias;
                }
            }
        }
        return ret;
    }
}
