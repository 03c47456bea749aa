/*
 * Asks the user for a numeric password, either inline in the host activity's layout or inside an
 * AlertDialog, and ends the host activity with a result. Both creation paths call initViews, which
 * wires the views, builds a LockPatternUtils instance by reflection and registers this fragment as
 * a TimeKeeper observer. handleNext checks the typed text against the app's own stored password
 * when one is set, or otherwise against the system lock checker through a reflective proxy
 * callback, and both branches end in onPasswordChecked. A failed check raises the TimeKeeper error
 * count, and the observer callbacks onTimeTick and onTimeFinish then switch the lockout layout on
 * and off through setLockoutState. Arguments must be packed by newInstance so that onCreate can
 * read them.
 */
package com.huawei.parentcontrol.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.FindPasswordHelper;
import com.huawei.parentcontrol.helper.ParentProtectAccountHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.ReflectionUtils;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.parentcontrol.utils.TimeUtils;
import com.huawei.timekeeper.TimeKeeper;
import com.huawei.timekeeper.TimeObserver;
import com.huawei.timekeeper.TimeTickInfo;

import huawei.android.widget.ErrorTipTextLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Fragment that asks for the parent control password, shown embedded or as a dialog.
 *
 */
public class ConfirmPasswordDialogFragment extends DialogFragment implements TextWatcher, TimeObserver {
    private static final String TAG = "ConfirmPasswordDialogFragment";

    /**
     * Value stored under KEY_CONFIRM_CONFIDENT_KEY in the extras bundle sent to
     * FindPasswordActivity.
     */
    private static final String KEY_CONFIRM_FORGE_ANSOWER = "check_confident_mode";

    private static final String KEY_FORGE_ANSOWER = "forget_answer";

    /**
     * Boolean extra for FindPasswordActivity, added only when mMode is 3.
     */
    private static final String KEY_EXIT_PARENT_PROTECT = "exit_parent_protect";

    private static final String KEY_CONFIRM_CONFIDENT_KEY = "confident_key";

    // the key name to retrieve the argument.
    private static final String KEY_CONFIRM_MODE = "key_confirm_mode";

    private static final String KEY_CONFIRM_ACTION = "key_confirm_action";

    private static final String KEY_CONFIRM_INTERNAL_VERIFY = "key_confirm_internal_verify";

    /**
     * Scene read from the arguments; 0 when no arguments were given. Values 2 and 3 change both
     * the layout and the steps taken after a successful check, and any other value takes the
     * default path.
     */
    private int mMode;

    private String mTargetAction;

    /**
     * Only together with a non-null mTargetAction does this cause MainActivity to be launched
     * after a successful check.
     */
    private boolean mIsInternalVerify;

    private Button mCancelButton;

    private EditText mPasswordEntry;

    private ErrorTipTextLayout mPasswordInputLayout;

    private CheckBox mShowPassword;

    private Button mContinueButton;

    /**
     * Reflected LockPatternUtils instance, passed as the first argument of the system
     * checkPassword call.
     */
    private Object mLockUtils;

    private Class<?> mLockPatternUtilsClzz;

    private TextView mForgetTextView;

    private TextView mErrorTipsView;

    /**
     * Task returned by the system password check. It is cancelled on pause and before a new check,
     * and cleared by the check callback.
     */
    private AsyncTask<?, ?, ?> mPendingLockCheck;

    /**
     * Shared, named TimeKeeper that holds the failed-attempt count and drives the lockout ticks
     * this fragment observes.
     */
    private TimeKeeper mTimeKeeper;

    /**
     * Alternative "next" control, made visible only in mode 2.
     */
    private TextView mNextText;

    public ConfirmPasswordDialogFragment() {}

