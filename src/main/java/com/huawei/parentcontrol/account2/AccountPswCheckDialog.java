/*
 * Prompts for the parent account password: the user types it, and OK sends it with identifiers
 * read from OEM info to CloudAccount.checkPasswordByUserId, whose result comes back through
 * checkCallback. The constructor builds the view and wires the listeners. The OK click handler,
 * the secure window flag and the keyboard are attached only in onShow, once the buttons exist.
 * Every view change from the cloud callbacks is posted through handler, which is bound to the
 * thread that built the dialog. Success notifies the CheckCallback and then dismisses; a failure
 * with a status shows an inline error tip and keeps the dialog open for another try.
 */
package com.huawei.parentcontrol.account2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.cloudservice.CloudRequestHandler;

import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

/**
 * Dialog that verifies the parent account password
 *
 */
class AccountPswCheckDialog extends AlertDialog {
    /**
     * Optional receiver of the outcome; every use checks for null, so a dialog with no callback
     * still works and simply reports nothing.
     */
    private CheckCallback callback;

    private EditText passwordInput;

    private CheckBox showPswCheckBox;

    private Button okButton;

    private TextView errorTip;

    private ProgressBar progressBar;

    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor. Posting
     * through it moves view updates made from the cloud callbacks onto that thread.
     */
    private Handler handler = new Handler(); // Handles the main thread message queue
    /**
     * Set on the button itself in onShow, which replaces AlertDialog's own click handling. The
     * dialog therefore stays open while the password is checked, and the logging lambda from
     * initButtons does not run.
     */
    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProgress(true);
            String psw = passwordInput.getText().toString();
            verifyPassword(psw);
        }
    };
    /**
     * onFinish dismisses only after notifying callback. onError with a status updates only the tip
     * and does not call callback.onError.
     */
    private CloudRequestHandler checkCallback = new CloudRequestHandler() {
        @Override
        public void onFinish(Bundle userInfo) {
            ParentControlLogger.logDebug("AccountPswCheckDialog", "checkPasswordByUserId success");
            showProgress(false);
            if (callback != null) {
                callback.onSuccess();
            }
            // Close the dialog after a successful verification.
            handler.post(() -> {
                dismiss();
            });
        }

        @Override
        public void onError(final ErrorStatus errorStatus) {
            showProgress(false);
            // A null status gives no code or reason to show, so the caller is told instead, and
            // the dialog stays open with its tip unchanged.
            if (errorStatus == null) {
                ParentControlLogger.logWarn("AccountPswCheckDialog", "checkPasswordByUserId onError -> errorStatus is "
                        + "null");
                if (callback != null) {
                    callback.onError(0, "");
                }
                return;
            }
            String errorReason = errorStatus.getErrorReason();
            final int errorCode = errorStatus.getErrorCode();
            ParentControlLogger.logWarn("AccountPswCheckDialog",
                "checkPasswordByUserId onError -> code:" + errorCode + " reason:" + errorReason);
            handler.post(() -> {
                showErrorTip(errorCode, errorReason);
            });
        }
    };

    /**
     * Inserted into the tip text by createContentView. It is read only during construction, so it
     * must be known when the dialog is created.
     */
    private String accountName;

    protected AccountPswCheckDialog(Context context, String accountName) {
        this(context, 0, accountName);
    }

    /**
     * initDialog runs here, so every view field is set before any listener can fire.
     */
    protected AccountPswCheckDialog(Context context, int themeId, String accountName) {
        super(context, themeId);
        this.accountName = accountName;
        initDialog();
    }

    /**
     * FLAG_SECURE keeps the window, and the typed password, out of screenshots and out of
     * non-secure displays.
     */
    private void setSecureFlag() {
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Focuses the field and opens the keyboard at once, then repeats both through focusInput 300
     * ms later.
     */
    private void showSoftInput() {
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }
        passwordInput.setFocusable(true);
        passwordInput.setFocusableInTouchMode(true);
        passwordInput.requestFocus();
        CommonUtils.showOrHideKeyboard(getContext(), passwordInput, true);
        passwordInput.postDelayed(() -> { focusInput(); }, 300L);
    }

    /**
     * The checkbox state picks the transformation: checked shows plain text, unchecked masks it.
     */
    private void togglePasswordVisible(boolean visible) {
        if (visible) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Swapping the transformation can move the cursor, so it is put back after the last
        // character; for a 6-character password the selection becomes 6.
        passwordInput.setSelection(passwordInput.getText().toString().length());
    }

    /**
     * Can be called from any thread, because the visibility change itself runs through handler.
     */
    private void showProgress(final boolean show) {
        handler.post(() -> {
            setProgressVisible(show);
        });
    }

    /**
     * The account type is "1" when the parent account stored in OEM info contains '@'; it is "2"
     * when that account is empty, null, or has no '@'. The OEM cookie is sent as the device id
     * both inside the bundle and as a direct argument. The user id also comes from OEM info, not
     * from accountName.
     */
    private void verifyPassword(String psw) {
        String parentAccount = OemInfoRecoverDataUtils.getParentAccountFromOeminfo();
        String accountType = "2";
        if (!TextUtils.isEmpty(parentAccount) && parentAccount.contains("@")) {
            accountType = "1";
        }
        Bundle bundle = new Bundle();
        bundle.putInt("loginChannel", 62000000);
        bundle.putInt("reqClientType", 62);
        bundle.putBoolean("needAuth", true);
        bundle.putBoolean("AIDL", true);
        bundle.putString("deviceType", "7");
        String deviceId = OemInfoRecoverDataUtils.getParentCookieFromOeminfo();
        bundle.putString("deviceId", deviceId);
        String userId = OemInfoRecoverDataUtils.getParentUidFromOeminfo();
        CloudAccount.checkPasswordByUserId(getContext(), "com.huawei.parentcontrol", userId, psw, accountType, deviceId, "7", "",
                checkCallback, bundle);
    }

    /**
     * Called once from initDialog, so it fills the errorTip, progressBar, showPswCheckBox and
     * passwordInput fields before initButtons uses them.
     */
    private View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.hw_account_psw_verify_dialog, null);
        TextView tips = (TextView) view.findViewById(R.id.account_psw_verify_tips);
        tips.setText(getContext().getString(R.string.psw_find_by_parent_protection_message, accountName));

        errorTip = (TextView) view.findViewById(R.id.error_tip);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        showPswCheckBox = (CheckBox) view.findViewById(R.id.show_psw);
        passwordInput = (EditText) view.findViewById(R.id.account_psw_input);
        passwordInput.requestFocus();
        return view;
    }

    private void initDialog() {
        setTitle(R.string.psw_find_by_parent_protection_account);
        // Touching outside does nothing, so the prompt closes only through its buttons or a plain
        // cancel such as Back.
        setCanceledOnTouchOutside(false);
        setView(createContentView());
        initButtons();
    }

    /**
     * Buttons set through setButton exist only after show, so getButton is read later, in onShow.
     */
    private void initButtons() {
        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(android.R.string.ok),
                (DialogInterface dialog, int which) -> ParentControlLogger.logInfo("AccountPswCheckDialog",
                "click ok."));
        setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel),
                (DialogInterface dialog, int which) -> onCancelClicked(dialog, which));
        setOnShowListener((DialogInterface dialog) -> onShow(dialog));
        showPswCheckBox.setOnCheckedChangeListener((CompoundButton button, boolean value) -> {
            onShowPswChecked(button, value);
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Called only from the Cancel button, which the dialog also dismisses by default. A Back-key
     * cancel does not reach this method.
     */
    private void onCancelClicked(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Runs on each show. OK starts disabled, even if text is already present, until the next edit
     * calls onPasswordChanged.
     */
    private void onShow(DialogInterface dialog) {
        okButton = getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setOnClickListener(okClickListener);
            okButton.setEnabled(false);
        }
        setSecureFlag();
        showSoftInput();
    }

    private void onShowPswChecked(CompoundButton button, boolean checked) {
        togglePasswordVisible(checked);
    }

    private void focusInput() {
        passwordInput.requestFocus();
        CommonUtils.showOrHideKeyboard(getContext(), passwordInput, true);
    }

    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on every edit, so the last error disappears as soon as the user types. OK is enabled
     * only while the field is non-empty.
     */
    private void onPasswordChanged() {
        String psw = passwordInput.getText().toString();
        clearErrorTip();
        if (TextUtils.isEmpty(psw)) {
            setOkEnabled(false);
        } else {
            setOkEnabled(true);
        }
    }

    /**
     * Display error information
     *
     * @param errorCode Error Code
     * @param errorReason Error reason
     */
    private void showErrorTip(int errorCode, String errorReason) {
        // Error code 70002003 and error code 70002058 each select their own text. For 70002058 the
        // text is formatted with the number 3. Any other code gets a generic message.
        ParentControlLogger.logWarn("AccountPswCheckDialog", "[" + errorCode + "]" + errorReason);
        if (errorCode == 70002003) {
            errorTip.setText(getContext().getString(R.string.wrong_password));
        } else if (errorCode == 70002058) {
            errorTip.setText(getContext().getString(R.string.wrong_password_multiple, Integer.valueOf(3)));
        } else {
            errorTip.setText(getContext().getString(R.string.wrong_password_other_reason));
        }
        errorTip.invalidate();
    }

    private void clearErrorTip() {
        errorTip.setText("");
        errorTip.invalidate();
    }

    /**
     * Before the first show, okButton is still null, and this call does nothing.
     */
    private void setOkEnabled(boolean enable) {
        if (okButton != null) {
            okButton.setEnabled(enable);
        }
    }

    /**
     * Can be set after construction because callback is read only when events happen.
     */
    public void setCallback(CheckCallback callback) {
        this.callback = callback;
    }

    /**
     * Verification callback function
     *
     */
    interface CheckCallback {
        /**
         * The CheckCallback interface receives the results. This dialog calls onError only when
         * the error status is null, and calls onSuccess just before it dismisses itself.
         */
        void onError(int errorCode, String errorReason);

        void onCancel();

        void onSuccess();
    }
}
