/*
 * Location response. The constructor stores the result code through the base setter, Gson fills
 * the location list, and this class keeps its own resultDesc field.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.remoteguard.data.ParentLocationTable;

import java.util.List;

public class GetLocationResponsePdu extends BaseResponsePdu {
    @Expose
    @SerializedName("locations")
    private List<ParentLocationTable> mLocations;

    @Expose
    @SerializedName("resultDesc")
    private String mResultDesc;

    public GetLocationResponsePdu(int resultCode) {
        setResultCode(resultCode);
    }

    public List<ParentLocationTable> getLocations() {
        return mLocations;
    }

    /**
     * Returns this class's field rather than the base one, so it yields null when unset instead of
     * the base class's empty-string fallback.
     */
    @Override
    public String getResultDesc() {
        return mResultDesc;
    }

    public void setLocations(List<ParentLocationTable> locations) {
        this.mLocations = locations;
    }

    public void setResultDesc(String resultDesc) {
        this.mResultDesc = resultDesc;
    }

    @Override
    public String toString() {
        return "locations: " + mLocations;
    }
}
