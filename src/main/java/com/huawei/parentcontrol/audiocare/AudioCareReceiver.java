/*
 * Watches Bluetooth A2DP connection changes and wired headset plug events after it is registered
 * on a Context. A headset plug or unplug reports event 2805 and starts AudioCollectService with
 * the matching start or stop action. Bluetooth events are only logged here, because the service
 * picks up Bluetooth devices through its own audio device callback. Register and unregister must
 * be called in pairs on the same context; AudioCollectService does this in its onCreate and
 * onDestroy.
 */
package com.huawei.parentcontrol.audiocare;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

/**
 * 耳机、蓝牙设备状态广播监听
 */
public class AudioCareReceiver extends BroadcastReceiver {
    /**
     * The "type" value is read from shared preferences under keyName. For the headset,
     * AudioCollectService writes that key only while starting collection, and that happens after
     * this report. A plug event therefore reports the name stored by an earlier start.
     */
    private void reportStatus(Context context, String status, String keyName) {
        Map<String, Object> headsetParam = ReporterUtils.buildParam("status", status);
        headsetParam.put("type", SharedPreferencesUtils.getStringValue(context, keyName));
        ReporterUtils.reportEventWithMap(2805, headsetParam);
    }

    /**
     * 注册广播监听, 耳机、蓝牙设备状态
     *
     * @param context Context对象
     */
    public void registerAudioCareReceiver(Context context) {
        // A null context is logged and nothing is registered.
        if (context == null) {
            ParentControlLogger.logWarn("AudioCareReceiver", "registerAudioCareReceiver context null");
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        context.registerReceiver(this, intentFilter);
    }

    /**
     * 取消广播监听, 耳机、蓝牙设备状态
     *
     * @param context Context对象
     */
    public void unregisterAudioCareReceiver(Context context) {
        // A null context is logged and nothing is unregistered.
        if (context == null) {
            ParentControlLogger.logWarn("AudioCareReceiver", "unRegisterAudioCareReceiver context null");
            return;
        }
        // Android throws IllegalArgumentException if this receiver is not registered on this
        // context, so this call must follow a successful register.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            ParentControlLogger.logError("AudioCareReceiver", "onReceive ->>  receive bad parameter. intent Or context is null.");
            return;
        }
        String action = intent.getAction();
        // A null action fails both equalsIgnoreCase checks and ends in the last branch, which only
        // logs it.
        if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equalsIgnoreCase(action)) {
            // A missing extra gives -1, which matches neither connected nor disconnected and is
            // logged as ignored.
            int state = SafeIntent.getIntExtra(intent, BluetoothProfile.EXTRA_STATE, -1);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                ParentControlLogger.logError("AudioCareReceiver", "ACTION_CONNECTION_STATE_CHANGED connect");
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                ParentControlLogger.logError("AudioCareReceiver", "ACTION_CONNECTION_STATE_CHANGED disconnect");
            } else {
                ParentControlLogger.logError("AudioCareReceiver", "state is ignored");
            }
        } else if (AudioManager.ACTION_HEADSET_PLUG.equalsIgnoreCase(action)) {
            // The extra is 1 for plugged and 0 for unplugged. Any other value, including the -1
            // default for a missing extra, returns before the service is started.
            int state = SafeIntent.getIntExtra(intent, "state", -1);
            Intent serviceIntent = new Intent(context, AudioCollectService.class);
            if (state == 1) {
                reportStatus(context, "true", "headset_device_name");
                ParentControlLogger.logError("AudioCareReceiver", "ACTION_HEADSET_PLUG connect");
                serviceIntent.setAction(AudioCollectService.SERVICE_ACTION_START_HEADSET_PLUG);
            } else if (state == 0) {
                reportStatus(context, "false", "headset_device_name");
                ParentControlLogger.logError("AudioCareReceiver", "ACTION_HEADSET_PLUG disconnect");
                serviceIntent.setAction(AudioCollectService.SERVICE_ACTION_STOP_HEADSET_PLUG);
            } else {
                ParentControlLogger.logError("AudioCareReceiver", "state is ignored");
                return;
            }
            // The service checks the audio care switch itself and stops if it is not on, so
            // headset events are forwarded here without checking the switch.
            context.startService(serviceIntent);
        } else {
            ParentControlLogger.logError("AudioCareReceiver", "action is " + action);
        }
    }
}
