/*
 * Refreshes the locally stored family group through a chain of callbacks: group info first, then
 * the member list, then for organizer or admin users the children's remote guard status and device
 * list. Each step hands control to the next only when its data is usable. Group info is persisted
 * either on the no-group path or once a non-empty member list arrives. The singleton holds one
 * MyFamilyHelper and one RemoteGuardHelper, used both from the callbacks and from the MyThreadPool
 * task that runs the final refresh.
 */
package com.huawei.parentcontrol.helper;

import android.text.TextUtils;

import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupInfoResp;
import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.gsonstructure.UserStatusResponseInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.client.RemoteGuardStatusClient;
import com.huawei.parentcontrol.utils.common.CollectionUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.List;

public class UpdateFamilyInfoHelper {
    /**
     * Built once with the application context and shared by every callback of the chain.
     */
    private MyFamilyHelper myFamilyHelper;

    private RemoteGuardHelper remoteGuardHelper;

    public UpdateFamilyInfoHelper() {
        myFamilyHelper = new MyFamilyHelper(GlobalContextHelper.getAppContext());
        remoteGuardHelper = new RemoteGuardHelper(GlobalContextHelper.getAppContext());
    }

    public static UpdateFamilyInfoHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final UpdateFamilyInfoHelper INSTANCE = new UpdateFamilyInfoHelper();
    }

    /**
     * fetches the family group info, then refreshes the family members, the child remote guard status
     * and the children device list.
     */
    public void updateFamilyInfo() {
        // Starts the chain; group info arrives in updateGroupInfo, which may request members,
        // whose callback may submit the status refresh.
        MyFamilyHelper.getGroupInfo((groupInfoResponse, accessToken) -> updateGroupInfo(groupInfoResponse, accessToken));
    }

    private void updateGroupInfo(GetFamilyGroupInfoResp groupInfoResponse, String accessToken) {
        ParentControlLogger.info("UpdateFamilyInfoHelper", "updateGroupInfo -> get groupInfo success.");
        if (groupInfoResponse == null) {
            ParentControlLogger.error("UpdateFamilyInfoHelper", "updateGroupInfo -> groupInfo is null");
            return;
        }
        // An empty or "-1" group ID means no usable group: the ID is still stored in the phone
        // environment info and the group info persisted, but members and guard status are not
        // fetched.
        if (TextUtils.isEmpty(groupInfoResponse.getGroupID()) || "-1".equals(groupInfoResponse.getGroupID())) {
            ParentControlLogger.error("UpdateFamilyInfoHelper", "updateGroupInfo -> groupInfo or groupId is null");
            RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().setGroupId(groupInfoResponse.getGroupID());
            myFamilyHelper.updateGroupInfoAndMembers(groupInfoResponse);
            return;
        }
        ParentControlLogger.info("UpdateFamilyInfoHelper", "updateGroupInfo -> update family member info start.");
        queryFamilyMembers(groupInfoResponse);
    }

    private void queryFamilyMembers(GetFamilyGroupInfoResp groupInfoResponse) {
        // groupInfoResponse is captured so the member callback can persist group and members
        // together.
        myFamilyHelper.getFamilyMemberList((groupMemberList, resultMsg) -> updateFamilyMemberInfo(groupInfoResponse, groupMemberList, resultMsg));
    }

    private void updateFamilyMemberInfo(GetFamilyGroupInfoResp groupInfoResponse,
            List<GetFamilyGroupMemberResp.GroupMember> groupMemberList, String resultMsg) {
        ParentControlLogger.info("UpdateFamilyInfoHelper", "updateFamilyMemberInfo -> get family member success.");
        // Stops before anything is written, so on this path the group info is not persisted
        // either.
        if (CollectionUtils.isEmpty(groupMemberList)) {
            ParentControlLogger.warn("UpdateFamilyInfoHelper", "groupMemberList is empty");
            return;
        }

        // Persisted before the user and role checks, so the group is stored even when no login
        // user ID is known or the user is not an organizer or admin.
        myFamilyHelper.updateGroupInfoAndMembers(groupInfoResponse);
        String loginUserId = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo().getUserId();
        if (TextUtils.isEmpty(loginUserId)) {
            ParentControlLogger.info("UpdateFamilyInfoHelper", "updateFamilyMemberInfo -> userId is null");
            return;
        }

        // -1 when the login user is not in the list, which the check below rejects.
        int currentUserRole = getCurrentUserRole(loginUserId, groupMemberList);
        ParentControlLogger.info("UpdateFamilyInfoHelper", "current user role: " + currentUserRole);

        // only the organizer (0) and admins (1) refresh the family status
        if (currentUserRole != 0 && currentUserRole != 1) {
            ParentControlLogger.warn("UpdateFamilyInfoHelper", "current user not organizer and admin.");
            return;
        }

        // The refresh runs on MyThreadPool, not on the callback that delivered the members.
        MyThreadPool.getInstance().submit(() -> refreshFamilyStatus(groupInfoResponse));
    }

    private int getCurrentUserRole(String userId, List<GetFamilyGroupMemberResp.GroupMember> groupMemberList) {
        if (groupMemberList == null) {
            ParentControlLogger.warn("UpdateFamilyInfoHelper", "current user not have family.");
            return -1;
        }
        int currentUserRole = -1;
        // There is no break: if the same user ID appears more than once, the role of the last
        // match is returned.
        for (GetFamilyGroupMemberResp.GroupMember groupMember : groupMemberList) {
            if (groupMember.getUserID().equals(userId)) {
                currentUserRole = groupMember.getRole();
                ParentControlLogger.info(
                        "UpdateFamilyInfoHelper", "getCurrentUserRole -> get current login user role : " + currentUserRole);
            }
        }
        return currentUserRole;
    }

    private void refreshFamilyStatus(GetFamilyGroupInfoResp groupInfoResponse) {
        // Guard status is updated first, then the device list load starts from the same worker.
        updateChildRemoteGuardStatus(groupInfoResponse.getGroupID());
        loadChildrenDeviceList();
    }

    private void updateChildRemoteGuardStatus(String groupId) {
        // This method receives only the ID, so the empty and "-1" cases are checked here before
        // any cloud query.
        if (TextUtils.isEmpty(groupId) || "-1".equals(groupId)) {
            ParentControlLogger.error("UpdateFamilyInfoHelper", "updateChildRemoteGuardStatus groupId is empty or default value");
            return;
        }
        List<String> childrenList =
                ParentFamilyMemberDbHelper.getInstance().queryChildrenMembers();
        // Children come from the local member table, so only children already stored are queried;
        // a null or empty list skips the cloud call.
        if (childrenList != null && !childrenList.isEmpty()) {
            List<UserStatusResponseInfo> remoteGuardStatusInfoList =
                    RemoteGuardStatusClient.getInstance().queryParentGuardStatus(childrenList);
            // The reply is written to the database only when non-empty; a null or empty reply
            // leaves the stored status unchanged.
            if (remoteGuardStatusInfoList != null && !remoteGuardStatusInfoList.isEmpty()) {
                ParentControlLogger.info(
                        "UpdateFamilyInfoHelper", "updateChildRemoteGuardStatus -> begin to update remote guard status");
                remoteGuardHelper.childRemoteGuardStatusInfoToDB(groupId, remoteGuardStatusInfoList);
                return;
            }
            ParentControlLogger.error(
                    "UpdateFamilyInfoHelper", "updateChildRemoteGuardStatus -> get child remote guard in cloud return empty");
            return;
        }
        ParentControlLogger.error("UpdateFamilyInfoHelper", "updateChildRemoteGuardStatus -> child in database is empty");
    }

    private void loadChildrenDeviceList() {
        myFamilyHelper.getChildrenDeviceList((code, msg) -> handleChildrenDeviceList(code, msg));
    }

    private void handleChildrenDeviceList(int code, String errorMsg) {
        // Only code 1 counts as failure; any other code is treated as success and the helper's
        // current device map is written back through updateUserLoginDevices.
        if (code == 1) {
            ParentControlLogger.error("UpdateFamilyInfoHelper", "updateChildrenDeviceList -> getChildrenDeviceList errorMsg= " + errorMsg);
            return;
        }
        ParentControlLogger.info("UpdateFamilyInfoHelper", "update children device list success.");
        myFamilyHelper.updateUserLoginDevices(myFamilyHelper.getUserDeviceMap());
    }
}
