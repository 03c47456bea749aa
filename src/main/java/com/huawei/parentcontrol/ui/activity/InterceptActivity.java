/*
 * Shows a full-screen blocking page and provides static entry points that start it from any
 * context as a new task. In multi-window optimization mode the launchers first finish every
 * InterceptActivity in the application's foreground list and start without CLEAR_TOP, and onStop
 * finishes the page once it leaves view. When launched with the "fromWhere" extra set to "self",
 * onCreate binds to a system control service and opens ConfirmPasswordActivity. A confirmed
 * password calls reset() on that service through the IControl binder and closes the page. Back
 * sends the user to the home screen.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.TextView;

import com.huawei.parentcontrol.IControl;
import com.huawei.parentcontrol.MyApplication;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

import java.util.ArrayList;

public class InterceptActivity extends BaseActivity {
    // 通过mControlService实例调用服务接口，实现进程间通信
    private IControl controlService = null;
    /**
     * Holds the return value of bindService, so onDestroy unbinds only when a bind was actually
     * accepted.
     */
    private boolean serviceBound = false;

    /**
     * The binder is set when the system service connects and cleared on disconnect;
     * confirmPasswordForSelf checks it before every call.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.info("InterceptActivity", "ServiceConnection -> onServiceConnected");
            controlService = IControl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            controlService = null;
        }
    };

    /**
     * Walks the application's foreground activity list and finishes each InterceptActivity in it.
     * If the application instance or the list is missing or empty, nothing is finished.
     */
    private static void finishOtherInterceptActivities() {
        MyApplication instance = MyApplication.getInstance();
        if (instance == null) {
            return;
        }
        ArrayList<Activity> activityList = instance.getForegroundActivities();

        if (activityList == null || activityList.isEmpty()) {
            LogUtils.warn("InterceptActivity", "no start act");
            return;
        }
        for (Activity activity : activityList) {
            if (activity instanceof InterceptActivity) {
                activity.finish();
            }
        }
    }

    private void bindBlockedMessage() {
        TextView view = (TextView) findViewById(R.id.timeout_content_1);
        if (view != null) {
            view.setText(StringUtils.toTabletResId(R.string.blocked_activity_msg_new));
        }
    }

    /**
     * In multi-window mode, older pages are finished first and the new one is started with
     * NEW_TASK only. Otherwise CLEAR_TOP is added, so an existing page in the task is reused and
     * the activities above it are cleared. A missing activity is only logged.
     */
    public static void startInterceptActivity(Context context) {
        if (context == null) {
            LogUtils.warn("InterceptActivity", "realStartActivity -> null context.");
            return;
        }

        boolean multiWindowMode = CommonUtils.hwMultiWindowOptimization;
        if (multiWindowMode) {
            finishOtherInterceptActivities();
        }
        Intent intent = new Intent(context, InterceptActivity.class);
        if (multiWindowMode) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn("InterceptActivity", "InterceptActivity Not Found");
        }
    }

    /**
     * Despite the name, this does not wait for a result; it forwards to startInterceptActivity
     * after the same null check.
     */
    public static void startInterceptActivityForResult(Context context) {
        if (context == null) {
            LogUtils.warn("InterceptActivity", "startActivity -> null context.");
            return;
        }
        startInterceptActivity(context);
    }

    /**
     * Same launch rules as startInterceptActivity, plus the "self" extra that makes onCreate ask
     * for the password.
     */
    public static void startActivityWithPassword(Context context) {
        if (context == null) {
            LogUtils.warn("InterceptActivity", "startActivityWithPassword -> null context.");
            return;
        }
        boolean multiWindowMode = CommonUtils.hwMultiWindowOptimization;
        if (multiWindowMode) {
            finishOtherInterceptActivities();
        }
        Intent intent = new Intent(context, InterceptActivity.class);
        if (multiWindowMode) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // 区分是否输入密码
        intent.putExtra("fromWhere", "self");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn("InterceptActivity", "InterceptActivity Not Found");
        }
    }

    /**
     * If the password result arrives before the service has connected, reset is skipped and only
     * an error is logged. A RemoteException from the binder call is caught and logged.
     */
    public void confirmPasswordForSelf() {
        try {
            if (controlService != null) {
                // 用户输入密码，进行重新生效
                controlService.reset();
                LogUtils.info("InterceptActivity", "confirmPasswordForSelf.");
            } else {
                LogUtils.error("InterceptActivity", "confirmPasswordForSelf:mControlService == null");
            }
        } catch (RemoteException e) {
            LogUtils.warn("InterceptActivity", "hasConfirmedPassword -> RemoteException");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the ConfirmPasswordActivity launch in onCreate. Only a
        // confirmed password resets the control and closes the page; a cancel leaves the block
        // screen showing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            confirmPasswordForSelf();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the launcher home screen is started in a new task so
        // the user does not fall back into the blocked app. Launch failures are logged, and the
        // page finishes either way.
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn("InterceptActivity", "onBackPressed ActivityNotFoundException");
        } catch (SecurityException e) {
            LogUtils.warn("InterceptActivity", "onBackPressedSecurityException");
        } catch (android.os.FileUriExposedException e) {
            LogUtils.warn("InterceptActivity", "onBackPressed FileUriExposedException");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black);
        // The default blocked message is set first; the "self" path below overwrites the same view
        // with the password tip.
        bindBlockedMessage();
        NotchUtils.enableDisplaySideMode(this);
        if (getIntent() == null) {
            return;
        }
        String fromWhere = SafeIntent.getStringExtra(getIntent(), "fromWhere");
        // Without the "self" extra the page is a plain block screen: no service bind and no
        // password prompt.
        if (fromWhere == null || !"self".equals(fromWhere)) {
            return;
        }
        TextView view = (TextView) findViewById(R.id.timeout_content_1);
        view.setText(getResources().getString(R.string.password_from_self_tips));
        // The bind is asynchronous, so the password screen is started right away and may finish
        // before onServiceConnected sets the binder.
        if (controlService == null) {
            Intent intentBindService = new Intent();
            intentBindService.setClassName("com.huawei.systemserver",
                "com.huawei.systemserver.parentcontrol.ControlServiceInHwSys");
            serviceBound = bindService(intentBindService, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        Intent intent = new Intent(this, ConfirmPasswordActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In multi-window optimization mode the page does not survive being hidden; it finishes on
        // stop unless it is already finishing.
        if (CommonUtils.hwMultiWindowOptimization && !isFinishing()) {
            finish();
        }
    }
}
