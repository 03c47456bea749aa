package com.huawei.parentcontrol.logic.client;

import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.gsonstructure.pdu.AdultRegisterRequestPdu;
import com.huawei.parentcontrol.data.gsonstructure.pdu.ChildRegisterRequestPdu;
import com.huawei.parentcontrol.logic.agent.RegistrationAgent;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.json.GsonUtil;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.huawei.parentcontrol.utils.network2.HttpsUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

/**
 * Keeps the phone environment (account, device, family group, role) that every remote-guard
 * request starts from, and registers this phone's push token with the cloud.
 */
public class RegistrationRequestClient {
    private static final String TAG = "RegistrationRequestClient";

    private static final String ADULT_REGISTER_ADDRESS = "adultsRegisterService.do";

    private static final String CHILD_REGISTER_ADDRESS = "wardedRegisterService.do";

    private static final RegistrationRequestClient INSTANCE = new RegistrationRequestClient();

    private PhoneEnvironmentInfo environmentInfo;

    private RegistrationRequestClient() {
    }

    public static RegistrationRequestClient getInstance() {
        return INSTANCE;
    }

    /**
     * Never null: after a reset a fresh environment, holding only the device values, is made.
     */
    public synchronized PhoneEnvironmentInfo getPhoneEnvironmentInfo() {
        if (environmentInfo == null) {
            environmentInfo = new PhoneEnvironmentInfo();
        }
        return environmentInfo;
    }

    /**
     * A null info drops the cached environment, as on logout.
     */
    public synchronized void setPhoneEnvironmentInfo(PhoneEnvironmentInfo info) {
        environmentInfo = info;
    }

    public void updateAccountEnvironmentInfo(AccountInfo accountInfo) {
        if (accountInfo == null) {
            ParentControlLogger.logWarn(TAG, "updateAccountEnvironmentInfo -> null account");
            return;
        }
        getPhoneEnvironmentInfo().setUserId(accountInfo.getUserId())
                .setUserName(accountInfo.getUserName())
                .setDeviceId(accountInfo.getDeviceId())
                .setDeviceType(accountInfo.getDeviceType())
                .setServiceToken(accountInfo.getServiceToken());
    }

    public void updateAccountEnvironmentInfoWithGroup(AccountInfo accountInfo, String groupId) {
        updateAccountEnvironmentInfo(accountInfo);
        getPhoneEnvironmentInfo().setGroupId(groupId);
    }

    /**
     * Registers a parent's push token; returns the raw server answer ("" when nothing came back).
     */
    public String registerAdultCloudToken(String nickName, String portrait, String pushToken) {
        AdultRegisterRequestPdu pdu = new AdultRegisterRequestPdu();
        pdu.initData(getPhoneEnvironmentInfo());
        pdu.setUserRole("adults");
        pdu.setNickName(nickName).setPortrait(portrait).setPushToken(pushToken);
        String traceId = TraceIdUtils.generateTraceId();
        pdu.setTraceId(traceId);
        ParentControlLogger.logInfo(TAG, "registerAdultCloudToken traceId=" + traceId);
        String response = HttpsUtils.doPostRequest(UrlConfig.getHealthLocationShareHost() + ADULT_REGISTER_ADDRESS,
                GsonUtil.toJson(pdu), pdu.getHeader());
        return response == null ? "" : response;
    }

    /**
     * Registers a child's push token; 0 means success, as RegistrationAgent reports it.
     */
    public int registerChildCloudToken(String nickName, String portrait, String regScene, String pushToken) {
        ChildRegisterRequestPdu pdu = new ChildRegisterRequestPdu();
        pdu.initData(getPhoneEnvironmentInfo());
        pdu.setUserRole("child");
        pdu.setNickName(nickName).setPortrait(portrait).setRegScene(regScene).setPushToken(pushToken);
        return new RegistrationAgent().childRegisterToken(pdu, CHILD_REGISTER_ADDRESS);
    }

    public static void reportRegisterResult(String role, int result) {
        Map<String, Object> content = ReporterUtils.buildParam("ROLE", role);
        content.put("RESULT", result);
        ReporterUtils.reportEventWithContent(2890, content);
    }
}
