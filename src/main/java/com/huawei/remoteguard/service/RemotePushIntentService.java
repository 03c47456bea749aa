/*
 * Dispatches parent-side push events by intent action. Delay requests and delay replies become
 * notifications, install requests open the install reply screen or a notification, location pushes
 * trigger a fresh location query, and statistics or app-list pushes start the matching queries.
 * Most payloads arrive as a JSON string extra that GsonUtil turns into a
 * DeliverPushMessageDataInfo. For location pushes, data flows from LocationRequestClient through a
 * staleness check into reverse geocoding and finally into ParentLocationDbHelper, where the
 * address and timestamp are stored.
 */
package com.huawei.remoteguard.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import c.d.j.callback.LocationCallback;
import app.strategy.request.LocationRequestClient;
import app.strategy.request.StatisticsRequestClient;
import app.notify.DelayNotifier;
import parentcontrol.location.map.MapUtils;
import parentcontrol.location.map.GeocodingUtils;

import com.huawei.parentcontrol.agreement.ActivityTracker;
import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentLocationDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.remoteguard.pdu.GeocodingPdu;
import com.huawei.remoteguard.ui.activity.InstallReplyActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

/**
 * 推送消息接收类
 */
public class RemotePushIntentService extends IntentService {
    private static final String TAG = "RemotePushIntentService";

    public RemotePushIntentService() {
        super(TAG);
    }

    /**
     * The raw extra is parsed here rather than in onHandleIntent, and the result is passed to
     * DelayNotifier without a null check.
     */
    private void handleDelayReply(Intent intent) {
        if (intent == null) {
            ParentControlLogger.logWarn(TAG, "hasReplyNotification intent is null");
            return;
        }
        String delayReplyData = SafeIntent.getStringExtra(intent, "remote_delay_reply_data");
        DeliverPushMessageDataInfo delayReplyInfo = GsonUtil.gsonToBean(delayReplyData,
                DeliverPushMessageDataInfo.class);
        DelayNotifier.makeDelayReplyNotification(this, delayReplyInfo);
    }

    private void handleLocationPush(DeliverPushMessageDataInfo info) {
        // The sender in fromMessage supplies the student id, so a push without it cannot name
        // whose location to query.
        if (info == null || info.getFromMessage() == null) {
            ParentControlLogger.logWarn(TAG, "handleLocationPush info or fromMessage is null");
            return;
        }
        String studentUserId = info.getFromMessage().getUserId();

        final ParentLocationDbHelper dbHelper = ParentLocationDbHelper.getInstance();
        // Each request carries a newly generated trace id.
        LocationRequestClient.getInstance().requestLocation(studentUserId, TraceIdUtils.generateTraceId(),
                new LocationCallback() {
            @Override
            public void onLocations(List<ParentLocationTable> children) {
                for (ParentLocationTable locationData : children) {
                    if (locationData == null) {
                        ParentControlLogger.logWarn(TAG, "onGetLocation locationData is null");
                        continue;
                    }
                    // Records are matched by the student's user id and the reported device id.
                    // Devices with no stored record are skipped, so only devices already known
                    // locally get refreshed.
                    ParentLocationTable localLocation = dbHelper.queryByDeviceId(studentUserId,
                            locationData.getDeviceId());
                    if (localLocation == null) {
                        ParentControlLogger.logWarn(TAG, "onGetLocation localLocationData is null");
                        continue;
                    }
                    long localTime = localLocation.getTimeStamp();
                    long newTime = locationData.getUpdateTime();
                    // Only a new update time more than 600000 later than the stored timestamp
                    // triggers geocoding: stored 1,000,000 and new 1,700,000 differ by 700,000 and
                    // qualify, while a difference of exactly 600000 does not.
                    if (newTime - localTime > 600000L) {
                        ParentControlLogger.logInfo(TAG, "localTime = " + localTime
                                + " newTime = " + newTime);
                        // 位置更新时间相差超过10分钟，进行逆地址编码并更新本地地址信息
                        reverseGeocode(locationData, studentUserId);
                    }
                }
            }

            @Override
            public boolean handleError(int errorCode) {
                // Returns true without logging or acting on the error code.
                return true;
            }
        });
    }

