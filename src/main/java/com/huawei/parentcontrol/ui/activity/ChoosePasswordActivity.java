/*
 * Lets the user choose a numeric PIN of 4 to 16 digits by typing it twice, in one of three modes
 * read from the label_name extra: first setup (1), modify (2) or reset (3). Text watchers and
 * focus listeners on the two fields show inline errors and call updateButtonState, which enables
 * Next only when both entries match, are 4 to 16 long and do not equal the current PIN. In modify
 * mode the new PIN is compared with the current one, either locally through PwdUtils or
 * asynchronously through a framework checker reached by reflection. handleNext saves the PIN, then
 * either finishes or, in first setup, continues to FindPasswordActivity and finishes when that
 * returns OK.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.PwdUtils;
import com.huawei.parentcontrol.utils.ReflectionUtils;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.timekeeper.TimeKeeper;

import huawei.android.widget.ErrorTipTextLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ChoosePasswordActivity extends AutoLockActivity {

    private static final String TAG = "ChoosePasswordActivity";

    private EditText mPasswordEntry;
    private EditText mConfirmPasswordEntry;
    private ErrorTipTextLayout mPasswordInputLayout;
    private ErrorTipTextLayout mConfirmInputLayout;
    private Button mNextButton;
    private Button mCancelButton;
    /**
     * Loaded by reflection in onCreate and used only as the first argument of the framework
     * password check in startCheckPassword.
     */
    private Class<?> mLockPatternUtilsClzz;
    private Object mLockPatternUtils;
    /**
     * Task returned by the framework check; kept so a newer check or onPause can cancel it.
     */
    private AsyncTask<?, ?, ?> mPendingLockCheck;
    private String mTargetAction;
    /**
     * 1 first setup, 2 modify, 3 reset; chooses the title, the Next label, the old-PIN check, the
     * timekeeper reset and where handleNext goes afterwards.
     */
    private int mActionMode = 1;
    /**
     * Set when the new PIN equals the current one; while true, Next stays disabled.
     */
    private boolean mIsNewOldPwdSame = false;
    /**
     * Lets the confirm field send focus back to an out-of-range password only on the first
     * failure; after that, focus stays where the user puts it.
     */
    private boolean mIsFirstError = true;
    private View  mContentLayout ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        super.onCreate(savedInstanceState);
        mContentLayout = LayoutInflater.from(this).inflate(R.layout.choose_lock_password, null);
        attachContentView(mContentLayout);
        ReporterUtils.report(getApplication(), 87);
        Intent intent = getIntent();
        if (intent != null) {
            mTargetAction = intent.getStringExtra("target_action");
            String lablename = intent.getStringExtra("label_name");
            // Anything other than modify_password or reset_password, including a missing extra,
            // means first setup.
            if ("modify_password".equals(lablename)) {
                mActionMode = 2;
                setTitle(getText(R.string.lockpassword_choose_your_new_pin_header));
            } else if ("reset_password".equals(lablename)) {
                mActionMode = 3;
                setTitle(getText(R.string.lockpassword_reset_password));
            } else {
                mActionMode = 1;
            }
        }
        Logger.i(TAG, "onCreate = " + savedInstanceState + " mTargetAction = " + mTargetAction);

        // The mode must already be known here, because initButton sets the Next label only for
        // first setup.
        initButton();
        setChangedListener();
        setConfirmChangedListener();
        initCheckBox();
        initPinRules();
        // LockPatternUtils is built with this activity as its Context; it is used only when no PIN
        // is stored through PwdUtils.
        mLockPatternUtilsClzz = ReflectionUtils.loadClassByName("com.android.internal.widget.LockPatternUtils");
        Constructor constructor = ReflectionUtils.getConstructorOf(mLockPatternUtilsClzz, Context.class);
        mLockPatternUtils = ReflectionUtils.newInstanceOf(constructor, this);

    }

    @Override
    protected void attachContentView(View view) {
        super.attachContentView(view);
        initActionBar();
    }

	private void initActionBar() {
		setActionBar(toolbar);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    private void initPinRules() {
        // Fills the rule text with the same bounds the checks below use: at least 4 and at most 16
        // digits.
        String pin_rule = String.format(getString(R.string.pin_intro),
                4,
                16);
        TextView pinRuleView = (TextView) findViewById(R.id.pin_intr_text);
        pinRuleView.setText(pin_rule);
    }

    private void setChangedListener() {
        mPasswordInputLayout = (ErrorTipTextLayout) findViewById(R.id.password_entry);
        mPasswordEntry = mPasswordInputLayout.getEditText();
        mPasswordEntry.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mPasswordEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocusOn) {
                Editable editable = mPasswordEntry.getText();
                // Leaving the field with at least 4 digits clears any short-length error shown
                // earlier.
                if (editable.length() >= 4 && !isFocusOn) {
                    mPasswordInputLayout.setError(null);
                }
            }
        });
        mPasswordEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears the current error so a stale message does not stay under new
                // text.
                mPasswordInputLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mPasswordEntry.getText();
                int newLen = editable.length();
                // Caps the field at 16 digits. setText re-enters this watcher, but the second pass
                // sees 16 characters and stops. Example: typing a 17th digit at the end gives
                // selection end 17, which is clamped to 16 so the cursor stays at the end.
                if (newLen > 16) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String newStr = editable.toString().substring(0, 16);
                    mPasswordEntry.setText(newStr);
                    editable = mPasswordEntry.getText();

                    newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);

                    mPasswordInputLayout.setError(getLongPwdErrInfo());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
                if (getPasswordLength() > 16) {
                    showErrorView(1);
                } else {
                    // Re-checks the confirm field against the edited password, since changing the
                    // first entry can turn a match into a mismatch or back.
                    if (isConfirmpwdValidity()) {
                        mConfirmInputLayout.setError(null);
                    } else {
                        showErrorView(3);
                    }
                }
            }
        });
    }

    private void startCheckPassword() {
        // An earlier framework check is cancelled before a new one starts.
        if (mPendingLockCheck != null) {
            mPendingLockCheck.cancel(false);
        }
        String pin = mPasswordEntry.getText().toString();

        // A PIN stored by PwdUtils is verified synchronously; otherwise the current PIN is held by
        // the framework and checked through LockPatternCheckerEx by reflection.
        if (PwdUtils.isPwdSet(this)) {
            boolean result = PwdUtils.verifyPwd(this, pin);
            onPasswordChecked(result);
        } else {
            Logger.w(TAG, "startCheckPassword -> password is in fwk.");

            Class lockPatternCheckerEx = ReflectionUtils.loadClassByName("com.huawei.android.internal.widget.LockPatternCheckerEx");
            Class callback = ReflectionUtils.loadClassByName("com.huawei.android.internal.widget.LockPatternCheckerEx$OnCheckCallback");

            Method method = ReflectionUtils.getMethodOf(lockPatternCheckerEx, "checkPassword", mLockPatternUtilsClzz,
                    String.class, int.class, callback);

            // A dynamic proxy implements the framework's callback interface; only onChecked with
            // two arguments is handled, its first argument being whether the PIN matched, and
            // every call returns null.
            Object callbackInstance = Proxy.newProxyInstance(getClassLoader(),
                    new Class[]{callback},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (method != null && "onChecked".equals(method.getName()) && args != null && args.length == 2) {
                                boolean matched = (boolean) args[0];
                                mPendingLockCheck = null;
                                onPasswordChecked(matched);
                            }
                            return null;
                        }
                    });
            // checkPassword is invoked as a static method with a null receiver; the task it
            // returns is kept for cancelling and cleared again when the callback arrives.
            mPendingLockCheck = (AsyncTask<?, ?, ?>) ReflectionUtils.invokeMethod(method, null,
                    mLockPatternUtils, pin, 2147483646, callback.cast(callbackInstance));
        }
    }

    /**
     * A match means the new PIN equals the current one. The button state is recomputed here so
     * the flag takes effect at once.
     */
    private void onPasswordChecked(boolean matched) {
        // On a match, focus returns to the password field with its text selected so the next
        // digits replace it.
        if (matched) {
            mIsNewOldPwdSame = true;
            mPasswordEntry.requestFocus();
            setEditTextSelected(mPasswordEntry);
            showErrorView(4);
        } else {
            mIsNewOldPwdSame = false;
        }
        updateButtonState();
    }

    private void setConfirmChangedListener() {
        mConfirmInputLayout = (ErrorTipTextLayout) findViewById(R.id.confirm_password_entry);
        mConfirmPasswordEntry = mConfirmInputLayout.getEditText();
        mConfirmPasswordEntry.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mConfirmPasswordEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mConfirmInputLayout.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
                // While the confirm text is still a prefix of the password no error is shown; once
                // it diverges, it is selected for retyping and the mismatch error appears.
                if (!isConfirmpwdValidity()) {
                    setEditTextSelected(mConfirmPasswordEntry);
                    showErrorView(3);
                }
            }
        });
        mConfirmPasswordEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Next or Enter from the keyboard acts like the Next button; handleNext
                // still refuses while the button is disabled.
                if (actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    handleNext();
                    return true;
                }
                return false;
            }
        });
        mConfirmPasswordEntry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Entering the confirm field first validates the password length and shows a
                    // short or long error if it is out of range.
                    if (!checkPassWordWhenFocusChanged(mPasswordEntry)) {
                        if (mIsFirstError) {
                            mPasswordEntry.requestFocus();
                            mIsFirstError = false;
                        }
                    }

                    // In modify mode the new PIN is compared with the current one each time the
                    // confirm field gains focus.
                    if (mActionMode == 2) {
                        startCheckPassword();
                    } else if (isConfirmpwdValidity()) {
                        mConfirmInputLayout.setError(null);
                    }
                }
            }
        });
    }

    private void initCheckBox() {
        final CheckBox showPassword = (CheckBox) findViewById(R.id.show_password);
        showPassword.setChecked(false);
        showPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showPassword.isChecked()) {
                    mPasswordEntry.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mConfirmPasswordEntry.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mConfirmPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After switching between shown and hidden digits, both cursors are placed at the
                // end of their text.
                CharSequence tmp = mPasswordEntry.getText();
                if (tmp != null) {
                    mPasswordEntry.setSelection(tmp.length());
                }
                tmp = mConfirmPasswordEntry.getText();
                if (tmp != null) {
                    mConfirmPasswordEntry.setSelection(tmp.length());
                }
            }
        });
    }

    private void initButton() {
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReporterUtils.report(getApplication(), 88);
                CommonUtils.showOrHideKeyboard(ChoosePasswordActivity.this, getCurrentFocus(), false);
                finish();
            }
        });

        mNextButton = (Button) findViewById(R.id.next_button);
        // Next starts disabled; only updateButtonState enables it.
        mNextButton.setEnabled(false);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReporterUtils.report(getApplication(), 89);
                handleNext();
            }
        });

        if (mActionMode == 1) {
            mNextButton.setText(R.string.lockpassword_continue_label);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending framework check when the screen pauses; in modify mode the next focus
        // on the confirm field starts a new one.
        if (mPendingLockCheck != null) {
            mPendingLockCheck.cancel(false);
            mPendingLockCheck = null;
        }
    }

    /**
     * Writes the PIN and its salt through the common utility, then clears the password held by
     * OemInfoRecoverDataUtils.
     */
    private void setPasswordToOeminfo(String confirmpwd, String salt) {
        com.huawei.parentcontrol.utils.common.CommonUtils.setPasswordAndSaltToOeminfo(confirmpwd, salt);
        OemInfoRecoverDataUtils.clearParentControlPassword();
    }

    private void handleNext() {
        // Guards the keyboard path, which reaches here without the button being tapped, so a PIN
        // that fails updateButtonState is not saved.
        if (!mNextButton.isEnabled()) {
            return;
        }

        String confirmpwd = mConfirmPasswordEntry.getText().toString();
        // setPwd returns the salt that is then passed with the PIN to setPasswordToOeminfo.
        String salt = PwdUtils.setPwd(this, confirmpwd);

        //set password in oeminfo
        setPasswordToOeminfo(confirmpwd, salt);

        setResult(RESULT_OK);
        // A reset also resets the error count of the TimeKeeper named parentcontrol_timekeeper.
        if (mActionMode == 3) {
            TimeKeeper.getInstance(getApplicationContext(), "parentcontrol_timekeeper", MODE_PRIVATE).resetErrorCount(getApplicationContext());
        }

        // When the caller asked to enter parent settings, MainActivity is opened after saving.
        if ("huawei.intent.action.ENTER_PARENT_SETTINGS".equals(mTargetAction)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        if (mActionMode == 3) {
            ReporterUtils.report(getApplication(), 108);
        } else if (mActionMode == 2) {
            ReporterUtils.report(getApplication(), 107);
        }

        CommonUtils.showOrHideKeyboard(ChoosePasswordActivity.this, getCurrentFocus(), false);
        // First setup continues to FindPasswordActivity with request code 1000 and stays open
        // until it returns; the other modes finish here.
        if (mActionMode == 1) {
            Intent intent = new Intent(this, FindPasswordActivity.class);
            startActivityForResult(intent, 1000);
        } else {
            finish();
        }
    }

    private CharSequence getShortPwdErrInfo() {
        return String.format(getString(R.string.lockpassword_pin_too_short_emotion), 4);
    }

    private CharSequence getLongPwdErrInfo() {
        return getText(R.string.lockpassword_pin_too_long_emotion);
    }

    private CharSequence getConfirmUnmatchErrInfo() {
        return getText(R.string.lockpassword_confirm_pins_dont_match);
    }

    private CharSequence getNewOldSameErrInfo() {
        return getText(R.string.lockpassword_confirm_newpins_match_oldpins);
    }

    private void setEditTextSelected(EditText edittext) {
        CharSequence tmp = edittext.getText();
        if (tmp != null) {
            // Selecting all the text makes the next typed digit replace it.
            Selection.setSelection((Spannable) tmp, 0, tmp.length());
        }
    }

    private void updateButtonState() {
        String pwd = mPasswordEntry.getText().toString();
        String confirmpwd = mConfirmPasswordEntry.getText().toString();
        // Example: entries 1234 and 1234 with a different current PIN enable Next; 123 and 123
        // fail the length check; 1234 and 1235 fail the equality check.
        if ((TextUtils.isEmpty(pwd)) || (TextUtils.isEmpty(confirmpwd))) {
            mNextButton.setEnabled(false);
        } else if (!pwd.equals(confirmpwd)) {
            mNextButton.setEnabled(false);
        } else if (mIsNewOldPwdSame) {
            mNextButton.setEnabled(false);
        } else if ((getPasswordLength() >= 4) && (getPasswordLength() <= 16)) {
            mNextButton.setEnabled(true);
        } else {
            mNextButton.setEnabled(false);
        }
    }

    private int getPasswordLength() {
        String pwd = mPasswordEntry.getText().toString();
        return pwd.length();
    }

    private boolean isConfirmpwdValidity() {
        String pwd = mPasswordEntry.getText().toString();
        String confirmpwd = mConfirmPasswordEntry.getText().toString();
        // True when the password starts with the confirm text, so partial typing is not flagged.
        // Example: password 1234 with confirm 12 gives index 0 and passes; confirm 13 gives -1 and
        // fails; an empty confirm always passes.
        return (pwd.indexOf(confirmpwd) == 0);
    }

    /**
     * Error codes: 1 too long and 2 too short on the password field, 3 mismatch on the confirm
     * field, and any other value, as with 4, new PIN equal to the old one.
     */
    private void showErrorView(int errortype) {
        if (errortype == 1) {
            mPasswordInputLayout.setError(getLongPwdErrInfo());
        } else if (errortype == 2) {
            mPasswordInputLayout.setError(getShortPwdErrInfo());
        } else if (errortype == 3) {
            mConfirmInputLayout.setError(getConfirmUnmatchErrInfo());
        } else {
            //newold pwd is same.
            mPasswordInputLayout.setError(getNewOldSameErrInfo());
        }
    }

    public boolean checkPassWordWhenFocusChanged(EditText edittext) {
        // Returns true for 4 to 16 digits; otherwise puts the matching length error on the
        // password field and returns false.
        if ((getPasswordLength() >= 4)
                && (getPasswordLength() <= 16)) {
            return true;
        } else if (getPasswordLength() < 4) {
            mPasswordInputLayout.setError(getShortPwdErrInfo());
        } else if (getPasswordLength() > 16) {
            mPasswordInputLayout.setError(getLongPwdErrInfo());
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from FindPasswordActivity ends this screen, passing its data on
        // to the caller; otherwise the user stays here.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
