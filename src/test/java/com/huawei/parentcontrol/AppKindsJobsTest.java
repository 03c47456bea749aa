package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.appsupplements.AppSupplements;
import com.huawei.parentcontrol.appsupplements.AppSupplementsRegistry;
import com.huawei.parentcontrol.helper.LaunchAppProviderHelper;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.ui.activity.AppManageActivity;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.cloudstub.MarketStub;
import com.huawei.parentcontrol.data.appkindinfo.QueryAppTypeService;
import com.huawei.parentcontrol.data.appkindinfo.database.AppTypeHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.ui.activity.PrivacyActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** App kinds from the market (or the bundled list), meta services. */
@RunWith(RobolectricTestRunner.class)
public class AppKindsJobsTest {
    static {
        // The market host the app names resolves to this machine, where MarketStub serves it.
        TestHost.mapToLoopback("appstore.example");
    }

    private Application app;
    private int finished;

    @Before
    public void setUp() {
        // Ability control (meta services) needs API 5 of the vendor's OS; ContentRatingUtils reads it once when it loads.
        ShadowSystemProperties.override("hw_sc.build.os.apiversion", "5");
        TestHost.install();
        ReflectionHelpers.setStaticField(AppTypeHelper.class, "mInstance", null);
        app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished++;
            }
        }, new IntentFilter("com.huawei.parentcontrol.ACTION_FINISH_QUERY"));
    }

    @After
    public void tearDown() {
        MarketStub.stop();
    }

    private void installLauncherApp(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    /** Agrees on the privacy screen and runs the query service it starts, until the finish broadcast. */
    private void agreeAndRunQuery(int expectedFinished) throws Exception {
        Robolectric.buildActivity(PrivacyActivity.class).setup().get()
                .findViewById(R.id.tv_privacy_confirm_agree).performClick();
        runQueryService(expectedFinished);
    }

    private void runQueryService(int expectedFinished) throws Exception {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (QueryAppTypeService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(QueryAppTypeService.class, service).create().startCommand(0, 1);
                await(() -> finished == expectedFinished);
                return;
            }
        }
        throw new AssertionError("QueryAppTypeService not started");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The stored kind and its source ("1" market, "0" bundled list), or null when there is no row. */
    private String storedKind(String pkg) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("app_kind_info.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
                Cursor c = db.rawQuery("SELECT type_id, source FROM app_table WHERE package_name=?", new String[] {pkg})) {
            return c.moveToFirst() ? c.getInt(0) + "/" + c.getString(1) : null;
        }
    }

    private int restriction(String pkg) {
        return AppTypeProviderHelper.getInstance().getType(app, pkg);
    }

    @Test
    public void marketKindsStoredAndDefaultRestrictionsSetOnce() throws Exception {
        MarketStub.start();
        MarketStub.put("com.example.game", "15");
        MarketStub.put("com.example.video", "23");
        MarketStub.put("com.example.chess", "2");
        installLauncherApp("com.example.game");
        installLauncherApp("com.example.video");
        installLauncherApp("com.example.notes");
        agreeAndRunQuery(1);
        assertEquals("0/1", storedKind("com.example.game"));
        assertEquals("1/1", storedKind("com.example.video"));
        assertEquals("-1/1", storedKind("com.example.notes"));
        assertEquals(1, restriction("com.example.game"));
        assertEquals(1, restriction("com.example.video"));
        assertTrue(restriction("com.example.notes") != 1);

        installLauncherApp("com.example.chess");
        PrivacyActivity.initQueryService(app);
        runQueryService(2);
        assertEquals("0/1", storedKind("com.example.chess"));
        assertTrue(restriction("com.example.chess") != 1);
    }

    private int launchStatus(String pkg) {
        com.huawei.parentcontrol.data.LaunchAppInfo info = LaunchAppProviderHelper.queryLaunchAppInfo(app, pkg);
        return info == null ? -1 : info.getAppStatus();
    }

    /** The system server routes a package event to the control service with the app's extras. */
    private static Intent route(String action, String pkg) {
        return new Intent(action).putExtra("PACKAGE_DATA", pkg).putExtra("PACKAGE_NAME", pkg);
    }

    @Test
    public void metaServiceAddedAndRemovedKeepsMetaListAndStats() throws Exception {
        assertTrue(ContentRatingUtils.isAbilityControlSupported());
        String meta = "com.example.metaservice";
        PackageInfo info = new PackageInfo();
        info.packageName = meta;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = meta;
        info.applicationInfo.nonLocalizedLabel = "Meta";
        ReflectionHelpers.setField(info.applicationInfo, "privateFlags",
                (int) ReflectionHelpers.getStaticField(ApplicationInfo.class, "PRIVATE_FLAG_INSTANT"));
        shadowOf(app.getPackageManager()).installPackage(info);
        long start = Math.max(TimeUtils.getTodayStartTime(), System.currentTimeMillis() - 3600_000L) + 1000;
        for (int type : new int[] {UsageEvents.Event.ACTIVITY_RESUMED, UsageEvents.Event.ACTIVITY_PAUSED}) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(EventBuilder.buildEvent().setPackage(meta)
                    .setClass(meta + ".Ability").setTimeStamp(start).setEventType(type).setInstanceId(1).build());
            start += 600_000L;
        }
        AppSupplements metaApps = AppSupplementsRegistry.getSupplements("meta_app");
        assertFalse(metaApps.isShowApp(meta));

        ServiceController<ControlService> control = Robolectric.buildService(ControlService.class,
                route(Intent.ACTION_PACKAGE_ADDED, meta)).create().startCommand(0, 1);
        await(() -> launchStatus(meta) == 3);
        assertTrue(metaApps.isShowApp(meta));
        assertEquals(1, restriction(meta));
        AppManageActivity activity = Robolectric.buildActivity(AppManageActivity.class, new Intent()).setup().get();
        View day = activity.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView dayList = day.findViewById(R.id.app_stat_list);
        await(() -> dayList.getAdapter().getItemCount() == 1);

        shadowOf(app.getPackageManager()).deletePackage(meta);
        control.withIntent(route(Intent.ACTION_PACKAGE_REMOVED, meta)).startCommand(0, 2);
        assertFalse(metaApps.isShowApp(meta));
        assertEquals(4, launchStatus(meta));
        assertEquals(-1, restriction(meta));
    }

    @Test
    public void marketDownFallsBackToBundledList() throws Exception {
        installLauncherApp("com.huawei.himovie");
        installLauncherApp("com.huawei.gamebox");
        installLauncherApp("com.example.notes");
        agreeAndRunQuery(1);
        assertEquals("1/0", storedKind("com.huawei.himovie"));
        assertEquals("0/0", storedKind("com.huawei.gamebox"));
        assertNull(storedKind("com.example.notes"));
        assertEquals(1, restriction("com.huawei.himovie"));
        assertEquals(1, restriction("com.huawei.gamebox"));
        assertFalse(restriction("com.example.notes") == 1);
    }
}
