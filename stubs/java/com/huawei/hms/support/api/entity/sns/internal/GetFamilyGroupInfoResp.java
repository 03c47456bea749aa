// Stand-in for the mobile services' family group info (not available from any registry).
package com.huawei.hms.support.api.entity.sns.internal;

public class GetFamilyGroupInfoResp {
    private String groupID;
    private String managerID;
    private String createTime;
    private Integer memberNum;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getManagerID() {
        return managerID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getMemberNum() {
        return memberNum;
    }

    public void setMemberNum(int memberNum) {
        this.memberNum = memberNum;
    }
}
