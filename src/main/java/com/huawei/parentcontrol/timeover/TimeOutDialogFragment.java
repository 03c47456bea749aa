/*
 * Shows a dialog for an app whose time is up, offering two choices: remind later, which adds 15
 * minutes, or no limit today. The chosen action is sent to a bound IControl service, after a
 * password check if one is set. onCreate reads the InterceptParams and binds the service. An
 * option click passes a one-shot lock and stores a PwdCheckCallback in a static field. It then
 * either launches ConfirmPasswordActivity, whose result comes back in onActivityResult, or calls
 * onSuccess at once. A successful binder callback relaunches the intercepted intent on the UI
 * thread and finishes the host activity.
 */
package com.huawei.parentcontrol.timeover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.huawei.parentcontrol.ControlCallback;
import com.huawei.parentcontrol.IControl;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.CallingAppIdentityHelper;
import com.huawei.parentcontrol.logic.InterceptParams;
import com.huawei.parentcontrol.ui.activity.ConfirmPasswordActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

@SuppressLint({"InflateParams"})
public class TimeOutDialogFragment extends DialogFragment {
    private static final String TAG = "TimeOutDialogFragment";
    // Static, so it is shared by every instance. It is set just before a password check starts and
    // cleared in onActivityResult, which ignores any result that arrives while it is null.
    private static PwdCheckCallback sPendingCheckPwdCallback;
    // Checked against the caller's identity when the binder callback reports success.
    private String[] mAllowedCallers = {"com.huawei.parentcontrol", "android.uid.system:1000"};
    private Dialog mAlertDialog;
    // Null until onServiceConnected runs and again after a disconnect. While it is null, addTime
    // and ignorePackage make no call and nothing is relaunched.
    private IControl mControlBinder;
    // Set by the first option click. It is cleared only by a failed password check or by onDetach,
    // so one click at a time is acted on.
    private boolean mIsLock = false;
    // Starts as an empty object and is filled in place by copyFrom, so it is never null even when
    // the arguments are missing.
    private InterceptParams mParams = InterceptParams.empty();
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ParentControlLogger.logInfo(TimeOutDialogFragment.TAG, "service bind suc!");
            TimeOutDialogFragment.this.mControlBinder = IControl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TimeOutDialogFragment.this.mControlBinder = null;
        }
    };

    private interface PwdCheckCallback {
        void onFail();

        void onSuccess();
    }

    // The key must match the one onCreate reads back.
    public static TimeOutDialogFragment newInstance(InterceptParams params) {
        Bundle args = new Bundle();
        args.putParcelable("extra_intercept_params", params);
        TimeOutDialogFragment fragment = new TimeOutDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the params stay empty and the service is never bound, so later option
        // clicks reach no binder.
        if (args == null) {
            ParentControlLogger.logWarn(TAG, "onCreate -> args is null");
            return;
        }
        this.mParams.copyFrom((InterceptParams) SafeIntent.getFromBundle(args, "extra_intercept_params"));
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            // The service is in another package, so its component is named explicitly by package
            // and class.
            intent.setClassName("com.huawei.systemserver", "com.huawei.systemserver.parentcontrol.ControlServiceInHwSys");
            // BIND_AUTO_CREATE starts the service if it is not running.
            activity.bindService(intent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sPendingCheckPwdCallback == null) {
            return;
        }
        // 100 is the request code startCheckPwd uses for the password screen.
        if (requestCode == 100) {
            // Any other result code leaves the click lock set.
            if (resultCode == Activity.RESULT_CANCELED) {
                sPendingCheckPwdCallback.onFail();
            } else if (resultCode == Activity.RESULT_OK) {
                // The dialog is dismissed and progress is shown before the success action runs.
                Dialog dialog = this.mAlertDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                Activity activity = getActivity();
                if (activity instanceof TimeOutActivity) {
                    ((TimeOutActivity) activity).showProgress();
                } else {
                    ParentControlLogger.logDebug(TAG, "onActivityResult -> non TimeOutActivity");
                }
                sPendingCheckPwdCallback.onSuccess();
            } else {
                ParentControlLogger.logDebug(TAG, "onActivityResult -> unexpected result code");
            }
        }
        // The pending callback is cleared for every request code, so a stray result also drops a
        // pending check.
        sPendingCheckPwdCallback = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has only a Cancel button. The two choices are rows of a list in the inflated
        // layout, wired up by setupOptionsList.
        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.time_out_dialog, null);
        adb.setTitle(R.string.timeout_dialog_title_new).setView(view).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                TimeOutDialogFragment.this.onCancelClicked(dialog, which);
            }
        }).create();
        setupOptionsList(view);
        // Kept so that Cancel and a successful password result can dismiss it.
        this.mAlertDialog = adb.create();
        return this.mAlertDialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinds the connection made in onCreate and releases the click lock.
        Activity activity = getActivity();
        if (activity != null) {
            activity.unbindService(this.mServiceConnection);
        }
        this.mIsLock = false;
    }

    private void setupOptionsList(View view) {
        ListView optionsList = (ListView) view.findViewById(R.id.timeout_options_list);
        // The row order matters: onOptionClicked treats position 0 as remind later, whose text
        // shows 15, and position 1 as no limit today.
        String[] options = {getString(R.string.remind_later, new Object[]{15}), getString(R.string.app_time_out_no_limit_today)};
        if (optionsList != null) {
            optionsList.setAdapter(new ArrayAdapter(getActivity(), 34013200, options));
            optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public final void onItemClick(AdapterView parent, View view, int position, long id) {
                    TimeOutDialogFragment.this.onOptionClicked(parent, view, position, id);
                }
            });
        }
    }

    // Returns false only on the first call while unlocked, and locks at the same time. Every later
    // call returns true until something resets mIsLock. For example, with two quick taps the first
    // proceeds and the second is logged and dropped.
    private boolean isFastClick() {
        if (this.mIsLock) {
            return true;
        }
        this.mIsLock = true;
        return false;
    }

    // The usage event is reported before the password check, so it is counted even if the check
    // fails.
    private void onOptionClicked(AdapterView parent, View view, int position, long id) {
        if (isFastClick()) {
            ParentControlLogger.logWarn(TAG, "isFastClick");
        } else if (position == 0) {
            ParentControlLogger.logError(TAG, "remind later button clicked");
            ReporterUtils.reportEvent(1611);
            startAddTimeCheck();
        } else if (position == 1) {
            ParentControlLogger.logError(TAG, "ignore limit button clicked");
            ReporterUtils.reportEvent(1612);
            startIgnoreLimitCheck();
        } else {
            ParentControlLogger.logError(TAG, "onItemClick -> ignore position " + position);
        }
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        if (this.mAlertDialog != null) {
            this.mAlertDialog.dismiss();
        }
    }

    // The callback is stored in the static field first so that onActivityResult can find it when
    // the password screen returns.
    private void startAddTimeCheck() {
        sPendingCheckPwdCallback = this.mAddTimeCheckPwdCallback;
        startCheckPwd(getActivity(), sPendingCheckPwdCallback);
    }

    private void startIgnoreLimitCheck() {
        sPendingCheckPwdCallback = this.mIgnoreLimitCheckPwdCallback;
        startCheckPwd(getActivity(), sPendingCheckPwdCallback);
    }

    // With a null context nothing happens and the click lock stays set. With a password set, the
    // confirmation screen is launched. With no password, onSuccess runs directly, without
    // dismissing the dialog or showing progress.
    private void startCheckPwd(Context context, PwdCheckCallback callback) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "startCheckPwd -> null context.");
        } else if (CommonUtils.isHasPasswd(context)) {
            startActivityForResult(new Intent(context, ConfirmPasswordActivity.class), 100);
        } else {
            callback.onSuccess();
        }
    }

    // On success, 15 minutes are added through the binder. On failure, the lock is released so
    // another option can be picked.
    private PwdCheckCallback mAddTimeCheckPwdCallback = new PwdCheckCallback() {

        @Override
        public void onSuccess() {
            ParentControlLogger.logError(TimeOutDialogFragment.TAG, "Add time check pwd success");
            TimeOutDialogFragment.this.addTime(15);
            ReporterUtils.reportEvent1105();
        }

        @Override
        public void onFail() {
            ParentControlLogger.logError(TimeOutDialogFragment.TAG, "Add time check pwd fail");
            TimeOutDialogFragment.this.mIsLock = false;
        }
    };
    // On success, the package's limit is lifted for today through the binder. On failure, the lock
    // is released.
    private PwdCheckCallback mIgnoreLimitCheckPwdCallback = new PwdCheckCallback() {

        @Override
        public void onSuccess() {
            ParentControlLogger.logError(TimeOutDialogFragment.TAG, "Ignore limit check pwd success");
            TimeOutDialogFragment.this.ignorePackage();
            ReporterUtils.reportEvent1106();
        }

        @Override
        public void onFail() {
            ParentControlLogger.logError(TimeOutDialogFragment.TAG, "Ignore limit check pwd fail");
            TimeOutDialogFragment.this.mIsLock = false;
        }
    };

    // Sends the package name and minute count through unregisterListener, together with the shared
    // binder callback whose onSuccess relaunches the intercepted app. A RemoteException is only
    // logged.
    private void addTime(int minutes) {
        if (this.mControlBinder != null) {
            try {
                String pkgName = this.mParams.getPackageName();
                this.mControlBinder.unregisterListener(pkgName, minutes, this.mIgnoreLimitBinderCallback);
                ParentControlLogger.logInfo(TAG, "addTime");
            } catch (RemoteException e) {
                ParentControlLogger.logWarn(TAG, "addTime -> RemoteException");
            }
        }
    }

    // Sends the package name through registerListener with the same callback as addTime, so both
    // paths end in the same relaunch.
    private void ignorePackage() {
        if (this.mControlBinder != null) {
            try {
                String pkgName = this.mParams.getPackageName();
                this.mControlBinder.registerListener(pkgName, this.mIgnoreLimitBinderCallback);
                ParentControlLogger.logInfo(TAG, "ignorePkg");
            } catch (RemoteException e) {
                ParentControlLogger.logWarn(TAG, "ignorePkg -> RemoteException");
            }
        }
    }

    // Shared by the add-time and ignore-limit paths. Binder callbacks arrive off the main thread,
    // so the UI work is posted with runOnUiThread.
    private ControlCallback.ControlCallbackStub mIgnoreLimitBinderCallback = new ControlCallback.ControlCallbackStub() {

        @Override
        public void onFailure() throws RemoteException {
            ParentControlLogger.logWarn(TimeOutDialogFragment.TAG, "mCallback onError -> failed.");
        }

        @Override
        public void onSuccess() throws RemoteException {
            // Returns without relaunching when the binder caller is not one of mAllowedCallers.
            if (!CallingAppIdentityHelper.isAllowedCallerOfBinder(TimeOutDialogFragment.this.getActivity(), TimeOutDialogFragment.this.mAllowedCallers)) {
                ParentControlLogger.logWarn(TimeOutDialogFragment.TAG, "not allowed caller of binder");
                return;
            }
            ParentControlLogger.logError(TimeOutDialogFragment.TAG, "add time or ignore limit onSuccess");
            Activity activity = TimeOutDialogFragment.this.getActivity();
            // The fragment may already be detached when the callback arrives, and then nothing is
            // posted.
            if (activity != null) {
                activity.runOnUiThread(() -> TimeOutDialogFragment.this.startInterceptedAfterAdd());
            }
        }
    };

    // The intercepted intent is started from the still-live activity first, and only then is that
    // activity finished.
    private void startInterceptedAfterAdd() {
        startInterceptedIntent();
        finishActivity();
        ParentControlLogger.logError(TAG, "start intercepted intent");
    }

    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void startInterceptedIntent() {
        Activity activity = getActivity();
        ParentControlLogger.logInfo(TAG, "startTimeOutActivity start interrupt begin");
        if (activity == null) {
            ParentControlLogger.logWarn(TAG, "activity is null");
        } else if (this.mParams.getDestIntent() != null) {
            ParentControlLogger.logInfo(TAG, "start intercepted Intent after delay use. " + this.mParams.toLogString());
            SafeContext.startActivitySafely(activity, this.mParams.getDestIntent(), "intercepted activity of " + this.mParams.getPackageName());
        }
    }
}
