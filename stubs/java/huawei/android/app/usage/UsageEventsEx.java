// Stand-in for the vendor's UsageEventsEx; instance ids come from the platform event, and plain Android has no cloned-app user.
package huawei.android.app.usage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;

public class UsageEventsEx {
    public static int getInstanceId(UsageEvents.Event event) {
        return event.getInstanceId();
    }

    public static UsageEvents queryEventsForClonedApp(UsageStatsManager usm, long beginTime, long endTime) {
        return null;
    }
}
