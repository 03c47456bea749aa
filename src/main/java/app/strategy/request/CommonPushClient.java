/*
 * Sends push commands from this adult account to every logged-in device of a family member, and
 * throttles usage queries for guarded children. The public send methods first need environment
 * info from RegistrationRequestClient; if it is null, has an empty user id or has group id "-1",
 * they refresh it via RemoteGuardHelper and continue in a callback. Both paths then look up the
 * target's device ids, build a request PDU and hand it to the shared DeliverPushClient. The
 * singleton's lastQueryTimes map is shared state: the usage query methods write to it, and
 * clearUsageInfoUpdateDate removes entries from it.
 */
package app.strategy.request;

import android.text.TextUtils;

import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.AdultsDeliverPushRequestPdu;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.data.ParentUserLoginDeviceTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.agent.DeliverPushRequestAgent;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.client.DeliverPushClient;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 发送push消息的类
 */
public class CommonPushClient {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile CommonPushClient instance;

    /**
     * Maps a member user id to the time in milliseconds of its last usage query that got past the
     * one-minute limit.
     */
    private final Map<String, Long> lastQueryTimes = new HashMap<>();

    private CommonPushClient() {
    }

    /**
     * Builds the report parameters for a push result: the command, the current time as a string,
     * the result code and the target user id in anonymized form.
     */
    private Map<String, Object> buildReport(String command, int retCode, AdultsDeliverPushRequestPdu pdu) {
        Map<String, Object> reportInfo = ReporterUtils.buildParam(
            "COMMAND", command);
        reportInfo.put("TIMESTAMP", String.valueOf(System.currentTimeMillis()));
        reportInfo.put("RESULTCODE", retCode);
        reportInfo.put("USERID", ReporterUtils.anonymizeId(pdu.getTargetUserId()));
        return reportInfo;
    }

