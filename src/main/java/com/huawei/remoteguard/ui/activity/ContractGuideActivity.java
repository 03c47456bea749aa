/*
 * Walks a parent through a contract setup of four steps, one fragment at a time. onCreate records
 * the account passed in the intent, noting that the user came from the welcome page, and loads
 * that account's deactivation times, daily limit, apps, app times and groups into the
 * ContractManager singleton before initContent shows step 1. The public navigateNextStep and
 * navigateBackStep take a step index, and currentStep records the step on screen so back presses
 * route through navigateBackStep. Step 1 leads to 2, then 3, then 4, and finishing step 4 opens
 * TimeAgreeActivity and ends this activity with RESULT_OK.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.usage.chart.ContractFlagUtils;

import c.d.j.strategy.ContractManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDailyTimeRuleDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentDeactivationTimeDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentGroupInfoDbHelper;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.remoteguard.ui.fragment.ContractAvailableAppStepFragment;
import com.huawei.remoteguard.ui.fragment.ContractAvailableTimeStepFragment;
import com.huawei.remoteguard.ui.fragment.ContractDeactivateTimeStepFragment;
import com.huawei.remoteguard.ui.fragment.ContractGuideStepFragment;
import com.huawei.uikit.hwbutton.widget.HwButton;

/**
 * functions: show contract guide steps
 */
public class ContractGuideActivity extends BaseActivity {

    /**
     * Set to the navigation bar height when that bar is shown, and applied on configuration
     * change.
     */
    private int bottomPadding = 0;

    private int topPadding = 0;

    /**
     * True when the intent carried a studentId; then declining at step 1 just closes instead of
     * opening the welcome page.
     */
    private boolean fromWelcome = false;

    private LinearLayout guideLayout;

    private HwButton rightStepButton;

    private HwButton leftStepButton;

    /**
     * Step on screen, from 1 to 4; onBackPressed passes it to navigateBackStep.
     */
    private int currentStep = 1;

    private String accountId;

    private void initContent() {
        // Phones are locked to portrait; tablets keep free rotation.
        if (!CommonUtils.IS_TABLET) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentLayoutId(R.layout.guide_main_activity);
        guideLayout = findViewById(R.id.guide_main_activity);
        if (NotchUtils.isNavigationBarEnabled(this)) {
            bottomPadding = NotchUtils.getNavigationBarHeight(this);
        }
        Fragment contractDeactivateTimeStepFragment = new ContractDeactivateTimeStepFragment();
        // The guide always opens on the deactivation-time fragment as step 1.
        showFragment(contractDeactivateTimeStepFragment);

        leftStepButton = findViewById(R.id.step_left);
        rightStepButton = findViewById(R.id.step_right);
        leftStepButton.setVisibility(View.VISIBLE);
        rightStepButton.setVisibility(View.VISIBLE);
        rightStepButton.setOnClickListener(stepClickListener);
        leftStepButton.setOnClickListener(stepClickListener);
    }

    private final View.OnClickListener stepClickListener = view -> onStepClick(view);

