/*
 * Shows a password or six-digit PIN confirmation, either as an AlertDialog or as an embedded view,
 * and reports the outcome through the host activity's result before finishing that activity.
 * onCreate reads the confirm mode and preference key from the arguments and decides between the
 * PIN and text layouts. onCreateDialog or onCreateView then inflates the matching layout and calls
 * initViews to wire the widgets, the keyboard manager and the TimeKeeper. Entered text reaches
 * handleNext from the next controls, the editor action or the PIN listener, where it is verified
 * through PwdUtils and routed to the matched or mismatched path. Failed attempts feed the
 * TimeKeeper, whose tick callback locks input and whose finish callback unlocks it.
 */
package com.huawei.parentcontrol.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.account2.AccountPswFinder;
import com.huawei.parentcontrol.account2.AccountPswFinderImpl;
import com.huawei.parentcontrol.account2.AccountPswReport;
import com.huawei.parentcontrol.account2.FinderOperationCallback;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.helper.HwAccountHelper;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.ParentProtectAccountHelper;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.BaseCommonUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;
import com.huawei.parentcontrol.utils.ui.ToastUtils;
import com.huawei.parentcontrol.utils.ui.ViewUtils;
import com.huawei.parentcontrol.widget.PINEditText;
import com.huawei.timekeeper.TimeKeeper;
import com.huawei.timekeeper.TimeObserver;
import com.huawei.timekeeper.TimeTickInfo;

import huawei.android.widget.ErrorTipTextLayout;

