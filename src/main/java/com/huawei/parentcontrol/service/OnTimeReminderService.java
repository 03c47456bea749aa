package com.huawei.parentcontrol.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.huawei.parentcontrol.account.LocationAdapter;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.PushMessage;
import com.huawei.parentcontrol.data.gsonstructure.GeoFenceInfo;
import com.huawei.parentcontrol.helper.OnTimeReminderHelper;
import com.huawei.parentcontrol.helper.binding.GeoFenceDbHelper;
import com.huawei.parentcontrol.logic.client.CommonPushClient;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The on-time reminder of a fence: at the fence's alert time the phone is located, the member who
 * set the fence is told whether it is inside (push 1029) and the next alert is armed.
 */
public class OnTimeReminderService extends IntentService {
    private static final String TAG = "OnTimeReminderService";

    private static final String ACTION_REMIND = "service.OnTimeReminderService.request_location_and_set_alarm";

    public OnTimeReminderService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        String fenceId = SafeIntent.getStringExtra(intent, "alarm_fenceId");
        if (!ACTION_REMIND.equals(action) || TextUtils.isEmpty(fenceId)) {
            ParentControlLogger.logWarn(TAG, "onHandleIntent -> unsupported " + action);
            return;
        }
        Context context = getApplicationContext();
        OnTimeReminderHelper.setAlarm(context, fenceId);
        LocationLoginClient loginClient = LocationLoginClient.getInstance(context);
        LocationRequestClient requestClient = LocationRequestClient.getInstance(loginClient);
        AccountInfo account = requestClient.getAccountInfo();
        if (account != null) {
            remind(context, account, fenceId);
            return;
        }
        loginClient.queueLoginCheck((result, info) -> {
            if (result == 0 && info != null) {
                remind(context, info, fenceId);
            }
            return info;
        });
    }

    private static void remind(Context context, AccountInfo account, String fenceId) {
        List<GeoFenceInfo.Fence> fences = GeoFenceDbHelper.getInstance().selectFenceListByFenceId(fenceId);
        if (fences.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "remind -> fence gone: " + fenceId);
            return;
        }
        GeoFenceInfo.Fence fence = fences.get(0);
        new LocationAdapter(context, location -> notifyParent(account, fence, location)).requestLocation();
    }

    private static void notifyParent(AccountInfo account, GeoFenceInfo.Fence fence, Location location) {
        if (location == null || TextUtils.isEmpty(fence.getParentId())) {
            ParentControlLogger.logWarn(TAG, "notifyParent -> no location or parent");
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put(PushMessage.COMMAND, PushMessage.CMD_GEO_FENCE_NOTIFY);
            message.put("fenceId", fence.getFenceId());
            message.put("inFence", OnTimeReminderHelper.isLocationInFence(location, fence) ? 1 : 0);
            message.put("onTime", 1);
            message.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "notifyParent -> json error");
            return;
        }
        CommonPushClient.getInstance().sendNotifyMessageTo(account, message.toString(), fence.getParentId(),
                result -> ParentControlLogger.logInfo(TAG, "on-time notify sent to " + result.first));
    }
}
