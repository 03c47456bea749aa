package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.service.HwSwingService;
import com.huawei.parentcontrol.ui.activity.HomeActivity;
import com.huawei.parentcontrol.ui.activity.SwingServiceActivity;
import com.huawei.parentcontrol.ui.fragment.MainContainerFragment;
import com.huawei.parentcontrol.ui.fragment.MainFragment;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.enums.ResetType;
import com.huawei.parentcontrol.utils.PwdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** Eye protection; in a class of its own because it leaves parent control opened. */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectionJobTest {
    private Context app;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void swingEventRaisesReminderAndMainSwitchWritesStatus() {
        Robolectric.buildService(HwSwingService.class, new Intent(app, HwSwingService.class)
                .setAction("com.huawei.parentcontrol.swing.distance_enter")).create().startCommand(0, 1);
        Intent shown = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(SwingServiceActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "swing_type", -1));
        Robolectric.buildActivity(SwingServiceActivity.class, shown).setup();
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertEquals(app.getString(R.string.close_to_screen),
                ((android.widget.TextView) reminder.findViewById(R.id.content_1)).getText().toString());

        ShadowSystemProperties.override("ro.config.swing_enabled", "1");
        ParentControlHelper.openParentControl(app, ParentModeType.FOR_CHILD_COMMON, ResetType.NONE);
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) ((MainContainerFragment) home.getFragmentManager()
                .findFragmentById(R.id.home_contain)).getChildFragmentManager().findFragmentById(R.id.parent_control_fragment);
        main.onPreferenceChange(main.findPreference("preference_swing_switch"), true);
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "KidsSmartEyeProtection_Status", -1));
        assertEquals(1, new ProviderSettingsHelper().getSwingSwitchStatus(app));
    }

    @Test
    public void swingSwitchChangesOnceThePasswordIsConfirmed() {
        ShadowSystemProperties.override("ro.config.swing_enabled", "1");
        ParentControlHelper.openParentControl(app, ParentModeType.FOR_CHILD_COMMON, ResetType.NONE);
        PwdUtils.setPwd(app, "1234");
        FindPswHelper.storeFindPswQuesAndAns(app, "Pet?", "Tom");
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) ((MainContainerFragment) home.getFragmentManager()
                .findFragmentById(R.id.home_contain)).getChildFragmentManager().findFragmentById(R.id.parent_control_fragment);
        int turnedTo = new ProviderSettingsHelper().getSwingSwitchStatus(app) == 1 ? 0 : 1;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // no fast click
        ReflectionHelpers.callInstanceMethod(main.findPreference("preference_swing_switch"), "performClick",
                ReflectionHelpers.ClassParameter.from(PreferenceScreen.class, main.getPreferenceScreen()));
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertTrue(ask.intent.getBooleanExtra("only_check_password", false));
        main.onActivityResult(ask.requestCode, Activity.RESULT_OK, null);
        assertEquals(turnedTo, new ProviderSettingsHelper().getSwingSwitchStatus(app));
    }

    @Test
    public void lyingWaitsFiveMinutesForMeAndAlertsAtOnceOnAChildsPhone() {
        ParentControlHelper.openParentControl(app, ParentModeType.FOR_ME_COMMON, ResetType.NONE);
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<HwSwingService> swing = Robolectric.buildService(HwSwingService.class).create();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        swing.withIntent(lying("enter")).startCommand(0, 1);
        assertNull(shadowOf((Application) app).getNextStartedActivity());
        assertEquals(300_000, alarms.getNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime());
        swing.withIntent(lying("exit")).startCommand(0, 2);
        assertNull(alarms.getNextScheduledAlarm());

        swing.withIntent(lying("enter")).startCommand(0, 3);
        swing.withIntent(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent()).startCommand(0, 4);
        Intent shown = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(5, shown.getIntExtra("type", 0));
        Robolectric.buildActivity(SwingServiceActivity.class, shown).setup();
        assertEquals(app.getString(R.string.lying), ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.content_1)).getText().toString());
        swing.withIntent(lying("exit")).startCommand(0, 5);
        assertEquals(6, Settings.Secure.getInt(app.getContentResolver(), "swing_type", -1));

        ParentControlHelper.openParentControl(app, ParentModeType.FOR_CHILD_COMMON, ResetType.NONE);
        shadowOf(Looper.getMainLooper()).idle();
        swing.withIntent(lying("enter")).startCommand(0, 6);
        assertEquals(5, shadowOf((Application) app).getNextStartedActivity().getIntExtra("type", 0));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void pendingLyingClockEndsWhenTheServiceFinishes() {
        ParentControlHelper.openParentControl(app, ParentModeType.FOR_ME_COMMON, ResetType.NONE);
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<HwSwingService> swing = Robolectric.buildService(HwSwingService.class).create();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        swing.withIntent(lying("enter")).startCommand(0, 1);
        assertTrue(alarms.peekNextScheduledAlarm() != null);
        swing.destroy();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private Intent lying(String phase) {
        return new Intent(app, HwSwingService.class).setAction("com.huawei.parentcontrol.swing.lying_" + phase);
    }
}
