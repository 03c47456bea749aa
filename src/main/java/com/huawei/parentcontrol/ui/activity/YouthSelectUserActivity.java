/*
 * Decides on each resume what the youth-mode select page does: an elder phone with binding info
 * gets a dialog leading to the family location page, a child under remote guard is cancelled at
 * once, and every other device gets a dialog asking to set a password for the app named by the
 * "source" extra. Choosing Jump in the password dialog closes the current mode on this phone or an
 * elder phone, then opens the confirm-password or choose-password screen. Whatever those screens
 * return is passed on as RESULT_OK or RESULT_CANCELED, and the page finishes. Cancel in either
 * dialog finishes with RESULT_CANCELED.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ParentControlHelper;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ResetType;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.YouthAppUtils;
import com.huawei.parentcontrol.utils.YouthModeSwitch;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeResource;

import java.util.Locale;

/**
 * 青少年模式选择用户页面，根据设备状态弹出提示框：<br>
 * 1、跳转，进入后续页面；<br>
 * 2、取消，退出此页面。
 */
public class YouthSelectUserActivity extends SelectUserActivity {
    private static final String TAG = YouthSelectUserActivity.class.getSimpleName();

    /**
     * 本机或长辈机已开启模式时，先关闭当前模式
     */
    private void closeModeIfNeeded() {
        final Context context = getApplicationContext();

        // Only this phone or an elder phone has its mode closed; any other device returns without
        // changes.
        if (!CommonUtils.isMyPhone(context) && !CommonUtils.isEldersPhone(context)) {
            return;
        }

        // The mode is read before closing, so the log shows the mode that was active.
        final int mode = CommonUtils.getControlChooseMode(context);
        ParentControlHelper.closeParentControl(context, ResetType.RESET_USAGE.getValue());
        ParentControlLogger.logInfo(TAG, "Close mode " + mode);
    }

    /**
     * 设置返回结果为<b>RESULT_CANCELED</b>并结束当前页面
     */
    private void finishWithCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void startFamilyLocationActivity() {
        SafeContext.startActivitySafely(this, new Intent(this, FamilyLocationActivity.class), "Start FamilyLocationActivity");
    }

    /**
     * 从Intent获取来源
     */
    private String getSourceFromIntent() {
        // A missing intent gives ""; a missing extra gives null from getStringExtra.
        return getIntent() == null ? "" : getIntent().getStringExtra("source");
    }

    private void onElderBindingJump(DialogInterface dialog, int id) {
        // This page stays open under the family location page, so onResume runs again when the
        // user comes back.
        startFamilyLocationActivity();
    }

    private void onElderBindingCancel(DialogInterface dialog, int id) {
        finishWithCanceled();
    }

    private void onSetPasswordJump(DialogInterface dialog, int id) {
        resetAndStartPasswordFlow();
    }

    private void onSetPasswordCancel(DialogInterface dialog, int id) {
        finishWithCanceled();
    }

    /**
     * 已设置过密码：跳转到确认密码页面；
     * 未设置过密码：跳转到设置密码页面。
     */
    private void startPasswordFlow() {
        Context context = getApplicationContext();
        // An existing password leads to the confirm screen (request 2); otherwise the
        // choose-password screen opens (request 1001).
        if (CommonUtils.isHasPasswd(context)) {
            startConfirmPasswordActivity();
        } else {
            goToChoosePsw();
        }
    }

    /**
     * 如果模式开启，需要先关闭以更改模式
     */
    private void resetAndStartPasswordFlow() {
        // The mode is closed before the switch is read, so the check sees the state after closing;
        // when the switch is off, the choose-password screen always opens, even if a password
        // exists.
        closeModeIfNeeded();
        if (YouthModeSwitch.isYouthSwitchOn()) {
            startPasswordFlow();
        } else {
            goToChoosePsw();
        }
    }

    /**
     * 长辈机存在绑定关系时显示此弹窗；
     * 点击“跳转”，打开家庭位置页面；
     * 点击“取消”按钮，取消此操作，退出此页面。
     */
    private void showElderBindingDialog() {
        // Not cancelable, so only the two buttons can close it.
        new AlertDialog.Builder(this)
                .setMessage(SafeResource.getString(this, R.string.elder_in_binding))
                .setPositiveButton(R.string.btn_jump, this::onElderBindingJump)
                .setNegativeButton(R.string.btn_cancel, this::onElderBindingCancel)
                .setCancelable(false)
                .show();
    }

    /**
     * 提示设置密码的弹窗；
     * 点击“跳转”，进入密码设置流程；
     * 点击“取消”按钮，取消此操作，退出此页面。
     */
    private void showYouthSetPasswordDialog() {
        // The app name comes from the intent's "source" extra and is inserted into the dialog
        // text.
        final String appName = YouthAppUtils.getAppName(getSourceFromIntent());
        new AlertDialog.Builder(this)
                .setMessage(SafeResource.getString(this, R.string.youth_set_psw_dialog_content, appName))
                .setPositiveButton(R.string.btn_jump, this::onSetPasswordJump)
                .setNegativeButton(R.string.btn_cancel, this::onSetPasswordCancel)
                .setCancelable(false)
                .show();
    }

    private void startConfirmPasswordActivity() {
        Intent intent = new Intent();
        intent.setClass(this, ConfirmPasswordActivity.class);
        startActivityForResult(intent, 2);
    }

    private void goToChoosePsw() {
        Intent intent = new Intent();
        intent.setClass(GlobalContextHelper.getAppContext(), ChoosePswActivity.class);
        // Sends the same value, 1, that onResume passes to setSelectedMode.
        intent.putExtra("current_mode_code", 1);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ParentControlLogger.logInfo(TAG, String.format(Locale.ENGLISH, "Request: %d, result: %d", requestCode, resultCode));
        // The parent receives -9999 for both codes instead of the real request and result codes.
        super.onActivityResult(-9999, -9999, data);
        // Both request codes are handled alike: RESULT_OK passes through, and any other result
        // becomes RESULT_CANCELED.
        setResult(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The mode is set before the parent's onResume runs.
        setSelectedMode(1);
        super.onResume();
        // Checked on every resume, so this dialog appears again each time the user returns here,
        // for example from the family location page.
        if (CommonUtils.isEldersPhone(this)
                && BindInfosProviderHelper.hasBindingInfos(getBaseContext())) {
            showElderBindingDialog();
        } else if (CommonUtils.isChildInRemoteGuard()) {
            ParentControlLogger.logWarn(TAG, "Child is in remote guard.");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            showYouthSetPasswordDialog();
        }
    }
}
