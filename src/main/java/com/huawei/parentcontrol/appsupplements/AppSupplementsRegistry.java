/*
 * Maps item-type strings to shared AppSupplements instances. The static block builds the map once,
 * with the single entry "meta_app". getSupplements returns the shared instance for a known type,
 * so edits made through it reach every caller. A null, empty or unknown type gets a new empty
 * instance each call: it has no source, its isShowApp stays false, and its edits are lost.
 */
package com.huawei.parentcontrol.appsupplements;

import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AppSupplementsRegistry {
    private static final Map<String, AppSupplements> supplementsByType;

    static {
        supplementsByType = new HashMap<>();
        supplementsByType.put("meta_app", new MetaAppSupplements());
    }

    public static Collection<AppSupplements> getAllSupplements() {
        // Returns the map's live values view, not a copy.
        return supplementsByType.values();
    }

    private static AppSupplements emptySupplements() {
        return new AppSupplements() {
            @Override
            protected String getTag() {
                return "EmptyAppSupplements";
            }
        };
    }

    public static AppSupplements getSupplements(String itemType) {
        if (TextUtils.isEmpty(itemType)) {
            ParentControlLogger.logWarn("AppSupplementsContainer", "getSupplements get invalid params");
            return emptySupplements();
        }

        if (supplementsByType.containsKey(itemType)) {
            return supplementsByType.get(itemType);
        }

        ParentControlLogger.logError("AppSupplementsContainer", "getSupplements unknown type:" + itemType);
        return emptySupplements();
    }
}
