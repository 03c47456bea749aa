/*
 * Base for password-protected screens that asks for the password again after the screen turns off
 * or the recent-apps key is pressed. Two receivers set static flags that every instance shares,
 * and onResume reads them: when a flag is set and the check is not skipped, it clears the flags
 * and starts the confirm-password screen for REQUEST_CODE. onActivityResult then either clears the
 * flags or sets mFinishAll, which makes each instance finish as it next resumes.
 * isCheckPasswordRequired decides from the type and intent extras of the context passed to
 * setContext whether the prompt can be skipped.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.FragmentUtils;

import java.util.Set;
import java.util.TreeSet;

public class AutoLockActivity extends BaseActivity {
    private static final String TAG = "AutoLockActivity";

    // activities loaded from the white list resource
    private static Set<String> whiteActivities = new TreeSet<>();

    /**
     * Static, so every instance registers this same receiver object in onCreate and unregisters it
     * in onDestroy. On screen off it records the screen event and clears the fragment busy state.
     */
    private static final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
                ParentControlLogger.logDebug(TAG, "screen off action");
                AutoLockActivity.setScreenOff();
                FragmentUtils.setFragmentBusy(false);
            }
        }
    };

    /**
     * Only a close-system-dialogs broadcast whose reason extra is "recentapps" sets the leave
     * flag; every other reason is ignored.
     */
    private final BroadcastReceiver recentAppsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                ParentControlLogger.logWarn(TAG, "onReceive -> null intent.");
                return;
            }
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) && "recentapps".equals(
                SafeIntent.getStringExtra(intent, "reason"))) {
                ParentControlLogger.logDebug(TAG, "onReceive -> press recent.");
                setLeaveApp();
            }
        }
    };

    /**
     * Set again in each onCreate and used by onResume to read the top task id.
     */
    private static ActivityManager mActivityManager;

    private static int mCachedTaskId = -1;

    // set when the screen turns off
    private static boolean mHasScreenEventHappened;

    // when need to finish all activities
    private static boolean mFinishAll;

    // set when the recent apps key is pressed
    private static boolean mIsLeaveApp;

    // set after the password was verified
    private static boolean mIsVerifySuccess;

    // request code of the password check
    private static final int REQUEST_CODE = 23333;

    // activity context
    private Context mActivity;

    /**
     * reset screen off flag
     */
    public static void resetScreenOff() {
        mHasScreenEventHappened = false;
    }

    private static void setFinishAll() {
        mFinishAll = true;
    }

    /**
     * Called on every onCreate; the white list is a static TreeSet, so loading the same array
     * again adds no duplicates.
     */
    private void initActivityManager() {
        mActivityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        loadWhiteList(whiteActivities, R.array.white_activity_array);
    }

    /**
     * returns true when the password check can be skipped for the current page
     */
    private boolean isCheckPasswordRequired() {
        // A true result makes onResume skip the prompt. A combined mode status of 0 skips it for
        // every page. Otherwise the answer depends on the type of mActivity, and a null or any
        // other type gives false, so the prompt is shown.
        ProviderSettingsHelper helper = new ProviderSettingsHelper();
        int combinedModeState = helper.getCombinedModeStatus(getApplicationContext());
        if (combinedModeState == 0) {
            return true;
        }

        // On the confirm screen the prompt is skipped unless its label_name extra is
        // "exit_parent_protect"; a missing intent gives false.
        if (mActivity instanceof ConfirmPasswordActivity) {
            Intent intent = ((ConfirmPasswordActivity) mActivity).getIntent();

            if (intent == null) {
                return false;
            }

            String labelName = SafeIntent.getStringExtra(intent, "label_name");
            return !"exit_parent_protect".equals(labelName);
        } else if (mActivity instanceof FindPswActivity) {
            Intent intent = ((FindPswActivity) mActivity).getIntent();

            if (intent == null) {
                return false;
            }
            // Leaving parent protection always needs the prompt. The forget-answer flow clears the
            // leave flag and skips it. Any other case falls through to false and prompts.
            boolean isExitParentProtect = SafeIntent.getBooleanExtra(intent,
                "exit_parent_protect", false);
            if (isExitParentProtect) {
                return false;
            }

            boolean isForgetArewser = SafeIntent.getBooleanExtra(intent,
                "forget_answer", false);
            if (isForgetArewser) {
                resetLeaveApp();
                return true;
            }
        } else if (mActivity instanceof ChoosePswActivity) {
            Intent intent = ((ChoosePswActivity) mActivity).getIntent();

            if (intent == null) {
                return false;
            }

            // getExtras can return null, and the next line would then fail; that case is treated
            // as requiring the prompt.
            if (intent.getExtras() == null) {
                return false;
            }
            boolean isForgetAnswer = intent.getExtras().getBoolean("forget_answer", false);
            if (isForgetAnswer) {
                resetLeaveApp();
                return true;
            }
        } else {
            ParentControlLogger.logDebug(TAG, "isCheckPassword -> unexpected activity instance");
            return false;
        }

        return false;
    }

    private void loadWhiteList(Set<String> whiteActivities, int whiteActivityArray) {
        String[] activities = getResources().getStringArray(whiteActivityArray);

        for (String activity : activities) {
            whiteActivities.add(activity);
        }
    }

    /**
     * set leave app flag
     */
    private static void setLeaveApp() {
        mIsLeaveApp = true;
    }

    private static void setScreenOff() {
        mHasScreenEventHappened = true;
    }

    protected static void setVerifySuccess() {
        mIsVerifySuccess = true;
    }

    private void registerRecentReceiver() {
        ParentControlLogger.logDebug(TAG, "register recent receiver");
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The permission argument limits delivery to senders that hold that permission.
        registerReceiver(recentAppsReceiver, filter, "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
    }

    private void registerScreenReceiver() {
        ParentControlLogger.logInfo(TAG, "registerScreenActionReceiver");
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Priority 1000 places this filter early when the broadcast is delivered in order.
        screenFilter.setPriority(1000);
        registerReceiver(screenOffReceiver, screenFilter);
    }

    private static void resetLeaveApp() {
        mIsLeaveApp = false;
    }

    /**
     * reset verify success flag
     */
    protected static void resetVerifySuccess() {
        mIsVerifySuccess = false;
    }

    /**
     * reset all flags
     */
    public static void resetAllFlags() {
        // Clears the finish, leave and screen flags but leaves mIsVerifySuccess as it is.
        // resetAllVerifyState clears the verify, screen and leave flags but keeps mFinishAll.
        mFinishAll = false;
        mIsLeaveApp = false;
        resetScreenOff();
    }

    private static void resetAllVerifyState() {
        resetVerifySuccess();
        resetScreenOff();
        resetLeaveApp();
    }

    private static void setLeaveAppState(boolean state) {
        mIsLeaveApp = state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass still handles its own request code 1 before this code filters for
        // REQUEST_CODE.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Success clears every pending flag. Any other result, including a cancel, sets mFinishAll
        // so that each instance finishes in its next onResume.
        if (resultCode == RESULT_OK) {
            ParentControlLogger.logDebug(TAG, "onActivityResult ->> check psw success");
            resetAllFlags();
        } else {
            ParentControlLogger.logDebug(TAG, "onActivityResult ->> check psw fail");
            setFinishAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityManager();
        // Flags are cleared before the saved leave state is restored, so a restored true survives;
        // the reverse order would drop it.
        resetAllFlags();
        registerScreenReceiver();
        registerRecentReceiver();
        if (null != savedInstanceState) {
            setLeaveAppState(savedInstanceState.getBoolean("savedisleaveappstate"));
            ParentControlLogger.logError(TAG, "onCreate ->> saved mIsLeaveApp = " + mIsLeaveApp);
        }
        // Drawing the system bar backgrounds without a translucent status bar is what lets the
        // colours set below show.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        getWindow().setStatusBarColor(getResources().getColor(R.color.emui_color_subbg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.emui_color_subbg));
    }

    @Override
    protected void onDestroy() {
        ParentControlLogger.logInfo(TAG, "unregisterScreenActionReceiver and ProcessObserver");
        // Both receivers are registered in every onCreate, so both are unregistered here.
        unregisterReceiver(screenOffReceiver);
        unregisterReceiver(recentAppsReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the context passed to setContext is a ConfirmPasswordActivity, it closes itself on
        // coming back from the stopped state.
        if (mActivity instanceof ConfirmPasswordActivity) {
            ((ConfirmPasswordActivity) mActivity).finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a password nothing can be verified, so all pending flags are dropped.
        if (!CommonUtils.isHasPasswd(getApplicationContext())) {
            resetAllFlags();
        }

        // Set after a failed or cancelled password check.
        if (mFinishAll) {
            finish();
            return;
        }

        mCachedTaskId = CommonUtils.getTopTaskId(mActivityManager);
        ParentControlLogger.logDebug(TAG, "onResume ->> screenHaveOff: " + mHasScreenEventHappened
            + ", isLeaveApp: " + mIsLeaveApp
            + ", finishAll: " + mFinishAll
            + ", cachedTaskId: " + mCachedTaskId);
        // A password that was just verified uses up the pending screen and leave flags, so the
        // user is not prompted again.
        if (mIsVerifySuccess) {
            resetAllVerifyState();
            ParentControlLogger.logDebug(TAG, "onResume ->> mIsVerifySuccess = " + mIsVerifySuccess);
            return;
        }

        if (mHasScreenEventHappened || mIsLeaveApp) {
            FragmentUtils.setFragmentBusy(false);
        }

        // Example: the screen turned off, the page is a FindPswActivity with no extras, and a
        // password exists. isCheckPasswordRequired returns false, so the flags are cleared before
        // the launch to avoid a second prompt on return, and the confirm screen opens in
        // check-only mode.
        if ((mHasScreenEventHappened || mIsLeaveApp) && !isCheckPasswordRequired() &&
            CommonUtils.isHasPasswd(getApplicationContext())) {
            resetAllFlags();
            Intent confirmIntent = CommonUtils.createConfirmPasswordIntent(this);
            confirmIntent.putExtra("only_check_password", true);
            startActivityForResult(confirmIntent, REQUEST_CODE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null == outState) {
            ParentControlLogger.logWarn(TAG, "onSaveInstanceState outState null");
            return;
        }
        ParentControlLogger.logError(TAG, "onSaveInstanceState ->> saved mIsLeaveApp = " + mIsLeaveApp);
        super.onSaveInstanceState(outState);
        // Lets onCreate restore a pending recent-apps press after the activity is recreated.
        outState.putBoolean("savedisleaveappstate", mIsLeaveApp);
    }

    protected void setContext(Context context) {
        // Read by isCheckPasswordRequired and onRestart, which branch on its concrete type; it
        // stays null until this is called.
        this.mActivity = context;
    }
}
