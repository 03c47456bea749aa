/*
 * Introduction and entry flow for remote guarding. With a "newMemberId" extra it shows a contract
 * guide with two stepper buttons; without it, it shows an introduction with a start button. The
 * "role" extra steers the path: roles 3 and 4 lead to a child dialog or straight to HomeActivity,
 * while roles 0 and 1 may skip the button and start at once. Paths that proceed reach
 * checkPrivacyAndStart or the privacy dialog, whose onAgreed callback joins at
 * checkFamilyRelationship. RemoteGuardHelper then runs the family check, and its close listener
 * finishes this activity with RESULT_OK.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.environment.Environment2;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.ui.fragment.remoteguard.RemoteGuardAgreeDialogFragment;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.TextViewUtil;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.uikit.hwbutton.widget.HwButton;

public class IntroduceRemoteGuardActivity extends BaseActivity implements RemoteGuardAgreeDialogFragment.AgreeDialogListener {
    private RemoteGuardHelper remoteGuardHelper;
    private ProviderSettingsHelper familyHelper;
    /**
     * Decimal text of the "newMemberId" extra, passed to the helper as the student id.
     */
    private String newMemberId;
    /**
     * Starts at -1, so the first click always passes the debounce in isClickAllowed.
     */
    private long lastClickTime = -1;
    private Button introduceButton;

    private void showRomVersionDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.rom_version_check, "HarmonyOS 3.1"))
                .setCancelable(false)
                .setNegativeButton(R.string.alert_confirm_text, (di, v) -> onVersionDialogConfirm(di, v))
                .create();
        SafeContext.showDialogSafety(this, dialog);
    }

    /**
     * Reads the "role" extra, defaulting to -1. The log texts treat 3 and 4 as child or teenager
     * accounts and 0 and 1 as organizer or admin; any other value takes the adult branch in
     * checkRoleAndGuard.
     */
    private int getRole() {
        Intent newIntent = getIntent();
        if (newIntent == null) {
            LogUtils.warn("IntroduceRemoteGuardActivity", "intent is null.");
        }
        return newIntent.getIntExtra("role", -1);
    }

    /**
     * Sets the global context into Environment2 and starts network monitoring; it runs in onCreate
     * and again in onAgreed.
     */
    private void initServices() {
        Context context = GlobalContextHelper.getAppContext();
        Environment2.setAppContext(context);
        NetworkState.getInstance().init();
    }

    private void fillIntroTexts(TextView t1, TextView t2, TextView t3, TextView t4) {
        t1.setText(R.string.introduce_help_remote_guard_children);
        t2.setText(R.string.introduce_establish_good_habits);
        // The third summary line is left empty on purpose and the fourth carries the upgrade
        // guidance text.
        t3.setText("");
        t4.setText(getBaseContext().getString(R.string.version_upgrade_guidance, "HarmonyOS 3.1"));
    }

    private void showOverseasDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.overseas_reminder)
                .setCancelable(false)
                .setNegativeButton(R.string.alert_confirm_text, (di, v) -> onOverseasDialogConfirm(di, v))
                .create();
        SafeContext.showDialogSafety(this, dialog);
    }

    private void setupStartButton() {
        introduceButton.setText(R.string.guide_entry_start);
        introduceButton.setOnClickListener(v -> onStartButtonClick(v));
    }

    /**
     * Checks run in order: child roles get the child dialog; otherwise overseas builds, then older
     * system versions, each end in a dialog whose confirm closes the activity. Only when both pass
     * does the privacy check start.
     */
    private void handleRoleAction() {
        int role = getRole();
        if (role == 3 || role == 4) {
            remoteGuardHelper.showChildOpenRemoteGuardDialog();
            return;
        }
        if (!CommonUtils.isOptbEnabled()) {
            LogUtils.error("IntroduceRemoteGuardActivity", "remote guard not support overseas version.");
            showOverseasDialog();
            return;
        }
        if (!CommonUtils.isAtLeastR()) {
            LogUtils.error("IntroduceRemoteGuardActivity", "OS version less than 3.1, not enable remote guard.");
            showRomVersionDialog();
            return;
        }
        checkPrivacyAndStart();
    }

    private void setupStepper(View root) {
        setToolbarVisible(false);
        View stepperView = root.findViewById(R.id.stepper);
        HwButton leftStep = stepperView.findViewById(R.id.step_left);
        leftStep.setText(R.string.set_contract_guide_left_button);
        leftStep.setOnClickListener(v -> onStepperLeftClick(v));
        HwButton rightStep = stepperView.findViewById(R.id.step_right);
        rightStep.setText(R.string.set_contract_guide_right_button);
        rightStep.setOnClickListener(v -> onStepperRightClick(v));
    }

    /**
     * Accepts a click only when more than 400 ms have passed since the last accepted one. A
     * rejected click does not move lastClickTime. Example: accepted at 1000, rejected at 1300 (300
     * ms), accepted at 1450 (450 ms after 1000).
     */
    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 400) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    private void onStartButtonClick(View v) {
        LogUtils.info("IntroduceRemoteGuardActivity", "initButton onClick -> start click.");
        if (!isClickAllowed()) {
            return;
        }
        handleRoleAction();
    }

    private void onStepperLeftClick(View v) {
        finish();
    }

    /**
     * Goes straight to the start flow only when the parent's remote guard status is on and the
     * privacy terms are agreed; otherwise the agreement dialog decides through onAgreed or
     * onDisagreed.
     */
    private void onStepperRightClick(View v) {
        if (familyHelper.getParentRemoteGuardStatus(GlobalContextHelper.getAppContext())
                && CommonUtils.isParentPrivacyAgreed(GlobalContextHelper.getAppContext())) {
            remoteGuardHelper.getFamilyInfoInAdvance();
            LogUtils.info("IntroduceRemoteGuardActivity", "Parent remote guard status is opening.");
            checkPrivacyAndStart();
        } else {
            showPrivacyDialog();
        }
    }

    private void showPrivacyDialog() {
        RemoteGuardAgreeDialogFragment.show(this, this);
    }

    private void onOverseasDialogConfirm(DialogInterface di, int which) {
        di.dismiss();
        finish();
    }

    private void onVersionDialogConfirm(DialogInterface di, int which) {
        di.dismiss();
        finish();
    }

    /**
     * Child roles already under remote guard are sent to HomeActivity and this activity closes.
     * For roles 0 and 1, the start button is shown unless guard status and privacy are both set,
     * in which case the flow starts immediately. The return value tells whether the activity moved
     * on by itself.
     */
    private boolean checkRoleAndGuard() {
        int role = getRole();
        if (role == 4 || role == 3) {
            LogUtils.info("IntroduceRemoteGuardActivity", "current account is children or teenager.");
            if (CommonUtils.isChildInRemoteGuard()) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                return true;
            }
        } else if (role == 0 || role == 1) {
            LogUtils.info("IntroduceRemoteGuardActivity", "current account is organizer or admin.");
            remoteGuardHelper.getFamilyInfoInAdvance();
            if (!familyHelper.getParentRemoteGuardStatus(this)
                    || !CommonUtils.isParentPrivacyAgreed(this)) {
                TextViewUtil.setVisibility(introduceButton, View.VISIBLE);
            } else {
                LogUtils.info("IntroduceRemoteGuardActivity", "Parent remote guard status is opening.");
                checkPrivacyAndStart();
                return true;
            }
        } else {
            LogUtils.warn("IntroduceRemoteGuardActivity", "current account is adult.");
        }
        return false;
    }

    private void initIntroView(View root) {
        introduceButton = root.findViewById(R.id.introduce_button);
        View remoteGuardDesc = root.findViewById(R.id.introduce_remote_guard);
        ((ImageView) remoteGuardDesc.findViewById(R.id.image)).setImageResource(R.drawable.ic_remote_guard_children);
        ((TextView) remoteGuardDesc.findViewById(R.id.title)).setText(R.string.remote_guarding);
        fillIntroTexts(
                (TextView) remoteGuardDesc.findViewById(R.id.summary1),
                (TextView) remoteGuardDesc.findViewById(R.id.summary2),
                (TextView) remoteGuardDesc.findViewById(R.id.summary3),
                (TextView) remoteGuardDesc.findViewById(R.id.summary4));
        setupStartButton();
    }

    /**
     * The "newMemberId" extra is read with -1 as the absent marker. When present, the
     * contract-guide layout replaces the introduction and onCreate stops there, so
     * checkRoleAndGuard is not run.
     */
    private boolean handleNewMemberIntent() {
        Intent newIntent = getIntent();
        long memberId = SafeIntent.getLongExtra(newIntent, "newMemberId", -1L);
        if (memberId == -1L) return false;
        newMemberId = String.valueOf(memberId);
        remoteGuardHelper.setStudentId(newMemberId);
        View root = LayoutInflater.from(this).inflate(R.layout.activity_contract_guide, null);
        attachContentView(root);
        setupStepper(root);
        return true;
    }

    /**
     * When privacy is already agreed, the token is registered and the guard entry reported before
     * the family check. The onAgreed path goes to checkFamilyRelationship directly and skips both
     * steps.
     */
    private void checkPrivacyAndStart() {
        LogUtils.info("IntroduceRemoteGuardActivity", "checkPrivacyAndRemoteGuard start");
        if (!CommonUtils.isParentPrivacyAgreed(this)) {
            LogUtils.info("IntroduceRemoteGuardActivity", "remote guard need show user protocol and privacy statement.");
            showPrivacyDialog();
            return;
        }
        RemoteGuardHelper.registerToken();
        remoteGuardHelper.reportGuardEntry(1);
        checkFamilyRelationship();
    }

    private void checkFamilyRelationship() {
        // The listener is installed before checkFamily, so a close reported during the check
        // already finishes this activity with RESULT_OK.
        remoteGuardHelper.setCloseListener(new RemoteGuardHelper.OnCloseListener() {
            @Override
            public void onClosed() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        LogUtils.info("IntroduceRemoteGuardActivity", "checkFamilyRelationship begin checkFamily");
        remoteGuardHelper.checkFamily();
    }

    @Override
    public void onAgreed() {
        LogUtils.info("IntroduceRemoteGuardActivity", "onAgree -> location share agree.");
        // Services are initialized again and family info fetched before the family check, matching
        // what the stepper path does on its direct branch.
        initServices();
        remoteGuardHelper.getFamilyInfoInAdvance();
        checkFamilyRelationship();
    }

    @Override
    public void onDisagreed() {
        LogUtils.info("IntroduceRemoteGuardActivity", "onDisagree -> location share disagree.");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info("IntroduceRemoteGuardActivity", "IntroduceRemoteGuardActivity onCreate");
        // Both helpers are created before handleNewMemberIntent, because that method and the
        // stepper callbacks use remoteGuardHelper and familyHelper.
        remoteGuardHelper = new RemoteGuardHelper(this);
        familyHelper = new ProviderSettingsHelper();
        initServices();
        if (handleNewMemberIntent()) return;
        View root = LayoutInflater.from(this).inflate(R.layout.activity_introduce_remote_guard, null);
        attachContentView(root);
        initIntroView(root);
        checkRoleAndGuard();
    }
}
