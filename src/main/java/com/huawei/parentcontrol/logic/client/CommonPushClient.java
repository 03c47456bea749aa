/*
 * Sends notification messages to bound accounts through the common push HTTPS endpoint.
 * sendNotifyMessage sends one message to every account returned by the binding provider, and
 * sendNotifyMessageTo sends it to a single user id. Each target gets its own NotifyMessageTask,
 * submitted with the caller's callback. The task's run builds the command JSON in
 * buildNotifyMessage and passes it to sendCommonPush. sendCommonPush wraps the command in the
 * account's base PDU, holds a Wi-Fi lock around the POST when needed, logs the result code and
 * returns the raw response, which the callback receives paired with the target user id.
 */
package com.huawei.parentcontrol.logic.client;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.Header;
import com.huawei.parentcontrol.data.UserRole;
import com.huawei.parentcontrol.data.helper.CallbackTasker;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.helper.WifiHelper;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.TraceIdUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPushClient {
    private static final String TAG = "CommonPushClient";

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile CommonPushClient instance;

    public static CommonPushClient getInstance() {
        if (instance == null) {
            synchronized (CommonPushClient.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new CommonPushClient();
                }
            }
        }
        return instance;
    }

    /**
     * 保存修改通知发消息请求（异步）
     *
     * @param accountInfo 用户信息
     * @param message     通知修改事件
     * @param callback 回调
     */
    public void sendNotifyMessage(AccountInfo accountInfo, String message, Consumer<Pair<String, String>> callback) {
        // Invalid input returns without submitting anything, so the callback is never invoked in
        // this case.
        if (accountInfo == null || TextUtils.isEmpty(message)) {
            LogUtils.error("CommonPushClient", "sendNotifyMessage failed. null parameters");
            return;
        }
        Context context = GlobalContextHelper.getAppContext();
        List<AccountInfo> accountInfos =
                BindInfosProviderHelper.getInstance().getBindingInfos(context);
        LogUtils.info("CommonPushClient", "sendNotifyMessage bindInfoList size: " + accountInfos.size());
        // One task is submitted per bound account, each carrying the same callback, so the
        // callback can receive one pair per binding; an empty binding list submits nothing.
        if (!CollectionUtils.isEmpty(accountInfos)) {
            accountInfos.forEach(
                    bindInfo -> {
                        submitNotifyTo(accountInfo, message, callback, bindInfo);
                    });
        }
    }

    /**
     * 保存修改通知发消息请求（异步）
     *
     * @param accountInfo 用户信息
     * @param message     通知修改事件
     * @param accountId 目标用户，指定用户名称
     * @param callback 回调
     */
    public void sendNotifyMessageTo(AccountInfo accountInfo, String message, String accountId,
            Consumer<Pair<String, String>> callback) {
        if (accountInfo == null || TextUtils.isEmpty(message) || TextUtils.isEmpty(accountId)) {
            LogUtils.error("CommonPushClient", "sendNotifyMessage failed. null parameters");
            return;
        }
        // Single-target variant: the caller supplies the recipient id instead of reading the
        // binding list.
        new NotifyMessageTask(accountInfo, message, accountId).submit(callback);
    }

    /**
     * @param info   info
     * @param cmdType cmdType
     * @param userId userId
     * @param traceId traceId
     * @param single  single
     * @return 服务端响应
     */
    public String sendCommonPush(AccountInfo info,
            JSONObject cmdType, String userId, String traceId,
            boolean single) {
        // The envelope starts from the account's base PDU; a null account gives null here and the
        // method returns null below.
        JSONObject jsonObject = buildBasePdu(info);
        if (jsonObject == null || cmdType == null || TextUtils.isEmpty(userId)) {
            LogUtils.error("CommonPushClient", "sendCommonPushService -> get null params." + "traceId" + "=" + traceId);
            return null;
        }
        // The sender role comes from the current device, not from the AccountInfo passed in, and
        // without it nothing is sent.
        UserRole role = UserRole.getCurrentUserRole(GlobalContextHelper.getAppContext());
        if (role == null) {
            LogUtils.error("CommonPushClient", "sendCommonPushService failed. userRole is invalid");
            return null;
        }
        try {
            String userRole = role.getRoleName();
            cmdType.put("fromUserRole", userRole);
            // The inner message keeps the real role, while the envelope rewrites "child" to
            // "student". For example, a child device sends fromUserRole "child" and role
            // "student", but "adults" is used unchanged in both places.
            jsonObject.put("role", "child".equals(userRole) ? "student" : userRole);
            jsonObject.put("message", cmdType);
            jsonObject.put("toUserId", userId);
            // pushMode is only added for single sends; otherwise the key is absent from the
            // envelope.
            if (single) {
                jsonObject.put("pushMode", "single");
            }
            if (cmdType.has("command")) {
                LogUtils.info("CommonPushClient",
                        "sendCommonPushService command: "
                                + cmdType.getString("command")
                                + " traceId: " + traceId);
            }
        } catch (JSONException e) {
            LogUtils.error("CommonPushClient", "sendCommonPushService -> params json err:"
                    + e + ", traceId=" + traceId);
            return null;
        }
        Context context = GlobalContextHelper.getAppContext();
        // 若亮屏或网络已验证则不获取WifiLock。
        boolean isScreenOn = CommonUtils.isScreenOn(context, true);
        boolean isNetWorkValid = CommonUtils.isNetworkValidated(context);
        WifiManager.WifiLock wifiLock = null;
        if (!isScreenOn && !isNetWorkValid) {
            wifiLock = WifiHelper.getInstance(context).acquireWifiLock(TAG, 1, false);
        }
        String path = UrlConfig.getLocationShareHost() + "commonPushService.do";
        // The response string from the POST is returned unchanged; callers parse it themselves.
        String result = com.huawei.parentcontrol.utils.network2.HttpsUtils.doPostJsonRequest(
                path, jsonObject, new Header(traceId, "commonPush"));
        if (wifiLock != null) {
            WifiHelper.releaseWifiLock(wifiLock);
        }
        // Logging only inspects the response and never changes what is returned.
        logResponse(traceId, result);
        return result;
    }

    private JSONObject buildBasePdu(AccountInfo accountInfo) {
        JSONObject jsonObject = null;
        if (accountInfo != null) {
            jsonObject = accountInfo.createBasePdu();
        }
        return jsonObject;
    }

    private void submitNotifyTo(
            AccountInfo accountInfo, String message,
            Consumer<Pair<String, String>> callback, AccountInfo bindInfo) {
        new NotifyMessageTask(accountInfo, message, bindInfo.getUserId()).submit(callback);
    }

    /**
     * The message must be a JSON object string; the sender's id, user name and nickname plus the
     * target id are added to it, and it is always sent in single push mode. If parsing fails, no
     * request is made and the pair carries an empty string.
     */
    private Pair<String, String> buildNotifyMessage(AccountInfo accountInfo, String message, String userId) {
        LogUtils.debug(TAG, "sendNotifyMessageInner");
        String resultStr = "";
        String traceId = TraceIdUtils.generateTraceId();
        try {
            JSONObject cmdType = new JSONObject(message);
            cmdType.put("fromUserId", accountInfo.getUserId());
            cmdType.put("fromUserName", accountInfo.getUserName());
            cmdType.put("fromNickName", accountInfo.getRegistNickName());
            cmdType.put("toUserId", userId);
            resultStr = sendCommonPush(accountInfo, cmdType, userId, traceId, true);
        } catch (JSONException e) {
            LogUtils.error(TAG, "sendNotifyMessageInner JSONException");
        }
        return new Pair<>(userId, resultStr);
    }

    /**
     * Captures the arguments so the network work in run happens when the CallbackTasker executes
     * it, and its returned pair is the task's result.
     */
    private class NotifyMessageTask extends CallbackTasker<Pair<String, String>> {
        private AccountInfo info;
        private String message;
        private String userId;

        NotifyMessageTask(AccountInfo accountInfo, String message, String userId) {
            this.info = accountInfo;
            this.message = message;
            this.userId = userId;
        }

        @Override
        public Pair<String, String> run() {
            return buildNotifyMessage(info, message, userId);
        }
    }

    /**
     * Empty responses, a missing or non-integer resultCode, and non-JSON bodies are all only
     * logged; resultCode 0 logs nothing.
     */
    private void logResponse(String traceId, String result) {
        if (TextUtils.isEmpty(result)) {
            LogUtils.error(TAG, "response is empty traceId: " + traceId);
        } else {
            try {
                JSONObject response = new JSONObject(result);
                int resultCode = response.getInt("resultCode");
                if (resultCode != 0) {
                    LogUtils.error(TAG, "response failed resultCode: " + resultCode);
                }
            } catch (JSONException e) {
                LogUtils.error(TAG, "response invalid");
            }
        }
    }
}
