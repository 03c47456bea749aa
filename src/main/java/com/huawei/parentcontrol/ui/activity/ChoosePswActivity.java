/*
 * Collects a new six-digit parent PIN twice, as a first entry and then a confirmation, and stores
 * it once both match. The mode comes from the "label_name" extra in onCreate: 1 sets a password
 * for a control mode, 2 modifies it and rejects a new PIN equal to the current one, and 3 resets
 * it. PINEditText calls onPINEntered for each full PIN, and firstInput, firstPassword and
 * confirmPassword carry state between the two entries. After saving, handleNext passes control to
 * startFindPswActivity, which either opens the security-question page or finishes.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.CallingAppIdentityHelper;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.ForbiddenScreenRecordUtil;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.ToastUtils;
import com.huawei.parentcontrol.widget.PINEditText;
import com.huawei.timekeeper.TimeKeeper;

/**
 * Choose Password Activity.
 */
public class ChoosePswActivity extends AutoLockActivity implements PINEditText.OnPINEnteredListener {
    private static final String TAG = "ChoosePswActivity";

    private static final int FORGET_PASSWORD_REQUEST_CODE = 1000;

    private static final String LABEL_NAME_MODIFY = "modify_password";

    private static final String LABEL_NAME_RESET = "reset_password";

    private static final int MODIFY_PASSWORD_MODE = 2;

    private static final int RESET_PASSWORD_MODE = 3;

    private static final int PIN_LENGTH = 6;

    private static final String ANSWER = "answer";

    /**
     * Flow selector read from the "label_name" extra: 1 is set-password, MODIFY_PASSWORD_MODE is
     * modify and RESET_PASSWORD_MODE is reset. It stays 1 when the activity has no intent.
     */
    private int mode = 1;

    /**
     * True while waiting for the first PIN entry; showConfirmState clears it, and onPINEntered
     * then treats every later full PIN as the confirmation.
     */
    private boolean firstInput = true;

    private String firstPassword;

    private String confirmPassword;

    private PINEditText pinEditText;

    private View rootView;

    private TextView headerText;

    private WindowManager.LayoutParams windowParams;

    /**
     * Optional "answer" extra; in reset mode it is stored through FindPswHelper before the screen
     * finishes.
     */
    private String answer = null;

    private boolean fromIntroduce = false;

    private AsyncTask<?, ?, ?> asyncTask;

    /**
     * Control mode the new password belongs to in mode 1. It is NONE until initControlMode reads
     * it, and checkControlModeValid may replace NONE with the device's current mode.
     */
    private int controlMode = ParentModeType.NONE.getValue();

    /**
     * Next step after a successful save. Mode 1 opens FindPswActivity for a result, so
     * onActivityResult decides whether this screen closes. Mode 2 opens it with
     * "modify_confident_mode" and finishes at once. Any other mode stores the passed answer, if
     * present, with a null question and finishes.
     */
    private void startFindPswActivity() {
        final Intent intent = new Intent(this, FindPswActivity.class);
        if (mode == 1) {
            // 设置密码页面
            ReporterUtils.reportEvent(1521);
            // The introduce flag is forwarded only when true; otherwise the page gets no such
            // extra.
            if(fromIntroduce){
                intent.putExtra("is_from_introduce",fromIntroduce);
                ReporterUtils.reportEventWithUser(2230);
            }
            intent.putExtra("current_mode_code", controlMode);
            startActivityForResult(intent, FORGET_PASSWORD_REQUEST_CODE);
        } else if (mode == MODIFY_PASSWORD_MODE) {
            // 修改密码页-引导设置安全问题
            final Bundle bundle = new Bundle();
            bundle.putString("confident_key", "modify_confident_mode");
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            // 忘记密码前引导设置安全问题
            if (this.answer != null) {
                FindPswHelper.storeFindPswQuesAndAns(this, null, answer);
            }
            finish();
        }
    }

