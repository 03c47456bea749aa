package com.huawei.remoteguard;

import static com.huawei.parentcontrol.TestHost.await;
import static com.huawei.parentcontrol.TestHost.drain;
import static com.huawei.remoteguard.GuardFamily.as;
import static com.huawei.remoteguard.GuardFamily.family;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.support.api.sns.json.FamilyStore;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.helper.RemoteInstallHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.remoteguard.service.RemoteInstallService;
import com.huawei.remoteguard.ui.activity.InstallReplyActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InstallApprovalJobTest {
    private static final String PKG = "com.example.game";

    private Application app;

    private NotificationManager nm;

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = GuardFamily.start();
        nm = app.getSystemService(NotificationManager.class);
        RemoteInstallHelper.deleteRemoteInstall(app, PKG);
    }

    @After
    public void tearDown() throws Exception {
        screens.forEach(screen -> screen.pause().stop().destroy());
        GuardFamily.stop();
    }

    /** The app market asks the guarded child's phone for approval, as its install restriction does. */
    private ActivityController<ConfirmPasswordActivity> marketAsks() {
        Intent intent = new Intent().putExtra("install_package_name", PKG).putExtra("install_app_name", "Game")
                .putExtra("fromWhere", "apprating");
        ActivityController<ConfirmPasswordActivity> controller =
                Robolectric.buildActivity(ConfirmPasswordActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage("com.huawei.appmarket");
        screens.add(controller.setup());
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The child sends the request; the parent's phone, in the background, shows it and the parent answers. */
    private void childAsksAndParentAnswers(int button) throws Exception {
        family();
        FamilyStore.set(app, "{\"group\":{\"groupID\":\"g1\",\"managerID\":\"parent1\",\"memberNum\":2},"
                + "\"members\":[{\"userID\":\"parent1\",\"role\":0},{\"userID\":\"child1\",\"role\":3}],"
                + "\"devices\":{\"child1\":[{\"deviceType\":\"phone\",\"deviceID1\":\"cd1\",\"deviceIdType1\":9,\"deviceIdType2\":0}]}}");
        ParentFamilyMemberTable child = new ParentFamilyMemberTable();
        child.setUserId("child1");
        child.setGroupId("g1");
        child.setRole(3);
        child.setGuardStatus(0);
        ParentFamilyMemberDbHelper.getInstance().insertOrUpdate(child);
        new ProviderSettingsHelper().setParentRemoteGuardStatus(app, true);
        RemoteGuardKeyValueDbHelper.getInstance().setLoginUserId("child1");
        as("child1", "cd1", "child");
        drain();
        ActivityController<ConfirmPasswordActivity> ask = marketAsks();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The push must reach this one-JVM "phone" only after the parent signs in, as it reaches the parent's phone.
        sent("getFamilyMemberList get memberList", "child to parent onResponse -> retCode:0");
        assertEquals(3, RemoteInstallHelper.queryAppRequestStatus(app, PKG));

        as("parent1", "pd1", "adults");
        screens.remove(ask.pause().stop().destroy());
        await(() -> shadowOf(nm).getNotification(1000) != null, true);
        Intent open = shadowOf(shadowOf(nm).getNotification(1000).contentIntent).getSavedIntent();
        screens.add(Robolectric.buildActivity(InstallReplyActivity.class, open).setup());
        await(() -> idle() && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = shadowOf(app).getNextStartedService();
        assertEquals(RemoteInstallService.class.getName(), reply.getComponent().getClassName());
        ReflectionHelpers.callInstanceMethod(IntentService.class,
                Robolectric.buildService(RemoteInstallService.class, reply).create().get(), "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, reply));
        sent("replyInstall type", "replyInstall retCode:0");
        as("child1", "cd1", "child");
        await(() -> shadowOf(nm).getNotification(410) != null, true);
    }

    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Runs main-looper tasks until the request is under way, then waits for the cloud's answer without running more. */
    private static void sent(String underWay, String answered) throws Exception {
        await(() -> {
            if (!logged(underWay)) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            return logged(answered);
        }, false);
    }

    @Test
    public void parentAgreesChildToldWithAppMarketLinkAndInstallAllowed() throws Exception {
        childAsksAndParentAnswers(DialogInterface.BUTTON_POSITIVE);
        Notification told = shadowOf(nm).getNotification(410);
        Intent detail = shadowOf(told.contentIntent).getSavedIntent();
        assertEquals("com.huawei.appmarket.intent.action.AppDetail", detail.getAction());
        assertEquals(PKG, detail.getStringExtra("APP_PACKAGENAME"));
        assertEquals("com.huawei.appmarket", detail.getPackage());

        Activity again = marketAsks().get();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(PKG, shadowOf(again).getResultIntent().getStringExtra("install_package_name"));
        assertEquals(1, RemoteInstallHelper.queryAppRequestStatus(app, PKG));
    }

    @Test
    public void parentRefusesChildToldAndNextRequestNamesWhoRefused() throws Exception {
        childAsksAndParentAnswers(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(nm).getNotification(410).contentIntent);
        assertEquals(4, RemoteInstallHelper.queryAppRequestStatus(app, PKG));

        Activity again = marketAsks().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing() && !again.isFinishing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("parent1"));
    }
}
