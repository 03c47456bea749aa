package com.huawei.remoteguard;

import static com.huawei.parentcontrol.TestHost.await;
import static com.huawei.parentcontrol.TestHost.gpsFix;
import static com.huawei.remoteguard.GuardFamily.as;
import static com.huawei.remoteguard.GuardFamily.family;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.CombinedChart;

import com.huawei.hms.aaid.PushHost;
import com.huawei.hms.support.api.sns.json.FamilyStore;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.data.ParentAppUsageTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentStatisticsInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUsageStatInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentLocationDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentPhoneUsageDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.logic.agent.LocationRequestAgent;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.remoteguard.service.RemotePushIntentService;
import com.huawei.remoteguard.ui.activity.BindDeviceLocationActivity;
import com.huawei.remoteguard.ui.activity.ParentAppUsageDetailActivity;
import com.huawei.remoteguard.ui.activity.DeviceStatisticManageActivity;
import com.huawei.remoteguard.ui.activity.ParentAppUsageActivity;
import com.huawei.remoteguard.ui.adapter.DeviceAddressAdapter;

import app.strategy.request.CommonPushClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The child's usage charted and the child's device located on request and shown on the parent's map with its address. */
@RunWith(RobolectricTestRunner.class)
public class ParentStatsLocationJobsTest {
    private static final String GAME = "com.example.game";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GuardFamily.start();
        family();
        FamilyStore.set(app, "{\"group\":{\"groupID\":\"g1\",\"managerID\":\"parent1\",\"memberNum\":2},"
                + "\"members\":[{\"userID\":\"parent1\",\"nickName\":\"mum\",\"age\":40,\"role\":0},"
                + "{\"userID\":\"child1\",\"nickName\":\"kid\",\"age\":10,\"role\":3}]}");
        SharedPreferencesUtils.setStringValue(app, "my_last_selected_account", "child1");
    }

    @After
    public void tearDown() throws Exception {
        GuardFamily.stop();
    }

    private Intent push(String code) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> PushHost.ACTION_PUSH_MSG.equals(i.getAction()))
                .filter(i -> new String(i.getByteArrayExtra(PushHost.EXTRA_PUSH_MSG), StandardCharsets.UTF_8)
                        .contains("\"command\":\"" + code + "\"")).findFirst().orElse(null);
    }

    private boolean pushed(String code) {
        return push(code) != null;
    }

    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /** A launcher app on this device, used for the given span today. */
    private void useGameToday(long start, long end) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = GAME;
        activity.name = GAME + ".Main";
        activity.applicationInfo = info.applicationInfo;
        ClassLoader loader = getClass().getClassLoader();
        Object internal = ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(loader, "android.content.pm.LauncherActivityInfoInternal"),
                ClassParameter.from(ActivityInfo.class, activity),
                ClassParameter.from(ReflectionHelpers.loadClass(loader, "android.content.pm.IncrementalStatesInfo"), null),
                ClassParameter.from(UserHandle.class, Process.myUserHandle()));
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(),
                ReflectionHelpers.callConstructor(LauncherActivityInfo.class, ClassParameter.from(Context.class, app),
                        ClassParameter.from(internal.getClass(), internal)));
        for (long time : new long[] {start, end}) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(EventBuilder.buildEvent().setPackage(GAME)
                    .setClass(GAME + ".Main").setTimeStamp(time).setInstanceId(1).setEventType(time == start
                            ? UsageEvents.Event.ACTIVITY_RESUMED : UsageEvents.Event.ACTIVITY_PAUSED).build());
        }
    }

    private static View page(FragmentActivity activity, int index) {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        return pages.get(index).getView();
    }

    @Test
    public void childUsageReportedOnRequestAndCharted() throws Exception {
        long end = System.currentTimeMillis() - 1000;
        long start = Math.max(TimeUtils.getTodayStartTime() + 1000, end - 2 * 3600_000L);
        useGameToday(start, end);
        CommonPushClient.getInstance().sendNewPushMessage("4011", "child1", null);
        as("child1", "cd1", "child");
        await(() -> logged("action=action.report.statistics.msg.child"), true);
        await(() -> idle() && pushed("3012"), false);
        as("parent1", "pd1", "adults");
        // the parent's phone gets the same push (this one-device test received it signed in as the child)
        app.sendBroadcast(push("3012"));
        await(() -> !ParentAppUsageDbHelper.getInstance().queryByStudentIdGranularity("child1", 1).isEmpty(), true);

        Intent forChild = new Intent().putExtra("studentId", "child1");
        FragmentActivity stats = Robolectric.buildActivity(DeviceStatisticManageActivity.class, forChild).setup().get();
        View day = page(stats, 0);
        CombinedChart chart = day.findViewById(R.id.day_manager_chart);
        await(() -> idle() && chart.getBarData() != null && chart.getBarData().getYMax() > 0, false);
        String usedTime = TimeUtils.formatElapsedTime(app, end - start);
        TextView used = day.findViewById(R.id.device_day_usage).findViewById(R.id.used_time);
        assertEquals(usedTime, used.getText().toString());
        // the week page sums the seven days: only today was used
        TextView weekUsed = page(stats, 1).findViewById(R.id.device_week_usage).findViewById(R.id.used_time);
        await(() -> idle() && usedTime.equals(weekUsed.getText().toString()), false);

        FragmentActivity usage = Robolectric.buildActivity(ParentAppUsageActivity.class, forChild).setup().get();
        RecyclerView apps = page(usage, 0).findViewById(R.id.app_stat_list);
        await(() -> idle() && apps.getAdapter().getItemCount() == 1, false);
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 2000);
        View row = apps.getLayoutManager().findViewByPosition(0);
        assertEquals("Game", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals(usedTime, ((TextView) row.findViewById(R.id.elapsed_time)).getText().toString());
        // the week tab lists the app with its seven-day total, from the child's week report
        ((ViewGroup) usage.findViewById(R.id.sub_tab_widget_title)).getChildAt(1).performClick();
        RecyclerView weekApps = page(usage, 1).findViewById(R.id.app_stat_list);
        await(() -> idle() && weekApps.getAdapter().getItemCount() == 1, false);
        weekApps.measure(0, 0);
        weekApps.layout(0, 0, 1000, 2000);
        View weekRow = weekApps.getLayoutManager().findViewByPosition(0);
        assertEquals("Game", ((TextView) weekRow.findViewById(R.id.app_name)).getText().toString());
        assertEquals(usedTime, ((TextView) weekRow.findViewById(R.id.elapsed_time)).getText().toString());
    }

    @Test
    public void pastDayUnlockIntervalSpansThatWholeDay() throws Exception {
        List<Long> unlocks = new ArrayList<>(Collections.nCopies(24, 0L));
        unlocks.set(9, 2L);
        ParentUsageStatInfo content = new ParentUsageStatInfo();
        content.setPhoneUsage(new HashMap<>(Collections.singletonMap("unlockTimes", unlocks)));
        ParentStatisticsInfo yesterday = new ParentStatisticsInfo();
        yesterday.setStudentId("child1");
        yesterday.setDeviceId("cd1");
        yesterday.setGranularity(1);
        yesterday.setCycleTime(TimeUtils.getDayStartMillis(1));
        yesterday.setContent(content);
        ParentPhoneUsageDbHelper.getInstance().saveUsageStatInfo(yesterday);

        FragmentActivity stats = Robolectric.buildActivity(DeviceStatisticManageActivity.class,
                new Intent().putExtra("studentId", "child1")).setup().get();
        View day = page(stats, 0);
        TextView frequency = day.findViewById(R.id.unlock_frequency);
        await(() -> idle() && frequency.getText().length() > 0, false);
        day.findViewById(R.id.day_back_start_frame).performClick();
        // two unlocks over yesterday's 24 hours: one every 12 hours
        long half = (TimeUtils.getDayStartMillis(0) - TimeUtils.getDayStartMillis(1)) / 2;
        assertEquals(app.getString(R.string.unlock_frequency_text, TimeUtils.formatElapsedTime(app, half)),
                frequency.getText().toString());
    }

    @Test
    public void childDeviceLocatedAndShownWithAddress() throws Exception {
        CommonPushClient.getInstance().sendNewPushMessage("4006", "child1", null);
        as("child1", "cd1", "child");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        await(() -> logged("action=action.req.location.child"), true);
        gpsFix(31.25, 121.5);
        await(() -> idle() && pushed("3008"), false);
        as("parent1", "pd1", "adults");

        Activity map = Robolectric.buildActivity(BindDeviceLocationActivity.class).setup().get();
        RecyclerView devices = map.findViewById(R.id.geo_device_list);
        await(() -> {
            ParentLocationTable row = ParentLocationDbHelper.getInstance().queryByDeviceId("child1", "cd1");
            return row != null && row.getAddress() != null && row.getAddress().contains("31.25000, 121.50000");
        }, true);
        await(() -> devices.getAdapter().getItemCount() == 1, true);
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 2000);
        TextView address = devices.getLayoutManager().findViewByPosition(0).findViewById(R.id.device_address_info);
        await(() -> address.getText().toString().contains("31.25000, 121.50000"), true);
        Object hwMap = ReflectionHelpers.getField(map, "huaweiMap");
        await(() -> ((List<?>) ReflectionHelpers.getField(hwMap, "markers")).size() == 1, true);
    }

    @Test
    public void zoomTappedBeforeTheMapIsReadyIgnored() {
        Activity map = Robolectric.buildActivity(BindDeviceLocationActivity.class).create().get();
        map.findViewById(R.id.add_zoom_button).performClick();
        map.findViewById(R.id.minus_zoom_button).performClick();
    }

    @Test
    public void locationPushWithoutDataIgnored() {
        Intent push = new Intent(app, RemotePushIntentService.class).setAction("action.rsp.location.new.parent");
        ReflectionHelpers.callInstanceMethod(IntentService.class,
                Robolectric.buildService(RemotePushIntentService.class, push).create().get(), "onHandleIntent",
                ClassParameter.from(Intent.class, push));
    }

    @Test
    public void deviceRowTapOpensThatDevice() {
        DeviceAddressAdapter adapter = new DeviceAddressAdapter(app);
        adapter.setData(Arrays.asList(new ParentLocationTable(), new ParentLocationTable()));
        List<Integer> tapped = new ArrayList<>();
        adapter.setOnItemClickListener((view, position) -> tapped.add(position));
        RecyclerView.Adapter rows = adapter;
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        RecyclerView.ViewHolder first = rows.createViewHolder(list, 0);
        rows.bindViewHolder(rows.createViewHolder(list, 0), 1);
        rows.bindViewHolder(first, 0);
        first.itemView.performClick();
        assertEquals(Arrays.asList(0), tapped);
    }

    private static ParentLocationTable stored(String device) {
        return ParentLocationDbHelper.getInstance().queryByDeviceId("child1", device);
    }

    @Test
    public void storedLocationRefreshedOnlyWhenOlderThanTenMinutes() throws Exception {
        List<ParentUserLoginDeviceTable> devices = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (String device : new String[] {"cd2", "cd1"}) {
            ParentUserLoginDeviceTable login = new ParentUserLoginDeviceTable();
            login.setUserId("child1");
            login.setDeviceId(device);
            devices.add(login);
            ParentLocationTable row = new ParentLocationTable();
            row.setDeviceId(device);
            row.setAddress("kept");
            row.setTimeStamp(now - ("cd1".equals(device) ? 11 : 5) * 60_000L);
            ParentLocationDbHelper.getInstance().insertOrUpdate(row, "child1", device);
        }
        ParentUserLoginDeviceDbHelper.getInstance().updateByUerId(devices, "child1");
        // each child device uploads a fix now; the cloud lists cd2's (stored 5 min ago) before cd1's (11 min)
        for (String device : new String[] {"cd2", "cd1"}) {
            as("child1", device, "child");
            assertEquals(0, (int) new LocationRequestAgent().uploadSelfLocation("parent1", 30.5, 114.25, 20));
        }
        idle();
        shadowOf(app).clearStartedServices();
        as("parent1", "pd1", "adults");
        app.sendBroadcast(push("3008"));
        await(() -> stored("cd1").getAddress().contains("30.50000, 114.25000"), true);
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.contains("localTime = ")).count());
        assertEquals("kept", stored("cd2").getAddress());
    }

    @Test
    public void deviceLeftByOneChildStaysListedForTheOther() {
        for (String user : new String[] {"child2", "child1"}) {
            List<ParentUserLoginDeviceTable> devices = new ArrayList<>();
            for (String device : "child1".equals(user) ? new String[] {"tab", "cd1"} : new String[] {"tab"}) {
                ParentUserLoginDeviceTable login = new ParentUserLoginDeviceTable();
                login.setUserId(user);
                login.setDeviceId(device);
                devices.add(login);
            }
            ParentUserLoginDeviceDbHelper.getInstance().updateByUerId(devices, user);
        }
        List<ParentUserLoginDeviceTable> left = new ArrayList<>(ParentUserLoginDeviceDbHelper.getInstance()
                .queryDeviceByUserId("child1"));
        left.removeIf(d -> "tab".equals(d.getDeviceId()));
        ParentUserLoginDeviceDbHelper.getInstance().updateByUerId(left, "child1");
        assertEquals(1, ParentUserLoginDeviceDbHelper.getInstance().queryDeviceByUserId("child1").size());
        assertEquals(1, ParentUserLoginDeviceDbHelper.getInstance().queryDeviceByUserId("child2").size());
    }

    @Test
    public void appWeekDetailSumsTheSevenDaysOnly() throws Exception {
        // slot 0 is the day before the week, slot 7 today
        ParentAppUsageTable week = new ParentAppUsageTable("child1", "cd1", TimeUtils.getDayStartMillis(0), 7);
        week.setPackageName("com.example.week");
        week.setTimeString("[3600000,0,0,0,0,0,0,600000]");
        ParentAppUsageDbHelper.getInstance().insert(week);
        Activity detail = Robolectric.buildActivity(ParentAppUsageDetailActivity.class, new Intent()
                .putExtra("studentId", "child1").putExtra("packageName", "com.example.week")).setup().get();
        TextView used = detail.findViewById(R.id.device_week_usage).findViewById(R.id.used_time);
        String tenMinutes = TimeUtils.formatElapsedTime(app, 600000);
        await(() -> idle() && tenMinutes.equals(used.getText().toString()), false);
        CombinedChart chart = detail.findViewById(R.id.device_week_usage).findViewById(R.id.manager_line_chartSeven);
        assertEquals(600000f, chart.getBarData().getYMax(), 0f);
    }
}
