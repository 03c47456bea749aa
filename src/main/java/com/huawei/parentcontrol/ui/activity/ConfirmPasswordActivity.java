/*
 * Confirms the parent password before a protected action, or returns without asking when the
 * caller may skip it. onCreate first runs checkCallingEmui10 or checkCallingEmui9, which may set
 * RESULT_OK and finish. It then classifies the intent as an install request: status 0 finishes
 * with the package as the result, other statuses show an install dialog, and -1 goes on to
 * checkPasswordSetup. That method handles remote guard and education-center calls and detects a
 * six-digit PIN, then initContent shows ConfirmPswDialogFragment either embedded full screen or as
 * a dialog.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.FindPswHelper;
import com.huawei.parentcontrol.helper.RemoteInstallHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.ui.fragment.AppInstallRequestDialogFragment;
import com.huawei.parentcontrol.ui.fragment.RemoteAppInstallDialogFragment;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ForbiddenScreenRecordUtil;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.ui.FoldScreenUtils;

/**
 * 确认密码弹框页面
 */
public class ConfirmPasswordActivity extends AutoLockActivity {
    private static final String TAG = "ConfirmPswActivity";

    private static final String LABEL_NAME_MODIFY = "modify_password";

    private static final String LABEL_NAME_RESET = "exit_parent_protect";

    private static final int MODIFY_PASSWORD_MODE = 2;

    private static final int RESET_PASSWORD_MODE = 3;

    /**
     * 1 by default. initContent sets MODIFY_PASSWORD_MODE or RESET_PASSWORD_MODE from
     * "label_name", and the value is passed to every new dialog fragment.
     */
    private int mode = 1;

    private ConfirmPswDialogFragment pswDialogFragment;

    /**
     * True when either the preference or the provider reports a six-digit PIN; checkPasswordSetup
     * and initContent use it to pick titles.
     */
    private boolean isPin6Password = false;

    private View pinView;

    private WindowManager.LayoutParams windowParams;

    /**
     * Fold state seen at the last configuration pass; onConfigurationChanged compares against it.
     */
    private boolean lastScreenState = false;

    private boolean isFromEduCenter() {
        return SafeIntent.getBooleanExtra(getIntent(), "from_edu_center", false);
    }

    /**
     * Counts as the app itself when started from the education center, or when the calling package
     * equals the fixed package name checked here. getCallingPackage is null for launches that were
     * not made for a result, and null never matches.
     */
    private boolean isCallerSelf() {
        return isFromEduCenter() || "com.huawei.parentcontrol".equals(getCallingPackage());
    }

    /**
     * The remote-guard alert cannot be cancelled, so this button is its only exit, and it closes
     * with RESULT_CANCELED.
     */
    private void onRemoteGuardDialogClosed(DialogInterface dialog, int which) {
        dialog.dismiss();
        setResult(RESULT_CANCELED);
        finish();
    }
    /**
     * Status 0 means the install is allowed outright. The requested package name is returned with
     * RESULT_OK and its remote-install record is deleted before finishing.
     */
    private void finishWithInstallResult() {
        final Intent result = new Intent();
        final String packageName =
                SafeIntent.getStringExtra(getIntent(), "install_package_name");
        result.putExtra("install_package_name", packageName);
        setResult(Activity.RESULT_OK, result);
        RemoteInstallHelper.deleteRemoteInstall(this, packageName);
        finish();
    }


    /**
     * Children under remote guard get the remote dialog and everyone else gets the local request
     * dialog; both receive the same extras, caller and status.
     */
    private void showInstallRequest(int status) {
        if (CommonUtils.isChildInRemoteGuard()) {
            showRemoteInstallRequest(getIntent(), status);
        } else {
            showAppInstallRequest(getIntent(), status);
        }
    }