    /**
     * Persists confirmPassword after both entries matched. Mode 1 stores it per control mode, but
     * returns early without saving anything when no control mode can be resolved. Other modes
     * store it with a salt, write both to oeminfo through CommonUtils, and set the six-PIN
     * preference and provider flag. Every call that passes the check then copies the PIN to the
     * recovery data, sets RESULT_OK, reports, hides the keyboard and continues to
     * startFindPswActivity.
     */
    private void handleNext() {
        if (mode == 1) {
            if (!checkControlModeValid()) {
                return;
            }
            PwdUtils.setPwdAndSaltByMode(this, controlMode, confirmPassword);
            final ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
            providerSettingsHelper.setSixPinByMode(this, true, controlMode);
        } else {
            final String salt = PwdUtils.setPwd(this, confirmPassword);
            CommonUtils.setPasswordAndSaltToOeminfo(confirmPassword, salt);
            SharedPreferencesUtils.setBooleanValue(this, "is_six_pin_password", true);
            final ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
            providerSettingsHelper.setSixPin(this, true);
        }
        OemInfoRecoverDataUtils.setParentControlPassword(confirmPassword);
        setResult(Activity.RESULT_OK);
        // Only a reset clears the error count kept by the shared "parentcontrol_timekeeper"
        // TimeKeeper instance.
        if (mode == RESET_PASSWORD_MODE) {
            final TimeKeeper timeKeeper =
                    TimeKeeper.getInstance(getApplicationContext(), "parentcontrol_timekeeper", Context.MODE_PRIVATE);
            timeKeeper.resetErrorCount(getApplicationContext());
        }
        if (mode == RESET_PASSWORD_MODE) {
            // 忘记密码页重置密码页面
            ReporterUtils.reportEvent(108);
        } else if (mode == MODIFY_PASSWORD_MODE) {
            // 修改密码页
            ReporterUtils.reportEvent(107);
            // The summary is the numeric resource id turned into a string, not the localized text.
            final String summary = String.valueOf(R.string.new_parent_control_password);
            TrackHelper.recordTrack(getApplicationContext(), "ACTION_04", summary, null);
        } else if (mode == 1) {
            // 设置密码页面
            ReporterUtils.reportEvent(1522);
        } else {
            ParentControlLogger.logWarn(TAG, "handleNext get an unkown action mode");
        }

        // The keyboard is hidden before the next step opens another activity or finishes this one.
        CommonUtils.showOrHideKeyboard(this, getCurrentFocus(), false);

        startFindPswActivity();
    }

    /**
     * Reached when no stored password can be checked: shows a toast, then switches to the
     * forgotten-password flow, which finishes this screen.
     */
    private void onWrongPassword() {
        ToastUtils.showLongToast(this, R.string.wrong_password);
        openForgetPassword();
    }

    private void initControlMode(final Intent intent) {
       controlMode = CommonUtils.getControlModeFromIntent(this, intent);
    }

    private void initViews() {
        headerText = findViewById(R.id.headerText);
        headerText.setText(getString(R.string.pin_intro_6, PIN_LENGTH));
        pinEditText = findViewById(R.id.edit_new_passwd);
        pinEditText.setBackground(getDrawable(R.drawable.pin_edittext_background));
        pinEditText.requestFocus();
        pinEditText.setPINEnteredListener(this);

        // 输入框以外区域，点击事件处理
        View containerView = findViewById(R.id.choose_lock_psw_container);
        containerView.setOnClickListener(this::onContainerClick);
    }

    private void onContainerClick(View view) {
        CommonUtils.showOrHideKeyboard(this, pinEditText, true);
    }

    private void focusPinInput() {
        CommonUtils.showOrHideKeyboard(this, pinEditText, true);
    }

    /**
     * Handles the modify-mode check of the first entry. The flag is the result of
     * PwdUtils.verifyPwd, so true means the new PIN equals the current password. Input then
     * restarts at the first entry with the "matches old PIN" message. False accepts the entry as
     * firstPassword and moves on to confirmation.
     */
    private void handleCheckResult(boolean isFwkError) {
        if (isFwkError) {
            firstInput = true;
            headerText.setText(getConfirmOldPinText());
            clearPinAfterDelay();
        } else {
            firstPassword = pinEditText.getText().toString();
            showConfirmState(false);
        }
    }

