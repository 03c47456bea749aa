/*
 * Turns a stream of activity usage events for one package into foreground time, and leaves storing
 * that time to subclasses through addTimeUsed. Each addEvent call first checks the event. It then
 * decides from the previously recorded event type whether the span since lastUsedTime counts, and
 * only after that records the new event, so each decision sees the state left by the prior event.
 * Per-instance states in instanceTypes let several activities overlap, so pausing one does not
 * stop time that another resumed instance is still using. One pair of Calendar objects is shared
 * by the day and hour helpers, and each call resets it first.
 */
package com.huawei.parentcontrol.usage.data;

import android.app.usage.UsageEvents;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import huawei.android.app.usage.UsageEventsEx;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * BaseUsageData
 *
 */

public abstract class BaseUsageData {
    protected long sessionStart = 0;
    /**
     * Start of the span not yet counted. It is set on each resume and advanced to every stamp
     * passed to addTimeUsed, and it only moves forward, either through those paths or when raised
     * to createTime.
     */
    protected long lastUsedTime = 0;
    protected String packageName;
    /**
     * Events stamped before createTime add no time, and counting never starts earlier than it.
     */
    protected long createTime;
    /**
     * Reference day that countDaysFrom counts toward.
     */
    protected long rangeStart;
    /**
     * Maps each key from getEventKey to that instance's latest RESUMED or PAUSED type. STOPPED
     * removes the key, and screen-off or shutdown empties the map, so a RESUMED value means that
     * instance is still in the foreground.
     */
    protected Map<String, Integer> instanceTypes = new HashMap<>(1);
    private Calendar calendar = Calendar.getInstance();
    private Calendar compareCalendar = Calendar.getInstance();
    /**
     * Starts at 0, which matches none of the handled cases, so the first event is only recorded
     * and adds no time.
     */
    private int lastEventType;
    /**
     * Set once by the static probe below; when true, events are keyed by the extension instance id
     * instead of the class name.
     */
    static boolean hasEventsExApi = false;

    /**
     * Non-null only while the last recorded event was a resume, which is how addEvent detects a
     * shutdown during use.
     */
    private UsageEvents.Event lastEvent;

    static {
        try {
            // Loading the class only checks that it is present, and any failure, not just a
            // missing class, leaves the flag false.
            ClassLoader classLoader = ClassLoader.getSystemClassLoader();
            if (classLoader != null) {
                // check whether the UsageEventsEx API is available
                classLoader.loadClass("huawei.android.app.usage.UsageEventsEx");
                hasEventsExApi = true;
            }
        } catch (ClassNotFoundException e) {
            hasEventsExApi = false;
        } catch (Exception e) {
            hasEventsExApi = false;
        }
    }

    /**
     * BaseUsageData
     *
     * @param pkgName pkgName
     * @param createTime createTime
     * @param rangeStart startTime
     */
    public BaseUsageData(String pkgName, long createTime, long rangeStart) {
        this.packageName = pkgName;
        this.createTime = createTime;
        this.rangeStart = rangeStart;
        // An empty name is only logged here, but isEventValid then rejects every event, so this
        // object never counts time.
        if (TextUtils.isEmpty(pkgName)) {
            ParentControlLogger.logError(getLogTag(), "new BaseUsageData with empty packageName?");
        }
    }

