package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TimePicker;

import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.data.SimpleAppInfo;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.BedtimeProviderHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.DeactivationTimeHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.ui.activity.ChoosePswActivity;
import com.huawei.parentcontrol.ui.activity.DeactivationTimeActivity;
import com.huawei.parentcontrol.ui.activity.FindPswActivity;
import com.huawei.parentcontrol.ui.activity.SetYouthModeActivity;
import com.huawei.parentcontrol.ui.activity.YouthSelectUserActivity;
import com.huawei.parentcontrol.ui.activity.DeactivationTimeDetailActivity;
import com.huawei.parentcontrol.ui.activity.RuleTimeActivity;
import com.huawei.parentcontrol.ui.activity.RuleTimeDetailActivity;
import com.huawei.parentcontrol.helper.ContentRatingProviderHelper;
import com.huawei.parentcontrol.provider.BrowserProvider;
import com.huawei.parentcontrol.ui.activity.EducationSettingActivity;
import com.huawei.parentcontrol.ui.activity.TimeLimitDialogActivity;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlUris;
import com.huawei.parentcontrol.webintercept.BrowserControlActivity;
import com.huawei.parentcontrol.webintercept.WebBlacklistActivity;
import com.huawei.parentcontrol.webintercept.WebBlacklistFragment;
import com.huawei.parentcontrol.ui.fragment.MainFragment;
import com.huawei.parentcontrol.widget.PINEditText;

