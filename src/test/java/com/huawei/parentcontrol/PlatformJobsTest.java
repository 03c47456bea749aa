package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.PushHost;
import com.huawei.hwid.HwIdHost;
import com.huawei.parentcontrol.helper.provider.BaseProviderHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.provider.BackupProvider;
import com.huawei.parentcontrol.provider.ContentProviders;
import com.huawei.parentcontrol.provider.KeyValueTableUtil;
import com.huawei.parentcontrol.provider.SettingsSearchSupportProvider;
import com.huawei.parentcontrol.receiver.MainReceiver;
import com.huawei.parentcontrol.receiver.ReplacedReceiver;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.service.IRemoteParentControlService;
import com.huawei.parentcontrol.service.LocationIntentService;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.service.RemoteParentControlService;
import com.huawei.parentcontrol.settingsearch.SettingSearchProvider;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.remoteguard.service.RemotePushIntentService;

import android.content.ContentValues;
import android.text.TextUtils;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.receiver.ControlAccountReceiver;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Platform glue: push intake, account reactions, boot/upgrade, OEMINFO, backup, provider API, search, binder. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        System.setProperty("protectarea.dir", Files.createTempDirectory("protect_area").toString());
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
    }

    private Intent nextService(Class<?> type) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(app).getNextStartedService();
            }
            if (intent != null) {
                return intent;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    private static Bundle account(String userId, String name) {
        Bundle account = new Bundle();
        account.putString("userId", userId);
        account.putString("accountName", name);
        return account;
    }

    @Test
    public void pushTokenAndMessagesReachTheirHandlers() throws Exception {
        new BaseProviderHelper().setParentControlStatus(app, 1);
        HwIdHost.signIn(app, account("p1", "parent@example"));
        String token = HmsInstanceId.getInstance(app).getToken("10518873", "HCM");
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").setPackage(app.getPackageName())
                .putExtra("device_token", token));
        Intent tokenIntent = nextService(MainService.class);
        assertEquals("push.action.on_push_token", tokenIntent.getAction());
        assertEquals(token, tokenIntent.getStringExtra("push_token"));

        String reply = "{\"command\":\"3049\",\"toUserName\":\"parent@example\",\"fromMessage\":{\"userId\":\"p2\","
                + "\"nickName\":\"Mum\"},\"subjectMsg\":{\"ack\":0,\"req\":30,\"data\":\"{\\\"appUsedDelay\\\":"
                + "{\\\"appName\\\":\\\"Game\\\",\\\"applyId\\\":\\\"com.game\\\",\\\"targetUserId\\\":\\\"c1\\\"}}\"}}";
        assertTrue(PushHost.deliver(app, token, reply));
        Intent msg = nextService(MainService.class);
        assertEquals("push.action.on_push_msg", msg.getAction());
        Robolectric.buildService(MainService.class, msg).create().startCommand(0, 1);
        Robolectric.buildService(LocationIntentService.class, nextService(LocationIntentService.class)).create()
                .startCommand(0, 2);
        Intent parent = nextService(RemotePushIntentService.class);
        assertEquals("action.delay.reply.to.parent", parent.getAction());
        Robolectric.buildService(RemotePushIntentService.class, parent).create().startCommand(0, 3);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 250 && shadowOf(nm).getNotification(1002) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(shadowOf(nm).getNotification(1002));

        String child = "{\"command\":\"4015\",\"toUserName\":\"parent@example\",\"fromUserId\":\"p2\"}";
        assertTrue(PushHost.deliver(app, token, child));
        Robolectric.buildService(MainService.class, nextService(MainService.class)).create().startCommand(0, 4);
        Robolectric.buildService(LocationIntentService.class, nextService(LocationIntentService.class)).create()
                .startCommand(0, 5);
        assertEquals("action.report.app.list.child", nextService(MainService.class).getAction());
    }

    @Test
    public void pushForAnotherUserIsDropped() {
        new BaseProviderHelper().setParentControlStatus(app, 1);
        HwIdHost.signIn(app, account("p1", "parent@example"));
        String token = pushToken();
        assertTrue(PushHost.deliver(app, token, "{\"command\":\"3013\",\"toUserName\":\"someone@else\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    private String pushToken() {
        try {
            return HmsInstanceId.getInstance(app).getToken("10518873", "HCM");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bootRestartsControlAndSyncsEyeProtection() throws Exception {
        new BaseProviderHelper().setParentControlStatus(app, 1);
        Settings.Secure.putInt(app.getContentResolver(), "KidsSmartEyeProtection_Status", 1);
        new MainReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(nextService(ControlService.class));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "KidsSmartEyeProtection_Status"));
    }

    @Test
    public void bootOnOwnPhoneWithScreenTimeOnLeavesChildModeOff() throws Exception {
        SharedPreferencesUtils.setIntValue(app, "guide_choose", 0);
        new ProviderSettingsHelper().setChildStatus(app, false);
        new ProviderSettingsHelper().setScreenTimeStatusOn(app);
        new MainReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(nextService(ControlService.class));
        assertEquals(0, new ProviderSettingsHelper().getChildModeStatus(app));
    }

    @Test
    public void bootWithControlOffStartsNothing() {
        new BaseProviderHelper().setParentControlStatus(app, 0);
        new MainReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(nextServiceNow(ControlService.class));
    }

    private Intent nextServiceNow(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void upgradeRestartsControl() {
        new BaseProviderHelper().setParentControlStatus(app, 1);
        new ReplacedReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNotNull(nextService(ControlService.class));
    }

    @Test
    public void providerCallsWriteRowsAndNotify() {
        ContentResolver resolver = app.getContentResolver();
        Robolectric.setupContentProvider(ContentProviders.class, "com.huawei.parentcontrol");
        Bundle extras = new Bundle();
        extras.putStringArrayList("sql_list", new ArrayList<>(Arrays.asList(
                "INSERT INTO app_time (package_name, time_total) VALUES ('com.game', 30)")));
        extras.putStringArrayList("need_notify_uri_path",
                new ArrayList<>(Arrays.asList("content://com.huawei.parentcontrol/app_time")));
        resolver.call(Uri.parse("content://com.huawei.parentcontrol"), "exec_transaction", null, extras);
        try (Cursor cursor = resolver.query(Uri.parse("content://com.huawei.parentcontrol/app_time"), null,
                "package_name=?", new String[] {"com.game"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(30, cursor.getInt(cursor.getColumnIndex("time_total")));
        }
        assertFalse(shadowOf(resolver).getNotifiedUris().isEmpty());
        try (Cursor cursor = resolver.query(ParentControlUris.hasHistoryData, null, "controlMode",
                new String[] {ParentModeType.FOR_ME_COMMON.getName()}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(ParentControlUris.disabledValue, cursor.getString(cursor.getColumnIndex("value")));
        }
    }

    @Test
    public void providerRefusesCallerWithoutPermission() {
        ContentResolver resolver = app.getContentResolver();
        Robolectric.setupContentProvider(ContentProviders.class, "com.huawei.parentcontrol");
        Bundle extras = new Bundle();
        extras.putStringArrayList("sql_list", new ArrayList<>(Arrays.asList(
                "INSERT INTO app_time (package_name, time_total) VALUES ('com.evil', 1)")));
        extras.putStringArrayList("need_notify_uri_path",
                new ArrayList<>(Arrays.asList("content://com.huawei.parentcontrol/app_time")));
        ShadowBinder.setCallingPid(Binder.getCallingPid() + 1000);
        try {
            assertNull(resolver.call(Uri.parse("content://com.huawei.parentcontrol"), "exec_kill_service_process",
                    null, extras));
            resolver.call(Uri.parse("content://com.huawei.parentcontrol"), "exec_transaction", null, extras);
        } finally {
            ShadowBinder.reset();
        }
        try (Cursor cursor = resolver.query(Uri.parse("content://com.huawei.parentcontrol/app_time"), null,
                "package_name=?", new String[] {"com.evil"}, null)) {
            assertFalse(cursor.moveToFirst());
        }
    }

    @Test
    public void settingAValueForOneParentModeUpdatesOnlyThatModesRow() {
        SharedPreferencesUtils.setIntValue(app, "guide_choose", 0);
        KeyValueTableUtil.saveKeyValue(app, ParentModeType.FOR_ME_COMMON, ParentControlUris.sixPin, "six_pin", "true");
        KeyValueTableUtil.saveKeyValue(app, ParentModeType.FOR_CHILD_COMMON, ParentControlUris.sixPin, "six_pin", "true");
        assertTrue(new ProviderSettingsHelper().setValue(app, ParentControlUris.sixPin, "six_pin", "false",
                ParentModeType.FOR_CHILD_COMMON.getName()));
        assertEquals("false", KeyValueTableUtil.queryValue(app, ParentModeType.FOR_CHILD_COMMON, ParentControlUris.sixPin));
        assertEquals("true", KeyValueTableUtil.queryValue(app, ParentModeType.FOR_ME_COMMON, ParentControlUris.sixPin));
    }

    @Test
    public void accountSignOutClearsCacheAndLogsOut() {
        new ProviderSettingsHelper().setLocationShareSwitch(app, 1);
        CeSpDataHelper.setStudentUserId(app, "c1");
        HwIdHost.signIn(app, account("c1", "child@example"));
        HwIdHost.signOut(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TextUtils.isEmpty(CeSpDataHelper.getStudentUserId(app)));
        Intent logout = nextService(MainService.class);
        assertEquals("com.huawei.parentcontrol.Action.logout", logout.getAction());
        assertEquals("c1", logout.getStringExtra("userId"));
    }

    @Test
    public void controlAccountReceiverFollowsLoginAndLogout() {
        new ProviderSettingsHelper().setLocationShareSwitch(app, 1);
        ControlAccountReceiver receiver = new ControlAccountReceiver();
        receiver.onReceive(app, new Intent("com.huawei.hwid.loginSuccess.anonymous"));
        assertEquals("com.huawei.parentcontrol.Action.login", nextService(MainService.class).getAction());
        receiver.onReceive(app, new Intent("com.huawei.hwid.ACTION_REMOVE_ACCOUNT").putExtra("userId", "c1"));
        Intent logout = nextService(MainService.class);
        assertEquals("com.huawei.parentcontrol.Action.logout", logout.getAction());
        Intent state = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            state = "action.account_change_state".equals(sent.getAction()) ? sent : state;
        }
        assertFalse(state.getBooleanExtra("state", true));
        new ProviderSettingsHelper().setLocationShareSwitch(app, 0);
        receiver.onReceive(app, new Intent("com.huawei.hwid.loginSuccess.anonymous"));
        assertNull(nextServiceNow(MainService.class));
    }

    @Test
    public void oemInfoKeepsControlAcrossWipe() {
        new BaseProviderHelper().setParentControlStatus(app, 1);
        PwdUtils.setPwd(app, "2468");
        OemInfoRecoverDataUtils.setParentControlPassword("2468");
        FindPswHelper.storeFindPswInfo(app, "pet", "answerhash", "answersalt");
        OemInfoRecoverDataUtils.setParentAccountToOeminfo("parent@example");
        OemInfoRecoverDataUtils.setParentCookieToOeminfo("cookie");
        OemInfoRecoverDataUtils.setParentUidToOeminfo("p1");
        OemInfoRecoverDataUtils.saveAllSettings(app);
        OemInfoRecoverDataUtils.setStateToOeminfo(1);
        PwdUtils.setPwd(app, "0000");
        assertFalse(PwdUtils.verifyPwd(app, "2468"));
        assertTrue(OemInfoRecoverDataUtils.restoreAllHwParentControlInfo(app));
        assertTrue(PwdUtils.verifyPwd(app, "2468"));
        // the four-digit PIN, stored as a hash, is asked for in the free password field, not six boxes
        assertFalse(SharedPreferencesUtils.getBooleanValue(app, "is_six_pin_password")
                || new ProviderSettingsHelper().getSixPin(app));
        assertEquals("answersalt", FindPswHelper.getFindPswSalt(app));
        assertEquals(ParentModeType.FOR_CHILD_COMMON, CommonUtils.getCurrentControlModeCode(app));
        assertNotNull(nextService(ControlService.class));
        OemInfoRecoverDataUtils.clearOeminfo();
        assertFalse(OemInfoRecoverDataUtils.restoreAllHwParentControlInfo(app));
    }

    @Test
    public void backupExportsAndRestoresTables() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Robolectric.setupContentProvider(BackupProvider.class, "com.huawei.parentcontrol.provider.BackupProvider");
        Uri base = Uri.parse("content://com.huawei.parentcontrol.provider.BackupProvider");
        SharedPreferencesUtils.setIntValue(app, "guide_choose", 0);
        Bundle query = resolver.call(base, "backup_query", "restore", null);
        assertTrue(query.getStringArrayList("uri_list").contains(base + "/bedtime_table"));
        Bundle backup = resolver.call(base, "backup_query", "backup", null);
        assertTrue(backup.getStringArrayList("uri_list").contains(base + "/bedtime_table"));
        assertTrue(resolver.call(base, "backup_recover_start", null, new Bundle()).getBoolean("permit"));
        ContentValues row = new ContentValues();
        row.put("switch_status", 1);
        row.put("start_time", 1320);
        row.put("end_time", 420);
        resolver.insert(Uri.parse(base + "/bedtime_table"), row);
        try (Cursor cursor = resolver.query(Uri.parse(base + "/bedtime_table"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1320, cursor.getInt(cursor.getColumnIndex("start_time")));
        }
        try (java.io.InputStream in = resolver.openInputStream(Uri.parse(base + "/com.huawei.parentcontrol_preferences"))) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("guide_choose"));
        }
        ContentValues status = new ContentValues();
        status.put("key", "parentcontrol_screentime_status");
        status.put("value", "1");
        resolver.insert(Uri.parse(base + "/base_key_value"), status);
        resolver.call(base, "backup_recover_complete", null, null);
        assertEquals(1, Settings.Secure.getInt(resolver, "parentcontrol_screentime_status", 0));
        try (Cursor cursor = resolver.query(Uri.parse(base + "/bedtime_table"), null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        ShadowBinder.setCallingPid(Binder.getCallingPid() + 1000);
        try {
            assertNull(resolver.call(base, "backup_query", "backup", null));
        } finally {
            ShadowBinder.reset();
        }
    }

    @Test
    public void restoreAfterAnAllOffRestoreStillKeepsTheIgnoredPackages() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Robolectric.setupContentProvider(BackupProvider.class, "com.huawei.parentcontrol.provider.BackupProvider");
        Uri base = Uri.parse("content://com.huawei.parentcontrol.provider.BackupProvider");
        ProviderSettingsHelper settings = new ProviderSettingsHelper();
        settings.setChildAndScreenTimeStatus(app, 0);
        resolver.call(base, "backup_query", "restore", null);
        resolver.call(base, "backup_recover_start", null, new Bundle());
        resolver.call(base, "backup_recover_complete", null, null);

        settings.setChildAndScreenTimeStatus(app, 1);
        settings.saveValue(app, ParentControlUris.ignoredPkg, "ignored_pkg", "com.example.game");
        resolver.call(base, "backup_query", "restore", null);
        resolver.call(base, "backup_recover_start", null, new Bundle());
        ContentValues status = new ContentValues();
        status.put("key", "parentcontrol_screentime_status");
        status.put("value", "1");
        resolver.insert(Uri.parse(base + "/base_key_value"), status);
        resolver.call(base, "backup_recover_complete", null, null);
        assertEquals("com.example.game", settings.getValue(app, ParentControlUris.ignoredPkg));
    }

    @Test
    public void settingsSearchAnswersIndexQueries() {
        Robolectric.setupContentProvider(SettingSearchProvider.class, "com.huawei.parentcontrol.settingsearch");
        try (Cursor raw = app.getContentResolver().query(
                Uri.parse("content://com.huawei.parentcontrol.settingsearch/settings/indexables_raw"),
                null, null, null, null)) {
            assertTrue(raw.moveToFirst());
            assertEquals(app.getString(R.string.screen_time), raw.getString(1));
        }
        Robolectric.setupContentProvider(SettingsSearchSupportProvider.class,
                "com.huawei.parentcontrol.provider.SettingsSearchSupportProvider");
        Uri support = Uri.parse("content://com.huawei.parentcontrol.provider.SettingsSearchSupportProvider");
        Bundle yes = app.getContentResolver().call(support, "checkResIsSupportToSearch",
                app.getString(R.string.screen_time), null);
        assertTrue(yes.getBoolean("IS_SUPPORT"));
        Bundle no = app.getContentResolver().call(support, "checkResIsSupportToSearch", "Bluetooth", null);
        assertFalse(no.getBoolean("IS_SUPPORT"));
    }

    @Test
    public void remoteServiceChecksParentPassword() throws Exception {
        PwdUtils.setPwd(app, "1357");
        IRemoteParentControlService service = (IRemoteParentControlService)
                Robolectric.setupService(RemoteParentControlService.class).onBind(new Intent());
        assertTrue(service.checkCredential("com.other", "1357"));
        assertFalse(service.checkCredential("com.other", "0000"));
        assertFalse(service.isManaged(""));
        assertFalse(service.setEnabled(true));
        assertTrue(service.setEnabled(false));
        ControlCallback callback = new ControlCallback.ControlCallbackStub() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess() {
            }
        };
        service.registerCallback(callback);
        assertTrue(service.setEnabled(true));
        service.unregisterCallback(callback);
        assertFalse(service.setEnabled(true));
    }
}
