// Stand-in for the mobile services' family member list (not available from any registry).
package com.huawei.hms.support.api.entity.sns.internal;

import java.util.List;

public class GetFamilyGroupMemberResp {
    private final List<GroupMember> groupMemList;

    public GetFamilyGroupMemberResp(List<GroupMember> groupMemList) {
        this.groupMemList = groupMemList;
    }

    public List<GroupMember> getGroupMemList() {
        return groupMemList;
    }

    public static class GroupMember {
        private String userID;
        private String nickName;
        private String imageURL;
        private String joinTime;
        private Integer age;
        private Integer role;

        public String getUserID() {
            return userID;
        }

        public String getNickName() {
            return nickName;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getJoinTime() {
            return joinTime;
        }

        public Integer getAge() {
            return age;
        }

        public Integer getRole() {
            return role;
        }
    }
}
