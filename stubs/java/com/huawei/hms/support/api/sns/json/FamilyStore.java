// Stand-in for the vendor's family-group service's data (part of the mobile services' stand-in; not available from any registry).
package com.huawei.hms.support.api.sns.json;

import android.content.Context;

import com.google.gson.Gson;
import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupInfoResp;
import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp.GroupMember;
import com.huawei.hms.support.api.entity.sns.internal.GetUserLoginDeviceResp.DeviceInfo;

import java.util.List;
import java.util.Map;

/**
 * The family group FamilyClient answers from, filled by a run or test with set(context, json):
 * {"group": {"groupID", "managerID", "createTime", "memberNum"},
 *  "members": [{"userID", "nickName", "imageURL", "joinTime", "age", "role"}],
 *  "devices": {"<userID>": [{"deviceType", "deviceModel", "manufactory", "deviceName", "brandName",
 *  "loginTime", "logoutTime", "deviceID1", "deviceIdType1", "deviceID2", "deviceIdType2"}]}}.
 * Without a group the family calls fail with 907134508 (no family).
 */
public final class FamilyStore {
    private FamilyStore() {
    }

    public static void set(Context context, String json) {
        context.getSharedPreferences("hms_family", Context.MODE_PRIVATE).edit().putString("family", json).commit();
    }

    static Data get(Context context) {
        String json = context.getSharedPreferences("hms_family", Context.MODE_PRIVATE).getString("family", null);
        Data data = json == null ? null : new Gson().fromJson(json, Data.class);
        return data == null ? new Data() : data;
    }

    static final class Data {
        GetFamilyGroupInfoResp group;
        List<GroupMember> members;
        Map<String, List<DeviceInfo>> devices;
    }
}
