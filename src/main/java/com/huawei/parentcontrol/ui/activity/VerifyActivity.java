/*
 * Asks the user to re-enter the parent account password and verifies it with the cloud account
 * service, then returns the outcome to the caller. onCreate reads the account uid, name and cookie
 * from stored device info, builds the views and toolbar, and the password field's listener enables
 * the verify button and clears errors while typing. A verify click calls checkPassword; its
 * asynchronous callback posts a success or fail message to the handler, which reports the event
 * and calls handleVerifyResult on the activity's thread. Success returns RESULT_OK with needShow
 * false, Skip returns RESULT_OK with needShow true, and the home button returns RESULT_CANCELED.
 * checkFailCount is shared by the report methods and counts failures since the last success or
 * skip.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.cloudservice.CloudAccount;

import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.oauth.UiUtil;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.ScreenUtils;
import com.huawei.parentcontrol.view.SoftKeyboardResizer;
import huawei.widget.HwErrorTipTextLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;

/**
 * 亲子校验页面
 */
public class VerifyActivity extends Activity implements View.OnClickListener, TextWatcher {
    /**
     * Message codes for the handler; they must stay distinct from SCROLLVIEW_SCROLL_BOTTOM, which
     * arrives through the same handler.
     */
    private static final int CHECK_PASSWORD_SUCCESS = 100002;

    private static final int CHECK_PASSWORD_FAIL = 100001;

    private static final int SCROLLVIEW_SCROLL_BOTTOM = 1000;

    private static final String TAG = "VerifyActivity";

    private HwToolbar toolbar;

    private HwButton verifyButton;

    private HwTextView verifyIdText;

    private HwButton skipButton;

    private EditText passwordEdit;

    private HwErrorTipTextLayout passwordLayout;

    private CheckBox showPasswordBox;

    private String accountId;

    private String accountName;

    private String accountType;

    private String deviceId;

    private InputMethodManager imm;

    /**
     * Raised in reportVerifyFail and reset in reportVerifySuccess and reportSkipClick; for
     * example, two wrong passwords followed by Skip report times=2.
     */
    private int checkFailCount = 0;

    private View rootView;

    private ScrollView scrollView;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; the cloud
     * callbacks post here instead of touching views from whatever thread they run on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case CHECK_PASSWORD_SUCCESS:
                    // The report runs first, so checkFailCount is already updated when the UI
                    // reacts.
                    reportVerifySuccess();
                    handleVerifyResult(true);
                    break;

                case CHECK_PASSWORD_FAIL:
                    reportVerifyFail();
                    handleVerifyResult(false);
                    break;

