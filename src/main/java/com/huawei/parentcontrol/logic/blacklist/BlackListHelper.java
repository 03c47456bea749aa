/*
 * Keeps two shared, sorted sets of blocked app names and blocked activity names, filled once by
 * init from string-array resources. The getters return copies of these sets only when
 * CommonUtils.isChildsPhone is true for the given context. Until init has succeeded, the sets are
 * empty, so the getters return empty sets on every device.
 */
package com.huawei.parentcontrol.logic.blacklist;

import android.content.Context;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class BlackListHelper {
    private static final Set<String> blackApps = new TreeSet<>();
    private static final Set<String> blackActivities = new TreeSet<>();
    /**
     * Set only by a successful init. Later calls return true without loading again, so resource
     * entries are never added a second time.
     */
    private static boolean initialized;

    public static Set<String> getBlackApps(Context context) {
        return forChildsPhone(context, blackApps);
    }

    public static Set<String> getBlackActivities(Context context) {
        return forChildsPhone(context, blackActivities);
    }

    /**
     * Returns a new TreeSet copy, so callers cannot change the shared sets. When the check fails,
     * the result is a new empty set rather than null.
     */
    private static Set<String> forChildsPhone(Context context, Set<String> names) {
        if (CommonUtils.isChildsPhone(context)) {
            return new TreeSet(names);
        }
        return new TreeSet();
    }

    public static boolean init(Context context) {
        if (initialized) {
            ParentControlLogger.logError("BlackListHelper", "init -> already init");
            return true;
        } else if (context == null) {
            ParentControlLogger.logError("BlackListHelper", "init failed -> null context");
            return false;
        } else {
            loadBlackLists(context);
            initialized = true;
            ParentControlLogger.logError("BlackListHelper", "init success");
            return true;
        }
    }

    private static void loadBlackLists(Context context) {
        blackApps.addAll(Arrays.asList(context.getResources().getStringArray(R.array.black_app_array)));
        blackActivities.addAll(Arrays.asList(context.getResources().getStringArray(R.array.black_activity_array)));
    }
}
