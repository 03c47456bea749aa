package com.huawei.parentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.parentcontrol.ui.activity.FindPswActivity;
import com.huawei.parentcontrol.ui.activity.SelectPswFindModeActivity;
import com.huawei.parentcontrol.ui.activity.VerifyActivity;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.hwid.HwIdHost;
import android.os.Bundle;
import android.os.Looper;
import com.huawei.parentcontrol.ui.activity.SettingsActivity;
import com.huawei.parentcontrol.ui.activity.ChoosePasswordActivity;
import com.huawei.parentcontrol.ui.activity.ChoosePswActivity;
import com.huawei.parentcontrol.ui.activity.FindPasswordActivity;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.crypto.Pbkdf2Hash;
import huawei.android.widget.ErrorTipTextLayout;
import com.huawei.parentcontrol.widget.PINEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import com.huawei.timekeeper.TimeKeeper;

/** The parent password set, confirmed, recovered, and the parent identity checked. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {
    private Application app;

    @Before
    public void setUp() {
        TestHost.install();
        app = RuntimeEnvironment.getApplication();
    }

    private static EditText field(Activity activity, int id) {
        return ((ErrorTipTextLayout) activity.findViewById(id)).getEditText();
    }

    private void assertStored(String pin) {
        assertTrue(PwdUtils.verifyPwd(app, pin));
        // read as the app reads it: values are stored as given on newer systems
        String[] oem = OemInfoHelper.getAllDataInOrder(!CommonUtils.isEmui25OrLater());
        assertEquals(PwdUtils.getSalt(app), oem[13]);
        assertEquals(Pbkdf2Hash.hashPassword(pin, oem[13], true), oem[1]);
    }

    @Test
    public void changePasswordStoresHashInProviderAndOemInfo() {
        PwdUtils.setPwd(app, "111111");
        ChoosePswActivity activity = Robolectric.buildActivity(ChoosePswActivity.class,
                new Intent(app, ChoosePswActivity.class).putExtra("label_name", "modify_password")).setup().get();
        PINEditText pin = activity.findViewById(R.id.edit_new_passwd);
        pin.setText("222222");
        pin.setText("222222");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertStored("222222");
        assertFalse(PwdUtils.verifyPwd(app, "111111"));
    }

    @Test
    public void firstPinSetThenQuestionAskedAndBadPinsRefused() {
        ChoosePasswordActivity activity = Robolectric.buildActivity(ChoosePasswordActivity.class,
                new Intent(app, ChoosePasswordActivity.class)).setup().get();
        EditText pwd = field(activity, R.id.password_entry);
        EditText confirm = field(activity, R.id.confirm_password_entry);
        Button next = activity.findViewById(R.id.next_button);
        pwd.setText("123");
        confirm.setText("123");
        assertFalse(next.isEnabled());
        pwd.setText("12345");
        confirm.setText("12346");
        assertFalse(next.isEnabled());
        confirm.setText("12345");
        next.performClick();
        assertStored("12345");
        assertEquals(FindPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modifyToTheCurrentPinKeepsNextDisabled() {
        PwdUtils.setPwd(app, "12345");
        ChoosePasswordActivity activity = Robolectric.buildActivity(ChoosePasswordActivity.class,
                new Intent(app, ChoosePasswordActivity.class).putExtra("label_name", "modify_password")).setup().get();
        EditText pwd = field(activity, R.id.password_entry);
        EditText confirm = field(activity, R.id.confirm_password_entry);
        pwd.requestFocus();
        pwd.setText("12345");
        confirm.setText("12345");
        confirm.requestFocus();
        assertFalse(activity.findViewById(R.id.next_button).isEnabled());
    }

    private void setParentPassword(String pin) {
        com.huawei.parentcontrol.utils.SharedPreferencesUtils.setIntValue(app, "guide_choose", 0);
        new ProviderSettingsHelper().setSixPin(app, pin.length() == 6);
        PwdUtils.setPwd(app, pin);
        FindPswHelper.storeFindPswQuesAndAns(app, "Pet?", "Tom");
        TimeKeeper.getInstance(app, "parentcontrol_timekeeper", 0).resetErrorCount(app);
    }

    @Test
    public void rightPasswordOpensPreferenceKey() {
        setParentPassword("1234");
        Intent intent = new Intent(app, ConfirmPasswordActivity.ConfirmPasswordFullScreenActivity.class)
                .putExtra("target_activity_theme", "activity_theme").putExtra("preference_key", "preference_rule");
        Activity activity = Robolectric.buildActivity(ConfirmPasswordActivity.ConfirmPasswordFullScreenActivity.class,
                intent).setup().get();
        assertFalse(activity.isFinishing());
        field(activity, R.id.password_entry).setText("1234");
        activity.findViewById(R.id.next_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("preference_rule", shadowOf(activity).getResultIntent().getStringExtra("preference_key"));
    }

    @Test
    public void passwordSetQueryWithoutSelectionArgsAnswersForTheCurrentMode() {
        setParentPassword("1234");
        try (android.database.Cursor cursor = app.getContentResolver().query(
                android.net.Uri.parse("content://com.huawei.parentcontrol/has_pwd"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("1", cursor.getString(0));
        }
    }

    @Test
    public void wrongPasswordsCountUpToLockout() {
        setParentPassword("1234");
        Activity activity = Robolectric.buildActivity(ConfirmPasswordActivity.class,
                new Intent(app, ConfirmPasswordActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pwd = ((ErrorTipTextLayout) dialog.findViewById(R.id.password_entry)).getEditText();
        for (int i = 1; i <= 4; i++) {
            pwd.setText("9999");
            dialog.findViewById(R.id.next_button).performClick();
            assertTrue(pwd.isEnabled());
        }
        assertEquals(4, TimeKeeper.getInstance(app, "parentcontrol_timekeeper", 0).getErrorCount());
        pwd.setText("9999");
        dialog.findViewById(R.id.next_button).performClick();
        assertFalse(pwd.isEnabled());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void doneOnAnEmptyPinIsNotCountedAsWrong() {
        setParentPassword("1234");
        Activity activity = Robolectric.buildActivity(ConfirmPasswordActivity.class,
                new Intent(app, ConfirmPasswordActivity.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pwd = ((ErrorTipTextLayout) dialog.findViewById(R.id.password_entry)).getEditText();
        pwd.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(0, TimeKeeper.getInstance(app, "parentcontrol_timekeeper", 0).getErrorCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenOffMakesProtectedScreenAskAgain() {
        setParentPassword("1234");
        new ProviderSettingsHelper().setChildStatus(app, true);
        org.robolectric.android.controller.ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.pause().stop().restart().start().resume();
        Intent ask = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ConfirmPasswordActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(ask.getBooleanExtra("only_check_password", false));
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void securityAnswerLeadsToNewPassword() {
        setParentPassword("111111");
        SelectPswFindModeActivity select = Robolectric.buildActivity(SelectPswFindModeActivity.class,
                new Intent(app, SelectPswFindModeActivity.class).putExtra("forget_answer", true)).setup().get();
        select.findViewById(R.id.find_by_question).performClick();
        FindPswActivity find = follow(select, FindPswActivity.class);
        EditText answer = find.findViewById(R.id.edit_find_psw_answer);
        answer.setText("Jerry");
        find.findViewById(R.id.find_psw_submit).performClick();
        assertFalse(find.isFinishing());
        answer.setText("Tom");
        find.findViewById(R.id.find_psw_submit).performClick();
        ChoosePswActivity choose = follow(find, ChoosePswActivity.class);
        PINEditText pin = choose.findViewById(R.id.edit_new_passwd);
        pin.setText("333333");
        pin.setText("333333");
        assertStored("333333");
        assertTrue(FindPswHelper.verifyFindPsw(app, "Tom"));
    }

    @Test
    public void parentAccountPasswordClearsChildState() {
        Bundle parent = new Bundle();
        parent.putString("userId", "90001");
        parent.putString("accountName", "mum@example.com");
        parent.putString("password", "secret");
        HwIdHost.signIn(app, parent);
        OemInfoRecoverDataUtils.setParentUidToOeminfo("90001");
        OemInfoRecoverDataUtils.setParentAccountToOeminfo("mum@example.com");
        new ProviderSettingsHelper().setChildStatus(app, true);
        VerifyActivity activity = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        EditText pwd = ((huawei.widget.HwErrorTipTextLayout) activity.findViewById(R.id.password_entry)).getEditText();
        pwd.setText("wrong");
        activity.findViewById(R.id.verify_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        pwd.setText("secret");
        activity.findViewById(R.id.verify_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("needShow", true));
        assertEquals(0, new ProviderSettingsHelper().getCombinedModeStatus(app));
        assertEquals(null, OemInfoRecoverDataUtils.getParentUidFromOeminfo());
    }

    @Test
    public void accountPasswordLeadsToNewPassword() {
        org.robolectric.shadows.ShadowSystemProperties.override("ro.config.hw_optb", "156");
        setParentPassword("111111");
        Bundle parent = new Bundle();
        parent.putString("userId", "90001");
        parent.putString("password", "secret");
        HwIdHost.signIn(app, parent);
        com.huawei.parentcontrol.account2.AccountPswFinderImpl.getInstance(app).restoreFindPswSet(app, "90001", false);
        SelectPswFindModeActivity select = Robolectric.buildActivity(SelectPswFindModeActivity.class,
                new Intent(app, SelectPswFindModeActivity.class)).setup().get();
        android.view.View account = select.findViewById(R.id.find_by_account);
        assertTrue(account.isShown() && account.isEnabled());
        account.performClick();
        drain();
        HwIdHost.enterPassword(app, "wrong");
        drain();
        assertFalse(select.isFinishing());
        assertEquals(null, shadowOf(select).getNextStartedActivity());
        account.performClick();
        drain();
        HwIdHost.enterPassword(app, "secret");
        drain();
        assertTrue(select.isFinishing());
        ChoosePswActivity choose = follow(select, ChoosePswActivity.class);
        PINEditText pin = choose.findViewById(R.id.edit_new_passwd);
        pin.setText("444444");
        pin.setText("444444");
        assertStored("444444");
    }

    private static void drain() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