    /**
     * Used when the previous event was a pause. Time counts only if some instance is still resumed
     * or, for a stop, if that same instance was resumed. Example: A resumes at 100 and pauses at
     * 160, leaving A marked PAUSED; when B resumes at 165, no instance is RESUMED, so the gap from
     * 160 to 165 is not counted.
     */
    private void tryIncreaseByInstance(long curStamp, int eventType, String instanceId) {
        // An empty key skips counting, but addEvent still records the event afterwards.
        if (TextUtils.isEmpty(instanceId)) {
            ParentControlLogger.logWarn(getLogTag(), "instanceId is empty");
            return;
        }
        switch (eventType) {
            case UsageEvents.Event.ACTIVITY_RESUMED :
            case UsageEvents.Event.ACTIVITY_PAUSED :
            case UsageEvents.Event.SCREEN_NON_INTERACTIVE :
            case UsageEvents.Event.DEVICE_SHUTDOWN :
                if (instanceTypes.containsValue(UsageEvents.Event.ACTIVITY_RESUMED)
                    && curStamp > lastUsedTime) {
                    increaseTimeUsed(curStamp);
                }
                break;
            case UsageEvents.Event.ACTIVITY_STOPPED :
                if (instanceTypes.getOrDefault(instanceId, 0) == UsageEvents.Event.ACTIVITY_RESUMED
                    && curStamp > lastUsedTime) {
                    increaseTimeUsed(curStamp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used when the previous event was a resume. A later resume, pause or screen-off counts the
     * whole gap, because the app stayed in the foreground. A shutdown never reaches this method,
     * since addEvent handles it first.
     */
    private void tryIncreaseByInstanceOrResume(long curStamp, int eventType, String instanceId) {
        if (TextUtils.isEmpty(instanceId)) {
            ParentControlLogger.logInfo(getLogTag(), "instanceId is empty");
            return;
        }
        switch (eventType) {
            case UsageEvents.Event.ACTIVITY_RESUMED :
            case UsageEvents.Event.ACTIVITY_PAUSED :
            case UsageEvents.Event.SCREEN_NON_INTERACTIVE :
                if (curStamp > lastUsedTime) {
                    increaseTimeUsed(curStamp);
                }
                break;
            // A stop counts only when its own instance is still marked resumed, because stopping
            // an already paused instance ends no foreground time.
            case UsageEvents.Event.ACTIVITY_STOPPED :
                if (instanceTypes.getOrDefault(instanceId, 0) == UsageEvents.Event.ACTIVITY_RESUMED
                        && curStamp > lastUsedTime) {
                    increaseTimeUsed(curStamp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * After a stop, the gap counts only if another instance is still resumed.
     */
    private void tryIncreaseIfResumed(long curStamp) {
        if (instanceTypes.containsValue(UsageEvents.Event.ACTIVITY_RESUMED)
            && curStamp > lastUsedTime) {
            increaseTimeUsed(curStamp);
        }
    }

    /**
     * Without the extension API, instances of the same activity class share one key, so their
     * states overwrite each other.
     */
    private String getEventKey(UsageEvents.Event event) {
        return hasEventsExApi ? String.valueOf(UsageEventsEx.getInstanceId(event)) : event.getClassName();
    }

    /**
     * Must run after the counting step, because it overwrites lastUsedTime, lastEvent and the
     * instance states that counting reads.
     */
    private void recordEvent(UsageEvents.Event event, long curStamp, int eventType, String instanceId) {
        if (event == null || instanceId == null) {
            return;
        }
        switch (eventType) {
            case UsageEvents.Event.ACTIVITY_RESUMED:
                // A resume restarts the counting span.
                setLastUsedTime(curStamp);
                lastEvent = event;
                lastEventType = eventType;
                instanceTypes.put(instanceId, eventType);
                break;
            case UsageEvents.Event.ACTIVITY_PAUSED:
                lastEvent = null;
                lastEventType = eventType;
                instanceTypes.put(instanceId, eventType);
                break;
            case UsageEvents.Event.SCREEN_NON_INTERACTIVE:
            case UsageEvents.Event.DEVICE_SHUTDOWN:
                lastEvent = null;
                lastEventType = eventType;
                // Screen-off and shutdown end every instance at once, so no stale RESUMED entry
                // keeps time counting afterwards.
                instanceTypes.clear();
                break;
            case UsageEvents.Event.ACTIVITY_STOPPED:
                lastEvent = null;
                lastEventType = eventType;
                instanceTypes.remove(instanceId);
                break;
            default:
                ParentControlLogger.logError(getLogTag(), "addEvent get unknown type, please check");
        }
    }

    /**
     * An older stamp is logged and ignored, and an equal one usually means a repeated resume.
     */
    private void setLastUsedTime(long curStamp) {
        if (curStamp > lastUsedTime) {
            lastUsedTime = curStamp;
        } else if (curStamp < lastUsedTime) {
            ParentControlLogger.logError(getLogTag(),
                "setLastUsedTime set a smaller value? " + lastUsedTime + "/" + curStamp);
        } else {
            ParentControlLogger.logDebug(getLogTag(), "you may get double resume event:" + curStamp);
        }
    }

    /**
     * Example with createTime 1000: a stamp of 900 is dropped. With lastUsedTime 400 and a stamp
     * of 1500, lastUsedTime is first raised to 1000, so only the span from 1000 to 1500 is passed
     * on.
     */
    private void increaseTimeUsed(long curStamp) {
        if (curStamp < createTime) {
            // event is older than the data, skip it
            return;
        }
        if (lastUsedTime < createTime) {
            // count only from createTime on
            lastUsedTime = createTime;
        }
        // addTimeUsed runs while lastUsedTime still holds the span start, and the later assignment
        // makes the next span begin at this stamp, so no interval is counted twice.
        addTimeUsed(curStamp);
        // update last used time
        lastUsedTime = curStamp;
    }

    /**
     * addEvent
     *
     * @param event event
     */
    public void addEvent(UsageEvents.Event event) {
        if (!isEventValid(event)) {
            ParentControlLogger.logWarn("BaseUsageData", "event invalid");
            return;
        }
        // assume all input event is valid now
        long curStamp = event.getTimeStamp();
        int eventType = event.getEventType();
        String instanceId = getEventKey(event);
        // This branch is needed because no case reached under a previous RESUMED type handles
        // DEVICE_SHUTDOWN.
        if (lastEvent != null && eventType == UsageEvents.Event.DEVICE_SHUTDOWN) {
            // shutdown while resumed: count the time up to the shutdown
            if (curStamp > lastUsedTime) {
                increaseTimeUsed(curStamp);
            } else {
                ParentControlLogger.logError(getLogTag(), "shutdown event: try increaseTimeUsed but get a smaller value");
            }

        } else {
            // calculate usage time based on the last event type
            switch (lastEventType) {
                case UsageEvents.Event.ACTIVITY_RESUMED:
                    tryIncreaseByInstanceOrResume(curStamp, eventType, instanceId);
                    break;
                case UsageEvents.Event.ACTIVITY_PAUSED:
                    tryIncreaseByInstance(curStamp, eventType, instanceId);
                    break;
                case UsageEvents.Event.ACTIVITY_STOPPED:
                    tryIncreaseIfResumed(curStamp);
                    break;
                case UsageEvents.Event.SCREEN_NON_INTERACTIVE:
                    // lastEvent == null, do nothing
                    break;
                // Reached for the first event and for any event after a shutdown, so those events
                // add no time and are only recorded.
                default:
                    ParentControlLogger.logError(getLogTag(), "lastEventType = " + lastEventType + ", do nothing");
            }
        }
        // record the event and update the state
        recordEvent(event, curStamp, eventType, instanceId);
    }

    /**
     * getEndOfDay
     *
     * @param time time
     * @return end of the day of time
     */
    final long getEndOfDay(long time) {
        // Moves the shared calendar to 23:59:59.999 of the given day in the calendar's time zone.
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * countDaysFrom
     *
     * @param start start
     * @return days from start to rangeStart, at most 8
     */
    protected final int countDaysFrom(long start) {
        // Steps start forward one day at a time, comparing only day-of-year, and returns the
        // number of steps taken to reach rangeStart's day, or 8 if no match is found. Example:
        // start on day 40 with rangeStart on day 42 returns 2, while a start after rangeStart
        // returns 8.
        calendar.setTimeInMillis(start);
        compareCalendar.setTimeInMillis(rangeStart);
        int index = 0;
        while (index < 8) {
            if (calendar.get(Calendar.DAY_OF_YEAR) == compareCalendar.get(Calendar.DAY_OF_YEAR)) {
                return index;
            }
            index++;
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return index;
    }

    /**
     * getDayOfYear
     *
     * @param time time
     * @return day of year
     */
    final int getDayOfYear(long time) {
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * getHourOfDay
     *
     * @param time time
     * @return hour of day
     */
    protected final int getHourOfDay(long time) {
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * getPackageName
     *
     * @return package name
     */
    public String getPackageName() {
        return packageName;
    }

    protected boolean hasResumeStateEvent() {
        ParentControlLogger.logInfo("BaseUsageData", "hasResumeStateEvent");
        // True while any tracked instance's latest state is a resume.
        return instanceTypes.containsValue(UsageEvents.Event.ACTIVITY_RESUMED);
    }

    protected final boolean isSameDay(long time1, long time2) {
        calendar.setTimeInMillis(time1);
        compareCalendar.setTimeInMillis(time2);
        return calendar.get(Calendar.DAY_OF_YEAR) == compareCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Only these five types change state; any other type is dropped before counting.
     */
    protected boolean isValidEventType(int eventType) {
        return eventType == UsageEvents.Event.ACTIVITY_RESUMED ||
               eventType == UsageEvents.Event.ACTIVITY_PAUSED ||
               eventType == UsageEvents.Event.DEVICE_SHUTDOWN ||
               eventType == UsageEvents.Event.ACTIVITY_STOPPED ||
               eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE;
    }

    protected boolean isEventValid(UsageEvents.Event event) {
        if (event == null || TextUtils.isEmpty(packageName)) {
            ParentControlLogger.logWarn(getLogTag(), "add with null event?");
            return false;
        }
        int eventType = event.getEventType();
        if (!isValidEventType(eventType)) {
            ParentControlLogger.logDebug(getLogTag(), "event type invalid:" + eventType);
            return false;
        }
        // This one fixed package name accepts events from any package.
        if (packageName.equals("com.huawei.virtualusage")) {
            return true;
        }
        // Otherwise the event must come from this package, from "android", or pass the
        // AppUsageStatsManager check.
        if (packageName.equals(event.getPackageName())
                || "android".equals(event.getPackageName())
                || AppUsageStatsManager.isHimovieEvent(event)) {
            return true;
        }
        ParentControlLogger.logWarn(getLogTag(), "event.pkg not match");
        return false;
    }

    protected abstract String getLogTag();

    ////////////////////////////////////////////////////////////////////////////////////
    // the data modification should be implemented by subclass                        //
    ////////////////////////////////////////////////////////////////////////////////////
    protected abstract void addTimeUsed(long eventTimeStamp);

    /**
     * time utils
     *
     * @param time time
     * @return start of the day of time
     */
    protected final long getStartOfDay(long time) {
        // Resets the shared calendar and returns local midnight of the given day.
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
