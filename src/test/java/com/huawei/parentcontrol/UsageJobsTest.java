package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.media.AudioSystemEx;
import com.huawei.parentcontrol.audiocare.AudioCareIntroduceActivity;
import com.huawei.parentcontrol.audiocare.AudioCollectService;
import com.huawei.parentcontrol.audiocare.AudioStatistic;
import com.huawei.parentcontrol.audiocare.AudioStatisticProvider;
import com.huawei.parentcontrol.hicard.HiCardService;
import com.huawei.parentcontrol.hicard.IHiCardManager;
import com.huawei.parentcontrol.ui.activity.AppManageActivity;
import com.huawei.parentcontrol.ui.activity.AppUsageDetailActivity;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/** App usage statistics, the home-screen usage card, audio care. */
@RunWith(RobolectricTestRunner.class)
public class UsageJobsTest {
    private static final String GAME = "com.example.game";
    private static final String READER = "com.example.reader";

    private Application app;
    private long gameTime;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
    }

    /** Two launcher apps used today: the game twice as long as the reader. */
    private void useAppsToday() {
        installLauncherApp(GAME, "Game");
        installLauncherApp(READER, "Reader");
        long now = System.currentTimeMillis();
        long start = Math.max(TimeUtils.getTodayStartTime(), now - 3 * 3600_000L) + 1000;
        long quarter = (now - start) / 4;
        gameTime = 2 * quarter;
        addEvent(GAME, start, UsageEvents.Event.ACTIVITY_RESUMED);
        addEvent(GAME, start + gameTime, UsageEvents.Event.ACTIVITY_PAUSED);
        addEvent(READER, start + gameTime + 500, UsageEvents.Event.ACTIVITY_RESUMED);
        addEvent(READER, start + gameTime + 500 + quarter, UsageEvents.Event.ACTIVITY_PAUSED);
    }

    private void addEvent(String pkg, long time, int type) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(EventBuilder.buildEvent()
                .setPackage(pkg).setClass(pkg + ".Main").setTimeStamp(time).setEventType(type)
                .setInstanceId(pkg.hashCode()).build());
    }

    private void installLauncherApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.applicationInfo = info.applicationInfo;
        Object internal = ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.content.pm.LauncherActivityInfoInternal"),
                ClassParameter.from(ActivityInfo.class, activity),
                ClassParameter.from(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                        "android.content.pm.IncrementalStatesInfo"), null),
                ClassParameter.from(android.os.UserHandle.class, Process.myUserHandle()));
        LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(internal.getClass(), internal));
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), launcherInfo);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeScreenCardReturnsTotalAndTopAppsWithPercentages() throws Exception {
        useAppsToday();
        IBinder binder = Robolectric.setupService(HiCardService.class).onBind(new Intent());
        JSONObject json = new JSONObject(((IHiCardManager) binder).getUsageData());
        long total = json.getJSONObject("total").getLong("time");
        assertEquals(gameTime * 3 / 2, total, 2000);
        JSONArray details = json.getJSONArray("showdetails");
        assertEquals(66.6, details.getJSONObject(0).getDouble("proportion"), 1.0);
        assertTrue(details.getJSONObject(0).has("Game"));
        assertEquals(33.3, details.getJSONObject(1).getDouble("proportion"), 1.0);
    }

    @Test
    public void homeScreenCardCountsAnAppUpToShutdownWhileOneOfItsScreensIsOpen() throws Exception {
        installLauncherApp(GAME, "Game");
        installLauncherApp(READER, "Reader");
        long now = System.currentTimeMillis();
        long start = Math.max(TimeUtils.getTodayStartTime(), now - 3 * 3600_000L) + 1000;
        long step = (now - start) / 4;
        UsageStatsManager usm = app.getSystemService(UsageStatsManager.class);
        shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(GAME).setClass(GAME + ".Main")
                .setTimeStamp(start).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).setInstanceId(1).build());
        shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(GAME).setClass(GAME + ".Map")
                .setTimeStamp(start + step).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).setInstanceId(2).build());
        shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage(GAME).setClass(GAME + ".Map")
                .setTimeStamp(start + 2 * step).setEventType(UsageEvents.Event.ACTIVITY_PAUSED).setInstanceId(2).build());
        shadowOf(usm).addEvent(EventBuilder.buildEvent().setPackage("android")
                .setTimeStamp(start + 3 * step).setEventType(UsageEvents.Event.DEVICE_SHUTDOWN).build());
        IBinder binder = Robolectric.setupService(HiCardService.class).onBind(new Intent());
        JSONObject json = new JSONObject(((IHiCardManager) binder).getUsageData());
        assertEquals(3 * step, json.getJSONObject("total").getLong("time"), 2000);
    }

    @Test
    public void homeScreenCardWithoutUsageGivesTheNoUseTip() throws Exception {
        IBinder binder = Robolectric.setupService(HiCardService.class).onBind(new Intent());
        JSONObject json = new JSONObject(((IHiCardManager) binder).getUsageData());
        assertEquals(0, json.getJSONObject("total").getLong("time"));
        assertTrue(json.getJSONObject("total").has("tip"));
        assertFalse(json.has("showdetails"));
    }

    @Test
    public void appManageShowsDayAndWeekUsageUnlocksAndOpensDetail() {
        useAppsToday();
        String dayOfYear = String.format("%03d", java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR));
        Settings.Secure.putString(app.getContentResolver(), "unlock_week_count", dayOfYear + "-0001-0002-0003-0004-0005-0006-0007");
        AppManageActivity activity = Robolectric.buildActivity(AppManageActivity.class, new Intent()).setup().get();
        List<androidx.fragment.app.Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        View day = tabs.get(0).getView();
        View week = tabs.get(1).getView();
        RecyclerView dayList = day.findViewById(R.id.app_stat_list);
        RecyclerView weekList = week.findViewById(R.id.app_stat_list);
        waitFor(() -> dayList.getAdapter().getItemCount() == 2);
        assertEquals(2, dayList.getAdapter().getItemCount());
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.manage_viewpager)).setCurrentItem(1);
        waitFor(() -> weekList.getAdapter().getItemCount() == 2);
        assertEquals(2, weekList.getAdapter().getItemCount());
        assertTrue(((TextView) week.findViewById(R.id.unlock_count)).getText().toString().contains("28"));
        try (Cursor cached = app.getContentResolver().query(
                Uri.parse("content://com.huawei.parentcontrol.usagestats/usage_stats_info"), null, "pkg_name=?",
                new String[] {GAME}, null)) {
            assertTrue(cached.getCount() > 0);
        }
        dayList.measure(0, 0);
        dayList.layout(0, 0, 1000, 2000);
        dayList.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GAME, detail.getStringExtra("packageName"));
        AppUsageDetailActivity detailActivity = Robolectric.buildActivity(AppUsageDetailActivity.class, detail).setup().get();
        assertEquals("Game", detailActivity.getActionBar().getTitle().toString());
    }

    @Test
    public void appManageShowsTheTopThreeAppsUntilSeeMoreIsTapped() {
        useAppsToday();
        long quarter = gameTime / 2;
        long start = Math.max(TimeUtils.getTodayStartTime(), System.currentTimeMillis() - 3 * 3600_000L) + 3 * quarter;
        for (String pkg : new String[] {"com.example.maps", "com.example.music"}) {
            installLauncherApp(pkg, pkg);
            start += quarter / 4;
            addEvent(pkg, start, UsageEvents.Event.ACTIVITY_RESUMED);
            addEvent(pkg, start + quarter / 8, UsageEvents.Event.ACTIVITY_PAUSED);
        }
        AppManageActivity activity = Robolectric.buildActivity(AppManageActivity.class, new Intent()).setup().get();
        View day = activity.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView dayList = day.findViewById(R.id.app_stat_list);
        waitFor(() -> dayList.getAdapter().getItemCount() > 0);
        assertEquals(3, dayList.getAdapter().getItemCount());
        View seeMore = day.findViewById(R.id.loadmore);
        assertEquals(View.VISIBLE, seeMore.getVisibility());
        seeMore.performClick();
        waitFor(() -> dayList.getAdapter().getItemCount() == 4);
        assertEquals(4, dayList.getAdapter().getItemCount());
    }

    @Test
    public void unlockCountsRollTheDayRecordsForwardToToday() {
        java.util.Calendar twoDaysAgo = java.util.Calendar.getInstance();
        twoDaysAgo.add(java.util.Calendar.DAY_OF_YEAR, -2);
        Settings.Secure.putString(app.getContentResolver(), "unlock_week_count",
                String.format("%03d", twoDaysAgo.get(java.util.Calendar.DAY_OF_YEAR)) + "-0001-0002-0003-0004-0005-0006-0007");
        StringBuilder days = new StringBuilder();
        for (int i = 2; i < 9; i++) {
            days.append(i == 2 ? "" : ",").append(TimeUtils.getDateDaysAgo(i));
            for (int hour = 0; hour < 24; hour++) {
                days.append("-001");
            }
        }
        Settings.Secure.putString(app.getContentResolver(), "unlock_week_day_count", days.toString());
        new com.huawei.parentcontrol.helper.UnlockCountHelper(app);
        String[] rolled = Settings.Secure.getString(app.getContentResolver(), "unlock_week_day_count").split(",");
        assertEquals(7, rolled.length);
        assertTrue(rolled[0], rolled[0].startsWith(TimeUtils.getDateDaysAgo(0)));
        assertTrue(rolled[1], rolled[1].startsWith(TimeUtils.getDateDaysAgo(1)));
        assertEquals(days.toString().split(",")[0], rolled[2]);
    }

    @Test
    public void withoutUsageAccessTheMainScreenAsksForIt() {
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_IGNORED);
        new com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper().setScreenTimeStatusOn(app);
        Settings.Secure.putInt(app.getContentResolver(), "parentcontrol_screentime_status", 1);
        com.huawei.parentcontrol.utils.SharedPreferencesUtils.setBooleanValue(app, "has_enter_app", true);
        com.huawei.parentcontrol.ui.activity.HomeActivity home =
                Robolectric.buildActivity(com.huawei.parentcontrol.ui.activity.HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment container = home.getFragmentManager().findFragmentById(R.id.home_contain);
        assertTrue(String.valueOf(container), container instanceof com.huawei.parentcontrol.ui.fragment.MainContainerFragment);
        android.widget.ListView list = container.getView().findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        home.findViewById(R.id.more_arrow_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("permission-dialog"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void usageAccessLeftAtItsDefaultModeCountsOnlyWithThePermission() {
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(
                android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                android.app.AppOpsManager.MODE_DEFAULT);
        assertFalse(com.huawei.parentcontrol.usage.util.PermissionUtils.hasUsagePermission());
        shadowOf(app).grantPermissions(android.Manifest.permission.PACKAGE_USAGE_STATS);
        assertTrue(com.huawei.parentcontrol.usage.util.PermissionUtils.hasUsagePermission());
    }

    @Test
    public void headsetPlugSamplesLoudListeningAndReminds() {
        AudioCareIntroduceActivity intro = Robolectric.buildActivity(AudioCareIntroduceActivity.class).setup().get();
        intro.findViewById(R.id.button).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AudioCollectService.class.getName(), start.getComponent().getClassName());
        ServiceController<AudioCollectService> service = Robolectric.buildService(AudioCollectService.class, start).create();
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(android.app.AlarmManager.class))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        long sec = System.currentTimeMillis() / 1000;
        AudioSystemEx.setParameters("parentcontrol_volume_wired_record=" + (sec - 120) + ",110 " + (sec - 60) + ",110 "
                + sec + ",110");
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).size() > 0);
        List<AudioStatistic> rows = AudioStatisticProvider.queryStatisticsSince(app, 1);
        assertEquals(3, rows.size());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void unpluggedHeadsetIsNotSampledAgainOnUnlock() throws Exception {
        AudioCareIntroduceActivity intro = Robolectric.buildActivity(AudioCareIntroduceActivity.class).setup().get();
        intro.findViewById(R.id.button).performClick();
        ServiceController<AudioCollectService> service =
                Robolectric.buildService(AudioCollectService.class, shadowOf(app).getNextStartedService()).create();
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(android.app.AlarmManager.class))
                .getNextScheduledAlarm();
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        Thread.sleep(1000);
        int sampled = AudioStatisticProvider.queryStatisticsSince(app, 1).size();

        long sec = System.currentTimeMillis() / 1000;
        AudioSystemEx.setParameters("parentcontrol_volume_wired_record=" + (sec - 60) + ",110 " + sec + ",110");
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertEquals(sampled, AudioStatisticProvider.queryStatisticsSince(app, 1).size());
    }
}
