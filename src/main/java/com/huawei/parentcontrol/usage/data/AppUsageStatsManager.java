/*
 * Builds per-package usage summaries from the platform usage event log. queryStats reads events
 * for a time range from the current user and, where the platform extension exists, from cloned
 * apps. It keeps only the events that isValidEvent accepts and groups them by package, plus an
 * aggregate list under "com.huawei.virtualusage". Each group is then fed, in timestamp order, into
 * an AppSevenDayUsage. Which packages pass the filter depends on launchablePackages:
 * ensureInitialized fills it once, and LauncherApps callbacks keep it current, with both queries
 * and callbacks holding lock while they use it.
 */
package com.huawei.parentcontrol.usage.data;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.metrics.AppConstants;
import com.huawei.parentcontrol.appsupplements.AppSupplements;
import com.huawei.parentcontrol.appsupplements.AppSupplementsRegistry;
import com.huawei.parentcontrol.usage.util.CommonUtils;
import com.huawei.parentcontrol.usage.util.UsageSpUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import huawei.android.app.usage.UsageEventsEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppUsageStatsManager {
    private static final String TAG = "AppUsageStatsLogic";
    /**
     * Class-name prefixes used by isHimovieEvent; while the list is empty, no event is remapped.
     */
    private static List<String> excludedClassPrefixes = new ArrayList();
    /**
     * Packages whose resume, pause and stop events are counted; after initialization it is read
     * and changed only under lock.
     */
    private Set<String> launchablePackages;
    private LaunchAppsCallback callback;
    /**
     * Stays false if LauncherApps was unavailable, so a later call retries initialization.
     */
    private AtomicBoolean initialized;
    private final Object lock;

    /**
     * Creates one AppSevenDayUsage for each non-empty event list, then extends the most recently
     * resumed package and the aggregate up to now; a package whose list is empty gets no entry in
     * the result.
     */
    private Map<String, AppSevenDayUsage> buildUsageMap(Map<String, List<UsageEvents.Event>> events, long start, long end) {
        Map<String, AppSevenDayUsage> result = new HashMap();
        List<UsageEvents.Event> resumeEvents = new ArrayList();
        Iterator packageIterator = events.keySet().iterator();

        while (packageIterator.hasNext()) {
            String pkgName = (String) packageIterator.next();
            AppSevenDayUsage usage = new AppSevenDayUsage(pkgName, start, end);
            List<UsageEvents.Event> list = (List) events.get(pkgName);
            if (!CommonUtils.isCollectionEmpty(list)) {
                // Lists can hold events from two queries appended one after the other, so sorting
                // restores time order before addEvent. The int cast keeps the order correct only
                // while timestamps are less than 2^31 ms (about 24.8 days) apart; the query window
                // is at most about eight days plus four hours.
                list.sort((o1, o2) -> {
                    return (int) (o1.getTimeStamp() - o2.getTimeStamp());
                });
                UsageEvents.Event resumeEvent = null;
                Iterator eventIterator = list.iterator();

                while (eventIterator.hasNext()) {
                    UsageEvents.Event e = (UsageEvents.Event) eventIterator.next();
                    usage.addEvent(e);
                    // The latest one per package is kept.
                    if (e.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                        resumeEvent = e;
                    }
                }

                if (resumeEvent != null) {
                    resumeEvents.add(resumeEvent);
                }

                result.put(pkgName, usage);
            }
        }

        if (resumeEvents.size() > 0) {
            resumeEvents.sort((o1, o2) -> {
                return (int) (o1.getTimeStamp() - o2.getTimeStamp());
            });
        }

        // The latest resume across all packages marks the app taken to be in front. Only that app
        // and the aggregate get refreshUsage, which counts up to now only while the app is still
        // resumed. Example: A resumed at 10:00 and B at 10:20, so only B and the total are
        // extended.
        if (resumeEvents.size() > 0) {
            UsageEvents.Event currentResumeEvent = resumeEvents.get(resumeEvents.size() - 1);
            String pkgName = currentResumeEvent.getPackageName();
            // The remap makes the lookup key match the one addEvent used when grouping.
            if (isHimovieEvent(currentResumeEvent)) {
                pkgName = "local.com.huawei.himovie";
            }

            AppSevenDayUsage usage = result.get(pkgName);
            if (usage != null) {
                ParentControlLogger.logInfo(TAG, "dealWithLastEvent pkgName =" + pkgName);
                usage.refreshUsage();
            }

            AppSevenDayUsage totalUsage = result.get("com.huawei.virtualusage");
            // The aggregate is refreshed only when at least one resume event exists.
            if (totalUsage != null) {
                ParentControlLogger.logInfo(TAG, "dealWithLastEvent total usage");
                totalUsage.refreshUsage();
            }
        }

        return result;
    }

    private void addEvent(Map<String, List<UsageEvents.Event>> map, UsageEvents.Event event) {
        String pkgName = event.getPackageName();
        if (isHimovieEvent(event)) {
            pkgName = "local.com.huawei.himovie";
        }

        int type = event.getEventType();
        // Only packages already in the map get a copy, so a package first seen later lacks earlier
        // shutdown and screen-off events. collectEvents has taken the aggregate list out of the
        // map by then, so that list is not given a second copy.
        if (type != UsageEvents.Event.DEVICE_SHUTDOWN && type != UsageEvents.Event.SCREEN_NON_INTERACTIVE) {
            List<UsageEvents.Event> list = (List) map.get(pkgName);
            // The list for a package is created on its first event.
            if (list == null) {
                list = new ArrayList();
            }

            ((List) list).add(event);
            map.put(pkgName, list);
        } else {
            // These event types are added to the list of every package.
            Iterator listIterator = map.values().iterator();

            while (listIterator.hasNext()) {
                List<UsageEvents.Event> list = (List) listIterator.next();
                list.add(event);
            }
        }

    }

    public static AppUsageStatsManager getInstance() {
        return InstanceHolder.instance;
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Local midnight pastDays days ago.
     */
    private long getDayStartMillis(int pastDays) {
        // Fields below the day are zeroed first, so the result is a local midnight; pastDays 0
        // gives today's midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Calendar rolls a negative day into the previous month, so on
        // the 3rd, pastDays 7 lands on the 27th or so of the month before.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - pastDays);
        return calendar.getTimeInMillis();
    }

    /**
     * Adds every installed application whose enabled flag is false, so its events still pass
     * isValidEvent; if the package manager or its list is null, nothing is added.
     */
    private void addDisabledPackages() {
        PackageManager pm = GlobalContextHelper.getAppContext().getPackageManager();
        if (pm == null) {
            ParentControlLogger.logInfo(TAG, "initLaunchApps pm is null！");
        } else {
            // Disabled apps are listed as well.
            List<ApplicationInfo> disableComp = pm.getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS);
            if (disableComp == null) {
                ParentControlLogger.logInfo(TAG, "initLaunchApps disableComp is null！");
            } else {
                Iterator appIterator = disableComp.iterator();

                while (appIterator.hasNext()) {
                    ApplicationInfo applicationInfo = (ApplicationInfo) appIterator.next();
                    if (applicationInfo != null && !applicationInfo.enabled) {
                        ParentControlLogger.logDebug(TAG, applicationInfo.name + " is disabled");
                        this.launchablePackages.add(applicationInfo.packageName);
                    }
                }

            }
        }
    }

    /**
     * The steps run in this order: launcher activities of this user, disabled apps, extra launch
     * apps, removal of force-hidden system apps, removal of excluded and hidden apps, then
     * included apps. Included apps come last, so an included package stays even when it is also
     * excluded or hidden. When resources are null, only the first two sources are used.
     * Supplements reload after the set is built.
     */
    private void initLaunchApps(LauncherApps las) {
        ParentControlLogger.logInfo(TAG, "initLaunchApps begin");
        // Passing a null package asks LauncherApps for the activities of every package.
        List<LauncherActivityInfo> activities = las.getActivityList((String) null, Process.myUserHandle());
        Iterator activityIterator = activities.iterator();

        while (activityIterator.hasNext()) {
            LauncherActivityInfo info = (LauncherActivityInfo) activityIterator.next();
            if (info != null) {
                String pkgName = info.getComponentName().getPackageName();
                this.launchablePackages.add(pkgName);
            }
        }

        this.addDisabledPackages();
        Resources resources = GlobalContextHelper.getAppContext().getResources();
        if (resources != null) {
            this.launchablePackages.addAll(Arrays.asList(resources.getStringArray(AppConstants.EXTRA_LAUNCH_APPS)));
            List<String> forceHideApps = Arrays.asList(resources.getStringArray(AppConstants.FORCE_HIDE_APPS));
            Iterator hideIterator = forceHideApps.iterator();

            while (hideIterator.hasNext()) {
                String pkgName = (String) hideIterator.next();
                // A force-hidden package is removed only when CommonUtils.isSystemApp reports it
                // as a system app; other force-hidden packages stay.
                if (CommonUtils.isSystemApp(GlobalContextHelper.getAppContext(), pkgName)) {
                    this.launchablePackages.remove(pkgName);
                }
            }

            this.launchablePackages.removeAll(Arrays.asList(resources.getStringArray(AppConstants.EXCLUDED_APPS)));
            this.launchablePackages.removeAll(Arrays.asList(resources.getStringArray(AppConstants.HIDDEN_APPS)));
            this.launchablePackages.addAll(Arrays.asList(resources.getStringArray(AppConstants.INCLUDED_APPS)));
        } else {
            ParentControlLogger.logInfo(TAG, "initLaunchApps res is null！");
        }

        Iterator supplementsIterator = AppSupplementsRegistry.getAllSupplements().iterator();

        while (supplementsIterator.hasNext()) {
            AppSupplements supplements = (AppSupplements) supplementsIterator.next();
            supplements.reloadApps();
        }

        ParentControlLogger.logInfo(TAG, "initLaunchApps end");
    }

    public static boolean isHimoviePackage(String packagename) {
        // True for exactly two package names; null or empty gives false.
        if (TextUtils.isEmpty(packagename)) {
            return false;
        } else if ("com.huawei.himovie".equals(packagename)) {
            return true;
        } else {
            return "com.huawei.himovie.overseas".equals(packagename);
        }
    }

    public static boolean isHimovieEvent(UsageEvents.Event event) {
        if (event == null) {
            return false;
        } else {
            String packageName = event.getPackageName();
            String className = event.getClassName();
            // True only when both names are non-empty, the package is one of the two himovie
            // names, and the class name starts with some entry of excludedClassPrefixes; such
            // events are counted under "local.com.huawei.himovie".
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                if (!isHimoviePackage(packageName)) {
                    return false;
                } else {
                    for (int i = 0; i < excludedClassPrefixes.size(); ++i) {
                        if (className.startsWith(excludedClassPrefixes.get(i))) {
                            return true;
                        }
                    }

                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Shutdown and screen-off events are always kept. Resume, pause and stop events are kept only
     * for launchable or supplement-shown packages. All other types are dropped.
     */
    private boolean isValidEvent(UsageEvents.Event event) {
        if (event == null) {
            ParentControlLogger.logWarn(TAG, "isValidEvent -> event is null");
            return false;
        } else {
            int eventType = event.getEventType();
            if (eventType == UsageEvents.Event.DEVICE_SHUTDOWN) {
                return true;
            } else if (eventType == UsageEvents.Event.SCREEN_NON_INTERACTIVE) {
                return true;
            } else if (eventType != UsageEvents.Event.ACTIVITY_RESUMED && eventType != UsageEvents.Event.ACTIVITY_PAUSED
                    && eventType != UsageEvents.Event.ACTIVITY_STOPPED) {
                return false;
            } else {
                String packageName = event.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    return false;
                } else if (this.launchablePackages.contains(packageName)) {
                    return true;
                } else {
                    Iterator supplementsIterator = AppSupplementsRegistry.getAllSupplements().iterator();

                    AppSupplements supplements;
                    // Returns true at the first supplement whose isShowApp accepts the package,
                    // and false once every supplement has been checked.
                    do {
                        if (!supplementsIterator.hasNext()) {
                            return false;
                        }

                        supplements = (AppSupplements) supplementsIterator.next();
                    } while (!supplements.isShowApp(packageName));

                    return true;
                }
            }
        }
    }

    /**
     * Each accepted event goes into the aggregate list and, through addEvent, into the per-package
     * lists. The aggregate is taken out of the map while filtering and put back afterwards, so the
     * cloned-app call appends to the same list. A null events argument leaves the map untouched.
     */
    private void collectEvents(Map<String, List<UsageEvents.Event>> map, UsageEvents events) {
        if (events != null) {
            Object list = (List) map.remove("com.huawei.virtualusage");
            if (list == null) {
                list = new ArrayList();
            }

            while (events.hasNextEvent()) {
                // A new Event is made for each iteration because getNextEvent fills the object it
                // is given, and every stored event must stay distinct.
                UsageEvents.Event event = new UsageEvents.Event();
                events.getNextEvent(event);
                if (this.isValidEvent(event)) {
                    ((List) list).add(event);
                    this.addEvent(map, event);
                }
            }

            map.put("com.huawei.virtualusage", (List) list);
        }
    }

    /**
     * ensureInitialized runs before the lock is taken. Filtering then runs under lock, so
     * callbacks cannot change launchablePackages in the middle of a query. If UsageStatsManager is
     * unavailable, the result is an empty map.
     */
    private Map<String, AppSevenDayUsage> queryStats(long start, long end) {
        this.ensureInitialized();
        Map<String, AppSevenDayUsage> map = new HashMap();
        synchronized (this.lock) {
            long startTime = System.currentTimeMillis();
            ParentControlLogger.logInfo(TAG, "queryStats begin:" + startTime);
            UsageStatsManager usm = GlobalContextHelper.getAppContext().getSystemService(UsageStatsManager.class);
            if (usm == null) {
                ParentControlLogger.logWarn(TAG, "queryStats get null usm");
                return map;
            } else {
                // Events are read from four hours before the range start.
                long query_start = start - 14400000L;
                // Events before start are still passed to buildUsageMap, which gives start and end
                // to each AppSevenDayUsage.
                UsageEvents events = usm.queryEvents(query_start, end);
                Map<String, List<UsageEvents.Event>> tempMap = new HashMap();
                if (events != null) {
                    long queryTime = System.currentTimeMillis();
                    this.collectEvents(tempMap, events);
                    long cost = System.currentTimeMillis() - queryTime;
                    ParentControlLogger.logInfo(TAG, "current user queryEvent end, cost: " + cost + " ms");
                }

                try {
                    // Cloned-app events are merged into the same tempMap, so both profiles of one
                    // package name share a list. The errors are thrown where the platform
                    // extension is absent; any failure keeps the current-user result.
                    UsageEvents eventsForCloned = UsageEventsEx.queryEventsForClonedApp(usm, query_start, end);
                    if (eventsForCloned != null) {
                        this.collectEvents(tempMap, eventsForCloned);
                    }
                } catch (NoSuchMethodError e) {
                    ParentControlLogger.logWarn(TAG, "the version not support query clone app event!");
                } catch (NoClassDefFoundError e) {
                    ParentControlLogger.logWarn(TAG, "the version not support this class to query clone app event!");
                } catch (IllegalStateException e) {
                    ParentControlLogger.logWarn(TAG, "query clone app event failed, illegal state!");
                } catch (Exception e) {
                    ParentControlLogger.logWarn(TAG, "query clone app event failed");
                }

                map = this.buildUsageMap(tempMap, start, end);
                long endTime = System.currentTimeMillis();
                long cost = endTime - startTime;
                ParentControlLogger.logInfo(TAG, "queryStats end, cost: " + cost + " ms");
                return map;
            }
        }
    }

    public void ensureInitialized() {
        // The flag is checked without the lock first and checked again inside it, because another
        // thread may have finished initializing while this one waited.
        if (this.initialized.get()) {
            return;
        }

        synchronized (this.lock) {
            if (this.initialized.get()) {
                ParentControlLogger.logError(TAG, "init called but already init");
            } else {
                LauncherApps las = GlobalContextHelper.getAppContext().getSystemService(LauncherApps.class);
                if (las != null) {
                    this.initLaunchApps(las);
                    // Callbacks arrive on the main thread and take the lock themselves.
                    las.registerCallback(this.callback, new Handler(Looper.getMainLooper()));
                    // The flag is set last, so the lock-free fast path is skipped only after the
                    // set is filled and the callback is registered.
                    this.initialized.set(true);
                }
            }
        }
    }

    public Map<String, AppSevenDayUsage> getSevenDayUsage() {
        // The call time is stored in preferences before the query. The range runs from midnight
        // seven days ago to now, which is eight calendar days including today, matching the eight
        // daily slots.
        UsageSpUtils.setLong("last_sevenday_update_mills", System.currentTimeMillis());
        return this.queryStats(this.getDayStartMillis(7), this.currentTime());
    }

    public Map<String, AppSevenDayUsage> getTodayUsage() {
        // Midnight today to now, with the same four-hour lookback applied inside queryStats.
        return this.queryStats(this.getDayStartMillis(0), this.currentTime());
    }

    private AppUsageStatsManager() {
        this.launchablePackages = new HashSet(128);
        this.callback = new AppUsageStatsManager.LaunchAppsCallback();
        this.initialized = new AtomicBoolean(false);
        this.lock = new Object();
        // The prefix array is read once, when the instance is created; without a context or
        // resources the list keeps its earlier contents, which start out empty.
        if (GlobalContextHelper.getAppContext() != null && GlobalContextHelper.getAppContext().getResources() != null) {
            excludedClassPrefixes = Arrays.asList(GlobalContextHelper.getAppContext().getResources().getStringArray(AppConstants.HIMOVIE_CLASS_PREFIXES));
        }

    }

    /**
     * JVM class initialization creates the instance on the first getInstance call, and only once.
     */
    private static final class InstanceHolder {
        private static final AppUsageStatsManager instance = new AppUsageStatsManager();
    }

    /**
     * Tracks launcher package changes; the resource lists applied in initLaunchApps are not
     * consulted again here.
     */
    private final class LaunchAppsCallback extends LauncherApps.Callback {
        private LaunchAppsCallback() {
        }

        @Override
        public void onPackageRemoved(String pkgName, UserHandle user) {
            LauncherApps launcherApps = GlobalContextHelper.getAppContext().getSystemService(LauncherApps.class);
            if (launcherApps != null) {
                List<LauncherActivityInfo> list = launcherApps.getActivityList(pkgName, user);
                // The package is removed only when it has no launcher activity left for that user.
                if (list != null && list.size() != 0) {
                    return;
                }

                synchronized (AppUsageStatsManager.this.lock) {
                    ParentControlLogger.logInfo("AppUsageStatsLogic", "onPackageRemoved remove " + pkgName);
                    AppUsageStatsManager.this.launchablePackages.remove(pkgName);
                }
            }

        }

        @Override
        public void onPackageAdded(String pkgName, UserHandle user) {
            LauncherApps launcherApps = GlobalContextHelper.getAppContext().getSystemService(LauncherApps.class);
            if (launcherApps != null) {
                List<LauncherActivityInfo> list = launcherApps.getActivityList(pkgName, user);
                // The package is added only when it has at least one launcher activity for that
                // user.
                if (list != null && list.size() > 0) {
                    synchronized (AppUsageStatsManager.this.lock) {
                        ParentControlLogger.logInfo("AppUsageStatsLogic", "onPackageAdded add " + pkgName);
                        AppUsageStatsManager.this.launchablePackages.add(pkgName);
                    }
                }
            }

        }

        @Override
        public void onPackageChanged(String pkgName, UserHandle user) {
        }

        @Override
        public void onPackagesAvailable(String[] packages, UserHandle user, boolean replacing) {
            if (packages != null && packages.length != 0) {
                // A replacing notification leaves the set unchanged; otherwise every listed
                // package is added without a launcher-activity check.
                if (!replacing) {
                    synchronized (AppUsageStatsManager.this.lock) {
                        ParentControlLogger.logInfo("AppUsageStatsLogic", "onPackagesAvailable addAll");
                        AppUsageStatsManager.this.launchablePackages.addAll(Arrays.asList(packages));
                    }
                }
            }

        }

        @Override
        public void onPackagesUnavailable(String[] packages, UserHandle user, boolean replacing) {
            if (packages != null && packages.length != 0) {
                // A replacing notification leaves the set unchanged; otherwise every listed
                // package is removed, whatever its launcher activities.
                if (!replacing) {
                    synchronized (AppUsageStatsManager.this.lock) {
                        ParentControlLogger.logInfo("AppUsageStatsLogic", "onPackagesUnavailable removeAll");
                        AppUsageStatsManager.this.launchablePackages.removeAll(Arrays.asList(packages));
                    }
                }
            }

        }
    }
}