    /**
     * confirm password dialog
     *
     * @param mode lock password confirm scene.
     * @param action target action when this password confirm.
     * @param verify whether use for internal verify.
     *
     * @return ConfirmPasswordDialogFragment
     */
    public static ConfirmPasswordDialogFragment newInstance(int mode, String action, boolean verify) {
        final ConfirmPasswordDialogFragment dialog = new ConfirmPasswordDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_CONFIRM_MODE, mode);
        args.putString(KEY_CONFIRM_ACTION, action);
        args.putBoolean(KEY_CONFIRM_INTERNAL_VERIFY, verify);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, so the three
        // fields keep 0, null and false.
        final Bundle args = getArguments();
        if (args != null) {
            mMode = args.getInt(KEY_CONFIRM_MODE);
            mTargetAction = args.getString(KEY_CONFIRM_ACTION);
            mIsInternalVerify = args.getBoolean(KEY_CONFIRM_INTERNAL_VERIFY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // just return if this is a dialog
        if (getShowsDialog()) {
            // In dialog mode, onCreateDialog inflates its own layout and calls initViews, so each
            // path initialises the views exactly once.
            return null;
        }
        // inflate the layout for the embedded (non-dialog) case.
        final View view = inflater.inflate(R.layout.confirm_lock_password, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(false) does not interrupt a check that is already running. Dropping the reference
        // keeps the next handleNext from cancelling the same task again.
        if (null != mPendingLockCheck) {
            mPendingLockCheck.cancel(false);
            mPendingLockCheck = null;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops lockout ticks from reaching this fragment's views after it is
        // destroyed.
        mTimeKeeper.unregisterObserver(this);
        super.onDestroy();
    }

    @SuppressLint("InflateParams") @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null parent because the dialog window does not exist yet.
        final View view = getActivity().getLayoutInflater().inflate(R.layout.confirm_lock_password_dialog, null);
        builder.setView(view);
        builder.setTitle(R.string.lockpassword_confirm_your_pin_header_new1);
        initViews(view);
        AlertDialog dialog = builder.create();
        // A touch outside cancels the dialog, and onCancel turns that into finishing the host
        // activity.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * initialize view after view created.
     *
     * @param view view to be initialize
     */
    protected void initViews(View view) {
        // findViews must run first because the following init calls dereference the view fields.
        // mImm is assigned later, which works because the listeners use it only on a click.
        findViews(view);
        initButtons();
        initCheckBox();
        initPasswordEntry();
        mLockPatternUtilsClzz = ReflectionUtils.loadClassByName("com.android.internal.widget.LockPatternUtils");
        Constructor classConstructor = ReflectionUtils.getConstructorOf(mLockPatternUtilsClzz, Context.class);
        mLockUtils = ReflectionUtils.newInstanceOf(classConstructor, getActivity());
        mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // After registration, onTimeTick and onTimeFinish call back into this fragment to show or
        // clear the lockout state.
        mTimeKeeper = TimeKeeper.getInstance(getActivity().getApplicationContext(), "parentcontrol_timekeeper", 0);
        mTimeKeeper.registerObserver(this);
        // Only the embedded layout waits for window focus to raise the keyboard.
        if (!getShowsDialog()) {
            popKeyboard();
        }
    }

    private void initPasswordEntry() {
        // Restricts input to digits and masks them as a numeric password.
        mPasswordEntry.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mPasswordEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key. These actions are consumed even when the
                // field is empty, but the check runs only with at least one digit.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (mPasswordEntry.getText().length() > 0) {
                        handleNext();
                    }
                    return true;
                }
                return false;
            }
        });
        mPasswordEntry.addTextChangedListener(this);
    }

    private void initButtons() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, marks the result as cancelled, then finishes the host.
                mImm.hideSoftInputFromWindow(mPasswordEntry.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                setActivityResult(Activity.RESULT_CANCELED);
                finishActivity();
            }
        });

        mContinueButton.setEnabled(false);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNext();
            }
        });

        mForgetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the find-password flow and finishes the host without calling
                // setActivityResult.
                Bundle bundle = new Bundle();
                bundle.putString(KEY_CONFIRM_CONFIDENT_KEY, KEY_CONFIRM_FORGE_ANSOWER);
                Intent intent = new Intent(getActivity(), FindPasswordActivity.class);
                intent.putExtras(bundle);
                intent.putExtra(KEY_FORGE_ANSOWER, true);
                if (mMode == 3) {
                    intent.putExtra(KEY_EXIT_PARENT_PROTECT, true);
                }
                startActivity(intent);
                finishActivity();
            }
        });

        // mode 2 uses the "next" text instead of the buttons and hides the forget entry
        if (mMode == 2) {
            mNextText.setVisibility(View.VISIBLE);
            mNextText.setEnabled(false);
            mNextText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleNext();
                }
            });

            mForgetTextView.setVisibility(View.GONE);
            mContinueButton.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
        } else {
            // The forget entry is usable only when a find-password method has been set up.
            mForgetTextView.setEnabled(FindPasswordHelper.isFindPswSet(getActivity()));
        }
    }

    private void handleNext() {
        // Asks any earlier pending system check to cancel before a new check starts.
        if (null != mPendingLockCheck) {
            mPendingLockCheck.cancel(false);
        }
        final String pin = mPasswordEntry.getText().toString();
        // If the app holds its own password, the check is synchronous. Otherwise the check falls
        // back to the system lock password and its asynchronous callback.
        if (PwdUtils.isPwdSet(getActivity())) {
            final boolean matched = PwdUtils.verifyPwd(getActivity(), pin);
            onPasswordChecked(matched);
        } else {
            Logger.w(TAG, "handleNext -> password is in fwk.");
            Class<?> checkerExClass = ReflectionUtils.loadClassByName("com.huawei.android.internal.widget.LockPatternCheckerEx");
            Class<?> onCheckCallbackClass = ReflectionUtils.loadClassByName(
                "com.huawei.android.internal.widget.LockPatternCheckerEx$OnCheckCallback");
            Method checkPassword = ReflectionUtils.getMethodOf(checkerExClass, "checkPassword", mLockPatternUtilsClzz,
                    String.class, int.class, onCheckCallbackClass);
            // The callback interface is reached only through reflection, so a dynamic proxy
            // implements it. Only an onChecked call with two arguments is handled, and args[0] is
            // taken as the match flag.
            Object callback = Proxy.newProxyInstance(onCheckCallbackClass.getClassLoader(),
                    new Class<?>[] {onCheckCallbackClass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (null != method && "onChecked".equals(method.getName()) && null != args && args.length == 2) {
                        final boolean matched = (boolean) args[0];
                        if (matched) {
                            // On a match, the PIN is copied into app storage and OEM info, so
                            // later checks take the synchronous PwdUtils branch.
                            PwdUtils.setPwd(getActivity(), pin);
                            OemInfoRecoverDataUtils.setParentControlPassword(pin);
                        }
                        mPendingLockCheck = null;
                        onPasswordChecked(matched);
                    }
                    return null;
                }
            });
            // Static call with a null receiver; the returned object is kept as an AsyncTask so
            // onPause and the next handleNext can cancel it.
            mPendingLockCheck = (AsyncTask<?, ?, ?>) ReflectionUtils.invokeMethod(checkPassword, null, mLockUtils, pin,
                    2147483646, onCheckCallbackClass.cast(callback));
        }
    }

    private void findViews(View view) {
        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        mContinueButton = (Button) view.findViewById(R.id.next_button);
        mForgetTextView = (TextView) view.findViewById(R.id.forgetpassword);
        mPasswordInputLayout = (ErrorTipTextLayout) view.findViewById(R.id.password_entry);
        mShowPassword = (CheckBox) view.findViewById(R.id.show_password);
        // The EditText comes from the ErrorTipTextLayout, so errors set on the layout appear under
        // this field.
        mPasswordEntry = mPasswordInputLayout.getEditText();
        mErrorTipsView = (TextView) view.findViewById(R.id.error_tips);
        mNextText = (TextView) view.findViewById(R.id.next);
    }

    private void initCheckBox() {
        // show password setting
        mShowPassword.setChecked(false);
        mShowPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between plain and masked digits, then puts the cursor back at the end of
                // the text.
                if (mShowPassword.isChecked()) {
                    mPasswordEntry.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                CharSequence text = mPasswordEntry.getText();
                if (null != text) {
                    mPasswordEntry.setSelection(text.length());
                }
            }
        });
    }

    /**
    * Updates the verify success state of AutoLockActivity when the host activity is an AutoLockActivity.
    * In dialog mode the state is reset, otherwise it is recorded.
    * @return void.
    */
    private void setVerifySuccessState() {
        Context context = getActivity();
        // Only an AutoLockActivity host records verify state. Dialog mode resets it and embedded
        // mode sets it; any other host just logs.
        if (context instanceof AutoLockActivity) {
            if (getShowsDialog()) {
                AutoLockActivity.resetVerifySuccess();
            } else {
                AutoLockActivity.setVerifySuccess();
            }
        } else {
             Logger.w(TAG, "setVerifySuccessState ->> get wrong activity! context : " + context);
        }
    }
    /**
    * Callback function after password verification is completed by Fragment.
    * @param matched confirmed by lock password successfully.
    * @return void.
    */
    private void onPasswordChecked(boolean matched) {
        // The result is set before any activity is started or finished, so the caller receives
        // RESULT_OK.
        if (matched) {
            // if confirm succeed, reset the error count.
            mTimeKeeper.resetErrorCount(getActivity().getApplicationContext());
            setActivityResult(Activity.RESULT_OK);

            setVerifySuccessState();

            // Both a target action and the internal-verify flag are needed to open MainActivity
            // and reset the screen-off state of AutoLockActivity.
            if (mTargetAction != null && mIsInternalVerify) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                AutoLockActivity.resetScreenOff();
            }

            if (mMode == 2) {
                ReporterUtils.report(getActivity(), 106);
            } else if (mMode == 3) {
                ParentProtectAccountHelper.clearParentAccount(getActivity());
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            finishActivity();
        } else {
            // The returned value drives the error text. When it is 0 or less, the wrong entry
            // stays untouched and no error is shown.
            int freezeTime = mTimeKeeper.addErrorCount();

            if (freezeTime <= 0) {
                return;
            }

            final CharSequence text = mPasswordEntry.getText();
            if (null != text) {
                // Selecting the whole wrong entry lets the next digit replace it. The cast holds
                // because an EditText's text is Editable, which extends Spannable.
                Selection.setSelection((Spannable) text, 0, text.length());
            }
            // For example, a return of 3 picks the plural form for 3 and formats 3 into the
            // message.
            mPasswordInputLayout.setError(getResources().getQuantityString(
                    R.plurals.lockpassword_failed_confirmation_attempts, freezeTime, freezeTime));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog, by back or by an outside touch, also finishes the host.
        finishActivity();
    }

    private void setActivityResult(int code) {
        // getActivity is null once the fragment is detached; in that case no result is set.
        final Activity activity = getActivity();
        if (null != activity) {
            activity.setResult(code);
        }
    }

    private void finishActivity() {
        final Activity activity = getActivity();
        // Skips finish when the host is already finishing, for example after the forget flow or a
        // success path has already called this method.
        if (null != activity && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onTimeTick(TimeTickInfo timeTickInfo) {
        // Each tick rebuilds the tip text and re-applies the lockout state, so the field is
        // cleared and disabled on every tick.
        String lockoutTips = TimeUtils.getLockOutTips(getActivity(), timeTickInfo);
        setLockoutState(true);
        mErrorTipsView.setText(lockoutTips);

    }

    /**
     * Clears the entry in both directions, so ending a lockout also empties the field, and
     * afterTextChanged then disables the continue controls.
     */
    private void setLockoutState(boolean lockout) {
        mContinueButton.setEnabled(!lockout);
        mNextText.setEnabled(!lockout);
        mPasswordEntry.setText(null);
        mPasswordEntry.setEnabled(!lockout);
        mErrorTipsView.setVisibility(lockout ? View.VISIBLE : View.GONE);
        mPasswordEntry.setVisibility(!lockout ? View.VISIBLE : View.GONE);
        mShowPassword.setVisibility(!lockout ? View.VISIBLE : View.GONE);
        if (lockout) {
            mImm.hideSoftInputFromWindow(mPasswordEntry.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            mImm.showSoftInput(mPasswordEntry, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onTimeFinish() {
        setLockoutState(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Any edit clears the error shown under the field.
        mPasswordInputLayout.setError(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both continue controls are enabled only while at least one digit is entered.
        mContinueButton.setEnabled(mPasswordEntry.getText().length() > 0);
        mNextText.setEnabled(mPasswordEntry.getText().length() > 0);
    }

    private InputMethodManager mImm;

    private boolean shouldAutoShowSoftKeyboard() {
        // The entry is disabled only during lockout, so this is false while locked out.
        return mPasswordEntry.isEnabled();
    }

    private void popKeyboard() {
        ViewTreeObserver treeObserver = mPasswordEntry.getViewTreeObserver();
        // The keyboard is requested only once the window has focus. It is posted so that it runs
        // after the current focus change, and the listener stays attached, so this repeats on
        // every focus gain.
        treeObserver.addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus) {
                    mPasswordEntry.post(new Runnable() {
                        @Override
                        public void run() {
                            // Using setLockoutState(false) here also clears any typed digits each
                            // time the window regains focus.
                            if (shouldAutoShowSoftKeyboard()) {
                                // update lockout state to show keyboard
                                setLockoutState(false);
                            } else {
                                mImm.hideSoftInputFromWindow(mPasswordEntry.getWindowToken(),
                                        InputMethodManager.HIDE_IMPLICIT_ONLY);
                            }
                        }
                    });
                }
            }
        });
    }
}
