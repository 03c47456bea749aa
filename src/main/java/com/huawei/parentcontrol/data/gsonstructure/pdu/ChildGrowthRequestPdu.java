/*
 * Request that sends a growth stage and an operation flag, serialized by Gson on top of
 * BaseRequestPdu. It has setters only, so the values are read back only through serialization.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseRequestPdu;

public class ChildGrowthRequestPdu extends BaseRequestPdu {
    /**
     * Sent as 0 unless setGrowthStage is called.
     */
    @Expose
    @SerializedName("growthStage")
    private int mGrowthStage;

    @Expose
    @SerializedName("operationFlag")
    private int mOperationFlag;

    public void setGrowthStage(int growthStage) {
        mGrowthStage = growthStage;
    }

    public void setOperationFlag(int operationFlag) {
        mOperationFlag = operationFlag;
    }
}
