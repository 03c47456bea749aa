/*
 * Answers a received push message by gathering this device's content-rating support flags and
 * current settings into one JSON command and sending it back to the sender through
 * CommonPushClient. startRemoteRequest creates a trace id and submits sendInstallPush to the
 * shared thread pool. The pool's listener only logs the result, so the caller never waits for or
 * sees the outcome.
 */
package com.huawei.parentcontrol.data;

import android.content.Context;

import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.logic.client.CommonPushClient;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.LocationRequestClient;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容访问限制设置类
 *
 */
public class ContentAccessRestriction {
    private static final String TAG = "ContentAccessRestriction";
    /**
     * JSON keys for the current rating settings in the reply; the IS_SUPPORT_ keys below carry
     * whether each feature is available on this device.
     */
    private static final String VIDEO_RATING_STATUS = "videoRatingStatus";
    private static final String APP_RATING_STATUS = "appRatingStatus";
    private static final String HW_MARKET_RATING_STATUS = "hwMarketRatingStatus";
    private static final String MUSIC_RATING_STATUS = "musicRatingStatus";
    private static final String READER_RATING_STATUS = "readerRatingStatus";
    private static final String WEB_BLACK_URLS = "blackUrls";
    private static final String INTELLIGENT_RATING_STATUS = "intelligentRatingStatus";
    private static final String FROM_USER_ID = "fromUserId";
    private static final String FROM_USER_NAME = "fromUserName";
    private static final String IS_SUPPORT_MARKET_RATING = "isSupportMarketRating";
    private static final String IS_SUPPORT_VIDEO_RATING = "isSupportVideoRating";
    private static final String IS_SUPPORT_MUSIC_RATING = "isSupportMusicRating";
    private static final String IS_SUPPORT_READER_RATING = "isSupportReaderRating";
    private static final String IS_SUPPORT_BLACK_URLS = "isSupportBlackUrls";
    private static final String IS_SUPPORT_INTELLIGENT_RATING = "isSupportIntelligentRating";

    /**
     * Sent in the role field of every reply.
     */
    private static final String ROLE_STUDENT = "student";

    /**
     * Only when the app-install setting equals this value is the market grade added to the reply.
     */
    private static final int ONLY_FOR_MARKET_LEVEL = 1;
    /**
     * Reassigned on every send from the application context; it is used only to reach the account
     * info.
     */
    private LocationLoginClient mLocationLoginClient = null;
    /**
     * sendInstallPush函数
     *
     * @param context 上下文
     * @param pushMessage pushMessage对象
     * @param traceId 跟踪ID
     * @return 结果
     */
    private String sendInstallPush(final Context context, PushMessage pushMessage,
                                   final String traceId) {
        JSONObject object = new JSONObject();
        try {
            object.put("command", "1027");
            // The reply reverses the message direction: the message's sender becomes toUser, and
            // its recipient becomes fromUser lower down.
            object.put("toUserName", pushMessage.getFromUsername());
            object.put("toUserId", pushMessage.getFromUserId());
            object.put("pushCode", 0);
            object.put(IS_SUPPORT_MARKET_RATING, ContentRatingUtils.isHwAppMarketInstalled(context));
            object.put(IS_SUPPORT_VIDEO_RATING, ContentRatingUtils.isHwMovieSupportRating(context));
            object.put(IS_SUPPORT_MUSIC_RATING, ContentRatingUtils.isMusicAppSupportRating(context));
            object.put(IS_SUPPORT_READER_RATING, ContentRatingUtils.isAnyHwReaderSupportRating(context));
            object.put(IS_SUPPORT_BLACK_URLS, ContentRatingUtils.isBrowserBlackUrlsSupported(context));
            object.put(IS_SUPPORT_INTELLIGENT_RATING, ContentRatingUtils.isHwIntelligentInstalled(context));
            object.put(VIDEO_RATING_STATUS, ContentRatingUtils.getVideoGradeSettings(context));
            object.put(APP_RATING_STATUS, ContentRatingUtils.getAppInstallSettings(context));
            // getAppInstallSettings is read a second time here, so the market grade is included
            // only when that second read returns 1.
            if (ContentRatingUtils.getAppInstallSettings(context) == ONLY_FOR_MARKET_LEVEL) {
                object.put(HW_MARKET_RATING_STATUS, ContentRatingUtils.getAppMarketGradeSettings(context));
            }
            object.put(WEB_BLACK_URLS, ContentRatingUtils.getBlackUrlsSettings(context));
            object.put(MUSIC_RATING_STATUS, ContentRatingUtils.getMusicRatingSwitchStatus(context));
            object.put(READER_RATING_STATUS, ContentRatingUtils.getReaderRatingSwitchStatus(context));
            object.put(INTELLIGENT_RATING_STATUS, ContentRatingUtils.getIntelligentRatingSwitchStatus(context));
            object.put(FROM_USER_ID, pushMessage.getToUserId());
            object.put(FROM_USER_NAME, pushMessage.getToUserName());
            object.put("role", ROLE_STUDENT);
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever fields were put before it are still
            // sent below.
            ParentControlLogger.logWarn(TAG, "sendInstallPush -> find JSONException."
                + "traceId=" + traceId);
        }
        ParentControlLogger.logInfo(TAG, "start to Install push!");
        // The application context is used here rather than the caller's context.
        mLocationLoginClient = LocationLoginClient.getInstance(context.getApplicationContext());
        AccountInfo accountInfo = LocationRequestClient.getInstance(mLocationLoginClient).getAccountInfo();
        // The returned string is passed to the pool listener, which only writes it to the log.
        return CommonPushClient.getInstance().sendCommonPush(
            accountInfo, object, pushMessage.getFromUserId(), traceId, false);
    }

    /**
     * startRemoteRequest函数
     *
     * @param context     上下文
     * @param pushMessage pushMessage对象
     */
    public void startRemoteRequest(final Context context, final PushMessage pushMessage) {
        // The same trace id appears in this log line, in the send and in the completion log, so
        // the three can be matched.
        final String traceId = TraceIdUtils.generateTraceId();
        ParentControlLogger.logInfo(TAG, "startRemoteRequest -> traceId=" + traceId);
        // Submission returns at once; the JSON building and the network send run on a pool thread.
        MyThreadPool.getInstance().submit(new MyThreadPool.IJob<String>() {
            @Override
            public String run() {
                return sendInstallPush(context, pushMessage, traceId);
            }
        }, new MyThreadPool.IJobListener<String>() {
            @Override
            public void onJobDone(final String result) {
                ParentControlLogger.logInfo(TAG, "startRemoteRequest -> onJobDone"
                    + ".traceId=" + traceId + ",result: " + result);
            }
        });
    }
}
