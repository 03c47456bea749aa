/*
 * Sends parent-side and child-side deliver-push requests to the health location share host and
 * turns each reply into an integer result code. Each public method serializes its pdu with Gson
 * and posts it with the pdu's own header. It then parses the resultCode from the reply and passes
 * the pdu and the raw reply to a reporting helper chosen by the message command. The class holds
 * no state, so calls can come in any order. The returned code is fixed before reporting runs, and
 * reporting never changes it.
 */
package com.huawei.parentcontrol.logic.agent;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.pdu.AdultsDeliverPushRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildDeliverPushRequestPdu;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;
import com.huawei.parentcontrol.utils.report.PushReportUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverPushRequestAgent {
    private static final String TAG = "DeliverPushRequestAgent";

    /**
     * Maps a raw reply to a code. An empty or null reply gives 3. Text that is not a JSON object,
     * or that lacks an integer resultCode, gives 1. Anything else gives the server's value. For
     * example, {"resultCode":0} gives 0 and "abc" gives 1.
     */
    private int parseResultCode(String response) {
        if (TextUtils.isEmpty(response)) {
            ParentControlLogger.logWarn(TAG, "response is null");
            return 3;
        }
        try {
            JSONObject jSONObject = new JSONObject(response);
            int resultCode = jSONObject.getInt("resultCode");
            ParentControlLogger.logInfo(TAG, "response resultCode:" + resultCode);
            return resultCode;
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "getResultCode ->> get json object fail");
            return 1;
        }
    }

    /**
     * Only the two child commands listed trigger a report; any other command is posted but not
     * reported. The raw reply, which may be null or empty, is passed on unchanged.
     */
    private void reportChildDeliverPush(ChildDeliverPushRequestPdu childDeliverPushRequestPdu, String response) {
        String command = childDeliverPushRequestPdu.getMessageData().getCommand();
        if (command.equals("3013")) {
            PushReportUtils.reportAppList(command, response, childDeliverPushRequestPdu.getUserId());
        } else if (command.equals("3031")) {
            PushReportUtils.reportInstallRequest(childDeliverPushRequestPdu, response);
        }
    }

    private void reportAdultsDeliverPush(AdultsDeliverPushRequestPdu adultsDeliverPushRequestPdu, String response) {
        if (adultsDeliverPushRequestPdu == null || adultsDeliverPushRequestPdu.getMessageData() == null) {
            ParentControlLogger.logWarn(TAG, "reporterParent: requestPdu is null or messageData is null");
            return;
        }
        String command = adultsDeliverPushRequestPdu.getMessageData().getCommand();
        // Seven query commands share one report path through case fall-through; any command not
        // listed is skipped without a log line.
        switch (command) {
            case "4015":
                PushReportUtils.reportParentAppList(command, response, adultsDeliverPushRequestPdu.getUserId());
                break;
            case "4021":
            case "4026":
            case "4036":
            case "4037":
            case "4038":
            case "4039":
            case "4041":
                PushReportUtils.reportQueryStrategy(adultsDeliverPushRequestPdu, response);
                break;
            case "4032":
                PushReportUtils.reportInstallReply(adultsDeliverPushRequestPdu, response);
                break;
            default:
                break;
        }
    }

    /**
     * The reply is logged in full at info level whatever the code. Reporting runs even when the
     * post failed and the reply is empty.
     */
    public int adultsDeliverPush(AdultsDeliverPushRequestPdu adultsDeliverPushRequestPdu) {
        String beanToString = GsonUtil.toJson(adultsDeliverPushRequestPdu);
        String post = HttpsUtils.doPostRequest(UrlConfig.getHealthLocationShareHost() + "adultsDeliverPushService.do", beanToString, adultsDeliverPushRequestPdu.getHeader());
        int parseResultCode = parseResultCode(post);
        ParentControlLogger.logInfo(TAG, "adultsDeliverPush -> response=" + post);
        reportAdultsDeliverPush(adultsDeliverPushRequestPdu, post);
        return parseResultCode;
    }

    public int wardedDeliverPush(ChildDeliverPushRequestPdu childDeliverPushRequestPdu) {
        String beanToString = GsonUtil.toJson(childDeliverPushRequestPdu);
        String post = HttpsUtils.doPostRequest(UrlConfig.getHealthLocationShareHost() + "wardedDeliverPushService.do", beanToString, childDeliverPushRequestPdu.getHeader());
        int parseResultCode = parseResultCode(post);
        // Only non-zero codes are logged here, and at error level, while the adult path logs every
        // reply at info level.
        if (parseResultCode != 0) {
            ParentControlLogger.logError(TAG, "wardedDeliverPush: response=" + post);
        }
        reportChildDeliverPush(childDeliverPushRequestPdu, post);
        return parseResultCode;
    }
}
