package com.huawei.remoteguard.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.huawei.parentcontrol.callback.DrawableResponseListener;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.manager.AppInfoManager;
import com.huawei.remoteguard.service.RemoteInstallService;
import com.huawei.remoteguard.ui.fragment.InstallReplyDialogFragment;

/**
 * Lets the parent answer a child's request to install an app. onCreate reads the user id, user
 * name, app name and package name from the intent, and only if all four are non-empty does it
 * start an icon fetch. The fetch callback keeps the bitmap and, when finished, shows
 * InstallReplyDialogFragment. The dialog reports back through the InstallReplyListener methods:
 * agree and refuse start RemoteInstallService with the matching action and request details, and
 * every outcome finishes the activity.
 */
public class InstallReplyActivity extends BaseActivity implements InstallReplyDialogFragment.InstallReplyListener {
    private static final String TAG = "InstallReplyActivity";

    private String userId;

    private String userName;

    private String appName;

    private String pkgName;

    /**
     * Set only when the fetched icon is a BitmapDrawable; otherwise it stays null and the dialog
     * is created with a null icon.
     */
    private Bitmap appIcon;

    /**
     * 获取应用图标的回调接口
     */
    private DrawableResponseListener iconCallback = new DrawableResponseListener() {
        @Override
        public void onResponse(Drawable drawable) {
            if (drawable instanceof BitmapDrawable) {
                appIcon = ((BitmapDrawable) drawable).getBitmap();
            }
        }

        @Override
        public void onError(int errorCode) {
            ParentControlLogger.logWarn(TAG, "mOnGetAppIconUrl -> onError. errorCode is " + errorCode);
        }

        // Shows the dialog once the fetch completes, posted to the UI thread no matter which
        // thread delivers the callback, and passes whatever icon onResponse stored.
        @Override
        public void onFinish() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogFragment dialog =
                        InstallReplyDialogFragment.newInstance(userName, appName, appIcon);
                    dialog.setCancelable(true);
                    dialog.show(getSupportFragmentManager(), TAG);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "onCreate -> intent null");
            return;
        }
        // The same extra keys are reused when the reply is sent to RemoteInstallService.
        userId = SafeIntent.getStringExtra(intent, "install_request_user_id");
        userName = SafeIntent.getStringExtra(intent, "install_request_user");
        appName = SafeIntent.getStringExtra(intent, "install_request_app");
        pkgName = SafeIntent.getStringExtra(intent, "install_request_pkg");
        // If any of the four values is empty, no icon is fetched and so no dialog is shown.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(pkgName)
                || TextUtils.isEmpty(appName)) {
            ParentControlLogger.logWarn(TAG, "handleCmdInstallRequest -> info is null");
            return;
        }
        AppInfoManager.getInstance().fetchAppIcon(pkgName, iconCallback);
    }

    /**
     * The action string, agree or refuse, carries the parent's decision to the service; the user
     * name is not sent, only the app name, package and user id.
     */
    private void sendInstallReply(String action) {
        Intent intent = new Intent(this, RemoteInstallService.class);
        intent.setAction(action);
        intent.putExtra("install_request_app", appName);
        intent.putExtra("install_request_pkg", pkgName);
        intent.putExtra("install_request_user_id", userId);
        SafeContext.startServiceSafely(this, intent, TAG);
    }

    /**
     * Each dialog outcome finishes the activity; only agree and refuse send a reply to the
     * service, and cancel sends nothing.
     */
    @Override
    public void onAgree(DialogFragment dialog) {
        ParentControlLogger.logInfo(TAG, "onDialogPositiveClick");
        sendInstallReply("agree");
        finish();
    }

    @Override
    public void onRefuse(DialogFragment dialog) {
        ParentControlLogger.logInfo(TAG, "onDialogNegativeClick");
        sendInstallReply("refuse");
        finish();
    }

    @Override
    public void onCancelled(DialogFragment dialog) {
        finish();
    }
}
