package com.huawei.parentcontrol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.parentcontrol.ControlCallback;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.helper.provider.AppTypeProviderHelper;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.PwdUtils;

/**
 * Lets other apps ask whether they are managed, check the parent password, and follow the
 * location-share login: a registered callback hears whether the login is there, and enabling asks
 * for a login with authorisation for every registered callback.
 */
public class RemoteParentControlService extends Service {
    private static final String TAG = "RemoteParentControlService";

    private final RemoteCallbackList<ControlCallback> callbacks = new RemoteCallbackList<>();

    private LocationLoginClient loginClient;

    private final IRemoteParentControlService.Stub binder = new IRemoteParentControlService.Stub() {
        @Override
        public boolean isManaged(String packageName) {
            if (TextUtils.isEmpty(packageName)
                    || new ProviderSettingsHelper().getCombinedModeStatus(RemoteParentControlService.this) <= 0) {
                return false;
            }
            return AppTypeProviderHelper.getInstance().getRestrictedAppList(RemoteParentControlService.this)
                    .containsKey(packageName);
        }

        @Override
        public boolean checkCredential(String packageName, String password) {
            boolean isMatched = PwdUtils.verifyPwd(RemoteParentControlService.this, password);
            ParentControlLogger.logInfo(TAG, "checkCredential from " + packageName + ": " + isMatched);
            return isMatched;
        }

        @Override
        public boolean setEnabled(boolean isEnable) {
            if (!isEnable) {
                loginClient.resetStatus();
                return true;
            }
            int count;
            synchronized (callbacks) {
                count = callbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    loginClient.queueLogin(new RemoteParentControlPushTokenCallback(RemoteParentControlService.this,
                            callbacks.getBroadcastItem(i)));
                }
                callbacks.finishBroadcast();
            }
            return count > 0;
        }

        @Override
        public void registerCallback(ControlCallback callback) {
            if (callback != null && callbacks.register(callback)) {
                loginClient.queueLoginCheck(new RemoteParentControlBindingCallback(RemoteParentControlService.this,
                        callback));
            }
        }

        @Override
        public void unregisterCallback(ControlCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        loginClient = LocationLoginClient.getInstance(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        callbacks.kill();
        super.onDestroy();
    }

    void onBindingLogin(ControlCallback callback, int result, AccountInfo account) {
        answer(callback, result == 0 && account != null);
    }

    /**
     * After a login with authorisation the push token is registered again for the caller.
     */
    void onPushTokenLogin(ControlCallback callback, int result, AccountInfo account) {
        answer(callback, result == 0 && loginClient.registerCloudToken() == 0);
    }

    private static void answer(ControlCallback callback, boolean isSuccess) {
        try {
            if (isSuccess) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        } catch (RemoteException e) {
            ParentControlLogger.logWarn(TAG, "answer -> caller is gone");
        }
    }
}
