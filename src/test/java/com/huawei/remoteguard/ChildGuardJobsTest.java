package com.huawei.remoteguard;

import static com.huawei.parentcontrol.TestHost.await;
import static com.huawei.parentcontrol.TestHost.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.app.Activity;
import android.app.NotificationManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.PushHost;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper;
import com.huawei.parentcontrol.ui.activity.AgreeConfigActivity;
import java.util.List;

import com.huawei.parentcontrol.data.helper.GrowthAlarmManager;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.ui.activity.HomeActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import com.huawei.hms.support.api.sns.json.FamilyStore;
import com.huawei.hwid.HwIdHost;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.AdultsDeliverPushRequestPdu;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.logic.agent.DeliverPushRequestAgent;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChildGuardJobsTest {
    private Application app;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(LocationLoginClient.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationRequestClient.class, "instance", null);
        app = GuardFamily.start();
        FamilyStore.set(app, "{\"group\":{\"groupID\":\"g1\",\"managerID\":\"parent1\",\"memberNum\":2},"
                + "\"members\":[{\"userID\":\"parent1\",\"role\":0},{\"userID\":\"child1\",\"role\":3}]}");
    }

    @After
    public void tearDown() throws Exception {
        GuardFamily.stop();
    }

    /** Parent pushes to child1 through the cloud; 0 only when the child's token is registered there. */
    private int parentPushesChild(String command) {
        PhoneEnvironmentInfo parent = new PhoneEnvironmentInfo();
        parent.setUserId("parent1").setUserName("p").setDeviceId("pd1").setGroupId("g1").setUserRole("adults");
        AdultsDeliverPushRequestPdu push = new AdultsDeliverPushRequestPdu();
        push.initData(parent);
        push.setTargetUserId("child1");
        DeliverPushMessageDataInfo.FromOrToMessage from = new DeliverPushMessageDataInfo.FromOrToMessage();
        from.setUserId("parent1");
        push.setMessageData(new DeliverPushMessageDataInfo(command, from, new DeliverPushMessageDataInfo.FromOrToMessage()));
        return new DeliverPushRequestAgent().adultsDeliverPush(push);
    }

    private void signInChild() throws Exception {
        ParentUserLoginDeviceTable device = new ParentUserLoginDeviceTable();
        device.setUserId("child1");
        device.setDeviceId("cd1");
        ParentUserLoginDeviceDbHelper.getInstance().updateByUerId(Collections.singletonList(device), "child1");
        assertTrue(parentPushesChild("4039") != 0);
        Bundle account = new Bundle();
        account.putString("userId", "child1");
        account.putString("ageRange", "2");
        account.putString("deviceId", "cd1");
        HwIdHost.signIn(app, account);
        await(() -> parentPushesChild("4039") == 0, true);
    }

    @Test
    public void childSignInRegistersTokenAndSignOutClearsTables() throws Exception {
        signInChild();
        ParentFamilyMemberTable row = new ParentFamilyMemberTable();
        row.setUserId("child1");
        row.setGroupId("g1");
        row.setRole(3);
        ParentFamilyMemberDbHelper.getInstance().insertOrUpdate(row);
        HwIdHost.signOut(app);
        drain();
        assertTrue(ParentFamilyMemberDbHelper.getInstance().queryAllMembers().isEmpty());
        assertTrue(ParentUserLoginDeviceDbHelper.getInstance().queryDeviceByUserId("child1").isEmpty());
        assertEquals(-1, Settings.Secure.getInt(app.getContentResolver(), "account_in_family_and_administer", 0));
    }

    @Test
    public void push3004SetsRecheckAlarmAndNoticeShowsGrowthDialog() throws Exception {
        signInChild();
        assertEquals(0, parentPushesChild("3004"));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        await(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> GrowthAlarmManager.ACTION_REQUEST_GROWTH_ALARM
                .equals(shadowOf(a.operation).getSavedIntent().getAction())), true);

        Robolectric.buildService(ControlService.class,
                new Intent(app, ControlService.class).setAction(GrowthAlarmManager.ACTION_NOTICE_GROWTH_ALARM)).create()
                .startCommand(0, 1);
        await(() -> RemoteGuardKeyValueDbHelper.getInstance().getChildNotice() == 1, true);
        Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.textView) != null);
        assertTrue(RemoteGuardKeyValueDbHelper.getInstance().getChildNotice() != 1);
    }
    @Test
    public void contractFromParentShownAndAcceptedReplacesLocalRules() throws Exception {
        Bundle account = new Bundle();
        account.putString("userId", "child1");
        account.putString("accountName", "kid@name");
        HwIdHost.signIn(app, account);
        drain();
        String token = HmsInstanceId.getInstance(app).getToken("10518873", "HCM");
        PushHost.deliver(app, token, "{\"command\":\"1025\",\"toUserName\":\"kid@name\",\"fromUserId\":\"parent1\",\"fromUserName\":\"mum\","
                + "\"durations\":[{\"ruleName\":\"school\",\"duration\":90,\"days\":\"1,2,3,4,5\"}],"
                + "\"timeList\":[{\"start\":1320,\"end\":1860,\"days\":\"1,2,3,4,5,6,7\"}]}");
        drain();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Intent open = shadowOf(shadowOf(nm).getNotification(330).actions[0].actionIntent).getSavedIntent();
        Activity activity = Robolectric.buildActivity(AgreeConfigActivity.class, open).setup().get();
        activity.findViewById(R.id.btn_agree_child).performClick();
        await(() -> activity.isFinishing() && DeactivationTimeHelper.getRules(app).size() == 1, true);
        List<DailyTimeRule> daily = RulesDbHelper.getInstance().getDailyRules(app);
        assertTrue(daily.size() == 1 && daily.get(0).getTotalTime() == 90 && "school".equals(daily.get(0).getRuleName()));
        DeactivationTimeRule bed = DeactivationTimeHelper.getRules(app).get(0);
        assertTrue(bed.getStart() == 1320 && bed.getEnd() == 1860);
    }
}
