package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.SystemClock;
import android.preference.Preference;
import android.widget.FrameLayout;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.cloudstub.CloudStub;
import com.huawei.parentcontrol.agreement.AgreementService;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.data.TrackTable;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.AppTypeProviderHelper;
import com.huawei.parentcontrol.helper.binding.RulesDbHelper;
import com.huawei.parentcontrol.provider.DbProxy;
import com.huawei.parentcontrol.track.TrackActivity;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.parentcontrol.ui.activity.DecisionEngineCallActivity;
import com.huawei.parentcontrol.ui.activity.ParentConsentActivity;
import com.huawei.parentcontrol.ui.fragment.FeedbackApi;
import com.huawei.parentcontrol.utils.PrivacyUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.phoneservice.feedback.ui.FeedbackActivity;

import java.util.ArrayList;
import java.util.List;
import com.huawei.parentcontrol.faq.FaqActivity;
import com.huawei.parentcontrol.ui.activity.AboutActivity;
import com.huawei.parentcontrol.ui.activity.ChoosePswActivity;
import com.huawei.parentcontrol.ui.activity.FindPswActivity;
import com.huawei.parentcontrol.ui.activity.HomeActivity;
import com.huawei.parentcontrol.ui.activity.MainActivity;
import com.huawei.parentcontrol.ui.activity.RuleTimeActivity;
import com.huawei.parentcontrol.ui.activity.SelectUserActivity;
import com.huawei.parentcontrol.ui.fragment.MainContainerFragment;
import com.huawei.parentcontrol.ui.fragment.MainFragment;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.enums.ResetType;
import com.huawei.parentcontrol.widget.PINEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The app's shell jobs (main screen, first run, turning off, legal pages, about, track, tips). */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    private Application app;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
        DataManager.getInstance().setCurrentControlMode(ParentModeType.NONE.getValue());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeActivity openHome() {
        ParentControlHelper.openParentControl(app, ParentModeType.FOR_CHILD_COMMON, ResetType.NONE);
        idle();
        return Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
    }

    private MainFragment mainFragment(HomeActivity home) {
        idle();
        MainContainerFragment container =
                (MainContainerFragment) home.getFragmentManager().findFragmentById(R.id.home_contain);
        return (MainFragment) container.getChildFragmentManager().findFragmentById(R.id.parent_control_fragment);
    }

    @Test
    public void mainScreenEntriesAndMenuOpenTheirScreens() {
        HomeActivity home = openHome();
        MainFragment main = mainFragment(home);
        MainContainerFragment container =
                (MainContainerFragment) home.getFragmentManager().findFragmentById(R.id.home_contain);
        main.onPreferenceTreeClick(main.getPreferenceScreen(), main.findPreference("time_setting"));
        assertEquals(RuleTimeActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        container.onOptionsItemSelected(new RoboMenuItem(R.id.main_faq));
        assertEquals(FaqActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        container.onOptionsItemSelected(new RoboMenuItem(R.id.main_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(older.getFragmentManager().findFragmentById(R.id.parent_control_fragment) instanceof MainFragment);
    }

    @Test
    public void firstRunChildRoleAndPasswordTurnControlOn() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent("huawei.intent.action.SELECT_ROLE_ACTIVITY").setClass(app, HomeActivity.class)).setup().get();
        ShadowActivity.IntentForResult toSelect = shadowOf(home).getNextStartedActivityForResult();
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class, toSelect.intent).setup().get();
        select.findViewById(R.id.choose_child).performClick();
        select.findViewById(R.id.step_right_layout).performClick();
        ShadowActivity.IntentForResult toPsw = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(ChoosePswActivity.class.getName(), toPsw.intent.getComponent().getClassName());

        ActivityController<ChoosePswActivity> pswController = Robolectric.buildActivity(ChoosePswActivity.class, toPsw.intent);
        shadowOf(pswController.get()).setCallingActivity(new ComponentName(app, SelectUserActivity.class));
        ChoosePswActivity psw = pswController.setup().get();
        PINEditText pin = psw.findViewById(R.id.edit_new_passwd);
        pin.setText("135790");
        pin.setText("135790");
        ShadowActivity.IntentForResult toFind = shadowOf(psw).getNextStartedActivityForResult();
        assertEquals(FindPswActivity.class.getName(), toFind.intent.getComponent().getClassName());
        FindPswActivity find = Robolectric.buildActivity(FindPswActivity.class, toFind.intent).setup().get();
        ((android.widget.EditText) find.findViewById(R.id.edit_find_psw_answer)).setText("blue");
        find.findViewById(R.id.find_psw_submit).performClick();

        ShadowActivity shadowFind = shadowOf(find);
        shadowOf(psw).receiveResult(toFind.intent, shadowFind.getResultCode(), shadowFind.getResultIntent());
        shadowOf(select).receiveResult(toPsw.intent, shadowOf(psw).getResultCode(), shadowOf(psw).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(home).receiveResult(toSelect.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        idle();

        assertTrue(CommonUtils.isParentControlOpened(app));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "parentcontrol_controlmode_status", -1));
        assertTrue(CommonUtils.isChildsPhone(app));
        assertTrue(PwdUtils.verifyPwd(app, "135790"));
        List<DailyTimeRule> rules = RulesDbHelper.getDailyRules(app);
        assertEquals(2, rules.size());
        assertEquals(5, rules.get(0).getDaySection().getDays().size());
        Intent service = shadowOf(app).getNextStartedService();
        boolean controlStarted = false;
        for (; service != null; service = shadowOf(app).getNextStartedService()) {
            controlStarted |= ControlService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(controlStarted);
    }

    private List<String> startedServices() {
        List<String> list = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            list.add(i.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + i.getAction());
        }
        return list;
    }

    private void idleUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            SystemClock.sleep(50);
        }
        idle();
    }

    @Test
    public void closingAfterThePasswordResetsControlAndUnbinds() {
        HomeActivity home = openHome();
        PwdUtils.setPwdAndSaltByMode(app, 1, "135790");
        FindPswHelper.storeFindPswInfoByMode(app, 1, "q", "a");
        shadowOf(app).clearStartedServices();
        idle();
        Preference close = mainFragment(home).findPreference("preference_button_close");
        close.getView(null, new FrameLayout(home)).findViewById(R.id.btn_close).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent confirm = shadowOf(home).getNextStartedActivity();
        assertEquals(ConfirmPasswordActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(home).receiveResult(confirm, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));

        assertFalse(CommonUtils.isParentControlOpened(app));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "parentcontrol_screentime_status", -1));
        assertFalse(PwdUtils.isPwdSet(app));
        List<String> services = startedServices();
        assertTrue(services.toString(), services.contains("MainService:service.MainService.action_unbind_by_student"));
        assertTrue(services.toString(), services.contains("ControlService:ACTION_STOP_SERVICE"));
    }

    @Test
    public void resettingAllAppTypesReportsSuccessAfterTheTypesAreReset() {
        AppTypeProviderHelper.getInstance().setType(app, "com.example.notes", 0);
        assertTrue(ManageAppHelper.resetAllAppsType(app));
        assertEquals(1, AppTypeProviderHelper.getInstance().getType(app, "com.example.notes"));
    }

    @Test
    public void consentPageShowsThePrivacyUrlAndConsentIsStored() {
        String base = CloudStub.start(app);
        try {
            ParentConsentActivity consent = Robolectric.buildActivity(ParentConsentActivity.class).setup().get();
            WebView web = consent.findViewById(R.id.webView1);
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(UrlConfig.getPrivacyBaseUrl()));
            assertTrue(UrlConfig.getPrivacyBaseUrl().startsWith(base));
            PrivacyUtils.agreePrivacy(app);
            idleUntil(() -> !AgreementService.getInstance().getSignRecords(app, "").isEmpty());
            assertEquals(1, AgreementService.getInstance().getSignRecords(app, "").size());
        } finally {
            CloudStub.stop();
        }
    }

    @Test
    public void consentPageAsksForTheTermsOfTheDeviceCountry() {
        java.util.Locale before = java.util.Locale.getDefault();
        CloudStub.start(app);
        try {
            java.util.Locale.setDefault(java.util.Locale.US);
            ParentConsentActivity consent = Robolectric.buildActivity(ParentConsentActivity.class).setup().get();
            String url = shadowOf((WebView) consent.findViewById(R.id.webView1)).getLastLoadedUrl();
            assertTrue(url, url.contains("code=US&language=en_us&"));
        } finally {
            java.util.Locale.setDefault(before);
            CloudStub.stop();
        }
    }

    @Test
    public void faqRowsAboutAndFeedbackAfterConsent() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        RecyclerView list = faq.findViewById(R.id.list_faq);
        assertEquals(9, list.getAdapter().getItemCount());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.app_copyright)).getText().toString().contains("2023"));
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        HomeActivity home = openHome();
        FeedbackApi.getInstance().openFeedback(home);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(PrivacyUtils.isParentPrivacyAgreed(app));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackListsTodayAndDropsRowsOlderThanHalfAYear() {
        openHome();
        long old = System.currentTimeMillis() - 200L * 24 * 3600 * 1000;
        ContentValues row = new ContentValues();
        row.put("action", "<action>ACTION_04;");
        row.put("date", String.valueOf(old));
        row.put("time", String.valueOf(old));
        DbProxy.insert(app, TrackTable.URI, row);
        assertEquals(2, TrackHelper.queryTrackDates(app).size());
        TrackActivity track = Robolectric.buildActivity(TrackActivity.class).setup().get();
        ExpandableListView list = track.findViewById(R.id.lv_expandable);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, TrackHelper.queryTrackDates(app).size());
    }

    @Test
    public void suggestionReportsEnableAndIgnore() {
        DecisionEngineCallActivity call = Robolectric.buildActivity(DecisionEngineCallActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.huawei.tips.intent.action.UE_DATA_USER_OPERATION", last.getAction());
        assertEquals("goto", last.getStringExtra("op"));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(call.isFinishing());

        Robolectric.buildActivity(DecisionEngineCallActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        sent = shadowOf(app).getBroadcastIntents();
        assertEquals("cancel", sent.get(sent.size() - 1).getStringExtra("op"));
    }

    @Test
    public void firstRunRefusesNoRoleMismatchedPinAndForeignCaller() {
        SelectUserActivity select = Robolectric.buildActivity(SelectUserActivity.class).setup().get();
        select.findViewById(R.id.step_right_layout).performClick();
        assertFalse(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());

        Intent toPsw = new Intent(app, ChoosePswActivity.class).putExtra("current_mode_code", 1);
        ChoosePswActivity psw = Robolectric.buildActivity(ChoosePswActivity.class, toPsw).setup().get();
        PINEditText pin = psw.findViewById(R.id.edit_new_passwd);
        pin.setText("135790");
        pin.setText("246801");
        assertNull(shadowOf(psw).getNextStartedActivityForResult());

        ActivityController<ChoosePswActivity> foreign = Robolectric.buildActivity(ChoosePswActivity.class, toPsw);
        shadowOf(foreign.get()).setCallingActivity(new ComponentName("com.example.other", "com.example.other.Main"));
        assertTrue(foreign.setup().get().isFinishing());
    }

    @Test
    public void trackIsRecordedOnlyOnAChildsPhone() {
        ParentControlHelper.openParentControl(app, ParentModeType.FOR_ME_COMMON, ResetType.NONE);
        String today = String.valueOf(TimeUtils.getDayStartMillis(0));
        int before = TrackHelper.queryTrackByDate(app, today).size();
        TrackHelper.recordTrack(app, "ACTION_04", "x", null);
        assertEquals(before, TrackHelper.queryTrackByDate(app, today).size());
    }
}
