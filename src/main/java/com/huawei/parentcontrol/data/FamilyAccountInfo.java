package com.huawei.parentcontrol.data;

import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;

/**
 * Summary: Family Account Info.
 * Description: Define and store Family Account Info.
 */
public class FamilyAccountInfo {

    private GetFamilyGroupMemberResp.GroupMember mAccountInFamily;

    private FamilyAccountInfo() {
    }

    /**
     * Family Account Info Holder
     * Summary: Family Account Info Holder.
     * Description: Define and store Family Account Info Holder.
     */
    private static class FamilyAccountInfoHolder {
        /**
         * Built on the first getInstance call. Class initialization runs it exactly once.
         */
        private static final FamilyAccountInfo INSTANCE = new FamilyAccountInfo();
    }

    /**
     * getInstance
     *
     * @return the user family info
     */
    public static FamilyAccountInfo getInstance() {
        return FamilyAccountInfoHolder.INSTANCE;
    }

    /**
     * getAccountInFamily
     *
     * @return the group member
     */
    public GetFamilyGroupMemberResp.GroupMember getAccountInFamily() {
        // Null until setAccountInFamily is called.
        return mAccountInFamily;
    }

    public void setAccountInFamily(GetFamilyGroupMemberResp.GroupMember accountInFamily) {
        mAccountInFamily = accountInFamily;
    }

}
