package com.huawei.parentcontrol;

import static com.huawei.parentcontrol.TestHost.await;
import static com.huawei.parentcontrol.TestHost.drain;
import static com.huawei.parentcontrol.TestHost.gpsFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.app.AlarmManager;
import com.huawei.parentcontrol.data.gsonstructure.UnusedAlertRule;
import com.huawei.parentcontrol.helper.UnusedAlertHelper;
import com.huawei.parentcontrol.service.UnusedAlertService;
import android.location.Location;
import android.location.LocationManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.PushHost;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import java.nio.charset.StandardCharsets;

import com.huawei.cloudstub.CloudStub;
import com.huawei.hwid.HwIdHost;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.provider.BaseProviderHelper;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.service.MainBinder;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.ui.activity.InviteBindingDialogActivity;
import com.huawei.parentcontrol.ui.activity.UnbindDialogActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {
    private Application app;

    @Before
    public void setUp() {
        TestHost.install();
        ReflectionHelpers.setStaticField(LocationLoginClient.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationRequestClient.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        CloudStub.start(app);
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
        new BaseProviderHelper().setParentControlStatus(app, 1);
        new ProviderSettingsHelper().setLocationShareSwitch(app, 1);
        Bundle account = new Bundle();
        account.putString("userId", "child1");
        account.putString("password", "pw");
        HwIdHost.signIn(app, account);
        ComponentName cn = new ComponentName(app, MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(cn,
                Robolectric.setupService(MainService.class).onBind(new Intent().setComponent(cn)));
        BindInfosProviderHelper.getInstance().clearBindingInfo(app);
    }

    @After
    public void tearDown() {
        HwIdHost.signOut(app);
        CloudStub.stop();
    }

    private InviteBindingDialogActivity invite(String from) {
        Intent intent = new Intent(app, InviteBindingDialogActivity.class).putExtra("fromUserId", from)
                .putExtra("fromUserName", "mum").putExtra("toUserId", "child1");
        return Robolectric.buildActivity(InviteBindingDialogActivity.class, intent).setup().get();
    }

    /** The child accepts parent1's invitation and confirms with the account password. */
    private void acceptInvite() throws Exception {
        invite("parent1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HwIdHost.enterPassword(app, "pw");
        await(() -> bound("parent1"), true);
    }

    /** Registers parent1 with the cloud under this device's push token, which it returns. */
    private String registerParent() throws Exception {
        String token = HmsInstanceId.getInstance(app).getToken("10518873", "HCM");
        as("parent1", "adults");
        RegistrationRequestClient.getInstance().registerAdultCloudToken("mum", "", token);
        return token;
    }

    private static boolean bound(String user) {
        return BindInfosProviderHelper.getInstance().getBindingInfos(RuntimeEnvironment.getApplication())
                .stream().anyMatch(a -> user.equals(a.getUserId()));
    }

    private List<String> cloudMembers() throws Exception {
        List<String> ids = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        LocationRequestClient.getInstance(LocationLoginClient.getInstance(app)).queryMembers(list -> {
            list.forEach(a -> ids.add(a.getUserId()));
            done.set(true);
            return list;
        }, "t-1");
        await(done::get, true);
        return ids;
    }

    @Test
    public void acceptWritesBindingAndRepliesToCloud() throws Exception {
        acceptInvite();
        assertEquals(1, new ProviderSettingsHelper().getScreenTimeManagerStatus(app));
        assertTrue(cloudMembers().contains("parent1"));
    }

    @Test
    public void refuseSendsRefusalAndWritesNothing() throws Exception {
        InviteBindingDialogActivity activity = invite("parent1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(activity::isFinishing, true);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("replyBindRequest.do")));
        assertTrue(!bound("parent1") && !cloudMembers().contains("parent1"));
    }

    @Test
    public void unbindRemovesRowAndCloudMember() throws Exception {
        for (String parent : new String[] {"parent1", "parent2"}) {
            invite(parent);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            HwIdHost.enterPassword(app, "pw");
            await(() -> bound(parent), true);
        }
        UnbindDialogActivity activity = Robolectric.buildActivity(UnbindDialogActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.button_remove).performClick();
        await(activity::isFinishing, true);
        assertEquals(Collections.singletonList("parent2"), cloudMembers());
        app.startService(new Intent(app, MainService.class).setAction("service.MainService.action_request_members"));
        await(() -> !bound("parent1"), true);
        assertTrue(bound("parent2"));
    }

    @Test
    public void unregisteredAccountCallbackGetsNoLaterLoginResult() throws Exception {
        MainBinder binder = (MainBinder) Robolectric.setupService(MainService.class).onBind(new Intent());
        AtomicBoolean removedCalled = new AtomicBoolean();
        AtomicBoolean keptCalled = new AtomicBoolean();
        AccountUpdater removed = (result, info) -> {
            removedCalled.set(true);
            return info;
        };
        binder.registerCallback(removed);
        binder.unregisterCallback(removed);
        binder.registerCallback((result, info) -> {
            keptCalled.set(true);
            return info;
        });
        await(keptCalled::get, true);
        assertTrue(!removedCalled.get());
    }

    private void as(String user, String role) {
        PhoneEnvironmentInfo env = new PhoneEnvironmentInfo();
        env.setUserId(user).setUserName(user + "@name").setDeviceId(user + "-dev").setGroupId("g1").setUserRole(role);
        RegistrationRequestClient.getInstance().setPhoneEnvironmentInfo(env);
        Bundle account = new Bundle();
        account.putString("userId", user);
        account.putString("accountName", user + "@name");
        account.putString("password", "pw");
        HwIdHost.signIn(app, account);
    }

    // A bound child's phone receives the parent's fence strategy with the given fences.
    private void deliverFences(String fenceList) throws Exception {
        registerParent();
        as("child1", "child");
        acceptInvite();
        com.huawei.parentcontrol.data.gsonstructure.StrategyInfo info = new com.huawei.parentcontrol.data.gsonstructure.StrategyInfo();
        info.setStrategyType("geoFence");
        info.setVersion("1");
        info.setContent("{\"childUserId\":\"child1\",\"fenceList\":[" + fenceList + "]}");
        com.huawei.parentcontrol.data.helper.StrategyApplyHelper.enqueue(Collections.singletonList(info));
    }

    private boolean pushed(String text) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> PushHost.ACTION_PUSH_MSG.equals(i.getAction()))
                .anyMatch(i -> new String(i.getByteArrayExtra(PushHost.EXTRA_PUSH_MSG), StandardCharsets.UTF_8)
                        .contains(text));
    }

    @Test
    public void locationRequestPushRepliesLocationToRequester() throws Exception {
        String token = registerParent();
        as("child1", "child");
        RegistrationRequestClient.getInstance().registerChildCloudToken("kid", "", "qr", token);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        drain();
        PushHost.deliver(app, token, "{\"command\":\"4006\",\"toUserId\":\"child1\",\"toUserName\":\"child1@name\",\"fromUserId\":\"parent1\"}");
        drain();
        gpsFix(31.25, 121.5);
        await(() -> pushed("\"command\":\"3008\",\"fromMessage\":{\"userId\":\"child1\""), true);
    }

    @Test
    public void marketPushWithCloudCodeRepliesRatingStatus() throws Exception {
        String token = registerParent();
        as("child1", "child");
        acceptInvite();
        drain();
        PushHost.deliver(app, token, "{\"command\":\"4026\",\"toUserId\":\"child1\",\"toUserName\":\"child1@name\",\"fromUserId\":\"parent1\"}");
        drain();
        await(() -> pushed("\"command\":\"1027\""), true);
    }

    @Test
    public void unusedClockFiresPushToBoundMembers() throws Exception {
        registerParent();
        as("child1", "child");
        acceptInvite();
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        UnusedAlertRule rule = new UnusedAlertRule();
        rule.setUnusedAlertStatus(1);
        rule.setUnusedAlertDuration(3600000);
        UnusedAlertHelper.saveUnusedAlertStrategy(app, rule, true);
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        UnusedAlertService.start(app, "service.UnusedAlertService.start_unused_clock", null);
        drain();
        UnusedAlertService.start(app, "service.UnusedAlertService.stop_unused_clock", null);
        drain();
        assertTrue(alarms.getNextScheduledAlarm() == null);
        UnusedAlertService.start(app, "service.UnusedAlertService.start_unused_clock", null);
        drain();
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 3600000) < 60000);
        app.startService(shadowOf(alarm.operation).getSavedIntent());
        await(() -> pushed("1028"), true);
    }

    @Test
    public void fenceStrategyStoredAndEnterLeaveReported() throws Exception {
        deliverFences("{\"fenceId\":\"home\",\"fenceName\":\"home\","
                + "\"centerLatitude\":31.25,\"centerLongitude\":121.5,\"fenceRadius\":200,\"familyUserId\":\"child1\",\"createTime\":\"2026-01-01 08:00:00\"}");
        await(() -> com.huawei.parentcontrol.helper.binding.GeoFenceDbHelper.getInstance().selectFenceList("child1").size() == 1, true);
        LocationManager lm = app.getSystemService(LocationManager.class);
        for (double lat : new double[] {31.2501, 31.3}) {
            app.startService(new Intent(app, com.huawei.parentcontrol.service.GeoFenceService.class)
                    .setAction("service.GeoFenceService.check_soft_fence"));
            drain();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(121.5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            String in = lat < 31.26 ? "1" : "0";
            await(() -> pushed("\"fenceId\":\"home\",\"inFence\":" + in), true);
        }
    }

    @Test
    public void eachAlertedFenceKeepsItsOwnReminderAlarm() throws Exception {
        String fence = "{\"fenceId\":\"%s\",\"fenceName\":\"%s\",\"centerLatitude\":31.25,\"centerLongitude\":121.5,"
                + "\"fenceRadius\":200,\"alertStatus\":1,\"alertDays\":\"1,2,3,4,5,6,7\",\"alertTime\":1200,"
                + "\"familyUserId\":\"child1\",\"createTime\":\"2026-01-01 08:00:00\"}";
        deliverFences(String.format(fence, "home", "home") + "," + String.format(fence, "school", "school"));
        java.util.function.Supplier<List<String>> reminded = () -> {
            List<String> fenceIds = new ArrayList<>();
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                    : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                if (fired.getComponent() != null && fired.getComponent().getClassName().endsWith("OnTimeReminderService")) {
                    fenceIds.add(fired.getStringExtra("alarm_fenceId"));
                }
            }
            Collections.sort(fenceIds);
            return fenceIds;
        };
        await(() -> reminded.get().size() == 2, true);
        assertEquals(java.util.Arrays.asList("home", "school"), reminded.get());
    }

    @Test
    public void familyLocationShowsQrCodeAndBoundMembers() throws Exception {
        acceptInvite();
        com.huawei.parentcontrol.ui.activity.FamilyLocationActivity activity = Robolectric.buildActivity(
                com.huawei.parentcontrol.ui.activity.FamilyLocationActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.progress_wait).getVisibility() == android.view.View.GONE
                && ((android.widget.ImageView) activity.findViewById(R.id.qr_image)).getDrawable()
                        instanceof android.graphics.drawable.BitmapDrawable, true);
        shadowOf(activity).clickMenuItem(R.id.show_bind_list);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment list = (androidx.fragment.app.DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("BindListDialog");
        ArrayList<com.huawei.parentcontrol.data.BindInfo> infos = list.requireArguments().getParcelableArrayList("bind_list");
        assertTrue(infos.size() == 1 && "parent1".equals(infos.get(0).getBindUserId()));
    }
}
