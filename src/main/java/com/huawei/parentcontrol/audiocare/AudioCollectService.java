/*
 * Collects headphone listening levels for audio care and warns when listening goes on too long.
 * AudioCareReceiver starts it with wired headset start and stop actions. onCreate registers an
 * audio device callback that starts or stops Bluetooth collection, the headset receiver, and an
 * unlock receiver. Starting collection turns on recording through AudioSystemEx.setParameters and
 * schedules a repeating wakeup alarm that restarts this service with an awake action. Each wake
 * reads the recorded string with getParameters, parses it on a thread pool into AudioStatistic
 * rows, and then runs the reminder check. The wired alarm switches between 1-minute and 5-minute
 * intervals as the screen turns on and off.
 */
package com.huawei.parentcontrol.audiocare;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huawei.android.bluetooth.BluetoothDeviceEx;
import com.huawei.android.media.AudioSystemEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Collection;
import java.util.List;

/**
 * 耳机音量数据采集
 */
public class AudioCollectService extends Service {
    /**
     * These two actions are package-visible because AudioCareReceiver sends them. The two awake
     * actions below are used only by alarms scheduled here.
     */
    static final String SERVICE_ACTION_START_HEADSET_PLUG = "action_start_headset_plug";
    static final String SERVICE_ACTION_STOP_HEADSET_PLUG = "action_stop_headset_plug";
    private static final String SERVICE_ACTION_HEADSET_PLUG_AWAKE = "action_headset_plug_awake";
    private static final String SERVICE_ACTION_BLUETOOTH_AWAKE = "action_bluetooth_awake";
    /**
     * 60000 ms is one minute and 300000 ms is five minutes.
     */
    private static final long ALARM_INTERVAL_SHORT = 60000;
    private static final long ALARM_INTERVAL_LONG = 300000;
    private static final String TAG = "AudioCollectService";

    /**
     * Static, so it outlives a single service instance. It is set on each awake command and
     * cleared by stopHeadsetAlg. The unlock receiver reads it to decide whether to take a wired
     * reading at once.
     */
    private static String lastAction;

