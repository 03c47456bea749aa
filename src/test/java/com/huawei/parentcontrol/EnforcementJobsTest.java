package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.eventmanager.MessageManager;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.logic.InterceptParams;
import com.huawei.parentcontrol.receiver.MainReceiver;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.timeover.DelayTimeOutDialogActivity;
import com.huawei.parentcontrol.timeover.SetBackgroundTextActivity;
import com.huawei.parentcontrol.timeover.TimeOutActivity;
import com.huawei.parentcontrol.ui.activity.AppManageActivity;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.parentcontrol.ui.activity.InterceptActivity;
import com.huawei.parentcontrol.ui.activity.TipDialogActivity;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.view.TextRectView;

import huawei.android.widget.ErrorTipTextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnforcementJobsTest {
    private static final String HELPER = "com.huawei.parentcontrol.ISystemServerHelper";
    private static final Uri SYS = Uri.parse("content://com.huawei.parentcontrol.sys");
    private Application app;
    private ServiceController<ControlService> service;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(MessageManager.class, "mSingleInstance", null);
        ReflectionHelpers.setStaticField(DataManager.class, "single", null);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void controlOn(int mode) {
        SharedPreferencesUtils.setIntValue(app, "guide_choose", mode);
        Settings.Secure.putInt(app.getContentResolver(), "parentcontrol_controlmode_status", mode);
        new ProviderSettingsHelper().setChildStatus(app, true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void call(IBinder binder, int code, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        binder.transact(code, data, reply, 0);
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    private static Parcel helperCall() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(HELPER);
        return data;
    }

    private static void notifyHelper(IBinder helper, Bundle bundle) throws Exception {
        Parcel data = helperCall();
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        call(helper, 2, data);
    }

    private static InterceptParams params(String pkg, int reason) {
        Parcel p = Parcel.obtain();
        p.writeString(pkg);
        p.writeInt(reason);
        p.writeInt(0);
        p.writeInt(1);
        p.writeInt(0);
        p.setDataPosition(0);
        InterceptParams params = InterceptParams.CREATOR.createFromParcel(p);
        p.recycle();
        return params;
    }

    private IBinder bootAndBindHelper() {
        new MainReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ControlService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(ControlService.class, started).create().startCommand(0, 1);
        idle();
        return service.get().onBind(new Intent(HELPER));
    }

    private String sysValue(String path) {
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(SYS, path), null, null, null, null)) {
            return c != null && c.moveToLast() ? c.getString(c.getColumnIndex("value")) : null;
        }
    }

    private String waitSysValue(String path, String suffix) throws InterruptedException {
        String value = null;
        for (int i = 0; i < 50 && (value == null || !value.endsWith(suffix)); i++) {
            Thread.sleep(100);
            idle();
            value = sysValue(path);
        }
        return value;
    }

    private void foreground(IBinder helper, int reason) throws Exception {
        Parcel data = helperCall();
        data.writeInt(reason);
        call(helper, 4, data);
        idle();
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void bootStartsControlServiceThatCountsUsageAndBlocksApps() throws Exception {
        controlOn(1);
        RulesDbHelper.insertRule(app, new DailyTimeRule("all", 1, "1,2,3,4,5,6,7"));
        IBinder helper = bootAndBindHelper();
        foreground(helper, 100);
        Thread.sleep(2300);
        foreground(helper, 101);
        String used = waitSysValue("time_usage", ",2");
        assertTrue(used, used.matches("\\d{8},([2-9]|[1-5]\\d)"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        RulesDbHelper.clearAll(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        foreground(helper, 100);
        assertTrue(awaitStarted().hasCategory(Intent.CATEGORY_HOME));

        Parcel intercept = helperCall();
        intercept.writeInt(1);
        new Intent(Intent.ACTION_MAIN).setPackage("com.example.game").writeToParcel(intercept, 0);
        intercept.writeInt(1);
        params("com.example.game", 1).writeToParcel(intercept, 0);
        call(helper, 1, intercept);
        Intent blocked = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeOutActivity.class.getName(), blocked.getComponent().getClassName());
        InterceptParams shown = blocked.getParcelableExtra("extra_intercept_params");
        assertEquals("com.example.game", shown.getPackageName());
    }

    private List<StatusBarNotification> posted() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        List<StatusBarNotification> list = new ArrayList<>();
        for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
            list.add(n);
        }
        return list;
    }

    private void install(String pkg, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String describe() {
        StringBuilder sb = new StringBuilder();
        for (StatusBarNotification n : posted()) {
            sb.append(n.getId()).append(' ').append(n.getNotification().getChannelId()).append(' ')
                    .append(n.getNotification().extras.get(Notification.EXTRA_TEXT)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void remainingTimeAndRestrictionNotificationsOpenAppManagement() throws Exception {
        controlOn(1);
        install("com.example.game", "Game");
        install("com.example.video", "Video");
        IBinder helper = bootAndBindHelper();
        Bundle remaining = new Bundle();
        remaining.putString("method", "handleSendAppNotification");
        remaining.putString("packageName", "com.example.game");
        remaining.putInt("leftTime", 5);
        remaining.putInt("index", 1);
        notifyHelper(helper, remaining);
        Bundle blocked = new Bundle();
        blocked.putString("method", "sendAppInterceptedNotification");
        blocked.putString("packageName", "com.example.video");
        blocked.putInt("interceptType", 5);
        notifyHelper(helper, blocked);
        idle();
        List<StatusBarNotification> list = new ArrayList<>();
        for (StatusBarNotification n : posted()) {
            if (String.valueOf(n.getNotification().extras.get(Notification.EXTRA_TEXT)).matches("(?s).*(Game|Video).*")) {
                list.add(n);
            }
        }
        assertEquals(describe(), 2, list.size());
        for (StatusBarNotification n : list) {
            Notification notification = n.getNotification();
            assertEquals("reminder_channel_id", notification.getChannelId());
            List<Intent> opened = shadowOf(notification.contentIntent).getSavedIntents() == null ? null
                    : java.util.Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
            assertEquals(AppManageActivity.class.getName(), opened.get(opened.size() - 1).getComponent().getClassName());
        }
        Bundle cancel = new Bundle();
        cancel.putString("method", "cancelInterceptedNotification");
        cancel.putString("packageName", "com.example.video");
        notifyHelper(helper, cancel);
        idle();
        String left = describe();
        assertFalse(left, left.contains("Video"));
        assertTrue(left, left.contains("Game"));
    }

    @Test
    public void clearGroupNotifyRemovesTheGroupTimeNotification() throws Exception {
        controlOn(1);
        install("com.example.game", "Game");
        IBinder helper = bootAndBindHelper();
        Bundle entry = new Bundle();
        entry.putString("packageName", "com.example.game");
        entry.putInt("leftTime", 600);
        entry.putInt("groupId", 1);
        entry.putBoolean("isNeedNotification", true);
        Bundle group = new Bundle();
        group.putString("method", "updateGroupListLeftTimeNotificationMultiWindows");
        group.putParcelableArrayList("packages_info", new ArrayList<>(Collections.singletonList(entry)));
        notifyHelper(helper, group);
        idle();
        assertTrue(describe(), describe().contains("Game"));
        Bundle clear = new Bundle();
        clear.putString("method", "clearGroupNotify");
        notifyHelper(helper, clear);
        idle();
        assertFalse(describe(), describe().contains("Game"));
    }

    private ActivityController<TimeOutActivity> timeOut(String pkg) {
        Intent intent = new Intent(app, TimeOutActivity.class).putExtra("extra_intercept_params", params(pkg, 1));
        return Robolectric.buildActivity(TimeOutActivity.class, intent).setup();
    }

    private String grant() {
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(SYS, "delay_grant"), null, null, null, null)) {
            return c != null && c.moveToLast() ? c.getString(c.getColumnIndex("package_name")) + ","
                    + c.getInt(c.getColumnIndex("minutes")) : null;
        }
    }

    @Test
    public void parentPasswordGrantsFifteenMinutesAndWrongOneNone() {
        controlOn(0);
        new ProviderSettingsHelper().setSixPin(app, false);
        PwdUtils.setPwd(app, "1234");
        FindPswHelper.storeFindPswQuesAndAns(app, "Pet?", "Tom");
        TimeOutActivity timeOut = timeOut("com.example.game").get();
        timeOut.findViewById(R.id.apply_delay_use).performClick();
        idle();
        assertTrue(timeOut.getFragmentManager().findFragmentByTag("TimeOutDialogFragment") != null);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.timeout_options_list);
        for (String pin : new String[] {"9999", "1234"}) {
            options.performItemClick(null, 0, 0);
            Intent ask = shadowOf(timeOut).getNextStartedActivityForResult().intent;
            assertEquals(ConfirmPasswordActivity.class.getName(), ask.getComponent().getClassName());
            Activity confirm = Robolectric.buildActivity(ConfirmPasswordActivity.class, ask).setup().get();
            android.app.Dialog entry = ShadowDialog.getLatestDialog();
            ((ErrorTipTextLayout) entry.findViewById(R.id.password_entry)).getEditText().setText(pin);
            entry.findViewById(R.id.next_button).performClick();
            shadowOf(timeOut).receiveResult(ask, confirm.isFinishing() ? shadowOf(confirm).getResultCode()
                    : Activity.RESULT_CANCELED, shadowOf(confirm).getResultIntent());
            idle();
            assertEquals(pin.equals("1234") ? "com.example.game,15" : null, grant());
        }
        SharedPreferencesUtils.setIntValue(app, "guide_choose", 1);
        TimeOutActivity child = timeOut("com.example.game").get();
        child.findViewById(R.id.apply_delay_use).performClick();
        assertEquals(DelayTimeOutDialogActivity.class.getName(),
                shadowOf(child).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void delayOnTimeUpScreenReusedForAnotherAppIsGrantedToThatApp() {
        controlOn(0);
        new ProviderSettingsHelper().setSixPin(app, false);
        PwdUtils.setPwd(app, "1234");
        FindPswHelper.storeFindPswQuesAndAns(app, "Pet?", "Tom");
        ActivityController<TimeOutActivity> controller = timeOut("com.example.game").pause();
        controller.newIntent(new Intent(app, TimeOutActivity.class)
                .putExtra("extra_intercept_params", params("com.example.video", 1))).resume();
        TimeOutActivity timeOut = controller.get();
        timeOut.findViewById(R.id.apply_delay_use).performClick();
        idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.timeout_options_list)).performItemClick(null, 0, 0);
        Intent ask = shadowOf(timeOut).getNextStartedActivityForResult().intent;
        Activity confirm = Robolectric.buildActivity(ConfirmPasswordActivity.class, ask).setup().get();
        android.app.Dialog entry = ShadowDialog.getLatestDialog();
        ((ErrorTipTextLayout) entry.findViewById(R.id.password_entry)).getEditText().setText("1234");
        entry.findViewById(R.id.next_button).performClick();
        shadowOf(timeOut).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        idle();
        String granted = grant();
        // The stand-in's grant table outlives the test; the other delay test starts from none.
        app.getContentResolver().delete(Uri.withAppendedPath(SYS, "delay_grant"), null, null);
        assertEquals("com.example.video,15", granted);
    }

    @Test
    public void storedSloganIsShownOnTimeUpScreenAndEditorReturnsToIt() {
        controlOn(0);
        SharedPreferencesUtils.setStringValue(app, "slogan_content", "Go outside");
        TimeOutActivity timeOut = timeOut("com.example.game").get();
        assertEquals("Go outside", ((TextRectView) timeOut.findViewById(R.id.rectView)).getContent());
        SetBackgroundTextActivity editor = Robolectric.buildActivity(SetBackgroundTextActivity.class,
                new Intent(app, SetBackgroundTextActivity.class)).setup().get();
        assertEquals("Go outside", ((TextRectView) editor.findViewById(R.id.rectView)).getContent());
        editor.findViewById(R.id.confirm_time_style_image).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("HAS_CHANGE_IMAGE_KEY", false));
    }

    private Intent front(String component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = ComponentName.unflattenFromString(component);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        app.sendBroadcast(new Intent("com.huawei.multiwindow.launcher.action.ENTER_OR_EXIT_MW"),
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(app).getNextStartedActivity();
    }

    private String stoppedAfterTip(Intent tip) {
        assertEquals(TipDialogActivity.class.getName(), tip.getComponent().getClassName());
        TipDialogActivity dialog = Robolectric.buildActivity(TipDialogActivity.class, tip).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isFinishing());
        return shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage();
    }

    private static ActivityManager.RunningAppProcessInfo process(String pkg) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, 1, null);
        info.uid = 1010123;
        return info;
    }

    @Test
    public void listedAppIsStoppedListedActivityOnlyTippedAlsoAfterControlIsTurnedOffAndOn() throws Exception {
        controlOn(1);
        String black = app.getResources().getStringArray(R.array.black_app_array)[0];
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(
                Arrays.asList(process(black), process("com.android.settings")));
        for (int run = 0; run < 2; run++) {
            RulesDbHelper.insertRule(app, new DailyTimeRule("all", 600, "1,2,3,4,5,6,7"));
            bootAndBindHelper();
            assertEquals(null, front(app.getPackageName() + "/.ui.activity.TipDialogActivity"));
            assertNotEquals("com.android.settings", stoppedAfterTip(front("com.android.settings/.MasterClear")));
            assertEquals(black, stoppedAfterTip(front(black + "/.Main")));
            RulesDbHelper.clearAll(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The rule change restarts the usage timer. Its first tick comes from the timer's own thread, finds no
            // time left with the listed app in front and starts HOME. Wait for that start, so that it cannot be
            // taken for the one the game in front causes, however late the tick comes.
            awaitStarted();
            Intent home = front("com.example.game/.Main");
            assertTrue((home != null ? home : awaitStarted()).hasCategory(Intent.CATEGORY_HOME));
            service.get().onStartCommand(new Intent("ACTION_STOP_SERVICE"), 0, 2);
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
            service = null;
            shadowOf(app).clearStartedServices();
        }
    }

    @Test
    public void selfInterceptResetsOnlyWithTheRightPassword() throws Exception {
        controlOn(1);
        new ProviderSettingsHelper().setSixPin(app, false);
        PwdUtils.setPwd(app, "1234");
        FindPswHelper.storeFindPswQuesAndAns(app, "Pet?", "Tom");
        app.getContentResolver().insert(Uri.withAppendedPath(SYS, "ignored_pkg"), valueOf("com.example.game"));
        Intent self = new Intent(app, InterceptActivity.class).putExtra("fromWhere", "self");
        InterceptActivity intercept = Robolectric.buildActivity(InterceptActivity.class, self).setup().get();
        idle();
        Intent ask = shadowOf(intercept).getNextStartedActivityForResult().intent;
        assertEquals(ConfirmPasswordActivity.class.getName(), ask.getComponent().getClassName());
        Activity confirm = Robolectric.buildActivity(ConfirmPasswordActivity.class, ask).setup().get();
        android.app.Dialog entry = ShadowDialog.getLatestDialog();
        for (String pin : new String[] {"9999", "1234"}) {
            ((ErrorTipTextLayout) entry.findViewById(R.id.password_entry)).getEditText().setText(pin);
            entry.findViewById(R.id.next_button).performClick();
            shadowOf(intercept).receiveResult(ask, confirm.isFinishing() ? shadowOf(confirm).getResultCode()
                    : Activity.RESULT_CANCELED, shadowOf(confirm).getResultIntent());
            idle();
            assertEquals(pin.equals("1234") ? "" : "com.example.game", sysValue("ignored_pkg"));
            assertEquals(pin.equals("1234"), intercept.isFinishing());
        }
    }

    private static ContentValues valueOf(String value) {
        ContentValues v = new ContentValues();
        v.put("value", value);
        return v;
    }

    @Test
    public void adbIsForcedOffWhileControlledAndRestoredAfter() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        controlOn(1);
        bootAndBindHelper();
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.ADB_ENABLED));
        assertEquals(1, app.getSharedPreferences("developmentopt", Context.MODE_PRIVATE).getInt("adb_enabled_backup", 999));
        service.destroy();
        service = null;
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.ADB_ENABLED));
    }
}
