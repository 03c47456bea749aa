/*
 * Shows the password settings screen, with rows to change the password, change the security
 * question, and set or cancel the account password finder. Each row click starts a
 * confirm-password activity under a request code, or goes through the passwordManager finder.
 * onActivityResult then routes by that code: 10001 opens ChoosePswActivity, 10002 opens
 * FindPswActivity, and 10003 runs setFinderAfterVerify. Request 9999 forwards its result to the
 * callback that setFinderAfterVerify stored. The finder row's visibility and wording come from
 * passwordManager's isNeedAlert and isFinderSet, and are re-read on every resume and after a
 * finder set or cancel succeeds.
 */
package com.huawei.parentcontrol.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.account2.AccountPswFinder;
import com.huawei.parentcontrol.account2.AccountPswFinderImpl;
import com.huawei.parentcontrol.account2.AccountPswReport;
import com.huawei.parentcontrol.account2.AccountSingleton;
import com.huawei.parentcontrol.account2.FinderCallback;
import com.huawei.parentcontrol.account2.FinderOperationCallback;
import com.huawei.parentcontrol.callback.ActionListenerAdapter;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.ToastUtils;

public class PswSettingActivity extends BaseActivity {
    private static final String TAG = "PswSettingActivity";
    private LinearLayout finderLayout;
    private TextView finderTip;
    private TextView finderTitle;
    private LinearLayout modifyPswLayout;
    private LinearLayout modifyQuestionLayout;
    /**
     * Serves every finder query and action on this screen. onResume reassigns it after
     * refreshData, so later isFinderSet and isNeedAlert checks read refreshed state.
     */
    private AccountPswFinder passwordManager;
    /**
     * Assigned only by setFinderAfterVerify. While it is null, a request 9999 result is not
     * dispatched and goes straight to super.
     */
    private FinderOperationCallback setFinderCallback;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // initViews repeats the same large-font check to style the older divider views, so both
        // checks must stay in step with the chosen layout.
        if (CommonUtils.isLargeFontScale()) {
            setContentLayoutId(R.layout.activity_psw_setting_older);
        } else {
            setContentLayoutId(R.layout.activity_psw_setting);
        }
        setTitle(R.string.main_psw_setting);
        // Must be set before initViews, because updateFinderText calls isFinderSet on it while the
        // views are wired up.
        this.passwordManager = AccountPswFinderImpl.getInstance(this);
        AccountSingleton.getInstance().refreshAccount(this);
        initViews();
        ReporterUtils.reportEventWithUser(2816);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountPswFinderImpl accountPswFinderImpl = AccountPswFinderImpl.getInstance(this);
        // Data is refreshed before refreshFinderVisibility reads it. On returning from the finder
        // or confirm screens, the row then reflects the current finder state.
        accountPswFinderImpl.refreshData(this);
        this.passwordManager = accountPswFinderImpl;
        refreshFinderVisibility();
    }

    private void initViews() {
        if (CommonUtils.isLargeFontScale()) {
            // These six dividers are looked up and styled only under large font scale, matching
            // the older layout chosen in onCreate.
            View pswPreDivider = findViewById(R.id.older_divider_modify_psw_pre);
            View pswNextDivider = findViewById(R.id.older_divider_modify_psw_next);
            View questionPreDivider = findViewById(R.id.older_divider_modify_question_pre);
            View questionNextDivider = findViewById(R.id.older_divider_modify_question_next);
            View finderPreDivider = findViewById(R.id.older_divider_modify_finder_pre);
            View finderNextDivider = findViewById(R.id.older_divider_modify_finder_next);
            CommonUtils.setTwoOlderDivider(pswPreDivider);
            CommonUtils.setTwoOlderDivider(pswNextDivider);
            CommonUtils.setTwoOlderDivider(questionPreDivider);
            CommonUtils.setTwoOlderDivider(questionNextDivider);
            CommonUtils.setTwoOlderDivider(finderPreDivider);
            CommonUtils.setTwoOlderDivider(finderNextDivider);
        }
        this.finderLayout = (LinearLayout) findViewById(R.id.psw_finder_layout);
        this.modifyPswLayout = (LinearLayout) findViewById(R.id.modify_psw);
        this.modifyQuestionLayout = (LinearLayout) findViewById(R.id.modify_psw_question);
        this.finderTitle = (TextView) findViewById(R.id.finder_title);
        this.finderTip = (TextView) findViewById(R.id.finder_tip);
        // Runs after finderTitle and finderTip are looked up, since updateFinderText writes to
        // both.
        updateFinderText();
        this.finderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PswSettingActivity.this.onFinderClick(view);
            }
        });
        this.modifyPswLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PswSettingActivity.this.onModifyPswClick(view);
            }
        });
        this.modifyQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PswSettingActivity.this.onModifyQuestionClick(view);
            }
        });
    }

    private void onFinderClick(View view) {
        // With a finder already set the click cancels it; otherwise it starts setup. Each branch
        // reports its own event number, chosen by whether this is a child's phone.
        boolean isChildsPhone = CommonUtils.isChildsPhone(this);
        if (this.passwordManager.isFinderSet()) {
            if (isChildsPhone) {
                ReporterUtils.reportEventWithUser(2822);
            } else {
                ReporterUtils.reportEventWithUser(2819);
            }
            startCancelFinder();
            return;
        }
        if (isChildsPhone) {
            ReporterUtils.reportEventWithUser(2823);
        } else {
            ReporterUtils.reportEventWithUser(2818);
        }
        startSetPswFinder();
    }

    private void onModifyPswClick(View view) {
        startModifyPsw();
    }

    private void onModifyQuestionClick(View view) {
        startSetFinderQuestion();
    }

    private void dismissProgress() {
        // Only hides the soft keyboard; the finder callbacks call it first on both success and
        // failure.
        CommonUtils.hideSoftKeyInput(this);
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * The text is refreshed only when the row is shown.
     */
    private void refreshFinderVisibility() {
        // When no alert is needed, both the row and its divider are hidden, and the row text is
        // left as it was.
        if (!this.passwordManager.isNeedAlert()) {
            findViewById(R.id.dividing_line).setVisibility(View.GONE);
            this.finderLayout.setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.dividing_line).setVisibility(View.VISIBLE);
        this.finderLayout.setVisibility(View.VISIBLE);
        updateFinderText();
    }

    private void showToastOnUi(int resId) {
        // Toasts are posted to the UI thread because the finder callbacks that call this may run
        // on another thread.
        runOnUiThread(() -> showToast(resId));
    }

    private void startSetPswFinder() {
        // Records scenario 3 with AccountPswReport before showing the finder alert. Only the
        // alert's onSuccess continues the flow.
        AccountPswReport.setScenario(3);
        this.passwordManager.showAlert(this, new ActionListenerAdapter() {
            @Override
            public void onSuccess() {
                // With no network the flow stops after a toast, a log line and error detail 12, so
                // no login or confirm screen appears.
                if (!NetworkState.getInstance().isNetworkConnected()) {
                    ToastUtils.showShortToast(PswSettingActivity.this, R.string.network_unavailable);
                    ParentControlLogger.logError(PswSettingActivity.TAG, "startSetPswFinder showAlert onAgree network unavailable");
                    AccountPswReport.reportErrorDetail(12);
                    return;
                }
                // Login is forced if needed, then the password is confirmed under request 10003. A
                // RESULT_OK for that code calls setFinderAfterVerify.
                AccountSingleton.getInstance().forceLoginIfNeeded(PswSettingActivity.this);
                Intent createConfirmPasswordIntent = CommonUtils.createConfirmPasswordIntent(PswSettingActivity.this);
                PswSettingActivity.this.startActivityForResult(createConfirmPasswordIntent, 10003);
            }
        });
    }

    private void startCancelFinder() {
        // On a child's phone, cancelling is handed to ProtectionWebActivity. key_show_account is
        // true only when the stored parent display name is neither null nor empty.
        if (CommonUtils.isChildsPhone(this)) {
            String parentDisplayName = CeSpDataHelper.getParentDisplayName(this);
            Intent intent = new Intent(this, ProtectionWebActivity.class);
            intent.putExtra("key_show_account", !TextUtils.isEmpty(parentDisplayName));
            startActivity(intent);
            return;
        }
        // On other phones the finder is verified first. Only after onSuccess is deleteFinder
        // attempted, and its boolean result decides whether the user sees success.
        this.passwordManager.checkFinder(this, new FinderCallback() {
            @Override
            public void onSuccess(int finderType) {
                PswSettingActivity.this.dismissProgress();
                if (PswSettingActivity.this.passwordManager.deleteFinder(PswSettingActivity.this)) {
                    ParentControlLogger.logError(PswSettingActivity.TAG, "cancel finder onSuccess type=" + finderType);
                    AccountPswReport.reportCheckSuccess();
                    // The row is refreshed on the UI thread because it changes view visibility and
                    // text.
                    PswSettingActivity.this.runOnUiThread(() -> refreshFinder());
                    PswSettingActivity.this.showToastOnUi(R.string.account_psw_cancel_success);
                    return;
                }
                // A failed delete is logged and reported as check error 7, with no toast shown to
                // the user.
                ParentControlLogger.logError(PswSettingActivity.TAG, "cancel finder onSuccess type=" + finderType + ", but delete fail");
                AccountPswReport.reportCheckError(7);
            }

            private void refreshFinder() {
                PswSettingActivity.this.refreshFinderVisibility();
            }

            @Override
            public void onFail(int finderType, int errorCode) {
                PswSettingActivity.this.dismissProgress();
                ParentControlLogger.logError(PswSettingActivity.TAG, "cancel finder onFail type=" + finderType + ", errorCode=" + errorCode);
                AccountPswReport.reportCheckError(errorCode);
                // Only error codes 6 and 10 produce a toast; any other failure is only logged and
                // reported.
                if (errorCode == 6 || errorCode == 10) {
                    PswSettingActivity.this.showToastOnUi(R.string.CS_ERR_for_unable_get_data);
                }
            }
        });
    }

    private void startModifyPsw() {
        // Opens the full-screen confirm-password activity with label modify_password under request
        // 10001. Only RESULT_OK then leads on to ChoosePswActivity.
        ReporterUtils.reportEvent(105);
        Bundle bundle = new Bundle();
        bundle.putString("label_name", "modify_password");
        bundle.putString("target_activity_theme", "activity_theme");
        Intent intent = new Intent(this, ConfirmPasswordActivity.ConfirmPasswordFullScreenActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 10001);
    }

    private void startSetFinderQuestion() {
        ReporterUtils.reportEventWithUser(2817);
        // A confirmed password under request 10002 leads to FindPswActivity in
        // modify_confident_mode.
        startActivityForResult(CommonUtils.createConfirmPasswordIntent(this), 10002);
    }

    private void setFinderAfterVerify() {
        // The callback is kept in a field before setFinder runs, so a later request 9999 result in
        // onActivityResult can reach the same object.
        this.setFinderCallback = new FinderOperationCallback() {
            @Override
            public void onSuccess(int finderType) {
                PswSettingActivity.this.dismissProgress();
                ParentControlLogger.logError(PswSettingActivity.TAG, "set finder onSuccess type=" + finderType);
                AccountPswReport.reportState();
                // On success the state is reported, the row is redrawn on the UI thread, and the
                // success toast is shown.
                PswSettingActivity.this.runOnUiThread(() -> refreshFinder());
                PswSettingActivity.this.showToastOnUi(R.string.account_psw_finder_success);
            }

            private void refreshFinder() {
                PswSettingActivity.this.refreshFinderVisibility();
            }

            @Override
            public void onFail(int finderType, int errorCode) {
                PswSettingActivity.this.dismissProgress();
                ParentControlLogger.logError(PswSettingActivity.TAG, "set finder onFail type=" + finderType + ", errorCode=" + errorCode);
                AccountPswReport.reportErrorDetail(errorCode);
                // As in the cancel flow, only error codes 6 and 10 show a toast.
                if (errorCode == 6 || errorCode == 10) {
                    PswSettingActivity.this.showToastOnUi(R.string.CS_ERR_for_unable_get_data);
                }
            }
        };
        this.passwordManager.setFinder(this, this.setFinderCallback);
    }

    private void updateFinderText() {
        // The tip is made visible first because the owner-with-finder branch hides it. Without
        // this, a hidden tip would stay hidden after the finder is removed.
        this.finderTip.setVisibility(View.VISIBLE);
        // There are three cases. A child's phone shows the parent-protection title, with the
        // parent's name if a finder is set or a tablet-adjusted tip if not. An owner with a finder
        // gets a one-line row with the cancel title and no tip. An owner without a finder gets a
        // two-line row with the setup title and tip.
        if (CommonUtils.isChildsPhone(this)) {
            this.finderTitle.setText(R.string.text_parent_protect);
            if (this.passwordManager.isFinderSet()) {
                // The parent display name is formatted into the string resource's placeholder.
                this.finderTip.setText(getString(R.string.text_logged_parrent_account_new, new Object[]{CeSpDataHelper.getParentDisplayName(this)}));
                return;
            }
            this.finderTip.setText(StringUtils.toTabletResId(R.string.psw_setting_finder_tip_child));
        } else if (this.passwordManager.isFinderSet()) {
            this.finderLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.one_line_height));
            this.finderTitle.setText(R.string.psw_setting_cancel_account_finder);
            this.finderTip.setText("");
            this.finderTip.setVisibility(View.GONE);
        } else {
            this.finderLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.two_line_height));
            this.finderTitle.setText(R.string.account_psw_finder_alert_title_me);
            this.finderTip.setText(R.string.psw_setting_finder_tip_me);
        }
    }

    /**
     * Requests 10001 and 10002 act only on RESULT_OK. A non-OK result
     * for 10003 is reported. Requests 10001 to 10003 return before super. Request 9999 and all
     * other codes reach super.onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result is logged with its request and result code before routing.
        ParentControlLogger.logError(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // The password was confirmed, so the new-password screen opens with the same
        // modify_password label used for the confirm step.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("label_name", "modify_password");
            Intent choosePswIntent = new Intent(this, ChoosePswActivity.class);
            choosePswIntent.putExtras(bundle);
            startActivity(choosePswIntent);
            return;
        } else if (requestCode == 10002 && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("confident_key", "modify_confident_mode");
            Intent findPswIntent = new Intent(this, FindPswActivity.class);
            findPswIntent.putExtras(bundle);
            startActivity(findPswIntent);
            return;
        } else if (requestCode == 10003) {
            if (resultCode == RESULT_OK) {
                setFinderAfterVerify();
            } else {
                AccountPswReport.reportErrorDetail(13);
            }
            return;
        } else if (requestCode == 9999) {
            // Hand the finder setup result to the pending callback
            AccountPswFinder accountPswFinder = this.passwordManager;
            // Both objects must be present. If setFinderAfterVerify never ran in this activity
            // instance, the result is not dispatched.
            if (!(accountPswFinder == null || this.setFinderCallback == null)) {
                if (resultCode == RESULT_OK) {
                    this.setFinderCallback.onSuccess(accountPswFinder.getFinderType());
                } else {
                    // The raw resultCode is passed as errorCode. For example, RESULT_CANCELED (0)
                    // reaches onFail as 0, so no toast is shown, because only 6 and 10 show one.
                    this.setFinderCallback.onFail(accountPswFinder.getFinderType(), resultCode);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
