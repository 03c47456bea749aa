// Stand-in for the mobile services' family page request (not available from any registry).
package com.huawei.hms.support.api.entity.sns.internal;

public class FamilyIntentReq {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