import huawei.android.widget.ActionBarEx;
import huawei.widget.HwErrorTipTextLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/** Local rules set on the controlled phone. */
@RunWith(RobolectricTestRunner.class)
public class LocalRulesJobsTest {
    private Context app;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickEndIcon(Activity activity) {
        activity.getWindow().getDecorView().findViewWithTag(ActionBarEx.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a time row of a bedtime detail screen, sets the picker its dialog shows and confirms it. */
    public static void pickTime(Activity detail, int row, int hour, int minute) {
        detail.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private int count(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test
    public void dailyRuleAddedFromTheListAndRemoved() {
        RuleTimeActivity list = Robolectric.buildActivity(RuleTimeActivity.class).setup().get();
        idleUntil(() -> list.findViewById(R.id.tv_rule_add).isEnabled());
        list.findViewById(R.id.tv_rule_add).performClick();
        RuleTimeDetailActivity detail = startNext(list, RuleTimeDetailActivity.class);
        clickEndIcon(detail);
        assertTrue(detail.isFinishing());
        List<DailyTimeRule> rules = RulesDbHelper.getDailyRules(app);
        assertEquals(1, rules.size());
        assertEquals(app.getString(R.string.work_day), rules.get(0).getRuleName());
        assertEquals("1,2,3,4,5", rules.get(0).getDays());

        Intent edit = new Intent(app, RuleTimeDetailActivity.class).putExtra("isModify", true)
                .putExtra("mRule", rules.get(0));
        RuleTimeDetailActivity editor = Robolectric.buildActivity(RuleTimeDetailActivity.class, edit).setup().get();
        View delete = editor.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(ParentControlUris.timeRules));
    }

    @Test
    public void newRuleTakesItsDaysFromOverlappingRules() {
        RulesDbHelper.insertRule(app, new DailyTimeRule("a", 60, "1,2,3"));
        RulesDbHelper.insertRule(app, new DailyTimeRule("b", 90, "5"));
        Intent add = new Intent(app, RuleTimeDetailActivity.class).putExtra("mRule",
                new DailyTimeRule("c", 30, "3,4,5"));
        clickEndIcon(Robolectric.buildActivity(RuleTimeDetailActivity.class, add).setup().get());
        List<DailyTimeRule> rules = RulesDbHelper.getDailyRules(app);
        assertEquals(2, rules.size());
        assertEquals("1,2", rules.get(0).getDays());
        assertEquals("3,4,5", rules.get(1).getDays());
        assertEquals(30, rules.get(1).getTotalTime());
    }

    @Test
    public void bedtimeRuleStoredAndGreyScreenAppliedDuringIt() {
        new ProviderSettingsHelper().setChildAndScreenTimeStatus(app, 1);
        BedtimeProviderHelper.initBedtimeTable(app); // the system server's bedtime_table holds one row
        DeactivationTimeActivity list = Robolectric.buildActivity(DeactivationTimeActivity.class).setup().get();
        Switch grey = list.findViewById(R.id.switch_gray);
        assertFalse(grey.isChecked());
        grey.setChecked(true);
        assertTrue(DeactivationTimeHelper.isSaturationEnabled(app));

        Intent add = new Intent(app, DeactivationTimeDetailActivity.class)
                .putExtra("mRule", new DeactivationTimeRule(1380, 1860, "1,2,3,4,5,6,7"));
        DeactivationTimeDetailActivity detail =
                Robolectric.buildActivity(DeactivationTimeDetailActivity.class, add).setup().get();
        pickTime(detail, R.id.row_begin_time, 0, 0);
        pickTime(detail, R.id.row_end_time, 23, 59);
        clickEndIcon(detail);
        List<DeactivationTimeRule> rules = com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.getRules(app);
        assertEquals(1, rules.size());
        assertEquals(0, rules.get(0).getStart());
        assertEquals(1439, rules.get(0).getEnd());
        assertTrue(DeactivationTimeHelper.isDeactivationTimeActive(app));

        DeactivationTimeHelper.applyDeactivationTime(app); // as the parent-control switch in MainFragment does
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.0f, DeactivationTimeHelper.getSaturation(app), 0.0f);

        grey.setChecked(false);
        assertEquals(1.0f, DeactivationTimeHelper.getSaturation(app), 0.0f);
    }

    @Test
    public void overlappingBedtimeRuleRefused() {
        Intent add = new Intent(app, DeactivationTimeDetailActivity.class)
                .putExtra("mRule", new DeactivationTimeRule(1320, 1860, "1,2"));
        clickEndIcon(Robolectric.buildActivity(DeactivationTimeDetailActivity.class, add).setup().get());
        DeactivationTimeDetailActivity second = Robolectric.buildActivity(DeactivationTimeDetailActivity.class,
                new Intent(app, DeactivationTimeDetailActivity.class)
                        .putExtra("mRule", new DeactivationTimeRule(60, 120, "2"))).setup().get();
        clickEndIcon(second);
        assertFalse(second.isFinishing());
        assertEquals(1, com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.getRules(app).size());
    }
    @Test
    public void bedtimeRuleOverlappingAcrossTheWeekEndRefused() {
        Intent add = new Intent(app, DeactivationTimeDetailActivity.class)
                .putExtra("mRule", new DeactivationTimeRule(1320, 1860, "7"));
        clickEndIcon(Robolectric.buildActivity(DeactivationTimeDetailActivity.class, add).setup().get());
        DeactivationTimeDetailActivity second = Robolectric.buildActivity(DeactivationTimeDetailActivity.class,
                new Intent(app, DeactivationTimeDetailActivity.class)
                        .putExtra("mRule", new DeactivationTimeRule(60, 120, "1"))).setup().get();
        clickEndIcon(second);
        List<DeactivationTimeRule> rules = com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.getRules(app);
        for (DeactivationTimeRule rule : rules) { // the sys store outlives the test, so the next tests start empty
            com.huawei.parentcontrol.helper.binding.DeactivationTimeHelper.deleteRule(app, rule.getId());
        }
        assertFalse(second.isFinishing());
        assertEquals(1, rules.size());
    }
    @Test
    public void blacklistDomainAddedListedRemovedAndRestrictTypeWritten() {
        BrowserControlActivity control = Robolectric.buildActivity(BrowserControlActivity.class).setup().get();
        ((Switch) control.findViewById(R.id.browser_no_access).findViewById(R.id.two_line_switch)).setChecked(false);
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "parentcontrol_browser_restrict_type", -1));
        ((Switch) control.findViewById(R.id.browser_allow_access).findViewById(R.id.two_line_switch)).setChecked(true);
        assertEquals(2, Settings.Secure.getInt(app.getContentResolver(), "parentcontrol_browser_restrict_type", -1));

        WebBlacklistActivity black = Robolectric.buildActivity(WebBlacklistActivity.class).setup().get();
        shadowOf(black).clickMenuItem(R.id.action_add_app);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = ((HwErrorTipTextLayout) add.findViewById(R.id.layout_error_tip)).getEditText();
        input.setText("not a domain");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(add.isShowing());
        assertEquals(0, count(BrowserProvider.BLACKLIST_URI));
        assertNull(Settings.Secure.getString(app.getContentResolver(), "parentcontrol_browser_restrict_updatetime"));

        input.setText("https://WWW.Example.com/news?id=1");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isShowing());
        assertEquals(java.util.Collections.singletonList("www.example.com"), BrowserUtils.getBlackDomains(app));
        assertNotNull(Settings.Secure.getString(app.getContentResolver(), "parentcontrol_browser_restrict_updatetime"));