    /**
     * Turns the login-device rows stored for userId into a list of their device ids, keeping the
     * query's order and any duplicates; returns an empty list when no rows exist.
     */
    private List<String> getDeviceIdList(String userId) {
        List<ParentUserLoginDeviceTable> deviceTables =
            ParentUserLoginDeviceDbHelper.getInstance().queryDeviceByUserId(userId);
        if (deviceTables.isEmpty()) {
            return new ArrayList<>();
        }
        ParentControlLogger.logInfo("ParentCommonPushClient", "getDeviceIdList start");
        List<String> deviceIdList = new ArrayList<>();
        for (ParentUserLoginDeviceTable deviceTable: deviceTables) {
            String deviceId = deviceTable.getDeviceId();
            deviceIdList.add(deviceId);
        }
        return deviceIdList;
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static CommonPushClient getInstance() {
        if (instance == null) {
            synchronized (CommonPushClient.class) {
                // This second null check stops two threads that both passed the first check from
                // each creating an instance.
                if (instance == null) {
                    instance = new CommonPushClient();
                }
            }
        }
        return instance;
    }

    /**
     * 发送push信息
     *
     * @param pushCmd push消息的command
     * @param userId 成员userId
     */
    public void sendNewPushMessage(String pushCmd, String userId, DeliverPushMessageDataInfo.SubjectMsg subjectMsg) {
        ParentControlLogger.logInfo("ParentCommonPushClient",
            "sendNewPushMessage start " + pushCmd);
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        // The same validity test appears in sendNewPushMessageWithCallback, so a change to it must
        // be made in both places.
        if (phoneEnvironmentInfo == null || TextUtils.isEmpty(phoneEnvironmentInfo.getUserId())
            || Objects.equals(phoneEnvironmentInfo.getGroupId(), "-1")) {
            ParentControlLogger.logInfo("ParentCommonPushClient",
                "sendNewPushMessage getEnvironmentInfoSync.");
            // The send resumes inside this callback with the refreshed info, and the early return
            // keeps the possibly stale info from being used as well.
            RemoteGuardHelper.getEnvironmentInfoSync((phoneEnvironmentInfoUpdate) ->
                sendWithEnvironment(pushCmd, userId, subjectMsg, phoneEnvironmentInfoUpdate));
            return;
        }
        ParentControlLogger.logInfo("ParentCommonPushClient",
            "sendNewPushMessage phoneEnvironmentInfo is not null");
        sendPushMessage(phoneEnvironmentInfo, pushCmd, userId, subjectMsg);
    }

    /**
     * Works like sendNewPushMessage, except the caller's callback receives the delivery result, or
     * 404 when the target has no logged-in device.
     */
    public void sendNewPushMessageWithCallback(String pushCmd, String targetUserId,
        DeliverPushMessageDataInfo.SubjectMsg subjectMsg, DeliverPushClient.PushCallback callback) {
        ParentControlLogger.logInfo("ParentCommonPushClient",
            "sendNewPushMessage start " + pushCmd);
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        if (phoneEnvironmentInfo == null || TextUtils.isEmpty(phoneEnvironmentInfo.getUserId())
            || Objects.equals(phoneEnvironmentInfo.getGroupId(), "-1")) {
            ParentControlLogger.logInfo("ParentCommonPushClient",
                "sendNewPushMessage getEnvironmentInfoSync.");
            RemoteGuardHelper.getEnvironmentInfoSync((phoneEnvironmentInfoUpdate) ->
                sendWithEnvironmentAndCallback(pushCmd, targetUserId, subjectMsg, callback,
                    phoneEnvironmentInfoUpdate));
        } else {
            ParentControlLogger.logInfo("ParentCommonPushClient",
                "sendNewPushMessage phoneEnvironmentInfo is not null");
            sendPushMessageWithCallback(phoneEnvironmentInfo, pushCmd, targetUserId, subjectMsg, callback);
        }
    }

    /**
     * 查询被守护儿童的使用信息
     *
     * @param userId 儿童id
     */
    public void queryUsageInfoByStudentId(String userId) {
        ParentFamilyMemberTable queryMember = ParentFamilyMemberDbHelper.getInstance().queryMemberInfoByUserId(userId);
        // Continues only for a stored member with guard status 0 and role 3 or 4, the same filter
        // that queryUsageInfoForAllMembers applies.
        if (queryMember == null
            || queryMember.getGuardStatus() != 0
            || (queryMember.getRole() != 3
            && queryMember.getRole() != 4)) {
            ParentControlLogger.logWarn("ParentCommonPushClient",
                "sentPushAndQueryUsageInfo:this child is not bound");
            return;
        }

        // The device status request runs before the throttle check, so it is sent on every call,
        // including calls that are throttled below.
        StatisticsRequestClient.getInstance().requestDeviceStatusByStudentId(userId);

        long currentTime = System.currentTimeMillis();
        long minus = 60_000;

        // query limit one minute
        if (lastQueryTimes.containsKey(userId)
            && currentTime - lastQueryTimes.get(userId) < minus) {
            ParentControlLogger.logInfo("ParentCommonPushClient",
                "queryUsageInfoByStudentId: multiple requests within one minute");
            return;
        }
        // The time is stored before the push is sent, so a push that fails still blocks repeat
        // queries for a minute unless clearUsageInfoUpdateDate removes the entry.
        lastQueryTimes.put(userId, currentTime);
        sendNewPushMessage("4011", userId, null);
        StatisticsRequestClient.getInstance().queryUsageInfoByStudentId(userId);
    }

    /**
     * 查询所有被守护儿童的使用信息
     */
    public void queryUsageInfoForAllMembers() {
        ParentFamilyMemberDbHelper instance = ParentFamilyMemberDbHelper.getInstance();
        // Only members with guard status 0 are loaded, and the role check below narrows them to
        // roles 3 and 4. queryUsageInfoByStudentId then applies its own checks and the per-user
        // throttle.
        List<ParentFamilyMemberTable> memberTables = instance.queryMemberByGuardStatus(0);
        for (ParentFamilyMemberTable memberTable: memberTables) {
            int childRelationCode = memberTable.getRole();
            if (childRelationCode == 3
                || childRelationCode == 4) {
                queryUsageInfoByStudentId(memberTable.getUserId());
            }
        }
    }

    /**
     * 发送push消息
     *
     * @param pushCmd push消息的command
     * @param targetUserId 成员userId
     * @param subjectMsg 消息所需上报的内容
     */
    private void sendPushMessageWithCallback(PhoneEnvironmentInfo phoneEnvironmentInfo, String pushCmd,
        String targetUserId, DeliverPushMessageDataInfo.SubjectMsg subjectMsg,
        DeliverPushClient.PushCallback callback) {
        ParentControlLogger.logInfo("ParentCommonPushClient",
            "sendNewPushMessageWithEnvironmentInfo start.");
        List<String> deviceIdList = getDeviceIdList(targetUserId);
        // Without a target device nothing is built or delivered, and the caller's callback
        // receives 404 so it still gets a result.
        if (deviceIdList.isEmpty()) {
            ParentControlLogger.logWarn("ParentCommonPushClient",
                "sendNewPushMessageWithEnvironmentInfo:deviceIdList is empty");
            // 无登录设备
            callback.onResult(404);
            return;
        }
        AdultsDeliverPushRequestPdu pdu = buildPdu(phoneEnvironmentInfo,
            pushCmd, targetUserId, subjectMsg, deviceIdList);
        DeliverPushClient.getInstance().deliverAdultsPush(pdu, callback);
    }

    private void sendPushMessage(PhoneEnvironmentInfo phoneEnvironmentInfo, String pushCmd, String targetUserId,
        DeliverPushMessageDataInfo.SubjectMsg subjectMsg) {
        // Device ids are looked up before the log call here, while the callback variant logs
        // first; the behaviour is the same either way.
        List<String> deviceIdList = getDeviceIdList(targetUserId);
        ParentControlLogger.logInfo("ParentCommonPushClient",
            "sendNewPushMessageWithEnvironmentInfo start.");
        if (deviceIdList.isEmpty()) {
            ParentControlLogger.logWarn("ParentCommonPushClient",
                "sendNewPushMessageWithEnvironmentInfo:deviceIdList is empty");
            return;
        }
        AdultsDeliverPushRequestPdu pdu = buildPdu(phoneEnvironmentInfo,
            pushCmd, targetUserId, subjectMsg, deviceIdList);
        // No caller callback exists on this path, so this anonymous callback only logs the result
        // and reports commands 4011 and 4026 as events 2863 and 2868. Other commands are logged
        // only.
        DeliverPushClient.getInstance().deliverAdultsPush(pdu, new DeliverPushClient.PushCallback() {
            @Override
            public boolean onResult(int retCode) {
                ParentControlLogger.logInfo("ParentCommonPushClient",
                    "parent to child onResponse:retCode:" + retCode + ",pushCmd:" + pushCmd);
                // buildReport is skipped when the PDU has no header after delivery, so such
                // results are logged but never reported.
                if (pdu.getHeader() == null) {
                    ParentControlLogger.logWarn("ParentCommonPushClient",
                        "sendNewPushMessageWithEnvironmentInfo:header is null");
                    return false;
                }
                if ("4011".equals(pushCmd)) {
                    ReporterUtils.reportEventWithContent(2863,
                        buildReport(pushCmd, retCode, pdu));
                } else if ("4026".equals(pushCmd)) {
                    ReporterUtils.reportEventWithContent(2868,
                        buildReport(pushCmd, retCode, pdu));
                }
                return false;
            }
        });
    }

    /**
     * Builds the adult-role PDU for the target app and device list, seeding it from the
     * environment info, and attaches message data naming this user as sender and targetUserId as
     * receiver.
     */
    private AdultsDeliverPushRequestPdu buildPdu(PhoneEnvironmentInfo phoneEnvironmentInfo,
        String pushCmd, String targetUserId, DeliverPushMessageDataInfo.SubjectMsg subjectMsg,
        List<String> deviceIdList) {
        AdultsDeliverPushRequestPdu pdu = new AdultsDeliverPushRequestPdu();
        // Each build installs a fresh request agent on the shared DeliverPushClient singleton,
        // replacing the agent from any earlier build before delivery runs.
        DeliverPushRequestAgent agent = new DeliverPushRequestAgent();
        DeliverPushClient.getInstance().setRequestAgent(agent);
        pdu.setTargetUserId(targetUserId);
        pdu.setTargetAppId("com.huawei.parentcontrol");
        pdu.setTargetDeviceIdList(deviceIdList);
        pdu.initData(phoneEnvironmentInfo);
        pdu.setUserRole("adults");
        DeliverPushMessageDataInfo.FromOrToMessage fromMessage = new DeliverPushMessageDataInfo.FromOrToMessage();
        // The nickname stored in the family member table is preferred; if it is empty, the account
        // user name is used instead. The separate userName field always carries the account user
        // name.
        String nickName =
            ParentFamilyMemberDbHelper.getInstance().queryNickNameByUserId(phoneEnvironmentInfo.getUserId());
        if (TextUtils.isEmpty(nickName)) {
            nickName = phoneEnvironmentInfo.getUserName();
        }
        fromMessage.setUserId(phoneEnvironmentInfo.getUserId());
        fromMessage.setUserName(phoneEnvironmentInfo.getUserName());
        fromMessage.setNickName(nickName);
        fromMessage.setUserRole(phoneEnvironmentInfo.getUserRole());
        DeliverPushMessageDataInfo.FromOrToMessage toMessage = new DeliverPushMessageDataInfo.FromOrToMessage();
        toMessage.setUserId(targetUserId);
        DeliverPushMessageDataInfo messageData = new DeliverPushMessageDataInfo(pushCmd, fromMessage, toMessage);
        // Only command 4032 carries subjectMsg; for any other command the argument is ignored,
        // which is why callers pass null there.
        if ("4032".equals(pushCmd)) {
            messageData.setSubjectMsg(subjectMsg);
        }
        pdu.setMessageData(messageData);
        return pdu;
    }

    /**
     * Removing the user's timestamp lets the next queryUsageInfoByStudentId call for that user
     * send its push at once instead of waiting out the minute; an empty id is logged and ignored.
     */
    public void clearUsageInfoUpdateDate(String userId) {
        if (TextUtils.isEmpty(userId)) {
            ParentControlLogger.logWarn("ParentCommonPushClient",
                "removeUsageInfoUpdateDate:invalid params");
            return;
        }
        if (lastQueryTimes.containsKey(userId)) {
            lastQueryTimes.remove(userId);
        }
    }

    /**
     * Adapts the argument order so the refresh callback in sendNewPushMessage can pass the updated
     * environment info last.
     */
    private void sendWithEnvironment(String pushCmd, String userId,
        DeliverPushMessageDataInfo.SubjectMsg subjectMsg, PhoneEnvironmentInfo phoneEnvironmentInfo) {
        sendPushMessage(phoneEnvironmentInfo, pushCmd, userId, subjectMsg);
    }

    /**
     * Does the same for the callback variant, so the caller's callback is still invoked once the
     * refreshed environment info arrives.
     */
    private void sendWithEnvironmentAndCallback(String pushCmd, String userId,
        DeliverPushMessageDataInfo.SubjectMsg subjectMsg, DeliverPushClient.PushCallback callback,
        PhoneEnvironmentInfo phoneEnvironmentInfo) {
        sendPushMessageWithCallback(phoneEnvironmentInfo, pushCmd, userId, subjectMsg, callback);
    }
}
