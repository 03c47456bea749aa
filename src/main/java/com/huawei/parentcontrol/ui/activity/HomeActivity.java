/*
 * Hosts the parent-control home screen and decides which fragment fills R.id.home_contain: an
 * introduction fragment, or a single reused MainContainerFragment. onCreate turns away non-admin
 * users and the OOBE state. It then either launches SelectUserActivity for a role choice or picks
 * a fragment directly through startFragment. The role result comes back through onActivityResult,
 * which applies the role and flips showIntroduce. That flag is shared with the local bind
 * receiver, which swaps in the main container only while the introduction is still the chosen
 * screen. The receiver and the screen-time data object are set up in onCreate and released in
 * onDestroy.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.parentcontrol.ParentControlHelper;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.provider.ScreenTimeManagerData;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.growth.dialog.ChildDevelopmentDialog;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.ui.fragment.IntroduceFragment;
import com.huawei.parentcontrol.ui.fragment.MainContainerFragment;
import com.huawei.parentcontrol.utils.ActivitySplitUtils;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.PermissionUtils;
import com.huawei.parentcontrol.utils.RemoteGuardUtils;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.ParentModeType;
import com.huawei.parentcontrol.utils.enums.ResetType;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;
import app.usage.chart.ActivityStack;

public class HomeActivity extends BaseActivity {
    /**
     * Created once in onCreate through initScreenTime; onDestroy calls unInit and nulls it, so a
     * later initScreenTime would build a fresh one.
     */
    private ScreenTimeManagerData screenTimeManager;
    /**
     * Non-null exactly while registered with LocalBroadcastManager, so repeated register or
     * unregister calls do nothing.
     */
    private HomeActivity.RemoteGuardBindReceiver bindReceiver;
    /**
     * One instance shared by startFragment, showHomeFragment and refreshMainContainer, so every
     * replace puts back the same fragment object rather than a new one.
     */
    private MainContainerFragment mainFragment;
    /**
     * Starts true and only onActivityResult changes it: false after a role is chosen, true again
     * on cancel. startFragment picks its fragment without reading it, and the bind receiver uses
     * it to decide whether to react.
     */
    private boolean showIntroduce = true;

    /**
     * Each pending notice is shown as a growth dialog and then deleted from the key-value store,
     * so it does not show again on the next launch; child and parent notices are checked
     * independently and both may appear.
     */
    private void clearNoticeElements() {
        if (RemoteGuardUtils.isChildNoticeEnabled()) {
            ChildDevelopmentDialog.showChildGrowthDialog(this);
            RemoteGuardKeyValueDbHelper.getInstance().delChildNoticeElement();
        }
        if (RemoteGuardUtils.hasParentNotice()) {
            ChildDevelopmentDialog.showParentGrowthDialog(this);
            RemoteGuardKeyValueDbHelper.getInstance().delParentNoticeElement();
        }
    }

    private void initScreenTime() {
        if (screenTimeManager == null) {
            screenTimeManager = new ScreenTimeManagerData();
            screenTimeManager.init();
        }
    }

    /**
     * Compares the serial number of the current user with 0 and treats only that user as admin;
     * the result is logged and decides whether onCreate continues.
     */
    private boolean isAdminUser() {
        UserHandle userHandle = android.os.Process.myUserHandle();
        Object obj = getSystemService(Context.USER_SERVICE);
        UserManager um = null;
        if (obj instanceof UserManager) {
            um = (UserManager) obj;
        }
        // Without a UserManager the user counts as non-admin, which makes onCreate show the toast
        // and finish.
        if (um == null) {
            return false;
        }
        long serialNumber = um.getSerialNumberForUser(userHandle);
        LogUtils.info("HomeActivity", "is admin user:" + (serialNumber == 0L));
        return serialNumber == 0L;
    }

    /**
     * Called from the bind receiver; it does nothing unless parent control is already open. The
     * state-loss variant lets the replace run even if the broadcast arrives after state was saved.
     */
    private void refreshMainContainer () {
        if (!CommonUtils.isParentControlOpened(this)) {
            LogUtils.warn("HomeActivity", "onRemoteGuardOpenedRefresh parentControl is not opened");
            return;
        }
        if (mainFragment == null) {
            mainFragment = new MainContainerFragment();
        }
        FragmentUtils.replaceFragmentAllowingStateLoss(getFragmentManager(), mainFragment,
                R.id.home_contain);
    }

    /**
     * Opens parent control in the mode decoded from the selection result with no reset. Location
     * permission is requested only when binding infos already exist; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void applyUserRole(int userMode) {
        ParentControlHelper.openParentControl(GlobalContextHelper.getAppContext(),
            ParentModeType.fromValue(userMode), ResetType.NONE);
        // 检查绑定权限
        if (BindInfosProviderHelper.hasBindingInfos(GlobalContextHelper.getAppContext())) {
            PermissionUtils.requestLocationPermissions(HomeActivity.this);
        }
    }

    private void registerBindReceiver() {
        if (bindReceiver == null) {
            bindReceiver = new HomeActivity.RemoteGuardBindReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.parentcontrol.Action.remote_guardian_bind_refresh");
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(bindReceiver, filter);
        }
    }

    /**
     * Shows the main container only when parent control is open and the app has been entered
     * before; otherwise a new IntroduceFragment is shown.
     */
    private void startFragment(boolean stateLoss) {
        boolean isOnceEnterApp = SharedPreferencesUtils.getBooleanValue(
            GlobalContextHelper.getAppContext(), "has_enter_app");
        // The shared-preference flag is checked first; the provider setting is read only as a
        // fallback when the preference is false.
        if (!isOnceEnterApp) {
            ProviderSettingsHelper helper = new ProviderSettingsHelper();
            isOnceEnterApp = helper.getEnterParentControl(getApplicationContext());
        }
        LogUtils.info("HomeActivity", "startFragment ->> isOnceEnterApp : " + isOnceEnterApp);

        Fragment fragment;
        // 判断使用管控是否打开, 打开进入首页
        if (CommonUtils.isParentControlOpened(this) && isOnceEnterApp) {
            if (mainFragment == null) {
                mainFragment = new MainContainerFragment();
            }
            fragment = mainFragment;
        } else {
            fragment = new IntroduceFragment();
        }
        // The state-loss variant is used from onConfigurationChanged; onCreate uses the normal
        // replace.
        if (stateLoss) {
            FragmentUtils.replaceFragmentAllowingStateLoss(getFragmentManager(), fragment,
                R.id.home_contain);
        } else {
            FragmentUtils.replaceFragment(getFragmentManager(), fragment,
                R.id.home_contain);
        }
    }

    private void unregisterBindReceiver() {
        if (bindReceiver != null) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(bindReceiver);
            bindReceiver = null;
        }
    }

    @Override
    protected boolean shouldRefreshHomeUp() {
        return true;
    }

    /**
     * Hides the up arrow while the activity runs in split mode.
     */
    @Override
    protected boolean shouldShowHomeAsUp() {
        return !ActivitySplitUtils.isSplitMode(this);
    }

    /**
     * Chooses the fragment from showIntroduce alone, without the parent-control or first-entry
     * checks that startFragment makes.
     */
    public void showHomeFragment() {
        if (showIntroduce) {
            FragmentUtils.replaceFragment(getFragmentManager(), new IntroduceFragment(),
                R.id.home_contain);
        } else {
            if (mainFragment == null) {
                mainFragment = new MainContainerFragment();
            }
            FragmentUtils.replaceFragment(getFragmentManager(), mainFragment,
                R.id.home_contain);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 102 matches the SelectUserActivity launch in onCreate. Only RESULT_OK and
        // RESULT_CANCELED change the screen; any other result code leaves the container as it is.
        if (requestCode == 102) {
            //选择管控模式用户
            if (resultCode == RESULT_OK) {
                int userMode = CommonUtils.getControlModeFromIntent(GlobalContextHelper.getAppContext(), data);
                applyUserRole(userMode);
                showIntroduce = false;
                showHomeFragment();
            }
            // On cancel the introduction is shown again and the bind receiver becomes active once
            // more.
            if (resultCode == RESULT_CANCELED) {
                showIntroduce = true;
                showHomeFragment();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Lets the introduction report that the guide was left before the default back handling
        // closes the activity.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.home_contain);
        if (fragment != null && fragment instanceof IntroduceFragment) {
            ((IntroduceFragment) fragment).reportGuideExit();
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.info("HomeActivity", "onConfigurationChanged ->> startFragment");
        // Re-runs the full fragment choice after a configuration change, allowing state loss.
        startFragment(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the admin and OOBE checks, so it is also registered on
        // paths that finish early; onDestroy unregisters it in every case.
        registerBindReceiver();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_home, null);
        attachContentView(view);
        CommonUtils.showOlderDividers(view);
        initScreenTime();
        // A non-admin user gets a toast naming the app and the activity closes before any fragment
        // is added.
        if (!isAdminUser()) {
            String appName = getResources().getString(R.string.title_in_settings);
            Toast.makeText(this, getResources().getString(R.string.subspace_remind_tips, appName),
                Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent openIntent = getIntent();
        if (openIntent == null) {
            LogUtils.warn("HomeActivity", "onCreate ->> getIntent return null.");
            return;
        }
        // While in the OOBE state the activity finishes without changing any settings.
        if (CommonUtils.isInOOBEState(GlobalContextHelper.getAppContext())) {
            LogUtils.warn("HomeActivity", "onCreate ->> In OOBE State, not allowed to change any settings.");
            finish();
            return;
        }

        // 初始化网络监听并注册
        NetworkState.getInstance().init();
        LogUtils.initialize(GlobalContextHelper.getAppContext());
        String action = openIntent.getAction();
        LogUtils.info("HomeActivity", "onCreate ->> begin. savedInstanceState = " + savedInstanceState
            + "action = " + action);

        // The role-selection action leads to SelectUserActivity only when parent control is still
        // closed; otherwise the usual fragment choice applies.
        if ("huawei.intent.action.SELECT_ROLE_ACTIVITY".equals(action)
                && !CommonUtils.isParentControlOpened(this)) {
            LogUtils.info("HomeActivity", "onCreate ->> go to SelectUserActivity");
            Intent selectUserIntent = new Intent(getBaseContext(), SelectUserActivity.class);
            try {
                ReporterUtils.reportEmptyEvent(2765);
                startActivityForResult(selectUserIntent, 102);
            } catch (ActivityNotFoundException e) {
                LogUtils.warn("HomeActivity", "onCreate ->> can not open SelectUserActivity Activity");
                startFragment(false);
            }
        } else {
            startFragment(false);
        }
        // Runs on both branches, so growth dialogs may appear while SelectUserActivity is being
        // launched.
        clearNoticeElements();
    }

    @Override
    protected void onDestroy() {
        LogUtils.info("HomeActivity", "onDestroy ->> start destroy");
        // Tears down in the reverse order of setup: receiver, container fragment and back stack,
        // then screen-time data.
        unregisterBindReceiver();
        FragmentUtils.removeFragment(getFragmentManager(), R.id.home_contain);
        FragmentUtils.popBackStackAll(getFragmentManager());
        if (screenTimeManager != null) {
            screenTimeManager.unInit();
            screenTimeManager = null;
        }
        super.onDestroy();
        ChildDevelopmentDialog.dismissGrowthDialogs(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtils.info("HomeActivity", "onRequestPermissionsResult ->> requestCode : " + requestCode);
        // Only request code 1000 triggers the location permission state handling; other codes are
        // only logged.
        if (requestCode == 1000) {
            PermissionUtils.handleLocationPermissionState(GlobalContextHelper.getAppContext());
        }
    }

    /**
     * Listens only on the local broadcast manager for the remote-guardian bind refresh action and
     * ignores null parameters or other actions.
     */
    private class RemoteGuardBindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                LogUtils.warn("HomeActivity", "RemoteGuardBindReceiver onReceive -> null params");
                return;
            }
            String action = intent.getAction();
            LogUtils.info("HomeActivity", "RemoteGuardBindReceiver onReceive -> action:" + action);

            if (TextUtils.isEmpty(action)
                    || !action.equals("com.huawei.parentcontrol.Action.remote_guardian_bind_refresh")) {
                LogUtils.warn("HomeActivity", "RemoteGuardBindReceiver onReceive error action");
                return;
            }
            // Reacts only while the introduction is the chosen screen. It then finishes the other
            // stacked activities and swaps in the main container if parent control is open.
            if (!showIntroduce) {
                return;
            }
            LogUtils.info("HomeActivity", "RemoteGuardBindReceiver onReceive -> is introduce");
            ActivityStack.finishAllExceptHome();
            refreshMainContainer();
        }
    }
}
