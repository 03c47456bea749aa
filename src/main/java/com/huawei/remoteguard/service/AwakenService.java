/*
 * Background service that starts the shared kill-self check when it is created and asks for token
 * registration on each start request that carries an intent. It cannot be bound and asks the
 * system not to recreate it after it is killed.
 */
package com.huawei.remoteguard.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.provider.KillSelfLogic;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 唤醒服务
 */
public class AwakenService extends Service
{
    private static final String TAG = "AwakenService";

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        ParentControlLogger.logInfo(TAG, "onCreate");
        KillSelfLogic killSelfLogic = KillSelfLogic.getInstance();
        killSelfLogic.touch();
        // onCreate runs on the main thread, so this Handler is tied to the main looper.
        killSelfLogic.setHandler(new Handler());
        killSelfLogic.startKillSelfCheck(this);
    }

    @Override
    public void onDestroy()
    {
        ParentControlLogger.logInfo(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Without an intent no token request is made and the service just logs.
        if (intent == null)
        {
            ParentControlLogger.logWarn(TAG, "onStartCommand intent is null");
            return START_NOT_STICKY;
        }
        ParentControlLogger.logInfo(TAG, "onStartCommand action=" + intent.getAction());

        // 请求注册token
        RemoteGuardHelper.registerToken();
        return START_NOT_STICKY;
    }
}