    /**
     * Returns false when the screen has already been handled. A remote-guard child reached from
     * another caller sees the blocking alert, and an education-center call with no password set
     * succeeds at once. Otherwise it decides whether the PIN has six digits (preference first,
     * then provider), secures the window and builds the password UI.
     */
    private boolean checkPasswordSetup() {
        if (CommonUtils.isChildInRemoteGuard() && !isCallerSelf()) {
            ParentControlLogger.logInfo(TAG, "current child in remote guard");
            showRemoteGuardDialog();
            return false;
        }

        // 如果来自教育中心的访问，首先判断是否有密码，没有就直接返回成功
        if (isFromEduCenter() && !CommonUtils.isHasPasswd(this)) {
            ParentControlLogger.logError(TAG, "Has no password");
            setResult(Activity.RESULT_OK);
            finish();
            return false;
        }

        isPin6Password = SharedPreferencesUtils.getBooleanValue(this, "is_six_pin_password");
        ParentControlLogger.logDebug(TAG, "test -> isPin6Pwd " + isPin6Password);
        if (!isPin6Password) {
            final ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
            isPin6Password = providerSettingsHelper.getSixPin(this);
        }
        if (!isFromEduCenter() && isPin6Password) {
            setTitle(R.string.title_in_settings);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        initContent(getIntent());
        return true;
    }


    /**
     * 设置DialogFragment内容
     */
    private void showRemoteInstallRequest(Intent intent, int status) {
        ParentControlLogger.logInfo(TAG, "remoteAppInstallRequestContent status:" + status);
        DialogFragment remoteAppInstallRequestContent =
                RemoteAppInstallDialogFragment.newInstance(
                        SafeIntent.getStringExtra(intent, "install_package_name"),
                        SafeIntent.getStringExtra(intent, "install_app_name"),
                        getCallingPackage(), status);
        remoteAppInstallRequestContent.setShowsDialog(true);
        // Showing is skipped once the fragment manager has saved its state, because a commit then
        // throws IllegalStateException; any such exception still raised is logged here.
        try {
            if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                remoteAppInstallRequestContent.show(getFragmentManager(), TAG);
            }
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "show remoteAppInstallRequestContent error IllegalStateException");
        }
    }

    private void showRemoteGuardDialog() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.child_close_remote_guard)).setCancelable(false)
                .setNegativeButton(R.string.alert_confirm_text,
                        (dialog, which) -> onRemoteGuardDialogClosed(dialog, which))
                .show();
    }

    private void dismissPswDialog() {
        // Only a dialog that is currently showing is replaced, by a fresh instance with the same
        // "preference_key". The embedded fragment built with setShowsDialog(false) has no dialog
        // and is left alone.
        if (pswDialogFragment != null && pswDialogFragment.getDialog() != null &&
                pswDialogFragment.getDialog().isShowing()) {
            pswDialogFragment.dismiss();
            pswDialogFragment = null;
            final Intent intent = getIntent();
            final String preferenceKey = SafeIntent.getStringExtra(intent, "preference_key");

            showPswDialog(preferenceKey);
        }
    }

    private void showPswDialog(String preferenceKey) {
        pswDialogFragment = ConfirmPswDialogFragment.newInstance(preferenceKey, mode);
        pswDialogFragment.setShowsDialog(true);
        try {
            if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                pswDialogFragment.show(getFragmentManager(), TAG);
            }
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "show fragment error IllegalStateException");
        }
    }

    /**
     * 按应用安装等级校验调用方，符合条件时直接返回成功
     *
     * @param level 安装等级
     */
    private void checkInstallLevel(int level) {
        // Level 0 lets any of the three listed callers through with RESULT_OK, and level 1 only
        // the single store package. For any other level, or an unlisted caller, no result is set
        // and the password prompt still runs. For example, level 1 with the package installer as
        // caller falls through to the prompt.
        final String callingPkg = getCallingPackage();
        switch (level) {
            case 0:
                // 允许安装器、应用市场、游戏中心正常返回
                if ("com.android.packageinstaller".equals(callingPkg) ||
                        "com.huawei.appmarket".equals(callingPkg) ||
                        "com.huawei.gamebox".equals(callingPkg)) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 1:
                if ("com.huawei.appmarket".equals(callingPkg)) {
                    // 应用市场尝试安装
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                ParentControlLogger.logDebug(TAG, "install level is:" + level + ", need to verify package:" + callingPkg);
                break;
        }
    }

    private void initActionBar() {
        setActionBar(this.toolbar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);

        if (toolbar != null) {
            // 按状态栏高度适配Toolbar
            toolbar.setPadding(0, NotchUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    /**
     * 校验是否来自启动应用安装请求
     *
     * @return int 安装请求状态 (-1：不是应用安装请求 0：未禁用 其他：需展示安装请求)
     */
    private int checkAppInstallRequest() {
        // A real status comes only from the two store callers, and only when both the package and
        // app names are non-empty. Under remote guard that is enough. Otherwise the request must
        // not come from "apprating" and binding info must exist. Every other case returns -1.
        final Intent requestIntent = getIntent();
        if (requestIntent == null) {
            ParentControlLogger.logWarn(TAG, "checkAppInstallRequest -> intent is null");
            return -1;
        }
        final String callingPkg = getCallingPackage();
        final String packageName =
                SafeIntent.getStringExtra(requestIntent, "install_package_name");
        final String appName =
                SafeIntent.getStringExtra(requestIntent, "install_app_name");
        final boolean hasAnyNull = TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName);
        if (hasAnyNull) {
            return -1;
        }
        if (CommonUtils.isChildInRemoteGuard()) {
            if ("com.huawei.appmarket".equals(callingPkg) ||
                    "com.huawei.gamebox".equals(callingPkg)) {
                return RemoteInstallHelper.queryAppRequestStatus(this, packageName);
            }
        } else {
            final String fromWhere = SafeIntent.getStringExtra(requestIntent, "fromWhere");
            if (!"apprating".equals(fromWhere) && BindInfosProviderHelper.hasBindingInfos(this)) {
                if ("com.huawei.appmarket".equals(callingPkg) ||
                        "com.huawei.gamebox".equals(callingPkg)) {
                    return RemoteInstallHelper.queryAppRequestStatus(this, packageName);
                }
            }
        }
        return -1;
    }

    /**
     * 校验调用方（EMUI10）
     */
    private void checkCallingEmui10() {
        // With no password, a user outside remote guard passes at once, while a remote-guard child
        // gets no result and the rest of onCreate decides. With a password, "apprating" requests
        // always reach the prompt, and other requests are filtered by the app-install level.
        final Intent intent = getIntent();
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "checkCallingEmui10 -> intent is null");
            return;
        }
        final String fromWhere = SafeIntent.getStringExtra(intent, "fromWhere");
        if (!CommonUtils.isHasPasswd(getApplicationContext())) {
            if (CommonUtils.isChildInRemoteGuard()) {
                ParentControlLogger.logInfo(TAG, "checkCallingEmui10 -> current user is in remote guard.");
                return;
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else if ("apprating".equals(fromWhere)) {
            ParentControlLogger.logError(TAG, "is rating.");
        } else {
            final int level = ContentRatingUtils.getAppInstallSettings(this);
            checkInstallLevel(level);
        }
    }

    /**
     * 校验调用方（EMUI9）
     */
    private void checkCallingEmui9() {
        // Uses the same no-password rule as checkCallingEmui10. With a password, the three listed
        // callers pass only when FindPswHelper's install flag is 0 and the request is not from
        // "apprating".
        final String callingPkg = getCallingPackage();
        final Intent intent = getIntent();
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "checkCallingEmui9 -> intent is null");
            return;
        }
        final String fromWhere = SafeIntent.getStringExtra(intent, "fromWhere");
        if (!CommonUtils.isHasPasswd(getApplicationContext())) {
            if (CommonUtils.isChildInRemoteGuard()) {
                ParentControlLogger.logInfo(TAG, "checkCallingEmui9 -> current user is in remote guard.");
                return;
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            if (FindPswHelper.getPasswordInstallFlag(getApplicationContext()) != 0) {
                return;
            }
            if ("apprating".equals(fromWhere)) {
                return;
            }
            if ("com.android.packageinstaller".equals(callingPkg) ||
                    "com.huawei.appmarket".equals(callingPkg) ||
                    "com.huawei.gamebox".equals(callingPkg)) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 设置DialogFragment内容
     */
    private void showAppInstallRequest(Intent intent, int status) {
        DialogFragment appInstallRequestDialogFragment = AppInstallRequestDialogFragment.newInstance(
                SafeIntent.getStringExtra(intent, "install_package_name"),
                SafeIntent.getStringExtra(intent, "install_app_name"),
                getCallingPackage(), status);
        appInstallRequestDialogFragment.setShowsDialog(true);
        // Uses the same state-saved guard and exception logging as the remote install dialog.
        try {
            if (getFragmentManager() != null && !getFragmentManager().isStateSaved()) {
                appInstallRequestDialogFragment.show(getFragmentManager(), TAG);
            }
        } catch (IllegalStateException exception) {
            ParentControlLogger.logWarn(TAG, "show appInstallRequestDialogFragment error IllegalStateException");
        }
    }

    /**
     * An unknown label keeps the current mode. When "target_activity_theme" is "activity_theme",
     * the fragment is embedded into R.id.content in a full-screen window, with
     * setShowsDialog(false) so it renders as a view; any other value shows it as a floating
     * dialog.
     */
    private void initContent(Intent intent) {
        final String labelName = SafeIntent.getStringExtra(intent, "label_name");
        if (LABEL_NAME_MODIFY.equals(labelName)) {
            mode = MODIFY_PASSWORD_MODE;
            if (isPin6Password) {
                setTitle(R.string.new_modify_password_title);
            } else {
                setTitle(R.string.lockpassword_confirm_your_old_pin_header);
            }
        } else if (LABEL_NAME_RESET.equals(labelName)) {
            mode = RESET_PASSWORD_MODE;
        } else {
            ParentControlLogger.logDebug(TAG, "initContent -> unexpected intent labelName");
        }
        final String preferenceKey = SafeIntent.getStringExtra(intent, "preference_key");
        if ("activity_theme".equals(intent.getStringExtra("target_activity_theme"))) {
            final LayoutInflater inflater = LayoutInflater.from(this);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            pinView = inflater.inflate(R.layout.confirm_psw_activity, null);
            attachContentView(pinView);

            pswDialogFragment = ConfirmPswDialogFragment.newInstance(preferenceKey, mode);
            pswDialogFragment.setShowsDialog(false);
            getFragmentManager().beginTransaction().add(R.id.content, pswDialogFragment).commit();
        } else {
            showPswDialog(preferenceKey);
        }
    }

    /**
     * Public entry point that rebuilds the password content from the current intent through
     * initContent.
     */
    public void refreshContent() {
        initContent(getIntent());
    }

    @Override
    protected void attachContentView(View view) {
        super.attachContentView(view);
        initActionBar();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results with request code 9999 are passed explicitly to the password fragment when one
        // exists; the super call then runs for every code.
        if (requestCode == 9999 && pswDialogFragment != null) {
            pswDialogFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        ParentControlLogger.logDebug(TAG, " onConfigurationChanged");
        super.onConfigurationChanged(configuration);
        // Finishes only on a change from folded to expanded. For example, last false and now true
        // finishes without updating the field, while true to false just records false. Large-font
        // tablets then get the dialog rebuilt.
        final boolean currentScreenState = FoldScreenUtils.isExpandState();
        if (!lastScreenState && currentScreenState) {
            finish();
        } else {
            lastScreenState = currentScreenState;
        }

        if (CommonUtils.isLargeFontAndTablet()) {
            dismissPswDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The caller checks run before super.onCreate and may already set RESULT_OK and call
        // finish; onCreate still continues through the steps below.
        if (!CommonUtils.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        lastScreenState = FoldScreenUtils.isExpandState();
        NotchUtils.enableDisplaySideMode(this);
        if (ContentRatingUtils.isRatingPlatformSupported()) {
            checkCallingEmui10();
        } else {
            checkCallingEmui9();
        }
        setContext(this);
        super.onCreate(savedInstanceState);
        // A generic title that checkPasswordSetup or initContent may replace.
        setTitle(R.string.new_confirm_password_dialog_title);
        // -1-非应用安装请求，0-直接允许安装，其他-展示安装请求
        final int installStatus = checkAppInstallRequest();
        if (installStatus == -1) {
            // A false result returns before the private flag and windowParams are set.
            if (!checkPasswordSetup()) {
                return;
            }
        } else if (installStatus == 0) {
            finishWithInstallResult();
        } else {
            showInstallRequest(installStatus);
        }

        CommonUtils.addPrivateFlag(this, 524288);
        windowParams = getWindow().getAttributes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected item null");
            return false;
        }

        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the screen without setting a result here.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParentControlLogger.logDebug(TAG, "onPause");
        // 设置可以录屏
        ForbiddenScreenRecordUtil.agreeScreenRecord(this, windowParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ParentControlLogger.logDebug(TAG, "onResume");
        // 禁止、允许截屏、录屏进行切换
        ForbiddenScreenRecordUtil.forbidScreenRecord(this, windowParams);
    }

    /**
     * Adds no members, so it behaves exactly like the outer class under a separate class name.
     */
    public static class ConfirmPasswordFullScreenActivity extends ConfirmPasswordActivity {
    }
}
