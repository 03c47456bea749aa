/*
 * Runs a started service that turns incoming intent actions into numbered swing types for
 * distance, walking, lying and bowing enter and exit, plus an all-exit. It delays or accumulates
 * those events with exact AlarmManager alarms that start this same service again, and ends in an
 * alert activity or a reminder notification. onStartCommand, the screen receiver and the camera
 * availability callback all run on the main thread, so the bowing counters, the sample queue and
 * swingEvents are shared without locking. Alerts wait in swingEvents as type and start-second
 * pairs, and only the first pending one is shown. An exit removes its matching pair and writes the
 * next pending type, or the exit type, to the secure setting swing_type. Screen-off clears all of
 * this and writes 0 to KidsSmartEyeProtection_Status; user-present, or the delay-enter alarm three
 * minutes after stopSwing, writes the switch status back.
 */
package com.huawei.parentcontrol.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.huawei.android.app.WindowManagerEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.ui.activity.SwingServiceActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class HwSwingService extends Service {
    /**
     * Routed to stopSwing by handleStartCommand.
     */
    private static final String ACTION_CANCEL_SWING =
            "service.HwSwingService.action_cancel_swing";

    private static final String TAG = "HwSwingService";

    // three minutes in milliseconds
    private final static int DELAY_ENTER_TIME = 180000;

    /**
     * Ten seconds: how long a bowing exit must last before the session ends, and also the retry
     * interval scheduleFinish uses while the parent control UI is present.
     */
    private final static int DELAY_EXIT_TIME = 10000;

    /**
     * Set by dispatchAction for an unmatched action; handleSwingType then matches none of its
     * branches and does nothing.
     */
    private final static int TYPE_UNKNOW = -1;

    /**
     * Written to the secure setting HwParentControl_bowing_angle on every onCreate.
     */
    private final static int BOWING_ANGLE = 35;

    private final static String ACTION_SWING_BOWING_ENTER = "com.huawei.parentcontrol.swing.bowing_enter";

    private final static String ACTION_SWING_BOWING_EXIT = "com.huawei.parentcontrol.swing.bowing_exit";

    /**
     * Period of the bowing sampling clock, and also the window after an exit within which a
     * re-entry is reported as event 2257.
     */
    private final static int DELAY_ONE_MINUTE = 60000;

    /**
     * Number of one-minute samples bowingDurations must hold before checkBowingTime judges the
     * window.
     */
    private final static int BOWING_TEN_MINUTES = 10;

    /**
     * 24 seconds of walking before a walking enter becomes an alert, unless a walking exit cancels
     * the alarm first.
     */
    private final static int DELAY_WALKING_TIME = 24000;

    // 5 minute
    private final static int DELAY_LYING_MINUTES_IN_SECONDS = 5 * 60;

    // bowing time within the last ten minutes that triggers an alert
    private final static int BOWING_ALERT_TIME = 6 * 60000;

    /**
     * Action of the retry alarm set by scheduleFinish; finishService cancels it when the swing
     * switch reads 1.
     */
    private final static String ACTION_FINISH_SERVICE = "action.finish_service";

    private static final String ACTION_DELAY_ENTER = "swing.delay_enter";

    private static final String ACTION_DELAY_LYING = "swing.delay_lying";

    private static final String ACTION_DELAY_WALKING = "swing.delay_walking";

    private static final String ACTION_DELAY_BOWING = "swing.delay_bowing";

    private static final String ACTION_DELAY_BOWING_EXIT = "swing.delay_bowing_exit";

    /**
     * Only handleEnter and handleExit flip status between these two values; resetState leaves it
     * untouched.
     */
    private static final String SWING_STATUS_ENTER = "ENTER";

    private static final String SWING_STATUS_EXIT = "EXIT";

    /**
     * Static, so every instance shares both flags; cameraCallback flips them and alert refuses to
     * show anything while either is false.
     */
    private static boolean rearCameraAvailable = true;

    private static boolean frontCameraAvailable = true;

    private Context context;

    private AlarmManager alarmManager;

    private PowerManager powerManager;

    private CameraManager cameraManager;

    /**
     * Bowing milliseconds per elapsed minute, oldest first; checkBowingTime keeps it at no more
     * than BOWING_TEN_MINUTES entries.
     */
    private Queue<Long> bowingDurations;

    /**
     * Set when the ten-minute window crosses the threshold during the ten-second exit window; a
     * re-entry inside that window then alerts at once.
     */
    private boolean shouldAlert = false;

    /**
     * Marks that this bowing session already raised an alert, so handleExit closes the alert pair
     * at once instead of arming the exit clock.
     */
    private boolean alertedOnEnter = false;

    private String status = SWING_STATUS_EXIT;

    /**
     * Bowing milliseconds gathered since the last one-minute sample.
     */
    private long bowingTime = 0;

    /**
     * Wall-clock start of the current bowing stretch, moved forward at each minute tick; -1 means
     * nothing is being timed.
     */
    private long enterTime = -1;

    /**
     * Wall-clock time of the last bowing exit, or -1; lets handleEnter spot a re-entry inside the
     * ten-second exit window.
     */
    private long exitTime = -1;

    /**
     * Filled by initCameraIds; onCreate falls back to id 0 for rear and id 1 for front when the
     * scan finds none.
     */
    private List<String> rearCameraIds = new ArrayList<>();

    private List<String> frontCameraIds = new ArrayList<>();

    // pairs of swing type and start time in seconds
    private LinkedList<Integer> swingEvents = new LinkedList<Integer>();

    /**
     * Keeps the static availability flags in step with the listed camera ids; an id in neither
     * list changes nothing.
     */
    private CameraManager.AvailabilityCallback cameraCallback = new CameraManager.AvailabilityCallback() {
        @Override
        public void onCameraAvailable(String cameraId) {
            if (cameraId == null) {
                ParentControlLogger.logWarn(TAG, "onCameraAvailable cameraId null");
                return;
            }
            ParentControlLogger.logError(TAG, "onCameraAvailable " + cameraId);
            if (HwSwingService.this.rearCameraIds.contains(cameraId)) {
                rearCameraAvailable = true;
            }
            if (HwSwingService.this.frontCameraIds.contains(cameraId)) {
                frontCameraAvailable = true;
            }
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            if (cameraId == null) {
                ParentControlLogger.logWarn(TAG, "onCameraUnavailable cameraId null");
                return;
            }
            ParentControlLogger.logError(TAG, "onCameraUnavailable " + cameraId);
            if (HwSwingService.this.rearCameraIds.contains(cameraId)) {
                rearCameraAvailable = false;
            }
            if (HwSwingService.this.frontCameraIds.contains(cameraId)) {
                frontCameraAvailable = false;
            }
        }
    };

    /**
     * Screen-off tears down all swing state, and user-present turns monitoring back on through
     * startSwing.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equalsIgnoreCase(action)) {
                onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equalsIgnoreCase(action)) {
                ParentControlLogger.logError(TAG, "user present");
                startSwing();
            } else {
                ParentControlLogger.logWarn(TAG, "screenStateAction get an unknown action");
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because resetState, reachable from the receiver registered next, clears
        // it.
        bowingDurations = new LinkedList<Long>();
        setBowingAngle();
        registerScreenReceiver();
        context = getApplicationContext();

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (getSystemService(Context.POWER_SERVICE) instanceof PowerManager) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        // The availability callback is registered with a null handler, so it runs on the looper of
        // this thread, the main thread.
        Object cameraService = context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraService != null && (cameraService instanceof CameraManager)) {
            cameraManager = (CameraManager) cameraService;
            if (cameraCallback != null) {
                cameraManager.registerAvailabilityCallback(cameraCallback, null);
            }
        }
        // The fallback ids below apply when enumeration finds nothing or throws, so the
        // availability callback still has ids to compare against.
        initCameraIds();
        if (frontCameraIds.size() == 0) {
            frontCameraIds.add("1");
        }
        if (rearCameraIds.size() == 0) {
            rearCameraIds.add("0");
        }
        ParentControlLogger.logDebug(TAG, "onCreate");
    }

    private void onSwingTypeChanged(int type) {}

    @Override
    public void onDestroy() {
        ParentControlLogger.logInfo(TAG, "onDestroy begin.");
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        // Type 7 cancels the walking, lying, bowing-minute and bowing-exit alarms and resets the
        // bowing counters.
        cancelAlarms(7);
        if (cameraCallback != null && cameraManager != null) {
            cameraManager.unregisterAvailabilityCallback(cameraCallback);
            cameraCallback = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ParentControlLogger.logDebug(TAG, "onStartCommand ->> begin. intent: " + intent +
                ", flags = " + Integer.toHexString(flags)
                + ", startId = " + startId);
        return handleStartCommand(intent, flags, startId);
    }

    /**
     * Enter types are 1, 3, 5 and 8, each exit type is its enter type plus one (2, 4, 6, 9), and 7
     * clears everything.
     */
    private void handleSwingType(int type) {
        if (type != TYPE_UNKNOW) {
            onSwingTypeChanged(type);
        }

        if (type == 1 || type == 3
                || type == 5 || type == 8) {
            ParentControlLogger.logError(TAG, "ENTER:" + type);
            dispatchEnter(type);
            // Reported after dispatch, once for every enter event.
            ReporterUtils.reportActiveDateIfNeeded(2255);
        }

        if (type == 2 || type == 4
                || type == 6 || type == 9) {
            ParentControlLogger.logError(TAG, "EXIT:" + type);
            dispatchExit(type);
        }

        if (type == 7) {
            resetSwing(type);
        }
    }

    /**
     * Bowing (8) starts minute sampling, walking (3) waits 24 seconds, and lying (5) waits five
     * minutes except on the child's phone, where it alerts at once like distance (1).
     */
    private void dispatchEnter(int type) {
        if (type == 8) {
            handleEnter(type);
        } else if (type == 3) {
            scheduleAlarm(type);
        } else if (!CommonUtils.isChildsPhone(context) && type == 5) {
            scheduleAlarm(type);
        } else {
            alert(type);
        }
    }

    /**
     * Walking and lying exits cancel their pending delay alarm before closing an alert pair; an
     * exit before the delay ends therefore yields no alert, and matchExit only logs a warning.
     */
    private void dispatchExit(int type) {
        if (type == 9) {
            handleExit(type);
        }
        if (type == 4 || type == 6) {
            cancelAlarms(type);
            matchExit(type);
        }
        if (type == 2) {
            matchExit(type);
        }
    }

    /**
     * Clears the bowing counters and flags but leaves status, swingEvents and the alarms as they
     * are.
     */
    private void resetState() {
        exitTime = -1;
        enterTime = -1;
        bowingTime = 0;
        bowingDurations.clear();
        shouldAlert = false;
        alertedOnEnter = false;
    }

    private void handleEnter(int type) {
        status = SWING_STATUS_ENTER;
        long now = System.currentTimeMillis();

        enterTime = now;

        // Example: exit at 100000 ms and re-entry at 107000 ms reports duration 7; the same gap is
        // under DELAY_EXIT_TIME, so the branch below also keeps the session alive.
        if (exitTime != -1 && now - exitTime <= DELAY_ONE_MINUTE) {
            int duration = (int) (now - exitTime) / 1000;
            Map<String, Object> param = ReporterUtils.buildParam("type", type);
            param.put("duration", duration);

            ReporterUtils.reportEventWithMap(2257, param);
        }

        // cancelAlarms(8) cancels only the bowing-exit alarm; the minute clock armed earlier keeps
        // running, so sampling resumes without rescheduling. If the window crossed the threshold
        // during the exit, that clock was not rearmed, and shouldAlert raises the alert here
        // instead.
        if (exitTime != -1 && enterTime - exitTime < DELAY_EXIT_TIME) {
            cancelAlarms(8);
            ParentControlLogger.logError(TAG, "now in 10s after exit! cancel exit clock!");
            if (shouldAlert) {
                ParentControlLogger.logError(TAG,
                        "should alert but not because in exit status, now alert");
                alert(type);
                shouldAlert = false;
                alertedOnEnter = true;
            }
            return;
        }
        // A new session: arm the one-minute sampling clock.
        scheduleAlarm(type);
        shouldAlert = false;
    }

    /**
     * Runs on each minute tick. Example: 15000 ms banked by an earlier exit plus 20000 ms since
     * the re-entry gives a sample of 35000 ms, and bowingTime starts again from zero.
     */
    private void onOneMinute(int type) {
        if (SWING_STATUS_ENTER.equals(status)) {
            bowingTime = bowingTime + (System.currentTimeMillis() - enterTime);
            enterTime = System.currentTimeMillis();
        }
        bowingDurations.offer(Long.valueOf(bowingTime));
        ParentControlLogger.logError(TAG, "one minute comes, the length of queue is: "
                + bowingDurations.size());
        bowingTime = 0;
        // When under the threshold, checkBowingTime drops the oldest sample, so each later tick
        // re-checks a sliding window of the last ten minutes.
        if (bowingDurations.size() == BOWING_TEN_MINUTES) {
            checkBowingTime(type);
        } else {
            scheduleAlarm(type);
        }
    }

    /**
     * Fires ten seconds after a bowing exit with no re-entry; cancelAlarms(9) builds the type 8
     * intent, so it cancels the minute clock, and matchExit(9) closes any bowing alert pair.
     */
    private void handleExitTimeout(int type) {
        ParentControlLogger.logError(TAG, "exit 10s come! cancel enter clock");
        resetState();
        cancelAlarms(9);
        matchExit(9);
    }

    private void handleExit(int type) {
        // Ignores a duplicate exit. An exit with no recorded enter only closes a queued bowing pair.
        if (SWING_STATUS_EXIT.equals(status) || enterTime == -1) {
            if (enterTime == -1 && SWING_STATUS_ENTER.equals(status)) {
                status = SWING_STATUS_EXIT;
                matchExit(type);
            }
            return;
        }
        // The reported duration runs from the last entry or minute tick, because onOneMinute moves
        // enterTime forward each minute.
        status = SWING_STATUS_EXIT;
        int duration = (int) (System.currentTimeMillis() - enterTime) / 1000;

        Map<String, Object> param = ReporterUtils.buildParam("type", type);
        param.put("duration", duration);

        ReporterUtils.reportEventWithMap(2256, param);

        // After an alert in this session the pair closes straight away; otherwise the partial
        // minute is banked and a ten-second exit clock decides whether the session ends.
        if (alertedOnEnter) {
            ParentControlLogger.logError(TAG, "exit right now, no set exit clock");
            matchExit(type);
            resetState();
        } else {
            exitTime = System.currentTimeMillis();
            bowingTime = bowingTime + (System.currentTimeMillis() - enterTime);
            ParentControlLogger.logError(TAG, "set exit clock");
            // Type 9 falls to the default branches of scheduleAlarm and buildAlarmIntent, giving
            // the ten-second bowing-exit alarm.
            scheduleAlarm(type);
        }
    }

    /**
     * Sorts each reported camera id into the front or rear list by LENS_FACING and skips ids with
     * another or no facing. An exception stops the scan but keeps the ids found so far.
     */
    private void initCameraIds() {
        if (cameraManager == null) {
            ParentControlLogger.logWarn(TAG, "initCameraIds mCameraManager is null");
            return;
        }
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraInfo = cameraManager.getCameraCharacteristics(cameraId);
                if (cameraInfo == null) continue;
                Integer lensFace = cameraInfo.get(CameraCharacteristics.LENS_FACING);
                if (lensFace != null && lensFace.equals(CameraCharacteristics.LENS_FACING_FRONT)) {
                    frontCameraIds.add(cameraId);
                    ParentControlLogger.logInfo(TAG, "initCameraIds FRONT_CAMERA = " + cameraId);
                }
                if (lensFace != null && lensFace.equals(CameraCharacteristics.LENS_FACING_BACK)) {
                    rearCameraIds.add(cameraId);
                    ParentControlLogger.logInfo(TAG, "initCameraIds REAR_CAMERA = " + cameraId);
                }
            }
        } catch (CameraAccessException e) {
            ParentControlLogger.logWarn(TAG, "initCameraIds failed due to CameraAccessException");
        } catch (Exception e) {
            ParentControlLogger.logWarn(TAG, "initCameraIds failed due to Exception");
        }
    }

    /**
     * Example: samples summing to 300000 ms stay under BOWING_ALERT_TIME of 360000, so the oldest
     * is dropped and the clock rearmed; a sum of 400000 ms triggers the alert branch.
     */
    private void checkBowingTime(int type) {
        long realBowingTime = 0;
        Iterator<Long> iterator = bowingDurations.iterator();
        while (iterator.hasNext()) {
            realBowingTime = realBowingTime + iterator.next().longValue();
        }
        ParentControlLogger.logError(TAG, "real bowing time:" + realBowingTime);
        // While entered, the alert fires now and the clock is not rearmed until a new session.
        // While exited, the alert is only remembered in shouldAlert, for handleEnter to raise on a
        // quick re-entry.
        if (SWING_STATUS_ENTER.equals(status)) {
            if (realBowingTime < BOWING_ALERT_TIME) {
                ParentControlLogger.logError(TAG, "status: enter, no alert");
                enterTime = System.currentTimeMillis();
                bowingDurations.poll();
                scheduleAlarm(type);
            } else {
                ParentControlLogger.logError(TAG, "status: enter, alert");
                bowingDurations.clear();
                alertedOnEnter = true;
                alert(type);
            }
        } else {
            if (realBowingTime < BOWING_ALERT_TIME) {
                ParentControlLogger.logError(TAG, "status: exit, no alert");
                bowingDurations.poll();
                scheduleAlarm(type);
            } else {
                ParentControlLogger.logError(TAG, "status: exit, should alert");
                bowingDurations.clear();
                shouldAlert = true;
            }
        }
    }

    /**
     * Appends a type and start-second pair. Only when no earlier pair is pending (size becomes 2)
     * is anything shown, so later alerts wait. The pair stays even when cameras or audio block the
     * display, so a later exit still matches it.
     */
    private void alert(int type) {
        swingEvents.add(type);
        int now = (int) (System.currentTimeMillis() / 1000);
        swingEvents.add(now);
        if (swingEvents.size() == 2) {
            if (frontCameraAvailable && rearCameraAvailable && !CommonUtils.isAudioSourceActive()) {
                ReporterUtils.reportEventField(2252, "type", type);
                showAlert(type);
            } else {
                ParentControlLogger.logError(TAG, "camera or audio is not available");
            }
        }
    }

    private void showAlert(int type) {
        // Show the alert screen unless a fullscreen app or navigation is in front;
        // otherwise only post a reminder notification
        if (CommonUtils.isChildsPhone(this) || (!WindowManagerEx.isTopFullscreen()
                && !CommonUtils.isNavigating(this))) {
            Intent intent = new Intent(this, SwingServiceActivity.class);
            intent.putExtra("type", type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // onScreenOff reads this value back to decide whether an interrupted alert is
            // reported.
            Settings.Secure.putInt(getContentResolver(), "swing_type", type);
        } else {
            String text = getAlertText(type);
            NotificationFactory.sendDefaultReminderNotification(this, text,
                    "swing");
            // stopSwing writes status 0 and arms the delay-enter alarm, so monitoring restarts
            // through startSwing three minutes later.
            stopSwing();
        }
    }

    /**
     * Closes the first pair whose type is the exit type minus one: 2 closes 1, 4 closes 3, 6
     * closes 5 and 9 closes 8. Example: [1, t1, 8, t2] with exit 2 reports now - t1 seconds,
     * leaves [8, t2] and writes 8 to swing_type.
     */
    private void matchExit(int type) {
        int i = 0;
        int explicitI = -1;
        int n = swingEvents.size();
        for (i = 0; i < n; i++) {
            int tempType = swingEvents.get(i).intValue();

            ParentControlLogger.logDebug(TAG, "i:" + i + " tempType:" + tempType);

            if (tempType == type - 1) {
                explicitI = i;
                int nowI = (int) (System.currentTimeMillis() / 1000);
                int durationI = explicitI + 1;
                int duration = nowI - swingEvents.get(durationI).intValue();

                Map<String, Object> param = ReporterUtils.buildParam("type", type);
                param.put("duration", duration);

                ReporterUtils.reportEventWithMap(2253, param);
                // After the first removal the start second shifts into the same index, hence two
                // identical calls.
                swingEvents.remove(explicitI);
                swingEvents.remove(explicitI);
                // An empty list means no alert is pending: resetSwing writes the exit type and
                // cancels that type's alarms.
                if (swingEvents.size() == 0) {
                    resetSwing(type);
                } else if (explicitI == 0) {
                    Settings.Secure.putInt(getContentResolver(), "swing_type",
                            swingEvents.get(explicitI).intValue());
                } else {
                    ParentControlLogger.logDebug(TAG, "exitSwingEvent -> unexpected condition");
                }
                break;
            }
        }
        if (explicitI == -1) {
            ParentControlLogger.logWarn(TAG, "there is no enterSwingEvent to match the exitSwingEvent Type:" + type);
        }
    }

    private void resetSwing(int type) {
        swingEvents.clear();
        Settings.Secure.putInt(getContentResolver(), "swing_type", type);
        cancelAlarms(type);
    }

    private void finishService() {
        int swingSwitchStatus = (new ProviderSettingsHelper())
                .getSwingSwitchStatus(context);
        // Parent control off with the switch not 1 stops the service, retrying every ten seconds
        // while the parent control UI is present. Switch 1 cancels any pending retry; any other
        // case does nothing.
        if ((!CommonUtils.isParentControlEnabled(context)) && (swingSwitchStatus != 1)) {
            if (CommonUtils.isParentControlUIPresent(context)) {
                ParentControlLogger.logError(TAG, "handleFinishService");
                scheduleFinish();
                return;
            }
            stopSelf();
        } else if (swingSwitchStatus == 1) {
            PendingIntent pendingIntent = buildFinishIntent();
            alarmManager.cancel(pendingIntent);
            return;
        } else {
            ParentControlLogger.logDebug(TAG, "finishService -> ignore condition");
            return;
        }
    }

    /**
     * Enter types 1, 3, 5 and 8 have a reminder text; any other type gives an empty string.
     */
    private String getAlertText(int type) {
        String text = "";
        switch (type) {
        case 1:
            text = getResources().getString(R.string.close_to_screen);
            break;
        case 3:
            text = getResources().getString(R.string.walking);
            break;
        case 5:
            text = getResources().getString(R.string.lying);
            break;
        case 8:
            text = getResources().getString(R.string.bowing);
            break;
        default:
            break;
        }

        return text;
    }

    private void dispatchAction(String action) {
        int type = TYPE_UNKNOW;
        switch (action) {
        case "com.huawei.parentcontrol.swing.distance_enter":
            type = 1;
            break;
        case "com.huawei.parentcontrol.swing.distance_exit":
            type = 2;
            break;
        case "com.huawei.parentcontrol.swing.walking_enter":
            type = 3;
            break;
        case "com.huawei.parentcontrol.swing.walking_exit":
            type = 4;
            break;
        case "com.huawei.parentcontrol.swing.lying_enter":
            type = 5;
            break;
        case "com.huawei.parentcontrol.swing.lying_exit":
            type = 6;
            break;
        case ACTION_SWING_BOWING_ENTER:
            type = 8;
            break;
        case ACTION_SWING_BOWING_EXIT:
            type = 9;
            break;
        case "com.huawei.parentcontrol.swing.all_exit":
            type = 7;
            break;
        default:
            break;
        }
        handleSwingType(type);
    }

    /**
     * Pauses monitoring: clears the bowing counters, writes 0 to KidsSmartEyeProtection_Status and
     * arms a wakeup alarm DELAY_ENTER_TIME ahead that reaches startSwing. swingEvents and status
     * are kept.
     */
    private void stopSwing() {
        ParentControlLogger.logError(TAG, "stop swing service, restart after 3 minute!");
        resetState();
        Settings.Secure.putInt(getContentResolver(),
                "KidsSmartEyeProtection_Status", 0);
        PendingIntent pendingIntent = buildDelayEnterIntent();
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + DELAY_ENTER_TIME, pendingIntent);
    }

    /**
     * Writes the switch status only when it is non-zero, the screen is on and swing is supported;
     * otherwise the setting stays as it was.
     */
    private void startSwing() {
        ParentControlLogger.logError(TAG, "start swing service now!");
        int swingSwitchStatus = (new ProviderSettingsHelper())
                .getSwingSwitchStatus(context);
        ParentControlLogger.logError(TAG, "swingSwitchStatus:" + swingSwitchStatus);
        if ((swingSwitchStatus != 0)
                && powerManager.isScreenOn()
                && CommonUtils.isSwingSupported()) {
            Settings.Secure.putInt(getContentResolver(),
                    "KidsSmartEyeProtection_Status",
                    swingSwitchStatus);
        }
    }

    /**
     * Every PendingIntent here targets this service with request code 0 and FLAG_CANCEL_CURRENT,
     * so each action names one alarm. AlarmManager.cancel removes any alarm whose intent has the
     * same action.
     */
    private PendingIntent buildDelayEnterIntent() {
        Intent intent = new Intent(context, HwSwingService.class);
        intent.setAction(ACTION_DELAY_ENTER);
        return PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Any type other than 3, 5 and 8 maps to the bowing-exit action; this is how type 9, and type
     * + 1 in cancelAlarms(8), reach the exit clock.
     */
    private PendingIntent buildAlarmIntent(int type) {
        String action;
        Intent intent = new Intent(context, HwSwingService.class);
        if (type == 5) {
            action = ACTION_DELAY_LYING;
        } else if (type == 3) {
            action = ACTION_DELAY_WALKING;
        } else if (type == 8) {
            action = ACTION_DELAY_BOWING;
        } else {
            action = ACTION_DELAY_BOWING_EXIT;
        }
        intent.setAction(action);
        return PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Exact wakeup alarms on the elapsed-realtime clock fire during sleep and ignore wall-clock
     * changes: lying after 300 s, walking 24 s, bowing 60 s, any other type 10 s.
     */
    private void scheduleAlarm(int type) {
        PendingIntent pendingIntent = buildAlarmIntent(type);

        if (type == 5) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + DELAY_LYING_MINUTES_IN_SECONDS * 1000,
                    pendingIntent);
        } else if (type == 3) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + DELAY_WALKING_TIME,
                    pendingIntent);
        } else if (type == 8) {
            ParentControlLogger.logError(TAG, "set one minute clock!");
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + DELAY_ONE_MINUTE,
                    pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + DELAY_EXIT_TIME,
                    pendingIntent);
        }
    }

    /**
     * Exit types 4, 6 and 9 cancel their enter type's alarm. Type 8 cancels the bowing-exit alarm
     * and returns. Type 7 cancels the walking, lying and bowing-minute alarms, resets state and
     * recurses with 8. Every type except 7 and 8 also cancels notification 120.
     */
    private void cancelAlarms(int type) {
        if (type == 4 || type == 6
                || type == 9) {
            PendingIntent pendingIntent = buildAlarmIntent(type - 1);
            alarmManager.cancel(pendingIntent);
        }

        if (type == 8) {
            PendingIntent pendingIntent = buildAlarmIntent(type + 1);
            alarmManager.cancel(pendingIntent);
            ParentControlLogger.logError(TAG, "cancel bow clock after all exit");
            return;
        }

        if (type == 7) {
            PendingIntent walkingPendingIntent = buildAlarmIntent(3);
            alarmManager.cancel(walkingPendingIntent);

            PendingIntent lyingPendingIntent = buildAlarmIntent(5);
            alarmManager.cancel(lyingPendingIntent);

            PendingIntent bowingPendingIntent = buildAlarmIntent(8);
            alarmManager.cancel(bowingPendingIntent);

            resetState();
            cancelAlarms(8);
        } else {
            NotificationFactory.cancelNotification(this, 120);
        }
    }

    /**
     * Uses the non-wakeup elapsed clock, so a retry due while the device sleeps waits until it
     * wakes.
     */
    private void scheduleFinish() {
        PendingIntent pendingIntent = buildFinishIntent();
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + DELAY_EXIT_TIME,
                pendingIntent);
    }

    private PendingIntent buildFinishIntent() {
        Intent intent = new Intent(context, HwSwingService.class);
        intent.setAction(ACTION_FINISH_SERVICE);
        return PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Null or empty actions are dropped, the service's own alarm actions go to their handlers, and
     * anything else goes to dispatchAction. Every path returns START_NOT_STICKY, so after a kill
     * the system does not recreate the service unless a start intent is pending.
     */
    private int handleStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            ParentControlLogger.logError(TAG, "handleOnStartCommand ->> get null intent.");
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        ParentControlLogger.logError(TAG, "action:" + action);
        if (action == null || action.length() == 0) {
            ParentControlLogger.logError(TAG, "handleOnStartCommand ->> get invalid action.");
            return START_NOT_STICKY;
        }

        switch (action) {
        case ACTION_FINISH_SERVICE:
            finishService();
            return START_NOT_STICKY;
        case ACTION_DELAY_ENTER:
            startSwing();
            return START_NOT_STICKY;
        case ACTION_CANCEL_SWING:
            stopSwing();
            return START_NOT_STICKY;
        case ACTION_DELAY_WALKING:
            alert(3);
            return START_NOT_STICKY;
        case ACTION_DELAY_LYING:
            alert(5);
            return START_NOT_STICKY;
        case ACTION_DELAY_BOWING:
            onOneMinute(8);
            return START_NOT_STICKY;
        case ACTION_DELAY_BOWING_EXIT:
            handleExitTimeout(9);
            return START_NOT_STICKY;
        default:
            dispatchAction(action);
            return START_NOT_STICKY;
        }
    }

    private void setBowingAngle() {
        Settings.Secure.putInt(getContentResolver(),
                "HwParentControl_bowing_angle", BOWING_ANGLE);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private void registerScreenReceiver() {
        ParentControlLogger.logDebug(TAG, "registerScreenActionReceiver");
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenStateFilter.setPriority(1000);
        registerReceiver(screenReceiver, screenStateFilter);
    }

    /**
     * Returns if the screen is already on again. Otherwise it reports event 2254 with reason 2
     * when swing_type holds an enter type, then resetSwing(7) clears the queue and all delay
     * alarms and writes 7.
     */
    private void onScreenOff() {
        ParentControlLogger.logError(TAG, "screen off action");

        if (powerManager == null) {
            ParentControlLogger.logWarn(TAG, "pm is null");
            return;
        }
        if (powerManager.isScreenOn()) {
            return;
        }

        // The default 0 matches no enter type, so nothing is reported when the setting is absent.
        int type = Settings.Secure.getInt(getContentResolver(), "swing_type", 0);
        ParentControlLogger.logError(TAG, "ENTER:" + type);
        if (type == 1
                || type == 3
                || type == 5
                || type == 8) {
            Map<String, Object> param = ReporterUtils.buildParam("type", type);
            param.put("reason", 2);
            ReporterUtils.reportEventWithMap(2254, param);
        }
        resetSwing(7);

        ParentControlLogger.logError(TAG, "stop swing service!");
        Settings.Secure.putInt(getContentResolver(),
                "KidsSmartEyeProtection_Status", 0);
    }
}