    private Context appContext;
    private AlarmManager alarmManager;
    /**
     * Screen state seen at the previous wired reading (or at onCreate). getHeadsetData compares it
     * with the current state to detect a change.
     */
    private boolean screenOn = false;
    /**
     * Only the first A2DP device in each callback starts Bluetooth collection because of the
     * break. The product id tries info type 5 first and falls back to type 1 when that is empty.
     */
    private AudioDeviceCallback deviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            super.onAudioDevicesAdded(addedDevices);
            for (AudioDeviceInfo audioDevice : addedDevices) {
                boolean btHeadset = audioDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
                if (btHeadset) {
                    ParentControlLogger.logError(TAG, "onAudioDevicesAdded");
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(audioDevice.getAddress());
                    String productId = BluetoothDeviceEx.getDeviceInfo(bluetoothDevice, 5);
                    if (TextUtils.isEmpty(productId)) {
                        productId = BluetoothDeviceEx.getDeviceInfo(bluetoothDevice, 1);
                    }
                    ParentControlLogger.logError(TAG, "productId:" + productId);
                    startBluetoothAlg(productId);
                    break;
                }
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            super.onAudioDevicesRemoved(removedDevices);
            // The first removed A2DP device stops Bluetooth collection and cancels its alarm.
            for (AudioDeviceInfo audioDevice : removedDevices) {
                boolean btHeadset = audioDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
                if (btHeadset) {
                    ParentControlLogger.logError(TAG, "onAudioDevicesRemoved");
                    stopBluetoothAlg();
                    break;
                }
            }
        }
    };

    private BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String screenStateAction = intent.getAction();
                ParentControlLogger.logInfo(TAG, "screenStateAction onReceive action:" + screenStateAction);
                if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(screenStateAction)) {
                    // matches() is used with a pattern made only of letters and underscores, so it
                    // behaves like equals here. An unlock takes an immediate wired reading only if
                    // the last awake was a wired one; that reading also moves the alarm to the
                    // 1-minute interval if the screen was off before.
                    if (lastAction != null && lastAction.matches(SERVICE_ACTION_HEADSET_PLUG_AWAKE)) {
                        getHeadsetData();
                    }
                } else {
                    ParentControlLogger.logError(TAG, "screenStateAction get an unknown action");
                }
            }
        }
    };

    private AudioManager audioManager;

    private AudioCareReceiver audioCareReceiver;

    /**
     * Counts the samples stored since the later of the statistics start time and the last
     * reminder, so samples before a reminder are not counted twice. The count is compared with the
     * healthy listening minutes worked out for the average level, which counts each sample as one
     * minute. For example, 45 samples against 40 healthy minutes sends the notification and stores
     * the current time as remind_time.
     */
    private void checkNeedRemind() {
        if (new ProviderSettingsHelper().getAudioCareSwitch(appContext) < 2) {
            ParentControlLogger.logInfo(TAG, "AUDIO_CARE_SWITCH is closed");
            return;
        }
        long remindTime = SharedPreferencesUtils.getLongValue(appContext, "remind_time", 0);
        long startTime = Math.max(CommonUtils.getStatisticsStartTime(1), remindTime);
        List<AudioStatistic> values = AudioStatisticProvider.queryStatisticsSince(appContext, startTime);
        int averageDb = AudioCalculate.averageLevel(values);
        int healthMinutes = AudioCalculate.calculateListeningTime(appContext, averageDb, 1);

        ParentControlLogger.logError(TAG, "checkNeedRemind averageAudio:" + averageDb + ",statistic size:"
                + values.size() + ", healthyDuration :" + healthMinutes);

        if (values.size() > healthMinutes) {
            ReporterUtils.reportEvent(2803);
            NotificationFactory.sendAudioCareNotification(appContext,
                    appContext.getResources().getString(R.string.audio_care_notification));
            SharedPreferencesUtils.setLongValue(appContext, "remind_time", System.currentTimeMillis());
            ParentControlLogger.logInfo(TAG, "send audio care notification");
        } else {
            ParentControlLogger.logInfo(TAG, "do not remind");
        }
    }

    /**
     * Bluetooth readings do not reschedule anything, because the Bluetooth alarm always repeats
     * every minute.
     */
    private void getBluetoothData() {
        String pcmData = AudioSystemEx.getParameters("parentcontrol_volume_wireless_record");
        ParentControlLogger.logError(TAG, "getBluetoothData getParameters: " + pcmData);
        if (!TextUtils.isEmpty(pcmData)) {
            processAudioData(pcmData);
        }
    }

    /**
     * After reading, the alarm is rebuilt with the same component, action and request code.
     * AlarmManager therefore replaces the existing wired alarm instead of adding a second one.
     */
    private void getHeadsetData() {
        String pcmData = AudioSystemEx.getParameters("parentcontrol_volume_wired_record");
        ParentControlLogger.logInfo(TAG, "getHeadsetData, HEADSET getParameters:" + pcmData);
        if (!TextUtils.isEmpty(pcmData)) {
            processAudioData(pcmData);
        }
        Intent alarmIntent = new Intent(appContext, AudioCollectService.class);
        alarmIntent.setAction(SERVICE_ACTION_HEADSET_PLUG_AWAKE);
        PendingIntent headsetIntent = PendingIntent.getService(appContext, 0, alarmIntent, 0);

        boolean nowOn = CommonUtils.isScreenOn(appContext, false);

        ParentControlLogger.logError(TAG, "now: " + nowOn + ", LastScreenOn: " + screenOn);

        // Screen on to off switches to a 5-minute period, and off to on switches to a 1-minute
        // period. An unchanged state keeps the current alarm.
        if (screenOn && !nowOn) {
            long firstTime = SystemClock.elapsedRealtime() + ALARM_INTERVAL_LONG;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                    ALARM_INTERVAL_LONG, headsetIntent);
        } else if (!screenOn && nowOn) {
            long firstTime = SystemClock.elapsedRealtime() + ALARM_INTERVAL_SHORT;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                    ALARM_INTERVAL_SHORT, headsetIntent);
        } else {
            ParentControlLogger.logError(TAG, "do not change alarm interval");
        }

        // Updated only after the comparison, so the next reading compares against this one.
        screenOn = nowOn;
    }

    /**
     * Takes the first USB device in the device map's iteration order, stores its name under
     * headset_device_name and returns its product id as a decimal string. Returns "" when there is
     * no UsbManager or no device.
     */
    private String getHeadsetProductId() {
        ParentControlLogger.logInfo(TAG, "getHeadsetProductId");

        UsbManager usbManager = null;
        Object usbService = appContext.getSystemService(Context.USB_SERVICE);
        if (usbService instanceof UsbManager) {
            usbManager = (UsbManager) usbService;
        }
        if (usbManager == null) {
            ParentControlLogger.logError(TAG, "usb manager null");
            return "";
        }
        Collection<UsbDevice> values = usbManager.getDeviceList().values();
        for (UsbDevice device : values) {
            SharedPreferencesUtils.setStringValue(appContext, "headset_device_name", device.getDeviceName());
            return device.getProductId() + "";
        }
        return "";
    }

    private int handleOnStartCommand(Intent intent, int flags, int startId) {
        // A null intent stops only this start id and is not handled further.
        if (intent == null) {
            stopSelf(startId);
            ParentControlLogger.logInfo(TAG, "handleOnStartCommand ->> get null intent.");
            return START_NOT_STICKY;
        }

        int audioCareSwitch = new ProviderSettingsHelper().getAudioCareSwitch(AudioCollectService.this);
        // Collection runs with the switch at 1 or 2, although checkNeedRemind sends reminders only
        // at 2. Any other value stops the whole service.
        if (audioCareSwitch == 2
                || audioCareSwitch == 1) {
            String action = intent.getAction();
            ParentControlLogger.logInfo(TAG, "handleOnStartCommand ->> get action: " + action);
            if (SERVICE_ACTION_START_HEADSET_PLUG.equals(action)) {
                startHeadsetAlg();
            } else if (SERVICE_ACTION_STOP_HEADSET_PLUG.equals(action)) {
                stopHeadsetAlg();
            } else if (SERVICE_ACTION_HEADSET_PLUG_AWAKE.equals(action)) {
                getHeadsetData();
                // Recorded after the reading so the unlock receiver knows the wired path is
                // active.
                lastAction = SERVICE_ACTION_HEADSET_PLUG_AWAKE;
            } else if (SERVICE_ACTION_BLUETOOTH_AWAKE.equals(action)) {
                getBluetoothData();
                lastAction = SERVICE_ACTION_BLUETOOTH_AWAKE;
            } else {
                ParentControlLogger.logError(TAG, "error action");
            }
        } else {
            ParentControlLogger.logWarn(TAG, "handleOnStartCommand audio care switch is not open");
            stopSelf();
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it; a
        // pending alarm still starts it again with its own action.
        return START_NOT_STICKY;
    }

    /**
     * Input is whitespace-separated tokens. A single value is a level whose time is now minus i
     * minutes, so "52.5 48.0" stores 52.5 at now and 48.0 one minute earlier. A "seconds,level"
     * pair converts seconds to milliseconds, so "120,60" stores 60 at 120000 ms. A token with any
     * other number of parts is logged but still stored with the previous token's time and level.
     */
    private void recordAudioData(String pcmData) {
        String[] dataArray = pcmData.split("\\s+");

        long time = 0;
        float dB = 0;
        try {
            for (int i = 0; i < dataArray.length; i++) {
                String[] data = dataArray[i].split(",");
                if (data.length == 1) {
                    dB = Float.parseFloat(data[0]);
                    time = System.currentTimeMillis() - ALARM_INTERVAL_SHORT * i;
                } else if (data.length == 2) {
                    time = Long.parseLong(data[0]) * 1000;
                    dB = Float.parseFloat(data[1]);
                } else {
                    ParentControlLogger.logError(TAG, "error audio data size: " + data.length);
                }
                ParentControlLogger.logInfo(TAG, "time: " + time + ", value: " + dB);
                AudioStatistic audioStatistic = new AudioStatistic(time, dB);
                AudioStatisticProvider.insertStatistic(appContext, audioStatistic);
            }
            // A parse error stops the loop, but rows already inserted stay. The reminder check
            // below runs in every case.
            ParentControlLogger.logError(TAG, "recordAudioDataToDb success");
        } catch (NumberFormatException e) {
            ParentControlLogger.logError(TAG, "recordAudioDataToDb NumberFormatException");
        } catch (IndexOutOfBoundsException e) {
            ParentControlLogger.logError(TAG, "recordAudioDataToDb IndexOutOfBoundsException");
        } catch (RuntimeException e) {
            ParentControlLogger.logError(TAG, "recordAudioDataToDb RuntimeException");
        }

        checkNeedRemind();
    }

    /**
     * Callers already skip empty strings; the null-to-empty step only guards direct calls. Parsing
     * and database inserts run on the shared pool instead of the main thread.
     */
    private void processAudioData(String pcmData) {
        if (TextUtils.isEmpty(pcmData)) {
            pcmData = "";
        }

        String finalPcmData = pcmData;
        // 处理数据不需要阻塞主线程
        MyThreadPool.getInstance().submit(() -> recordAudioData(finalPcmData));
    }

    private void registerScreenActionReceiver() {
        ParentControlLogger.logInfo(TAG, "registerScreenActionReceiver");

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenStateReceiver, filter);
    }

    private void startBluetoothAlg(String productId) {
        ParentControlLogger.logInfo(TAG, "startBluetoothAlg");
        // If recording cannot be enabled, the method returns before setting the product id or
        // volume and before scheduling any alarm.
        int ret = AudioSystemEx.setParameters("parentcontrol_volume_wireless=on");
        if (ret != 0) {
            ParentControlLogger.logError(TAG, "start bluetooth ret: " + ret);
            return;
        }

        if (TextUtils.isEmpty(productId)) {
            ret = AudioSystemEx.setParameters("parentcontrol_volume_pid=NULL");
        } else {
            ret = AudioSystemEx.setParameters("parentcontrol_volume_pid=" + productId);
        }
        if (ret != 0) {
            ParentControlLogger.logError(TAG, "set pid ret: " + ret);
        }
        // The current music stream volume index is passed along when collection starts.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        ParentControlLogger.logInfo(TAG, "current volume: " + volume);
        ret = AudioSystemEx.setParameters("parentcontrol_volume_index=" + volume);
        if (ret != 0) {
            ParentControlLogger.logError(TAG, "set volume ret: " + ret);
        }
        Intent alarmIntent = new Intent(appContext, AudioCollectService.class);
        alarmIntent.setAction(SERVICE_ACTION_BLUETOOTH_AWAKE);
        // The Bluetooth and wired PendingIntents differ only by action, which is enough to make
        // them separate alarms that do not replace each other.
        PendingIntent bluetoothIntent = PendingIntent.getService(appContext, 0, alarmIntent, 0);

        // The first wake comes 70 s after start (60000 + 10000 ms) and then every 60 s.
        long startTime = SystemClock.elapsedRealtime() + ALARM_INTERVAL_SHORT + 10000;
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTime,
                ALARM_INTERVAL_SHORT, bluetoothIntent);
    }

    private void startHeadsetAlg() {
        int ret = AudioSystemEx.setParameters("parentcontrol_volume_wired=on");
        if (ret != 0) {
            ParentControlLogger.logError(TAG, "start headset ret: " + ret);
            return;
        }

        // Besides returning the product id, this call stores the USB device name that
        // AudioCareReceiver later reports.
        String productId = getHeadsetProductId();
        ParentControlLogger.logInfo(TAG, "startHeadsetAlg pid:" + productId);
        if (TextUtils.isEmpty(productId)) {
            ret = AudioSystemEx.setParameters("parentcontrol_volume_wired_pid=NULL");
        } else {
            ret = AudioSystemEx.setParameters("parentcontrol_volume_wired_pid=" + productId);
        }
        if (ret != 0) {
            ParentControlLogger.logError(TAG, "set pid ret: " + ret);
        }

        Intent alarmIntent = new Intent(appContext, AudioCollectService.class);
        alarmIntent.setAction(SERVICE_ACTION_HEADSET_PLUG_AWAKE);
        PendingIntent headsetIntent = PendingIntent.getService(appContext, 0, alarmIntent, 0);

        long firstTime;
        // Screen on: first wake after 70 s, then every 60 s. Screen off: first wake after 300 s,
        // then every 300 s. The screenOn field is not updated here, so the next getHeadsetData
        // compares against the older value.
        if (CommonUtils.isScreenOn(appContext, false)) {
            firstTime = SystemClock.elapsedRealtime() + ALARM_INTERVAL_SHORT + 10000;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                    ALARM_INTERVAL_SHORT, headsetIntent);
        } else {
            firstTime = SystemClock.elapsedRealtime() + ALARM_INTERVAL_LONG;
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                    ALARM_INTERVAL_LONG, headsetIntent);
        }
    }

    private void stopBluetoothAlg() {
        ParentControlLogger.logInfo(TAG, "stopBluetoothAlg");

        int ret = AudioSystemEx.setParameters("parentcontrol_volume_wireless=off");
        if (ret != 0) {
            ParentControlLogger.logError(TAG, "stop bluetooth ret: " + ret);
        }
        // An equal PendingIntent is rebuilt so that cancel matches the alarm set in
        // startBluetoothAlg.
        Intent alarmIntent = new Intent(appContext, AudioCollectService.class);
        alarmIntent.setAction(SERVICE_ACTION_BLUETOOTH_AWAKE);
        PendingIntent bluetoothIntent = PendingIntent.getService(appContext, 0, alarmIntent, 0);
        alarmManager.cancel(bluetoothIntent);
    }

    private void stopHeadsetAlg() {
        ParentControlLogger.logInfo(TAG, "stopHeadsetAlg");

        int ret = AudioSystemEx.setParameters("parentcontrol_volume_wired=off");
        if (ret != 0) {
            ParentControlLogger.logError(TAG, "stop headset ret: " + ret);
        }
        Intent alarmIntent = new Intent(appContext, AudioCollectService.class);
        alarmIntent.setAction(SERVICE_ACTION_HEADSET_PLUG_AWAKE);
        PendingIntent headsetIntent = PendingIntent.getService(appContext, 0, alarmIntent, 0);
        alarmManager.cancel(headsetIntent);
        // Cleared so that an unlock after unplugging does not trigger a wired reading.
        lastAction = null;
    }

    @Override
    public void onCreate() {
        ParentControlLogger.logInfo(TAG, "onCreate ->> begin");
        super.onCreate();
        // appContext must be set before any later step, because the receivers and service lookups
        // use it.
        appContext = getApplicationContext();
        registerScreenActionReceiver();
        Object service = appContext.getSystemService(Context.ALARM_SERVICE);
        if (service instanceof AlarmManager) {
            alarmManager = (AlarmManager) service;
        }
        Object audService = appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audService instanceof AudioManager) {
            audioManager = (AudioManager) audService;
        }
        // audioManager is used unchecked from here on. Registering also calls onAudioDevicesAdded
        // for devices already connected, so an A2DP headset that is already connected starts
        // Bluetooth collection right away.
        audioManager.registerAudioDeviceCallback(deviceCallback, null);
        audioCareReceiver = new AudioCareReceiver();
        audioCareReceiver.registerAudioCareReceiver(AudioCollectService.this);
        screenOn = CommonUtils.isScreenOn(appContext, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ParentControlLogger.logInfo(TAG, "onDestroy");
        audioCareReceiver.unregisterAudioCareReceiver(AudioCollectService.this);
        audioManager.unregisterAudioDeviceCallback(deviceCallback);
        // Both recording paths are turned off and both alarms cancelled, whichever ones were
        // running, so no alarm restarts the service after it is destroyed.
        stopBluetoothAlg();
        stopHeadsetAlg();
        unregisterReceiver(screenStateReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ParentControlLogger.logInfo(TAG, "onStartCommand ->> flags: " + flags + ", startId: " + startId);
        return handleOnStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
