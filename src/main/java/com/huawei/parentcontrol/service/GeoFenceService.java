package com.huawei.parentcontrol.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.huawei.parentcontrol.account.LocationAdapter;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.PushMessage;
import com.huawei.parentcontrol.helper.GeoFenceHelper;
import com.huawei.parentcontrol.helper.GeoFenceSpHelper;
import com.huawei.parentcontrol.logic.client.CommonPushClient;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The soft fence: on each check alarm it locates the phone, compares the fences it is in with
 * the last check, tells the bound members of every fence entered or left (push 1029) and arms
 * the next check. It also clears the fences when the account logs out.
 */
public class GeoFenceService extends IntentService {
    private static final String TAG = "GeoFenceService";

    private static final String ACTION_CLEAR_FENCE = "service.GeoFenceService.clear_fence";

    private static final String ACTION_CHECK_SOFT_FENCE = "service.GeoFenceService.check_soft_fence";

    private static final String KEY_IN_FENCES = "in_fence_ids";

    private LocationLoginClient loginClient;

    private LocationRequestClient requestClient;

    public GeoFenceService() {
        super(TAG);
    }

    public static void startGeoFenceService(Context context, String action, Bundle args) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "startGeoFenceService -> null context");
            return;
        }
        Intent intent = new Intent(context, GeoFenceService.class);
        intent.setAction(action);
        if (args != null) {
            intent.putExtras(args);
        }
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loginClient = LocationLoginClient.getInstance(getApplicationContext());
        requestClient = LocationRequestClient.getInstance(loginClient);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent == null ? null : intent.getAction();
        ParentControlLogger.logInfo(TAG, "onHandleIntent action: " + action);
        if (ACTION_CLEAR_FENCE.equals(action)) {
            GeoFenceHelper.getInstance().clearFenceList(this);
            GeoFenceSpHelper.getInstance(this).deleteKey(KEY_IN_FENCES);
        } else if (ACTION_CHECK_SOFT_FENCE.equals(action)) {
            AccountInfo account = requestClient.getAccountInfo();
            if (account != null) {
                checkFences(account);
            } else {
                loginClient.queueLoginCheck(new GeoFenceCallback(this, (Consumer<AccountInfo>) this::checkFences));
            }
        } else {
            ParentControlLogger.logWarn(TAG, "unsupported action: " + action);
        }
    }

    /**
     * Result of the login asked for a check: only a successful one runs the check.
     */
    void handleLoginResult(Consumer callback, int result, AccountInfo account) {
        if (result != 0 || account == null) {
            ParentControlLogger.logWarn(TAG, "handleLoginResult -> login failed " + result);
            GeoFenceHelper.setAlarm(getApplicationContext());
            return;
        }
        callback.accept(account);
    }

    private void checkFences(AccountInfo account) {
        Context context = getApplicationContext();
        new LocationAdapter(context, location -> onLocation(context, account, location)).requestLocation();
    }

    private void onLocation(Context context, AccountInfo account, Location location) {
        GeoFenceHelper.setAlarm(context);
        if (location == null) {
            ParentControlLogger.logWarn(TAG, "onLocation -> no location");
            return;
        }
        Set<String> now = new HashSet<>(GeoFenceHelper.getInFenceList(location, account.getUserId()));
        GeoFenceSpHelper sp = GeoFenceSpHelper.getInstance(context);
        String stored = sp.getValue(KEY_IN_FENCES, "", String.class);
        Set<String> before = new HashSet<>();
        if (!TextUtils.isEmpty(stored)) {
            before.addAll(Arrays.asList(stored.split(",")));
        }
        sp.setValue(KEY_IN_FENCES, TextUtils.join(",", now));
        for (String fenceId : now) {
            if (!before.contains(fenceId)) {
                notifyMembers(account, fenceId, 1);
            }
        }
        for (String fenceId : before) {
            if (!now.contains(fenceId)) {
                notifyMembers(account, fenceId, 0);
            }
        }
    }

    private void notifyMembers(AccountInfo account, String fenceId, int inFence) {
        JSONObject message = new JSONObject();
        try {
            message.put(PushMessage.COMMAND, PushMessage.CMD_GEO_FENCE_NOTIFY);
            message.put("fenceId", fenceId);
            message.put("inFence", inFence);
            message.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "notifyMembers -> json error");
            return;
        }
        CommonPushClient.getInstance().sendNotifyMessage(account, message.toString(),
                result -> ParentControlLogger.logInfo(TAG, "fence notify sent to " + result.first));
    }
}