    /**
     * Shows the field's error state at once, then after 1000 ms clears both the text and the
     * error, so the rejected PIN stays visible for a second.
     */
    private void clearPinAfterDelay() {
        pinEditText.setError(true);
        pinEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                pinEditText.setText("");
                pinEditText.setError(false);
            }
        }, 1000);
    }

    /**
     * Used only in modify mode. It checks the first entry against the stored password
     * synchronously; when PwdUtils reports no password set, it goes to onWrongPassword instead.
     */
    private void startCheckPassword() {
        if (asyncTask != null) {
            asyncTask.cancel(false);
        }
        final String enteredPswd = pinEditText.getText().toString();

        if (PwdUtils.isPwdSet(this)) {
            handleCheckResult(PwdUtils.verifyPwd(this, enteredPswd));
        } else {
            ParentControlLogger.logError(TAG, "startCheckPassword -> password is in fwk.");
            onWrongPassword();
        }
    }

    /**
     * Opens FindPswActivity in "check_confident_mode" with "forget_answer" set, then finishes. On
     * tablets the slide transition is applied after startActivity and finish, as
     * overridePendingTransition requires.
     */
    private void openForgetPassword() {
        final Bundle bundle = new Bundle();
        bundle.putString("confident_key", "check_confident_mode");
        final Intent intent = new Intent(this, FindPswActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("forget_answer", true);
        startActivity(intent);
        finish();
        if (CommonUtils.isTablet) {
            // 忘记密码按钮跳转动画
            overridePendingTransition(R.anim.slide_in_right, R.anim.activity_out);
        }
    }

    /**
     * Moves to the confirmation step. With hasInvalidInput, the mismatch message shows and the
     * field clears after the error delay; otherwise the confirm prompt shows and the field is
     * emptied at once. In both cases firstInput stays false, so the next full PIN is again
     * compared with the same firstPassword.
     */
    private void showConfirmState(boolean hasInvalidInput) {
        firstInput = false;
        if (hasInvalidInput) {
            headerText.setText(R.string.lockpassword_confirm_pins_dont_match);
            clearPinAfterDelay();
        } else {
            headerText.setText(R.string.confirm_password_entry);
            pinEditText.clearAll();
        }
    }

    private void initActionBar() {
        setActionBar(this.toolbar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * 是否来自允许调用的Activity
     *
     * @return true:不允许调用
     */
    private boolean checkCallingPkg() {
        // Checks the caller against the allowed_remote_control_service_caller resource array. A
        // true result makes onCreate cancel and finish.
        final String[] allowedCallingActivities =
                getResources().getStringArray(R.array.allowed_remote_control_service_caller);
        if (!CallingAppIdentityHelper.isInAllowedCallingActivity(this, allowedCallingActivities)) {
            ParentControlLogger.logError(TAG, "checkCallingPkg -> is not in AllowedCallingActivity");
            return true;
        }
        return false;
    }

    /**
     * Null or empty entries never count as a match. For example, the "" values set in
     * onActivityResult are equal strings but still return false.
     */
    private boolean passwordsMatch() {
        if (TextUtils.isEmpty(firstPassword) || TextUtils.isEmpty(confirmPassword)) {
            return false;
        }
        if (!firstPassword.equals(confirmPassword)) {
            return false;
        }
        return true;
    }

    /**
     * When the intent gave NONE, falls back to the device's current control mode. The result is
     * false only if that is also NONE, which makes handleNext skip saving.
     */
    private boolean checkControlModeValid() {
        if (controlMode == ParentModeType.NONE.getValue()) {
            ParentControlLogger.logWarn(TAG, "ControlModeEnum is NONE, please check!");
            controlMode = CommonUtils.getCurrentControlModeCode(this).getValue();
            ParentControlLogger.logError(TAG, "getCurrentControlModeCode when NONE: " + controlMode);
        }

        return controlMode != ParentModeType.NONE.getValue();
    }

    // 新PIN与旧PIN相同时的提示，仅修改密码时会走到这里。
    private CharSequence getConfirmOldPinText() {
        return getText(R.string.lockpassword_confirm_newpins_match_oldpins);
    }

    @Override
    protected void attachContentView(View view) {
        super.attachContentView(view);
        initActionBar();
    }

    @Override
    public void onPINEntered(CharSequence pin) {
        // First entry: modify mode checks it against the current password before accepting it, and
        // other modes accept it directly. Second entry: it is saved only when it equals the first,
        // otherwise the confirmation step repeats.
        if (firstInput) {
            if (mode == MODIFY_PASSWORD_MODE) {
                startCheckPassword();
            } else {
                firstPassword = pinEditText.getText().toString();
                showConfirmState(false);
            }
        } else {
            confirmPassword = pinEditText.getText().toString();
            if (passwordsMatch()) {
                handleNext();
            } else {
                showConfirmState(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FORGET_PASSWORD_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                setResult(FORGET_PASSWORD_REQUEST_CODE);
                headerText.setText(getString(R.string.pin_intro_6, PIN_LENGTH));
                pinEditText.setText("");
                firstInput = true;
                firstPassword = "";
                confirmPassword = "";
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == 1) {
            // 设置密码页面
            ReporterUtils.reportEvent(1520);
        } else if (mode == RESET_PASSWORD_MODE) {
            // 忘记密码重置密码页
            ReporterUtils.reportEvent(1553);
        } else if (mode == MODIFY_PASSWORD_MODE) {
            ParentControlLogger.logDebug(TAG, "MODIFY_PASSWORD_MODE onBackPressed");
        } else {
            ParentControlLogger.logWarn(TAG, "onBackPressed get an unkown action mode");
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContext runs before super.onCreate. The caller check comes next, so a rejected caller
        // gets RESULT_CANCELED before any UI is built.
        setContext(this);
        super.onCreate(savedInstanceState);
        if (checkCallingPkg()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        if (!CommonUtils.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 禁止截屏、录屏操作
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        CommonUtils.addPrivateFlag(this, 524288);
        // Kept so that onResume and onPause can switch screen recording off and on for this
        // window.
        windowParams = getWindow().getAttributes();

        final LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.choose_lock_psw, null);

        // attachContentView also sets up the action bar. initViews runs afterwards because its
        // findViewById calls need this layout attached.
        attachContentView(rootView);
        // 设置密码页面上报总数
        ReporterUtils.reportEvent(87);
        final Intent intent = getIntent();
        // Without an intent, mode stays 1, answer stays null and controlMode stays NONE.
        if (intent != null) {
            fromIntroduce = SafeIntent.getBooleanExtra(intent, "is_from_introduce", false);
            final String labelName = SafeIntent.getStringExtra(intent, "label_name");
            if (LABEL_NAME_MODIFY.equals(labelName)) {
                mode = MODIFY_PASSWORD_MODE;
                setTitle(R.string.new_modify_passwd_dialog_title);
            } else if (LABEL_NAME_RESET.equals(labelName)) {
                mode = RESET_PASSWORD_MODE;
                setTitle(R.string.new_set_passwd_dialog_title);
            } else {
                mode = 1;
                setTitle(R.string.new_set_passwd_dialog_title);
            }
            this.answer = SafeIntent.getStringExtra(intent, ANSWER);
            initControlMode(intent);
        }
        ParentControlLogger.logInfo(TAG, "onCreate = " + savedInstanceState);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected item null");
            return false;
        }
        // 左上角返回键
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, so the same back events are reported.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        ParentControlLogger.logDebug(TAG, "onPause");
        // 设置可以录屏
        ForbiddenScreenRecordUtil.agreeScreenRecord(this, windowParams);

        if (asyncTask != null) {
            asyncTask.cancel(false);
            asyncTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ParentControlLogger.logDebug(TAG, "onResume");

        if (pinEditText != null) {
            // Focus and keyboard are requested 200 ms after resume instead of immediately. The
            // null check covers a rejected caller that finished before initViews ran.
            pinEditText.postDelayed(this::focusPinInput, 200L);
        }
        // 禁止、允许截屏、录屏进行切换
        ForbiddenScreenRecordUtil.forbidScreenRecord(this, windowParams);
    }
}
