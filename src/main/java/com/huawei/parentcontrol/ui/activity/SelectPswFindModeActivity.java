/*
 * Lets the user choose how to recover a forgotten password: by security question or through an
 * account-based finder. onCreate binds the views. onResume shows, hides, enables or relabels the
 * account option from the finder's state. The question path starts FindPswActivity for a result
 * and closes this page when it returns OK. The account path asks the finder to check the account
 * while the window is marked secure; mFinderCallback then either opens ChoosePswActivity or
 * restores the window and may show a toast.
 */
package com.huawei.parentcontrol.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.account2.AccountPswFinder;
import com.huawei.parentcontrol.account2.AccountPswFinderImpl;
import com.huawei.parentcontrol.account2.AccountPswReport;
import com.huawei.parentcontrol.account2.FinderCallback;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.ForbiddenScreenRecordUtil;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

public class SelectPswFindModeActivity extends BaseActivity {
    
    private static final String TAG = "SelectPswFindModeActivity";

    /**
     * Fetched in onCreate and again in each onResume; refreshFindModeViews reads isNeedAlert and
     * isFinderSet from the instance held here.
     */
    private AccountPswFinder mAccountFinder;

    private TextView mFindByQuestion;

    private TextView mFindByAccount;

    /**
     * Receives the outcome of mAccountFinder.checkFinder started in checkAccountAndFind. On
     * success it replaces this page with ChoosePswActivity, passing label_name "reset_password".
     * On failure it reports the error code and lifts the secure flag set before the check.
     */
    private FinderCallback mFinderCallback = new FinderCallback() {
        
        @Override
        public void onSuccess(int type) {
            ParentControlLogger.logError(TAG, "onFindByAccountClick checkAccount onSuccess");
            AccountPswReport.reportFinderStart();
            
            Bundle bundle = new Bundle();
            bundle.putString("label_name", "reset_password");

            Intent intent = new Intent(SelectPswFindModeActivity.this, ChoosePswActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

            finish();
        }
        
        @Override
        public void onFail(int type, int err) {
            ParentControlLogger.logError(TAG, "onFindByAccountClick checkAccount onFail:" + err);

            AccountPswReport.reportFinderError(err);
            // Undoes the FLAG_SECURE and recording block added in checkAccountAndFind, so the page
            // can be captured again after a failed check.
            setSecureWindow(true);

            // Only these two error codes produce a toast; any other failure is only reported and
            // logged.
            if (err == 6 || err == 10) {
                showToastOnUi(R.string.CS_ERR_for_unable_get_data);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayoutId(R.layout.activity_find_psw_mode);
        setTitle(R.string.select_psw_find_mode);

        mAccountFinder = AccountPswFinderImpl.getInstance(this);

        initViews();

        ReporterUtils.reportEventWithUser(2824);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAccountFinder = AccountPswFinderImpl.getInstance(this);
        refreshFindModeViews();
    }

    private void initViews() {
        mFindByQuestion = (TextView) findViewById(R.id.find_by_question);
        mFindByAccount = (TextView) findViewById(R.id.find_by_account);
        mFindByQuestion.setOnClickListener(view -> onFindByQuestionClick(view));
        mFindByAccount.setOnClickListener(view -> onFindByAccountClick(view));
    }

    private boolean isParentAccountMissing() {
        String account = 
                OemInfoRecoverDataUtils.getParentAccountFromOeminfo();
        return TextUtils.isEmpty(account);
    }

    private void onFindByQuestionClick(View v) {
        jumpToFindPswPage();
    }

    private void onFindByAccountClick(View v) {
        checkAccountAndFind();
    }

    private void showToast(int msgId) {
        Toast toast = Toast.makeText(this, msgId, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * With a finder set, the result arrives later in mFinderCallback. Without one, the message
     * depends on the device. On a child's phone a toast appears only when oeminfo holds no parent
     * account, so a stored account gives no message at all. On other phones the account-not-set
     * toast always shows.
     */
    private void checkAccountAndFind() {
        if (mAccountFinder.isFinderSet()) {
            AccountPswReport.reportHasFinder(true);
            // do not allow screenshots or recording while checking the account.
            setSecureWindow(false);

            mAccountFinder.checkFinder(this, mFinderCallback);
        } else {
            AccountPswReport.reportHasFinder(false);
            if (CommonUtils.isChildsPhone(this)) {
                // only alerts when no parental protection account is recorded
                if (isParentAccountMissing()) {
                    showToastOnUi(R.string.psw_find_by_parent_protection_not_set);
                }
            } else {
                showToastOnUi(R.string.psw_find_by_account_not_set);
            }
        }
    }

    /**
     * When no alert is needed, the account row and its divider are hidden and nothing else
     * changes. Otherwise the row is shown, enabled with the primary color only when a finder is
     * set and greyed out and disabled when not. Its label names the parent protection account on a
     * child's phone.
     */
    private void refreshFindModeViews() {
        if (!mAccountFinder.isNeedAlert()) {
            setAccountOptionVisible(false);
            return;
        }
        setAccountOptionVisible(true);

        if (mAccountFinder.isFinderSet()) {
            mFindByAccount.setTextColor(getColor(R.color.emui_text_primary));
            mFindByAccount.setEnabled(true);
        } else {
            mFindByAccount.setTextColor(getColor(R.color.emui_text_disabled));
            mFindByAccount.setEnabled(false);
        }

        if (CommonUtils.isChildsPhone(this)) {
            mFindByAccount.setText(R.string.psw_find_by_parent_protection_account);
        } else {
            mFindByAccount.setText(R.string.psw_find_by_account);
        }
    }

    /**
     * The parameter is the inverse of FLAG_SECURE: true clears the flag and allows screen
     * recording, and false adds it and forbids recording.
     */
    private void setSecureWindow(boolean isAllowScreenShots) {
        if (isAllowScreenShots) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            ForbiddenScreenRecordUtil.agreeScreenRecord(this, getWindow().getAttributes());
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            ForbiddenScreenRecordUtil.forbidScreenRecord(this, getWindow().getAttributes());
        }
    }

    private void setAccountOptionVisible(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.dividing_line).setVisibility(View.VISIBLE);
            mFindByAccount.setVisibility(View.VISIBLE);
        } else {
            mFindByAccount.setVisibility(View.GONE);
            findViewById(R.id.dividing_line).setVisibility(View.GONE);
        }
    }

    /**
     * runOnUiThread runs the toast at once on the UI thread or posts it there from any other
     * thread, so the finder callback can call this from any thread.
     */
    private void showToastOnUi(int msgId) {
        runOnUiThread(() -> showToast(msgId));
    }

    /**
     * Copies forget_answer and exit_parent_protect from the launching intent, each defaulting to
     * false, and adds confident_key. It uses request code 10001 so that onActivityResult can close
     * this page on success.
     */
    private void jumpToFindPswPage() {
        ReporterUtils.reportEventWithUser(2825);

        Bundle bundle = new Bundle();
        SafeIntent.putString(bundle, "confident_key", "check_confident_mode"); 

        Intent intent = new Intent(this, FindPswActivity.class);
        if (getIntent() != null) {
            SafeIntent.putExtra(intent, "forget_answer",
                    SafeIntent.getBooleanExtra(getIntent(), "forget_answer", false));
            SafeIntent.putExtra(intent, "exit_parent_protect",
                    SafeIntent.getBooleanExtra(getIntent(), "exit_parent_protect", false));
        }
        SafeIntent.putExtras(intent, bundle);
        startActivityForResult(intent, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from FindPswActivity closes this chooser. A cancel or any other
        // request goes to the default handling, and the user stays here to choose again.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            // success
            finish();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