public class ConfirmPswDialogFragment extends DialogFragment implements TimeObserver, TextWatcher,
        PINEditText.OnPINEnteredListener {
    /**
     * This key and value pair is passed to SelectPswFindModeActivity whenever the find-password
     * flow starts.
     */
    private static final java.lang.String CONFIDENT_KEY = "confident_key";

    private static final java.lang.String CHECK_CONFIDENT_MODE = "check_confident_mode";

    private static final String TAG = "ConfirmPswDialogFragment";

    private static final String CLOSE_PSW_SWITCH_KEY = "close_psw_switch";

    private static final String EXIT_PARENT_PROTECT = "exit_parent_protect";

    private static final java.lang.String FORGET_ANSWER = "forget_answer";

    /**
     * Argument keys written by newInstance and read back in onCreate; PREFERENCE_KEY is also
     * reused as a result extra.
     */
    private static final String KEY_CONFIRM_MODE = "key_confirm_mode";

    /**
     * Result extra set by performPreferenceClickJump so the host can jump to the stored preference
     * key.
     */
    private static final String NEED_JUMP_BY_PREFERENCE_KEY = "need_jump_by_preference_key";

    private static final String PREFERENCE_KEY = "preference_key";

    /**
     * Text-entry container; in the text layout its EditText becomes passwordInput, and it also
     * displays the mismatch message.
     */
    private ErrorTipTextLayout errorTipLayout;

    /**
     * Holds either the PIN field or the EditText inside errorTipLayout, depending on
     * isSixDigitPin; its enabled state doubles as the lockout indicator read by isInputEnabled.
     */
    private EditText passwordInput;

    /**
     * This check box and the buttons, nextText and errorTips below are looked up only for the text
     * layout and stay null in PIN mode, so any code that touches them must stay on the non-PIN
     * path.
     */
    private CheckBox showPasswordCheckBox;

    private TextView forgetPasswordText;

    private Button cancelButton;

    private Button nextButton;

    private TextView nextText;

    private TextView errorTips;

    /**
     * Created only when the user is unlocked, so the callers here check it for null.
     */
    private TimeKeeper timeKeeper;

    /**
     * Obtained in initViews and left null if the system service is not an InputMethodManager.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Created in onCreateDialog and returned by getDialog; it stays null when the fragment is
     * embedded.
     */
    private AlertDialog alertDialog;

    /**
     * Mode 2 shows only the next text link and reports event 106 on success; mode 3 adds the exit
     * extra to the find-password flow and clears the parent account on success.
     */
    private int confirmMode;

    /**
     * When non-null, a successful check hands this key back to the host instead of returning a
     * plain OK, except for app_usage_restrict_time.
     */
    private String preferenceKey;

    /**
     * Read in onCreate from shared preferences, falling back to the provider settings only when
     * the preference is false.
     */
    private boolean isSixDigitPin = false;

    private TextView headerText;

    /**
     * Kept as fields so that onActivityResult with request code 9999 can deliver the finder
     * outcome to the same callback.
     */
    private AccountPswFinder pswFinder;

    private FinderOperationCallback finderListener;

    private void onNegativeClick(DialogInterface dialog, int which) {
        finishAfterCancel();
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        startFindPasswordMode();
    }

    /**
     * An enabled field means there is no lockout, so setInputEnabled(false) keeps it usable and
     * raises the keyboard; a locked field only has its keyboard hidden.
     */
    private void showKeyboardIfEnabled() {
        if (isInputEnabled()) {
            setInputEnabled(false);
            adjustSoftInputMode();
        } else {
            // 输入框锁定时隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    private void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            ParentControlLogger.logError(TAG, "popKeyboard hasFocus is " + hasFocus);
            return;
        }
        // Deferred through the view's message queue instead of running inside the focus callback
        // itself.
        passwordInput.post(() -> showKeyboardIfEnabled());
    }

    private void onAgeRangeLoaded(View titleView, Integer result, String error) {
        ParentControlLogger.logInfo(TAG, "Age range: " + result);
        // The exit tip appears only when the account's age range is not a youth range while the
        // dialog is in youth mode.
        if (!HwAccountHelper.getInstance().isYouthByAgeRange(result)
            && isYouthMode()) {
            ViewUtils.setChildViewVisible(titleView, R.id.youth_exit_tips, true);
        }
    }

    /**
     * Creates a fragment for the given preference key and confirm mode.
     *
     * @param pref preference key to jump to after confirmation
     * @param mode confirm mode
     * @return new fragment
     */
    public static ConfirmPswDialogFragment newInstance(String pref, int mode) {
        ConfirmPswDialogFragment fragment = new ConfirmPswDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_CONFIRM_MODE, mode);
        args.putString(PREFERENCE_KEY, pref);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cancel path: hides the keyboard, returns RESULT_CANCELED and finishes the host.
     */
    private void finishAfterCancel() {
        inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        setResultCode(Activity.RESULT_CANCELED);
        finishHostActivity();
    }

    /**
     * Opens the password-finding flow and finishes the host; on tablets the transition animation
     * is overridden after the finish call.
     */
    private void startFindPasswordMode() {
        ReporterUtils.reportEvent(1550);
        Bundle bundle = new Bundle();
        bundle.putString(CONFIDENT_KEY, CHECK_CONFIDENT_MODE);
        Intent intent = new Intent(getActivity(), SelectPswFindModeActivity.class);
        intent.putExtras(bundle);
        intent.putExtra(FORGET_ANSWER, true);
        if (confirmMode == 3) {
            intent.putExtra(EXIT_PARENT_PROTECT, true);
        }
        startActivity(intent);
        finishHostActivity();
        if (CommonUtils.isTablet) {
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.activity_out);
        }
    }

    /**
     * Records ACTION_02 on a match, plus ACTION_06 when the close-switch extra is set, and
     * ACTION_03 on a mismatch; each is recorded after the matched or mismatched handling has run.
     */
    private void onPasswordChecked(boolean result) {
        Activity hostActivity = getActivity();
        if (result) {
            onPasswordMatched();
            TrackHelper.recordTrack(hostActivity, "ACTION_02", null, null);
            if (isClosePswSwitchEnabled()) {
                TrackHelper.recordTrack(getContext(), "ACTION_06",
                        String.valueOf(R.string.new_parent_control_password), null);
            }
        } else {
            onPasswordMismatched();
            TrackHelper.recordTrack(hostActivity, "ACTION_03", null, null);
        }
    }

    /**
     * Order matters: error counters are reset and the auto-lock flags updated before any branch
     * finishes the host. The key app_usage_restrict_time returns a plain OK, any other non-null
     * key goes through setupPswFinderBeforeJump, and a null key returns OK and reports by mode.
     * Example: a null key with confirmMode 3 clears the parent account, reports 2829 and finishes.
     */
    private void onPasswordMatched() {
        if (timeKeeper != null && timeKeeper.getErrorCount() != 0) {
            timeKeeper.resetErrorCount(getActivity().getApplicationContext());
        }
        FindPswHelper.resetFindPswKeeperErrorCount(getActivity().getApplicationContext());
        updateAutoLockState();
        FragmentUtils.setFragmentBusy(true);
        if ("app_usage_restrict_time".equals(preferenceKey)) {
            setResultCode(Activity.RESULT_OK);
            finishHostActivity();
            return;
        }
        if (preferenceKey != null) {
            setupPswFinderBeforeJump();
            return;
        }
        setResultCode(Activity.RESULT_OK);
        if (confirmMode == 2) {
            ReporterUtils.reportEvent(106);
        } else if (confirmMode == 3) {
            ParentProtectAccountHelper.clearParentAccount(getActivity().getApplicationContext());
            ReporterUtils.reportEventWithUser(2829);
        } else {
            ParentControlLogger.logDebug(TAG, "onPasswordMatched -> unexpected mode " + confirmMode);
        }
        finishHostActivity();
    }

    // 确认密码失败后
    private void onPasswordMismatched() {
        // The count from addErrorCount is shown in the plural message; a value of 0 or less, or a
        // missing TimeKeeper, returns without any feedback.
        int retryTimes = (timeKeeper == null) ? 0 : timeKeeper.addErrorCount();
        if (retryTimes <= 0) {
            return;
        }
        Editable etext = passwordInput.getText();
        if (etext != null) {
            // Selecting all of the text lets the next keystrokes replace the rejected entry.
            Selection.setSelection(etext, 0, etext.length());
        }
        if (isSixDigitPin) {
            headerText.setText(getResources().getQuantityString(
                R.plurals.lockpassword_failed_confirmation_attempts, retryTimes, retryTimes));
            if (headerText.getVisibility() == View.INVISIBLE) {
                headerText.setVisibility(View.VISIBLE);
            }
            if (CommonUtils.isLargeFontAndTablet()) {
                adjustHeaderTextSize();
            }

            // The PIN field shows its error state for 1000 ms, then clears itself for a new
            // attempt.
            if (passwordInput instanceof PINEditText) {
                PINEditText pinEditText = (PINEditText) passwordInput;
                pinEditText.setError(true);
                pinEditText.postDelayed(() -> {
                    pinEditText.setText("");
                    pinEditText.setError(false);
                }, 1000);
            }
        } else {
            errorTipLayout.setError(getResources().getQuantityString(
                R.plurals.lockpassword_failed_confirmation_attempts, retryTimes, retryTimes));
        }
    }

    // 必要时先设置账号密码找回方式, 再跳转到对应设置项
    private void setupPswFinderBeforeJump() {
        Activity activity = getActivity();
        // Closes the dialog and its keyboard before any finder UI starts.
        if (alertDialog != null && alertDialog.isShowing()) {
            CommonUtils.showOrHideKeyboard(activity, alertDialog.getCurrentFocus(), false);
            alertDialog.dismiss();
        }
        pswFinder = AccountPswFinderImpl.getInstance(activity);
        // Finder setup runs only when an alert is needed, no finder is set and the state is unset.
        // Both callbacks end in the jump, so the preference is reached whether the setup succeeds
        // or fails.
        if (pswFinder.isNeedAlert() && !pswFinder.isFinderSet() && pswFinder.isUnset()) {
            AccountPswReport.setScenario(2);
            finderListener = new FinderOperationCallback() {
                @Override
                public void onSuccess(int type) {
                    ParentControlLogger.logError(TAG, "set finder onSuccess type=" + type);
                    AccountPswReport.reportState();
                    // The toast goes through runOnUiThread so this callback can be invoked from
                    // any thread.
                    activity.runOnUiThread(() -> ToastUtils.showShortToast(activity, R.string.account_psw_finder_success));
                    performPreferenceClickJump(activity);
                }

                @Override
                public void onFail(int type, int errorCode) {
                    ParentControlLogger.logError(TAG, "set finder onFail type=" + type + ", errorCode=" + errorCode);
                    AccountPswReport.reportErrorDetail(errorCode);
                    performPreferenceClickJump(activity);
                }
            };
            pswFinder.setFinder(activity, finderListener);
        } else {
            performPreferenceClickJump(activity);
        }
    }

    /**
     * Returns RESULT_OK with the jump flag and preferenceKey, clears the AutoLockActivity flags,
     * then finishes the given activity; a null activity only logs a warning.
     */
    private void performPreferenceClickJump(Activity activity) {
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "performPreferenceClickJump activity is null");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(NEED_JUMP_BY_PREFERENCE_KEY, true);
        intent.putExtra(PREFERENCE_KEY, preferenceKey);
        activity.setResult(Activity.RESULT_OK, intent);
        AutoLockActivity.resetAllFlags();
        finishActivity(activity);
    }

    private void addWindowFocusListener() {
        passwordInput.getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> onWindowFocusChanged(hasFocus));
    }

    private void adjustSoftInputMode() {
        // Only on large-font tablets is the dialog window set to resize for the keyboard; without
        // a window, the method stops.
        if (CommonUtils.isLargeFontAndTablet()) {
            if (alertDialog != null) {
                Window window = alertDialog.getWindow();
                if (window == null) {
                    return;
                }
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    /**
     * Ignored when the fragment has no host activity.
     */
    private void setResultCode(int resultCode) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(resultCode);
        }
    }

    private void adjustDialogButtonsTextSize() {
        if (alertDialog == null) {
            return;
        }
        // show() is called before getButton because the AlertDialog buttons do not exist until the
        // dialog has been created.
        alertDialog.show();
        Button positiveBt = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16.0F, getResources().getDisplayMetrics());
        // Scales 16sp inversely with the font scale: at a font scale of 3.2 the result is 16sp * 2
        // / 3.2 = 10sp in pixels, while at a scale of 2.0 it stays at 16sp.
        float currentTextSize = defaultTextSize * 2.0F / CommonUtils.getFontScale();
        if (positiveBt != null) {
            positiveBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        }
        Button negativeBt = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeBt != null) {
            negativeBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        }
    }

    /**
     * The parameter means locking: true disables the field and hides the keyboard, and false
     * re-enables it and shows the keyboard. In PIN mode only locking clears the field. In text
     * mode both states clear the text, and locking also disables the next controls, hides the
     * input and check box, and shows errorTips.
     */
    private void setInputEnabled(boolean enabled) {
        if (isSixDigitPin) {
            if (enabled) {
                passwordInput.setText(null);
            }
            passwordInput.setEnabled(!enabled);
        } else {
            // 锁定输入时禁止点击按钮
            nextButton.setEnabled(!enabled);
            nextText.setEnabled(!enabled);
            passwordInput.setText(null);
            passwordInput.setEnabled(!enabled);
            errorTips.setVisibility(enabled ? View.VISIBLE : View.GONE);
            passwordInput.setVisibility(enabled ? View.GONE : View.VISIBLE);
            showPasswordCheckBox.setVisibility(enabled ? View.GONE : View.VISIBLE);
        }
        if (enabled) {
            inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            inputMethodManager.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void adjustHeaderTextSize() {
        // Applies only above a font scale of 2.0 on tablets: landscape scales 14sp by 2 /
        // fontScale (a scale of 2.8 gives 10sp), while portrait keeps 14sp.
        if (CommonUtils.getFontScale() > 2.0F && CommonUtils.isTablet) {
            float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0F,
                getResources().getDisplayMetrics());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float currentTextSize = defaultTextSize * 2.0F / CommonUtils.getFontScale();
                headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
            } else {
                headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
        }
    }

    private void setupTitle(Builder builder, LayoutInflater inflater) {
        if (isYouthMode()) {
            setupYouthTitle(builder, inflater);
        } else {
            builder.setTitle(StringUtils.toTabletResId(R.string.new_confirm_password_dialog_title));
        }
    }

    /**
     * In dialog mode the verify-success flag is reset, otherwise it is set; hosts other than
     * AutoLockActivity are only logged.
     */
    private void updateAutoLockState() {
        Activity context = getActivity();
        if (context instanceof AutoLockActivity) {
            if (getShowsDialog()) {
                AutoLockActivity.resetVerifySuccess();
            } else {
                AutoLockActivity.setVerifySuccess();
            }
        } else {
            ParentControlLogger.logError(TAG, "setVerifySuccessState ->> get wrong activity! context : " + context);
        }
    }

    private void finishHostActivity() {
        Activity activity = getActivity();
        finishActivity(activity);
    }

    private void setupYouthTitle(Builder builder, LayoutInflater inflater) {
        View titleView = inflater.inflate(R.layout.confirm_lock_psw_dialog_title_youth, null);
        if (titleView == null) {
            ParentControlLogger.logWarn(TAG, "Title view is null.");
            return;
        }

        builder.setCustomTitle(titleView);
        ViewUtils.setTextOfView(titleView, R.id.pwd_dialog_title,
                StringUtils.toTabletResId(R.string.new_confirm_password_dialog_title));

        // The youth exit tip is toggled from the age-range callback, not during title setup.
        HwAccountHelper.getInstance().getAgeRange((result, error) -> onAgeRangeLoaded(titleView, result, error));
    }

    /**
     * A host that is null or already finishing is only logged, so a second finish request just
     * adds a log line.
     */
    private void finishActivity(Activity activity) {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        } else {
            ParentControlLogger.logError(TAG, "finishActivity activity is "
                    + ((activity == null) ? "null" : "finishing"));
        }
    }

    private boolean isInputEnabled() {
        return passwordInput.isEnabled();
    }

    private View inflatePinLayout(LayoutInflater inflater) {
        return isYouthMode()
            ? inflater.inflate(R.layout.confirm_lock_psw_pin6_dialog_youth, null)
            : inflater.inflate(R.layout.confirm_lock_psw_pin6_dialog, null);
    }

    /**
     * When PwdUtils reports no stored password, the entry is treated as wrong and the
     * find-password flow opens. A verified password is also written through
     * OemInfoRecoverDataUtils before the result is handled.
     */
    private void handleNext() {
        String password = passwordInput.getText().toString();
        if (PwdUtils.isPwdSet(getActivity())) {
            boolean isConfirm = PwdUtils.verifyPwd(getActivity(), password);
            if (isConfirm) {
                OemInfoRecoverDataUtils.setParentControlPassword(password);
            }
            onPasswordChecked(isConfirm);
        } else {
            ParentControlLogger.logError(TAG, "handleNext -> psw is in fwk.");
            onWrongPassword();
        }
    }

    private void onWrongPassword() {
        ToastUtils.showLongToast(getContext(), R.string.wrong_password);
        startFindPasswordMode();
    }

    /**
     * The next controls start disabled until afterTextChanged sees text. Mode 2 shows only the
     * nextText link; in other modes forget-password is enabled only when a finding method is set.
     */
    private void setupButtons() {
        cancelButton.setOnClickListener(view -> onCancelClick(view));
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(view -> onNextClick(view));
        if (confirmMode == 2) {
            nextText.setVisibility(View.VISIBLE);
            nextText.setEnabled(false);
            nextText.setOnClickListener(view -> onNextTextClick(view));
            forgetPasswordText.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            forgetPasswordText.setEnabled(FindPswHelper.isFindPswSet(getActivity()));
        }
    }

    private void setupCheckBox() {
        showPasswordCheckBox.setChecked(false);
        showPasswordCheckBox.setOnClickListener(view -> onShowPasswordToggled(view));
    }

    private void setupEditText() {
        // Numeric password input keeps the digits masked until the check box switches the
        // transformation.
        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            passwordInput.setOnEditorActionListener((v, actionId, keyEvent) -> onEditorAction(v, actionId, keyEvent));
        }
        passwordInput.addTextChangedListener(this);
    }

    private boolean isYouthMode() {
        // Youth mode needs both a child's phone and the close-switch extra on the host intent.
        return CommonUtils.isChildsPhoneWithOptb(GlobalContextHelper.getAppContext()) && isClosePswSwitchEnabled();
    }

    private boolean isClosePswSwitchEnabled() {
        Activity activity = getActivity();
        return activity != null && SafeIntent.getBooleanExtra(activity.getIntent(), CLOSE_PSW_SWITCH_KEY, false);
    }

    private void onCancelClick(View view) {
        finishAfterCancel();
    }

    private void onNextClick(View view) {
        handleNext();
    }

    private void onNextTextClick(View view) {
        handleNext();
    }

    private void onShowPasswordToggled(View view) {
        if (showPasswordCheckBox.isChecked()) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // The cursor is moved back to the end after the transformation method is swapped.
        CharSequence text = passwordInput.getText();
        if (text != null) {
            passwordInput.setSelection(text.length());
        }
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // KEYCODE_UNKNOWN is 0, the same value as the IME_NULL action id sent for the Enter key.
        // The action is consumed even when the field is empty, but then no check runs.
        if (actionId == KeyEvent.KEYCODE_UNKNOWN || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT) {
            if (passwordInput.getText().length() > 0) {
                handleNext();
            }
            return true;
        }
        return false;
    }

    private void onForgetClick(View view) {
        startFindPasswordMode();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 当用户已经开始输入时, 才使按钮可用
        nextButton.setEnabled(passwordInput.getText().length() > 0);
        nextText.setEnabled(passwordInput.getText().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        // Any new typing clears the previous mismatch message.
        errorTipLayout.setError(null);
    }

    @Override
    public AlertDialog getDialog() {
        // Returns the stored AlertDialog, which is null in embedded mode.
        return alertDialog;
    }

    @Override
    public void onPINEntered(CharSequence pin) {
        // PIN mode submits through this listener instead of a next button.
        handleNext();
    }

    /**
     * Must run after onCreate has set isSixDigitPin, because that flag decides which view IDs are
     * looked up. The TimeKeeper is created only for an unlocked user, and this fragment registers
     * for its tick and finish callbacks.
     */
    protected void initViews(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "initViews view null");
            return;
        }
        errorTipLayout = (ErrorTipTextLayout) view.findViewById(R.id.password_entry);
        forgetPasswordText = (TextView) view.findViewById(R.id.forgetpassword);
        forgetPasswordText.setOnClickListener(view1 -> onForgetClick(view1));
        if (isSixDigitPin) {
            headerText = (TextView) view.findViewById(R.id.headerText);
            headerText.setText(getString(R.string.modify_pin_intro_6, 6));
            passwordInput = (EditText) view.findViewById(R.id.edit_username);
            passwordInput.setBackground(getActivity().getDrawable(R.drawable.pin_edittext_background));
            if (passwordInput instanceof PINEditText) {
                ((PINEditText) passwordInput).showKeyboard();
                ((PINEditText) passwordInput).setPINEnteredListener(this);
            }
        } else {
            passwordInput = errorTipLayout.getEditText();
            cancelButton = (Button) view.findViewById(R.id.cancel_button);
            nextButton = (Button) view.findViewById(R.id.next_button);
            showPasswordCheckBox = (CheckBox) view.findViewById(R.id.show_password);
            nextText = (TextView) view.findViewById(R.id.next);
            errorTips = (TextView) view.findViewById(R.id.error_tips);
            setupButtons();
            setupCheckBox();
            setupEditText();
        }

        if (getActivity() != null && getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)
                instanceof InputMethodManager) {
            inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (getActivity() != null && BaseCommonUtils.isUserUnlocked(getActivity().getApplicationContext())) {
            timeKeeper = TimeKeeper.getInstance(getActivity().getApplicationContext(),
                    "parentcontrol_timekeeper", 0);
            timeKeeper.registerObserver(this);
        }
        addWindowFocusListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 9999 with a live callback, the result is routed to onSuccess, or to
        // onFail with resultCode as the error code; without a callback the jump runs directly.
        if (requestCode == 9999) {
            if (finderListener != null && pswFinder != null) {
                if (resultCode == Activity.RESULT_OK) {
                    finderListener.onSuccess(pswFinder.getFinderType());
                } else {
                    finderListener.onFail(pswFinder.getFinderType(), resultCode);
                }
            } else {
                performPreferenceClickJump(getActivity());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Canceling the dialog, for example with the back key, finishes the host as well.
        super.onCancel(dialogInterface);
        finishHostActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            confirmMode = args.getInt(KEY_CONFIRM_MODE);
            preferenceKey = args.getString(PREFERENCE_KEY);
        }

        isSixDigitPin = SharedPreferencesUtils.getBooleanValue(getActivity(), "is_six_pin_password");
        if (!isSixDigitPin) {
            isSixDigitPin = new ProviderSettingsHelper().getSixPin(getActivity());
        }
    }

    /**
     * Create a Dialog for this Fragment
     */
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // PIN mode gets its cancel and forget buttons from the builder, while the text layout
        // carries its own buttons; with no inflater, no dialog is returned.
        Builder builder = new Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = null;
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "inflater is null.");
            return null;
        }
        if (isSixDigitPin) {
            view = inflatePinLayout(inflater);
            builder.setNegativeButton(R.string.btn_cancel, (dialog, which) -> onNegativeClick(dialog, which));
            builder.setPositiveButton(R.string.forget_your_password_new,
                    (dialog, which) -> onPositiveClick(dialog, which));
        } else {
            view = inflater.inflate(R.layout.confirm_lock_psw_dialog, null);
        }
        builder.setView(view);
        setupTitle(builder, inflater);
        // initViews runs before create(), so all fields are ready when the dialog is first shown.
        initViews(view);

        alertDialog = builder.create();
        // Touching outside does not cancel, so leaving requires a button or the back key.
        alertDialog.setCanceledOnTouchOutside(false);
        if (CommonUtils.isLargeFontAndTablet()) {
            adjustDialogButtonsTextSize();
        }

        return alertDialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView inflater or container null");
            return null;
        }

        // In dialog mode the content comes from onCreateDialog, so this returns no view.
        if (getShowsDialog()) {
            return null;
        }

        View view = null;
        if (isSixDigitPin) {
            view = inflater.inflate(R.layout.confirm_lock_psw_pin6, container, false);
        } else {
            view = inflater.inflate(R.layout.confirm_lock_psw, container, false);
        }
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops TimeKeeper callbacks from reaching views after the fragment is
        // destroyed.
        if (timeKeeper != null && timeKeeper.isObserverRegistered(this)) {
            timeKeeper.unregisterObserver(this);
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTimeFinish() {
        setInputEnabled(false);
        if (isSixDigitPin) {
            if (getShowsDialog()) {
                headerText.setVisibility(View.INVISIBLE);
            } else if (confirmMode == 2) {
                headerText.setText(getString(R.string.modify_pin_intro_6, 6));
            }
        }
    }

    @Override
    public void onTimeTick(TimeTickInfo tickInfo) {
        String lockoutTips = TimeUtils.getLockOutTip(getActivity(), tickInfo);
        setInputEnabled(true);
        if (isSixDigitPin) {
            headerText.setText(lockoutTips);
            if (headerText.getVisibility() == View.INVISIBLE) {
                headerText.setVisibility(View.VISIBLE);
            }
            if (CommonUtils.isLargeFontAndTablet()) {
                adjustHeaderTextSize();
            }
        } else {
            errorTips.setText(lockoutTips);
        }
    }
}
