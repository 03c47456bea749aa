/*
 * Sends child-to-parent push messages through the shared DeliverPushClient. Alarm reports look up
 * the family group, keep members whose role is 0 or 1, and for each one with a user id and
 * nickname build a ChildDeliverPushRequestPdu carrying the given command. Install requests send
 * command "3031" with an "appInstall" subject to each member whose role is 0 or 1. Both paths need
 * the sender's PhoneEnvironmentInfo: they use RegistrationRequestClient's cache when it has a user
 * id, and otherwise fetch it through RemoteGuardHelper. Push replies are logged, and command
 * "3012" also gets an event report.
 */
package com.huawei.parentcontrol.logic.client;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo.FromOrToMessage;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo.SubjectMsg;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo.SubjectMsg.SubjectMsgData;
import com.huawei.parentcontrol.data.gsonstructure.DeliverPushMessageDataInfo.SubjectMsg.SubjectMsgData.AppInstall;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildDeliverPushRequestPdu;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.helper.MyFamilyHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.logic.agent.DeliverPushRequestAgent;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.List;
import java.util.Map;

public class NewChildrenCommonPushClient {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile NewChildrenCommonPushClient instance;

    private NewChildrenCommonPushClient() {
    }

    public static NewChildrenCommonPushClient getInstance() {
        if (instance == null) {
            synchronized (NewChildrenCommonPushClient.class) {
                if (instance == null) {
                    instance = new NewChildrenCommonPushClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without sending when the target id or name is empty, or when the environment or
     * command is null. The sender's user name fills both userName and nickName in the from
     * message, while the to message carries only the id and name.
     */
    private void sendCommonPdu(PhoneEnvironmentInfo phoneEnvironmentInfo, final String toUserId,
        final String toUserName, final String pushCmd) {

        if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(toUserName)) {
            ParentControlLogger.logWarn("NewChildrenCommonPushClient",
                "toUserId or toUserName is empty");
            return;
        }
        if (phoneEnvironmentInfo == null || pushCmd == null) {
            ParentControlLogger.logWarn("NewChildrenCommonPushClient",
                "phoneEnvironmentInfo or pushCmd is null");
            return;
        }
        ChildDeliverPushRequestPdu pdu = new ChildDeliverPushRequestPdu();
        pdu.setTargetUserId(toUserId);
        pdu.setTargetAppId("com.huawei.parentcontrol");
        pdu.initData(phoneEnvironmentInfo);

        FromOrToMessage fromMessage = new FromOrToMessage();
        fromMessage.setUserId(phoneEnvironmentInfo.getUserId());
        fromMessage.setUserName(phoneEnvironmentInfo.getUserName());
        fromMessage.setNickName(phoneEnvironmentInfo.getUserName());
        fromMessage.setUserRole(phoneEnvironmentInfo.getUserRole());
        FromOrToMessage toMessage = new FromOrToMessage();
        toMessage.setUserId(toUserId);
        toMessage.setUserName(toUserName);

        DeliverPushMessageDataInfo messageData = new DeliverPushMessageDataInfo(pushCmd,
            fromMessage, toMessage);
        pdu.setMessageData(messageData);

        // A new DeliverPushRequestAgent is set on the shared DeliverPushClient before each push
        // from this class.
        DeliverPushRequestAgent deliverPushRequestAgent = new DeliverPushRequestAgent();
        DeliverPushClient.getInstance().setRequestAgent(deliverPushRequestAgent);
        DeliverPushClient.getInstance().deliverChildPush(pdu,
            new DeliverPushClient.PushCallback() {
            @Override
            public boolean onResult(int code) {
                // Only command "3012" is reported, as event 2877 with the response code under
                // RESULTCODE. Every code is logged, and false is returned in all cases.
                if (pushCmd.equals("3012")) {
                    Map<String, Object> bundle = ReporterUtils.buildParam("RESULTCODE", code);
                    ReporterUtils.reportEventWithContent(2877,
                        bundle);
                }
                ParentControlLogger.logInfo("NewChildrenCommonPushClient",
                    "sendCommonPdu child to parent onResponse -> retCode:" + code);
                return false;
            }
        });
    }

    /**
     * The from message takes its nickname from ParentFamilyMemberDbHelper by the child's user id,
     * not from the environment. The subject data is SubjectMsgData serialized to a JSON string,
     * with packageName stored as packageId and appName as packageName. Sending waits for the
     * family member lookup; any result other than "success" is only logged.
     */
    private static void sendInstallRequestToParents(PhoneEnvironmentInfo phoneEnvironmentInfo,
        String appName, String packageName) {
        // from
        FromOrToMessage fromMessage = new FromOrToMessage();
        String nickName = ParentFamilyMemberDbHelper.getInstance().queryNickNameByUserId(phoneEnvironmentInfo.getUserId());
        fromMessage.setUserId(phoneEnvironmentInfo.getUserId());
        fromMessage.setUserName(phoneEnvironmentInfo.getUserName());
        fromMessage.setNickName(nickName);
        fromMessage.setUserRole(phoneEnvironmentInfo.getUserRole());
        // subjectMsg
        SubjectMsg subjectMsg = new SubjectMsg();
        subjectMsg.setType("appInstall");
        subjectMsg.setReq(0);
        AppInstall appInstall = new AppInstall();
        appInstall.setPackageId(packageName);
        appInstall.setPackageName(appName);
        SubjectMsgData subjectMsgData = new SubjectMsgData();
        subjectMsgData.setAppInstall(appInstall);
        subjectMsg.setData(GsonUtil.toJson(subjectMsgData));

        MyFamilyHelper myFamilyHelper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
        // 获取家庭成员后将应用安装请求消息推送到每个家长
        myFamilyHelper.getAuthorityAndFamilyMembers(
            new MyFamilyHelper.FamilyMemberCallback() {
                @Override
                public void onResult(List<GetFamilyGroupMemberResp.GroupMember> groupMemberList,
                    String result) {
                    if ("success".equals(result)) {
                        sendPushToFamilyMembers(phoneEnvironmentInfo,
                            groupMemberList, fromMessage, subjectMsg);
                    } else {
                        ParentControlLogger.logWarn("NewChildrenCommonPushClient",
                            "get family group member failed :" + result);
                    }
                }
            });
    }

    /**
     * Sends one PDU per member with role 0 or 1. All of them share the same fromMessage and
     * subjectMsg objects, and each to message holds only the member's user id.
     */
    private static void sendPushToFamilyMembers(PhoneEnvironmentInfo phoneEnvironmentInfo,
        List<GetFamilyGroupMemberResp.GroupMember> groupMemberList, FromOrToMessage fromMessage,
        SubjectMsg subjectMsg) {
        for (GetFamilyGroupMemberResp.GroupMember groupMember : groupMemberList) {
            // 推送消息只给成员是家长的人发
            if (groupMember.getRole().intValue() != 0
                && groupMember.getRole().intValue() != 1) {
                continue;
            }
            FromOrToMessage toMessage = new FromOrToMessage();
            toMessage.setUserId(groupMember.getUserID());
            ChildDeliverPushRequestPdu pdu = new ChildDeliverPushRequestPdu();
            pdu.setTargetUserId(groupMember.getUserID());
            pdu.setTargetAppId("com.huawei.parentcontrol");
            pdu.initData(phoneEnvironmentInfo);

            DeliverPushMessageDataInfo messageData = new DeliverPushMessageDataInfo(
                "3031", fromMessage, toMessage);
            messageData.setSubjectMsg(subjectMsg);
            pdu.setMessageData(messageData);

            DeliverPushRequestAgent deliverPushRequestAgent = new DeliverPushRequestAgent();
            DeliverPushClient.getInstance().setRequestAgent(deliverPushRequestAgent);
            DeliverPushClient.getInstance().deliverChildPush(pdu, retCode -> {
                ParentControlLogger.logInfo("NewChildrenCommonPushClient",
                    "sendCommonPdu child to parent onResponse -> retCode:" + retCode);
                return false;
            });
        }
    }

    /**
     * Public entry point for alarms. The member lookup runs first, and pushCmd is sent only when
     * the lookup reports "success".
     */
    public void sendAlarmReport(String pushCmd) {
        MyFamilyHelper myFamilyHelper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
        myFamilyHelper.getAuthorityAndFamilyMembers(
            new MyFamilyHelper.FamilyMemberCallback() {
                @Override
                public void onResult(List<GetFamilyGroupMemberResp.GroupMember> groupMemberList,
                    String result) {
                    if ("success".equals(result)) {
                        sendAlarmReportByGroupMember(groupMemberList, pushCmd);
                    } else {
                        ParentControlLogger.logWarn("NewChildrenCommonPushClient",
                            "get family group member failed :" + result);
                    }
                }
            });
    }

    private void sendAlarmReportByGroupMember(List<GetFamilyGroupMemberResp.GroupMember> groupMemberList,
        String pushCmd) {

        // A null list ends the call after a warning; an empty list sends nothing.
        if (groupMemberList == null) {
            ParentControlLogger.logWarn("NewChildrenCommonPushClient", "groupMemberList is null");
            return;
        }
        for (GetFamilyGroupMemberResp.GroupMember groupMember : groupMemberList) {
            // 推送消息只给成员是家长的人发
            if (!isParentRole(groupMember.getRole())) {
                continue;
            }
            // The member's nickname becomes toUserName, so a parent with an empty nickname is
            // dropped by the checks in the private sendAlarmReport.
            String userId = groupMember.getUserID();
            String nickName = groupMember.getNickName();
            ParentControlLogger.logInfo("NewChildrenCommonPushClient",
                "child to parent sendAlarmReportByGroupMember -> toUserId:" + userId);
            sendAlarmReport(userId, nickName, pushCmd);
        }
    }

    private void sendAlarmReport(final String toUserId, final String toUserName,
        final String pushCmd) {

        // All three values must be non-empty before the sender's environment is resolved.
        if (TextUtils.isEmpty(toUserId) || TextUtils.isEmpty(toUserName)
            || TextUtils.isEmpty(pushCmd)) {
            ParentControlLogger.logWarn("NewChildrenCommonPushClient",
                "toUserId or toUserName or pushCmd is empty");
            return;
        }
        PhoneEnvironmentInfo cachedEnvironment =
            RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        // The cached environment counts as ready only when it has a user id. Otherwise the send
        // starts from the RemoteGuardHelper callback with the fetched environment.
        if (TextUtils.isEmpty(cachedEnvironment.getUserId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(
                new RemoteGuardHelper.OnEnvironmentCallback() {
                @Override
                public void onEnvironmentReady(PhoneEnvironmentInfo environmentInfo) {
                    ParentControlLogger
                        .logInfo("NewChildrenCommonPushClient",
                        "getEnvironmentInfoSync success, start send push message");
                    sendCommonPdu(environmentInfo, toUserId, toUserName, pushCmd);
                }
            });
        } else {
            ParentControlLogger.logInfo("NewChildrenCommonPushClient",
                "EnvironmentInfo has init, start send push message");
            sendCommonPdu(cachedEnvironment, toUserId, toUserName, pushCmd);
        }
    }

    /**
     * The app name and package name come from the "appName" and "packageName" keys, which give
     * null when absent; they are passed on without checks.
     */
    public static void sendInstallRequestPushMessage(Bundle bundle) {
        if (bundle == null) {
            ParentControlLogger.logWarn("NewChildrenCommonPushClient",
                "sendInstallRequestPushMessage bundle is null.");
            return;
        }
        String appName = bundle.getString("appName");
        String packageName = bundle.getString("packageName");
        PhoneEnvironmentInfo cachedEnvironment =
            RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        // Uses the same cache-or-fetch rule, and here also falls back to fetching when there is no
        // cached environment at all.
        if (cachedEnvironment == null || TextUtils.isEmpty(cachedEnvironment.getUserId())) {
            RemoteGuardHelper.getEnvironmentInfoSync(
                new RemoteGuardHelper.OnEnvironmentCallback() {
                    @Override
                    public void onEnvironmentReady(PhoneEnvironmentInfo environmentInfo) {
                        sendInstallRequestToParents(environmentInfo, appName, packageName);
                    }
                });
            return;
        }
        sendInstallRequestToParents(cachedEnvironment, appName, packageName);
    }

    /**
     * Used only by the alarm path; sendPushToFamilyMembers repeats the same test for roles 0 and 1
     * inline.
     */
    private boolean isParentRole(int role) {
        return role == 0 || role == 1;
    }
}