    /**
     * Only the right button acts here, and only when the guide_choose_preparation preference is 0;
     * then the activity finishes with RESULT_OK. Other clicks do nothing.
     */
    private void onStepClick(View view) {
        if (view == null) {
            ParentControlLogger.logWarn("ContractGuideActivity", "the click view is null");
            return;
        }
        if (view.getId() == R.id.step_right
            && SharedPreferencesUtils.getIntValue(GlobalContextHelper.getAppContext(), "guide_choose_preparation", -1) == 0) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // One step fragment occupies the container at a time; the transaction is not added to the
        // back stack, so going back is handled by onBackPressed.
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    private void finishWithResult() {
        // Every successful end of the guide goes through here, with an empty result intent.
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * navigate go to next fragment
     *
     * @param index             相应页数
     * @param isProtocolVisible 合同是否可见
     * @param isAgree           是否同意
     * @param isFinishActivity  是否结束当前页
     */
    public void navigateBackStep(int index, boolean isProtocolVisible, boolean isAgree, boolean isFinishActivity) {
        if (isFinishActivity) {
            finishWithResult();
            return;
        }
        Fragment fragment = null;
        // Declining at 1 leaves the guide and agreeing goes to 2; at 2 agreeing advances to 3 and
        // declining returns to 1; any other index returns to 1.
        switch (index) {
            case 1:
                if (!isAgree) {
                    if (!fromWelcome) {
                        // Opens the welcome page only when the guide was not started from it, then
                        // turns off the older contract mode set in onCreate.
                        startActivity(new Intent(this, WelcomePageActivity.class));
                    }
                    ContractFlagUtils.setOlderMode(false);
                    finish();
                    return;
                } else {
                    fragment = new ContractAvailableTimeStepFragment();
                    currentStep = 2;
                }
                break;
            case 2:
                if (isAgree) {
                    fragment = new ContractAvailableAppStepFragment();
                    currentStep = 3;
                } else {
                    fragment = new ContractDeactivateTimeStepFragment();
                    currentStep = 1;
                }
                break;
            default:
                ParentControlLogger.logInfo("ContractGuideActivity", "the index is unknown go to ContractDeactivateTimeFragment");
                fragment = new ContractDeactivateTimeStepFragment();
                currentStep = 1;
                break;
        }
        showFragment(fragment);
    }

    /**
     * navigate go to next fragment
     *
     * @param index             相应页数
     * @param isProtocolVisible 合同是否展示
     * @param isAgree           是否同意
     * @param isFinishActivity  是否结束界面
     */
    public void navigateNextStep(int index, boolean isProtocolVisible, boolean isAgree, boolean isFinishActivity) {
        if (isFinishActivity) {
            finishWithResult();
            return;
        }
        Fragment fragment = null;
        // Declining at any step restarts the guide at step 1.
        if (!isAgree) {
            fragment = new ContractDeactivateTimeStepFragment();
            currentStep = 1;
        } else {
            switch (index) {
                case 3:
                    fragment = new ContractGuideStepFragment();
                    currentStep = 4;
                    break;
                case 4:
                    // Step 4 is the last: TimeAgreeActivity is started and this activity ends with
                    // RESULT_OK.
                    SafeContext.startActivitySafely(this, new Intent(this, TimeAgreeActivity.class), "ContractGuideActivity");
                    finishWithResult();
                    return;
                // Any index other than 3 or 4, including 1 and 2, restarts at step 1.
                default:
                    ParentControlLogger.logInfo("ContractGuideActivity", "the index is unknown go to ContractDeactivateTimeFragment");
                    fragment = new ContractDeactivateTimeStepFragment();
                    currentStep = 1;
                    break;
            }
        }
        showFragment(fragment);
    }

    /**
     * 判断是否来自欢迎页
     *
     * @return fromWelcome 判断结果
     */
    public boolean isFromWelcome() {
        return fromWelcome;
    }

    @Override
    public void onBackPressed() {
        // Resets the preference to -1, so onStepClick stops finishing on the right button until
        // the value is 0 again.
        SharedPreferencesUtils.setIntValue(GlobalContextHelper.getAppContext(), "guide_choose_preparation", -1);
        // With isAgree false, step 1 exits the guide, step 2 returns to step 1, and steps 3 and 4
        // fall to the default and also return to step 1; e.g. back at step 3 shows the
        // deactivation-time fragment.
        navigateBackStep(currentStep, false, false, false);
    }

    @Override
    public void setTitle(CharSequence titleId) {
        super.setTitle(titleId);
        if (getActionBar() != null) {
            // The action bar title is cleared after the activity title is set, so the bar shows no
            // text.
            getActionBar().setTitle("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfigure) {
        super.onConfigurationChanged(newConfigure);
        // Applied only on phones and only while the layout has no bottom padding, so repeated
        // changes don't stack it.
        if (guideLayout.getPaddingBottom() <= 0 && !CommonUtils.IS_TABLET) {
            guideLayout.setPadding(0, topPadding, 0, bottomPadding);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A studentId extra marks entry from the welcome page and becomes the last selected
        // account.
        String studentId = SafeIntent.getStringExtra(getIntent(), "studentId");
        if (!TextUtils.isEmpty(studentId)) {
            SharedPreferencesUtils.setStringValue(GlobalContextHelper.getAppContext(), "my_last_selected_account", studentId);
            // 表示从欢迎界面进入该页面
            fromWelcome = true;
        }
        accountId = SharedPreferencesUtils.getStringValue(GlobalContextHelper.getAppContext(), "my_last_selected_account");

        // 默认显示老版本合同ui
        ContractFlagUtils.setOlderMode(true);
        // ContractManager is filled for this account before initContent creates the first step
        // fragment.
        ContractManager.getInstance().setDeactivationTimeRules(ParentDeactivationTimeDbHelper.getInstance().getRules(accountId));
        ContractManager.getInstance().setDailyTimeRule(ParentDailyTimeRuleDbHelper.getInstance().getRuleTimeByStudentId(accountId));
        ContractManager.getInstance().setAppList(ParentAppListDbHelper.getInstance().queryByStudentId(accountId));
        ContractManager.getInstance().setAppTimeList(ParentAppTimeDbHelper.getInstance().queryAppTimeListByStudentId(accountId));
        ContractManager.getInstance().setGroupInfos(ParentGroupInfoDbHelper.getInstance().queryAllGroupInfosAsList(this, accountId));
        initContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn("ContractGuideActivity", "onOptionsItemSelected -> null");
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            // Home resets the guide choice preference before closing, and the event still goes to
            // the superclass.
            SharedPreferencesUtils.setIntValue(GlobalContextHelper.getAppContext(), "guide_choose_preparation", -1);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