    private void reverseGeocode(ParentLocationTable newLocation, String studentId) {
        // studentId is only checked for emptiness; the record is later saved under the location's
        // own user id.
        if (newLocation == null || TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG, "reverseGeocoding -> get null param");
            return;
        }
        final ParentLocationDbHelper dbHelper = ParentLocationDbHelper.getInstance();
        GeocodingUtils.reverseGeocode(newLocation, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // response.body().string() reads the whole body and can throw IOException, which
                // propagates out of onResponse.
                GeocodingPdu geocodingPdu = GsonUtil.gsonToBean(response.body().string(), GeocodingPdu.class);
                if (geocodingPdu == null) {
                    ParentControlLogger.logWarn(TAG, "reverseGeocoding -> get null geocodingPdu");
                    return;
                }
                List<GeocodingPdu.SitesUnit> sites = geocodingPdu.getSites();
                // With no sites the database is left untouched, so the next push compares against
                // the old timestamp again.
                if (sites != null && !sites.isEmpty()) {
                    GeocodingPdu.SitesUnit siteUnit = sites.get(0);
                    newLocation.setAddress(MapUtils.getFullAddress(siteUnit));
                    // The stored timestamp is moved up to this update time, so later pushes
                    // measure their 600000 gap from it.
                    newLocation.setTimeStamp(newLocation.getUpdateTime());
                    dbHelper.insertOrUpdate(newLocation, newLocation.getUserId(),
                            newLocation.getDeviceId());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed geocoding call only logs; the stored record keeps its old address and
                // timestamp.
                ParentControlLogger.logWarn(TAG, "handleRefresh -> reverseGeocoding onFailure");
            }
        });
    }

    /**
     * 拉起应用安装回复页
     *
     * @param context Context
     * @param info DeliverPushMessageDataInfo
     */
    private void startInstallReplyActivity(Context context, DeliverPushMessageDataInfo info) {
        if (context == null || info == null) {
            ParentControlLogger.logWarn(TAG, "startInstallReplyActivity Invalid parameter.");
            return;
        }
        // When the app is not in the foreground a notification is posted instead, using the whole
        // info object before its parts are checked.
        if (!ActivityTracker.INSTANCE.isInForeground()) {
            DelayNotifier.makeInstallRequestNotification(context, info);
            return;
        }
        DeliverPushMessageDataInfo.FromOrToMessage fromOrToMessage = info.getFromMessage();
        DeliverPushMessageDataInfo.SubjectMsg subjectMsg = info.getSubjectMsg();
        if (fromOrToMessage == null || subjectMsg == null) {
            ParentControlLogger.logWarn(TAG, "startInstallReplyActivity fromMessage or subjectMsg is null");
            return;
        }
        String userName = StringUtils
                .makeDisplayName(fromOrToMessage.getNickName(), fromOrToMessage.getUserName());
        // The install details sit in the subjectMsg data as a nested JSON string, the same shape
        // RemoteInstallService builds for its reply.
        DeliverPushMessageDataInfo.SubjectMsg.SubjectMsgData subjectMsgData = GsonUtil.gsonToBean(
                subjectMsg.getData(), DeliverPushMessageDataInfo.SubjectMsg.SubjectMsgData.class);
        if (subjectMsgData == null || subjectMsgData.getAppInstall() == null) {
            ParentControlLogger.logWarn(TAG, "startInstallReplyActivity subjectMsgData is null");
            return;
        }
        String appName = subjectMsgData.getAppInstall().getPackageId();
        String pkgName = subjectMsgData.getAppInstall().getPackageName();
        String userId = fromOrToMessage.getUserId();
        Intent intent = new Intent(context, InstallReplyActivity.class);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("install_request_user", userName);
        // The packageId value travels as install_request_pkg and the packageName value as
        // install_request_app. RemoteInstallService stores install_request_app into packageName
        // and install_request_pkg into packageId, matching where these two values are read here.
        intent.putExtra("install_request_pkg", appName);
        intent.putExtra("install_request_app", pkgName);
        intent.putExtra("install_request_user_id", userId);
        SafeContext.startActivitySafely(context, intent, "RemotePushIntentService: InstallReplyActivity");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            ParentControlLogger.logInfo(TAG, "intent is null. ");
            return;
        }
        String action = intent.getAction();
        ParentControlLogger.logInfo(TAG, "action is: " + action);

        // A switch on a String compares each case label with equals; actions that match no label
        // are ignored.
        switch (action) {
            case "action.delay.request.parent":
                // The parsed delay request goes to DelayNotifier without a null check.
                DeliverPushMessageDataInfo delayInfo = GsonUtil.gsonToBean(SafeIntent.getStringExtra(intent,
                        "remote_delay_request_data"), DeliverPushMessageDataInfo.class);
                DelayNotifier.makeDelayRequestNotification(this, delayInfo);
                ParentControlLogger.logInfo(TAG, "cmd is action.delay.request.parent");
                break;
            case "action.install.request.parent":
                DeliverPushMessageDataInfo info = GsonUtil.gsonToBean(SafeIntent.getStringExtra(intent,
                        "remote_install_request_data"), DeliverPushMessageDataInfo.class);
                startInstallReplyActivity(this, info);
                ParentControlLogger.logInfo(TAG, "cmd is 3031");
                break;
            case "action.rsp.location.new.parent":
                DeliverPushMessageDataInfo locationInfo = GsonUtil.gsonToBean(SafeIntent.getStringExtra(intent,
                        "location_push_message_data"), DeliverPushMessageDataInfo.class);
                handleLocationPush(locationInfo);
                ParentControlLogger.logInfo(TAG, "cmd is 3008");
                break;
            case "action.report.statistic.parent":
                // The studentId extra is passed straight to queryUsageInfoByStudentId without a
                // check for null or empty.
                String deviceId = SafeIntent.getStringExtra(intent, "studentId");
                StatisticsRequestClient.getInstance().queryUsageInfoByStudentId(deviceId);
                ParentControlLogger.logInfo(TAG, "cmd is 3012");
                break;
            case "action.report.app.list.parent":
                // The app-list request takes nothing from the intent.
                StatisticsRequestClient.getInstance().startRequestAppListDefault();
                ParentControlLogger.logInfo(TAG, "cmd is 3013");
                break;
            case "action.delay.reply.to.parent":
                // The whole intent is passed on, since handleDelayReply reads its own extra.
                handleDelayReply(intent);
                ParentControlLogger.logInfo(TAG, "cmd is action.delay.reply.to.parent");
                break;
            default:
                break;
        }
    }
}
