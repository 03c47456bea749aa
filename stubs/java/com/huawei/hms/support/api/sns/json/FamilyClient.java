// Stand-in for the mobile services' family-group client (not available from any registry); answers from FamilyStore.
package com.huawei.hms.support.api.sns.json;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.sns.internal.FamilyIntentReq;
import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupInfoResp;
import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;
import com.huawei.hms.support.api.entity.sns.internal.GetUserLoginDeviceReq;
import com.huawei.hms.support.api.entity.sns.internal.GetUserLoginDeviceResp;
import com.huawei.hms.support.api.entity.sns.json.SnsOutIntent;
import com.huawei.hwid.HwIdHost;

import java.util.ArrayList;
import java.util.List;

/** Every call fails with 31 while the vendor's account host is signed out. */
public class FamilyClient {
    private static final int NO_FAMILY = 907134508;

    private final Context context;

    FamilyClient(Context context) {
        this.context = context;
    }

    public Task<GetFamilyGroupInfoResp> getGroupInfo() {
        Task<GetFamilyGroupInfoResp> task = new Task<>();
        FamilyStore.Data data = signedInData(task);
        if (data != null && data.group == null) {
            task.setException(new ApiException(NO_FAMILY, "no family group"));
        } else if (data != null) {
            task.setResult(data.group);
        }
        return task;
    }

    public Task<GetFamilyGroupMemberResp> getGroupMemberList() {
        Task<GetFamilyGroupMemberResp> task = new Task<>();
        FamilyStore.Data data = signedInData(task);
        if (data != null && data.group == null) {
            task.setException(new ApiException(NO_FAMILY, "no family group"));
        } else if (data != null) {
            task.setResult(new GetFamilyGroupMemberResp(data.members == null ? new ArrayList<>() : data.members));
        }
        return task;
    }

    public Task<GetUserLoginDeviceResp> getUserLoginDevice(GetUserLoginDeviceReq req) {
        Task<GetUserLoginDeviceResp> task = new Task<>();
        FamilyStore.Data data = signedInData(task);
        if (data != null) {
            List<GetUserLoginDeviceResp.DeviceInfo> devices = data.devices == null ? null : data.devices.get(req.getUserId());
            task.setResult(new GetUserLoginDeviceResp(devices == null ? new ArrayList<>() : devices));
        }
        return task;
    }

    /** The family page of the vendor's account app (type 1: the group page). */
    public Task<SnsOutIntent> getFamilyIntent(FamilyIntentReq req) {
        Task<SnsOutIntent> task = new Task<>();
        if (signedInData(task) != null) {
            task.setResult(new SnsOutIntent(new Intent("com.huawei.hms.sns.action.FAMILY")
                .setPackage("com.huawei.hwid").putExtra("type", req.getType())));
        }
        return task;
    }

    private FamilyStore.Data signedInData(Task<?> task) {
        if (HwIdHost.getAccount(context) == null) {
            task.setException(new ApiException(31, "Account hasnot login"));
            return null;
        }
        return FamilyStore.get(context);
    }
}
