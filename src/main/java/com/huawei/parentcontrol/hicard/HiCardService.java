/*
 * Bound service that answers a single remote call with a JSON summary of app usage, then ends its
 * own process after a delay. The binder's getUsageData loads the usage data and wraps the total in
 * a pair of raw value and display text. It then schedules the kill and hands the pair and the
 * per-app list to buildUsageJson. writeTotalJson opens the outer JSON object and the total block,
 * and leaves the outer object open for buildUsageJson to finish. Unbinding reschedules the kill
 * with a shorter delay, replacing any earlier one.
 */
package com.huawei.parentcontrol.hicard;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Pair;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppUsageInfo;
import com.huawei.parentcontrol.helper.AppUsageStatHelper;
import com.huawei.parentcontrol.utils.AppUsageHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.TimeUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class HiCardService extends Service {
    private Handler handler = null;

    private IHiCardManager.Stub binder = new IHiCardManager.Stub() {
        @Override
        public String getUsageData() {
            ParentControlLogger.logInfo("HiCardService", "getUsageData -> get data begin");
            AppUsageHelper appUsageHelper = new AppUsageHelper(HiCardService.this);
            appUsageHelper.loadUsageData(HiCardService.this, 1);
            AppUsageStatHelper.StatSummaryHolder holder = appUsageHelper.getStatHolder();

            // this field used to check whether app has been used, and then print a different message if not used.
            Pair<Long, String> totalTime;
            // A zero total takes the no-statistics text; buildUsageJson then emits only the total
            // block with a tip, instead of the per-app list.
            if (holder.getSummary().getTotalTime() == 0) {
                totalTime = new Pair<>(holder.getSummary().getTotalTime(), getString(R.string.no_statistics));
            } else {
                totalTime = new Pair<>(holder.getSummary().getTotalTime(),
                    TimeUtils.formatElapsedTime(HiCardService.this, holder.getSummary().getTotalTime()));
            }

            // kill process via handler
            ParentControlLogger.logInfo("HiCardService", "The data has been returned. The process needs to be killed.");
            // The kill runs 6000 ms later on the handler, after this method has returned its
            // reply; an unbind in the meantime replaces it with a 1000 ms delay.
            scheduleProcessKill(6000);
            ParentControlLogger.logInfo("HiCardService", "getUsageData -> get data end");
            return buildUsageJson(totalTime, appUsageHelper.getAppUsageInfos());
        }
    };

    private float[] computePercentages(List<AppUsageInfo> topAppData, long totalTime) {
        int counter = topAppData.size();
        float[] percentages = new float[counter];

        for (int i = 0; i < counter; i++) {
            long eachTime = topAppData.get(i).getElapsedTime();
            // Each app's share of the total as a percentage, so 30 of 120 units gives 25.0; this
            // is reached only when the total is nonzero.
            percentages[i] = eachTime * 100.0F / totalTime;
        }

        return percentages;
    }

    private void writeTotalJson(Pair<Long, String> totalTime, JSONStringer valueStr, boolean used) {
        try {
            // The outer object is opened here and left open, so every caller must end it with
            // endObject.
            valueStr.object();
            valueStr.key("total");
            valueStr.object();
            valueStr.key("time").value(totalTime.first).key("text").value(totalTime.second);
            if (!used) {
                valueStr.key("tip").value(getString(R.string.no_use_record_applied2));
            }
            valueStr.endObject();
        } catch (JSONException e) {
            ParentControlLogger.logWarn("HiCardService", "create json error = " + e.getClass());
        }
    }

    private String buildUsageJson(Pair<Long, String> totalTime, List<AppUsageInfo> topAppStatData) {
        JSONStringer valueStr = new JSONStringer();
        try {
            if (totalTime == null) {
                ParentControlLogger.logWarn("HiCardService", "createJson fail for total error");
            } else if (totalTime.first == 0) {
                ParentControlLogger.logDebug("HiCardService", "no use data");
                writeTotalJson(totalTime, valueStr, false);
                // Closes the outer object that writeTotalJson left open.
                valueStr.endObject();
            } else if (topAppStatData == null) {
                ParentControlLogger.logWarn("HiCardService", "createJson fail for topAppStatData error");
            } else {
                writeTotalJson(totalTime, valueStr, true);
                valueStr.key("showdetails");
                float[] percentages = computePercentages(topAppStatData, totalTime.first);
                int otherApps = 0;
                valueStr.array();
                int listSize = topAppStatData.size();
                for (int i = 0; i < listSize; i++) {
                    valueStr.object();
                    // Sums the listed apps' times so the remainder can be reported as other apps
                    // below.
                    otherApps += topAppStatData.get(i).getElapsedTime();
                    valueStr
                        .key(topAppStatData.get(i).getAppName())
                        .value(TimeUtils.formatElapsedTime(this, topAppStatData.get(i).getElapsedTime()))
                        .key("proportion").value(percentages[i]);
                    valueStr.endObject();
                }
                // Any time not covered by the listed apps becomes one extra entry; a total of 100
                // with apps at 60 and 30 yields an others entry of 10 with proportion 10.0.
                if (otherApps < totalTime.first) {
                    valueStr.object();
                    valueStr
                        .key(getString(R.string.apk_type_others))
                        .value(TimeUtils.formatElapsedTime(this, totalTime.first - otherApps))
                        .key("proportion").value((totalTime.first - otherApps) * 100.0F / totalTime.first);
                    valueStr.endObject();
                }

                valueStr.endArray();
                valueStr.endObject();
            }
        } catch (JSONException e) {
            ParentControlLogger.logWarn("HiCardService", "create json error = " + e.getClass());
        }
        ParentControlLogger.logDebug("HiCardService", "get end and data");
        return valueStr.toString();
    }

    private void scheduleProcessKill(int delayMillis) {
        if (handler == null) {
            Looper looper = Looper.getMainLooper();
            // On the main thread the main looper is used; from any other thread, such as a binder
            // thread, a new handler thread supplies the looper.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                HandlerThread handlerThread = new HandlerThread("HiCardService");
                handlerThread.start();
                looper = handlerThread.getLooper();
            }
            if (looper == null) {
                ParentControlLogger.logWarn("HiCardService", "getUsageData ->> get null looper");
                return;
            }
            handler = new Handler(looper);
        }
        // Clearing pending work first means only the most recent kill request stands, with its own
        // delay.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> Process.killProcess(Process.myPid()), delayMillis);
    }

    @Override
    public IBinder onBind(Intent intent) {
        ParentControlLogger.logInfo("HiCardService", "onBind -> bind service begin");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ParentControlLogger.logInfo("HiCardService", "onUnbind:unbind service begin. The process needs to be killed after unbind.");
        // kill process via handler
        scheduleProcessKill(1000);
        // Returning false means onRebind is not called for later binds.
        return false;
    }
}