        WebBlacklistFragment list = (WebBlacklistFragment) black.getFragmentManager()
                .findFragmentByTag(WebBlacklistFragment.class.getSimpleName());
        assertTrue(list.hasData());
        list.enterDeleteMode();
        list.selectAll();
        list.deleteSelected();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(BrowserProvider.BLACKLIST_URI));
    }
    @Test
    public void educationSwitchWrittenAndRatingSupportAnswered() {
        EducationSettingActivity edu = Robolectric.buildActivity(EducationSettingActivity.class).setup().get();
        Switch answers = edu.findViewById(R.id.hide_answer_view).findViewById(R.id.two_line_switch);
        answers.setChecked(!answers.isChecked());
        int expected = answers.isChecked() ? 1 : 0;
        assertEquals(expected, Settings.Secure.getInt(app.getContentResolver(), "education_answer_hide_switch", -1));
        assertEquals(String.valueOf(expected), ContentRatingProviderHelper.queryValue(app, "education_answer_hide_switch"));

        Uri provider = Uri.parse("content://com.huawei.parentcontrol");
        assertFalse(app.getContentResolver().call(provider, "isSupportAppRating", null, null)
                .getBoolean("parentcontrol_issupport_apprating"));
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
        assertFalse(app.getContentResolver().call(provider, "isSupportVideoRating", null, null)
                .getBoolean("parentcontrol_issupport_videorating"));
        new ProviderSettingsHelper().setChildAndScreenTimeStatus(app, 1);
        assertTrue(app.getContentResolver().call(provider, "isSupportReaderRating", null, null)
                .getBoolean("parentcontrol_issupport_readerrating"));
    }
    @Test
    public void appLimitAndAlwaysAllowedStored() {
        SimpleAppInfo info = new SimpleAppInfo("com.example.game");
        info.setType(1);
        info.setTimeEnabled(true);
        info.setRestrictedTimeMin(30);
        Intent open = new Intent(app, TimeLimitDialogActivity.class).putExtra("set_time_limit_app", info)
                .putExtra("set_time_limit_is_batch", false);
        TimeLimitDialogActivity limit = Robolectric.buildActivity(TimeLimitDialogActivity.class, open).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.switch_time_limit_dialog)).setChecked(true);
        TimePicker picker = dialog.findViewById(R.id.guide_dialog_picker);
        picker.setHour(1);
        picker.setMinute(15);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(limit.isFinishing());
        assertEquals(75, AppTimeProviderHelper.getAppTime(app, "com.example.game").getTimeTotal());
        assertEquals(1, AppTypeProviderHelper.getInstance().getType(app, "com.example.game"));

        open.putExtra("set_time_limit_app", new SimpleAppInfo("com.example.game"));
        Robolectric.buildActivity(TimeLimitDialogActivity.class, open).setup();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.switch_enableSwitch_dialog)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppTypeProviderHelper.getInstance().getType(app, "com.example.game")); // 0: always allowed
        assertFalse(AppTimeProviderHelper.getAppTime(app, "com.example.game").isAppStatusOn());
    }

    @Test
    public void forbiddenAppReopensWithConfirmEnabled() {
        Intent open = new Intent(app, TimeLimitDialogActivity.class)
                .putExtra("set_time_limit_app", new SimpleAppInfo("com.example.game"))
                .putExtra("set_time_limit_is_batch", false);
        Robolectric.buildActivity(TimeLimitDialogActivity.class, open).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.switch_forbid_switch_dialog)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppTimeProviderHelper.getAppTime(app, "com.example.game").getTimeTotal());

        SimpleAppInfo forbidden = new SimpleAppInfo("com.example.game");
        forbidden.setType(1);
        forbidden.setTimeEnabled(true);
        forbidden.setRestrictedTimeMin(0);
        open.putExtra("set_time_limit_app", forbidden);
        Robolectric.buildActivity(TimeLimitDialogActivity.class, open).setup();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((Switch) dialog.findViewById(R.id.switch_forbid_switch_dialog)).isChecked());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void youthModeSetsPasswordThenOpensTheAppsYouthSettings() {
        ShadowSystemProperties.override("ro.config.hw_optb", "156");
        String pkg = "com.huawei.appmarket";
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        info.applicationInfo.metaData = new android.os.Bundle();
        info.applicationInfo.metaData.putInt("issupport_youth_mode", 1);
        shadowOf(app.getPackageManager()).installPackage(info);
        SetYouthModeActivity caller = Robolectric.buildActivity(SetYouthModeActivity.class,
                new Intent(app, SetYouthModeActivity.class).putExtra("source", pkg)).setup().get();
        Intent select = shadowOf(caller).getNextStartedActivityForResult().intent;
        YouthSelectUserActivity user = Robolectric.buildActivity(YouthSelectUserActivity.class, select).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent choose = shadowOf(user).getNextStartedActivityForResult().intent;
        ChoosePswActivity psw = Robolectric.buildActivity(ChoosePswActivity.class, choose).setup().get();
        PINEditText pin = psw.findViewById(R.id.edit_new_passwd);
        pin.setText("123456");
        pin.setText("123456");
        Intent question = shadowOf(psw).getNextStartedActivityForResult().intent;
        FindPswActivity find = Robolectric.buildActivity(FindPswActivity.class, question).setup().get();
        ((EditText) find.findViewById(R.id.edit_find_psw_answer)).setText("Tom");
        find.findViewById(R.id.find_psw_submit).performClick();
        shadowOf(psw).receiveResult(question, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        shadowOf(user).receiveResult(choose, shadowOf(psw).getResultCode(), shadowOf(psw).getResultIntent());
        shadowOf(caller).receiveResult(select, shadowOf(user).getResultCode(), shadowOf(user).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
        Intent youth = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals("huawei.intent.action.SET_YOUTH_MODE", youth.getAction());
        assertEquals(pkg, youth.getPackage());
    }
}