                case SCROLLVIEW_SCROLL_BOTTOM:
                    // Posted as a new message rather than run inline, so the scroll runs after
                    // messages already queued, such as pending layout work.
                    handler.post(() -> scrollToBottom());
                    break;
                default:
                    break;
            }
        }

        private void scrollToBottom() {
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    };

    /**
     * True marks the device as not in child status, wipes the stored parent info and closes with
     * needShow false; false keeps the page open and shows the error under the field.
     */
    private void handleVerifyResult(boolean result) {
        if (result) {
            new ProviderSettingsHelper().setChildStatus(this, false);
            Toast.makeText(this, StringUtils.toTabletResId(R.string.new_verify_success),
                    Toast.LENGTH_SHORT).show();
            OemInfoRecoverDataUtils.clearOeminfo();

            Intent intent = new Intent();
            intent.putExtra("needShow", false);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Spannable text = passwordEdit.getText();
            if (text != null) {
                // Selecting the whole wrong password lets the next keystroke replace it.
                Selection.setSelection(text, 0, text.length());
            }

            // Cleared again in beforeTextChanged as soon as the user edits the field.
            passwordLayout.setError(getString(R.string.wrong_password));
        }
    }

    private void loadAccountInfo() {
        accountId = OemInfoRecoverDataUtils.getParentUidFromOeminfo();
        accountName = OemInfoRecoverDataUtils.getParentAccountFromOeminfo();
        deviceId = OemInfoRecoverDataUtils.getParentCookieFromOeminfo();
        if (TextUtils.isEmpty(accountName) || !accountName.contains("@")) {
            accountType = "2";
        } else {
            accountType = "1";
        }
    }

    private void initToolbar() {
        // Looks up the toolbar in rootView, so this must run after setContentView; onCreate calls
        // it last.
        toolbar = rootView.findViewById(R.id.hwtoolbar);
        toolbar.setOnClickListener(this);
        setActionBar(toolbar);
        setTitle("");
        ActionBarEx.setSplitBackgroundDrawable(toolbar, new ColorDrawable(getResources().getColor(R.color.emui_color_subbg)));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Shows the up arrow whose click reaches onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViews() {
        verifyButton = findViewById(R.id.verify_button);
        verifyIdText = findViewById(R.id.verify_id);
        // accountName must already be loaded, so loadAccountInfo runs before initViews in
        // onCreate.
        verifyIdText.setText(accountName);
        verifyButton.setOnClickListener(this);
        skipButton = findViewById(R.id.skip_button);
        skipButton.setOnClickListener(this);
        passwordLayout = findViewById(R.id.password_entry);
        // The edit text comes from the error-tip layout, so errors set on passwordLayout appear
        // under this field.
        passwordEdit = passwordLayout.getEditText();
        passwordEdit.addTextChangedListener(this);
        HwTextView verifyTitle = findViewById(R.id.verify_title);
        verifyTitle.setText(StringUtils.toTabletResId(R.string.new_verify_title));
        HwTextView verifyContent = findViewById(R.id.verify_content);
        verifyContent.setText(StringUtils.toTabletResId(R.string.new_verify_tips));
        showPasswordBox = findViewById(R.id.show_password);
        // Starts unchecked, and togglePasswordVisibility reads this state on each click.
        showPasswordBox.setChecked(false);
        showPasswordBox.setOnClickListener(this);

        // In right-to-left layouts the account text and the password are aligned to the end edge.
        if (CommonUtils.isRtlLayout()) {
            verifyIdText.setGravity(Gravity.END);
            passwordEdit.setGravity(Gravity.END);
        }

        scrollView = findViewById(R.id.scroll_verity);
        View dividView = findViewById(R.id.divide_view);
        // The divider shows only in fold-portrait mode; onConfigurationChanged repeats the same
        // check.
        if (ScreenUtils.isFoldPortrait(this)) {
            dividView.setVisibility(View.VISIBLE);
        } else {
            dividView.setVisibility(View.GONE);
        }
    }

    // 返回按钮上报
    private void reportBackClick() {
        ParentControlLogger.logDebug(TAG, "reportBackClick");
        ReporterUtils.reportEvent(414);
    }

    private void reportOnCreate() {
        ParentControlLogger.logDebug(TAG, "reportOnCreate mCheckFailCount=" + checkFailCount);
        ReporterUtils.reportEvent(410);
    }

    // 跳过按钮上报
    private void reportSkipClick(int count) {
        ParentControlLogger.logDebug(TAG, "reportSkipClick:" + count);
        ReporterUtils.reportEventField(413, "times", count);
        checkFailCount = 0;
    }

    //验证按钮上报
    private void reportVerify() {
        ParentControlLogger.logDebug(TAG, "reportVerify");
        ReporterUtils.reportEvent(411);
    }

    // 验证失败上报
    private void reportVerifyFail() {
        ParentControlLogger.logDebug(TAG, "reportVerifyFail");
        ReporterUtils.reportEventField(412, "STATUS", "FAILED");
        checkFailCount++;
    }

    // 验证成功上报
    private void reportVerifySuccess() {
        ParentControlLogger.logDebug(TAG, "reportVerifySuccess");
        ReporterUtils.reportEventField(412, "STATUS", "SUCCESS");
        checkFailCount = 0;
    }

    private void setSystemBarColor() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));
    }

    /**
     * Sends the typed password with accountId, accountType and deviceId; the bundle adds fixed
     * client values. The result arrives later through the handler, never as a return value.
     */
    private void checkPassword() {
        final Bundle bundle = new Bundle();
        bundle.putInt("loginChannel", 62000000);
        bundle.putInt("reqClientType", 62);
        bundle.putBoolean("needAuth", true);
        bundle.putBoolean("AIDL", true);
        bundle.putString("deviceId", deviceId);
        bundle.putString("deviceType", "7");

        String password = passwordEdit.getText().toString();

        CloudAccount.checkPasswordByUserId(this, this.getPackageName(), accountId,
                password, accountType, deviceId, "7",
                "",
                new CloudRequestHandler() {
                    @Override
                    public void onError(ErrorStatus errorStatus) {
                        // A null status only logs, so no fail message is sent and checkFailCount
                        // is unchanged.
                        if (errorStatus == null) {
                            ParentControlLogger.logWarn(TAG, "onError -> errorStatus is null");
                            return;
                        }

                        String reason = errorStatus.getErrorReason();
                        ParentControlLogger.logWarn(TAG, "checkPasswordByUserId -> code:"
                                + errorStatus.getErrorCode() + " reason:" + reason);
                        // For these codes and 70002058 only a toast appears; no fail message is
                        // sent, so no error text shows and checkFailCount does not rise.
                        if (errorStatus.getErrorCode() == 5
                                || errorStatus.getErrorCode() == 4098) {
                            Toast.makeText(VerifyActivity.this, reason,
                                    Toast.LENGTH_SHORT).show();
                        } else if (errorStatus.getErrorCode() == 70002058) {
                            final int hoursInOnedays = 24;
                            // The string is formatted with the number 24 as its argument.
                            String toastText = getString(R.string.try_to_login_many_times, hoursInOnedays);
                            Toast.makeText(VerifyActivity.this, toastText,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Every other error code takes the wrong-password path.
                            handler.sendMessage(
                                    Message.obtain(handler, CHECK_PASSWORD_FAIL));
                        }
                    }

                    @Override
                    public void onFinish(Bundle bundle) {
                        ParentControlLogger.logDebug(TAG, "checkPasswordByUserId success");
                        // onFinish is treated as a correct password.
                        handler.sendMessage(
                                Message.obtain(handler, CHECK_PASSWORD_SUCCESS));
                    }
                },
                bundle);
    }

    private void togglePasswordVisibility() {
        // Checked shows plain text; unchecked masks it again.
        if (showPasswordBox.isChecked()) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        CharSequence text = passwordEdit.getText();
        if (text != null) {
            // Puts the cursor at the end of the text after the transformation method changes.
            passwordEdit.setSelection(text.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field disables the button, so checkPassword never runs with no text.
        verifyButton.setEnabled(passwordEdit.getText().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Clears any shown error before each edit, including deletions.
        passwordLayout.setError(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Routes clicks by view id; the toolbar is also registered as a listener but matches no
     * branch, so its clicks only log.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            ParentControlLogger.logWarn(TAG, "onClick -> view is null");
            return;
        }

        if (view.getId() == R.id.verify_button) {
            reportVerify();
            checkPassword();
        } else if (view.getId() == R.id.show_password) {
            togglePasswordVisibility();
        } else if (view.getId() == R.id.skip_button) {
            // Unlike success, Skip sets child status to true and leaves the stored parent info in
            // place.
            new ProviderSettingsHelper().setChildStatus(this, true);

            Intent intent = new Intent();
            intent.putExtra("needShow", true);
            reportSkipClick(checkFailCount);
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else {
            ParentControlLogger.logDebug(TAG, "unkown viewId, do nothing");
        }
    }

    /**
     * The fold-portrait state can change without recreating the activity, so the divider is
     * re-evaluated here.
     */
    @Override
    public void onConfigurationChanged(Configuration newCfg) {
        super.onConfigurationChanged(newCfg);
        View dividView = findViewById(R.id.divide_view);
        if (ScreenUtils.isFoldPortrait(this)) {
            dividView.setVisibility(View.VISIBLE);
        } else {
            dividView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportOnCreate();
        // Phones are locked to portrait; tablets may rotate.
        if (!CommonUtils.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.activity_verify, null);
        setContentView(rootView);
        // Gives the resizer this handler and the scroll code so its messages reach the
        // SCROLLVIEW_SCROLL_BOTTOM case.
        SoftKeyboardResizer.attach(this, handler, SCROLLVIEW_SCROLL_BOTTOM);
        // Must come before initViews, which shows accountName.
        loadAccountInfo();
        initViews();

        Object obj = getSystemService(Context.INPUT_METHOD_SERVICE);
        if (obj instanceof InputMethodManager) {
            // imm stays null if the service is not an InputMethodManager; onOptionsItemSelected
            // checks for that.
            imm = (InputMethodManager) obj;
        }

        NotchUtils.enableDisplaySideMode(this);
        initToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected item null");
            return false;
        }
        // Hides the keyboard before leaving, reports the back click and returns RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            View view = getCurrentFocus();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            reportBackClick();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        // super is still called after finish, and its value is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bar colours are applied again after returning from other
        // screens.
        UiUtil.hideNavigationBarAndSetColor(getWindow(), getApplication());
        setSystemBarColor();
    }
}
