/*
 * Keeps a process-wide list of open activities so they can be closed together. Activities are
 * added and removed one at a time; finishAll closes every registered one and empties the list,
 * while finishAllExceptHome closes and drops all but HomeActivity instances, which stay
 * registered.
 */
package app.usage.chart;

import android.app.Activity;

import com.huawei.parentcontrol.ui.activity.HomeActivity;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {
    /**
     * Static, so each entry stays referenced until removeActivity or one of the finish methods
     * takes it out.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        if (CollectionUtils.isEmpty(activities)) {
            return;
        }

        for (Activity activity : activities) {
            if (activity == null) {
                continue;
            }

            // Any caller waiting for a result sees success.
            activity.setResult(Activity.RESULT_OK);
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop rather than inside it, because removing during a for-each would
        // throw ConcurrentModificationException.
        activities.clear();
    }

    public static void finishAllExceptHome() {
        if (CollectionUtils.isEmpty(activities)) {
            return;
        }

        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity instanceof HomeActivity) {
                continue;
            }
            // Removal goes through the iterator so the list can shrink while it is walked; skipped
            // HomeActivity entries remain for later calls.
            iterator.remove();
            activity.setResult(Activity.RESULT_OK);
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
