package com.huawei.parentcontrol.data.appkindinfo;

/**
 * One entry of the bundled app type list (assets/top1000.xml): package (the name tag) and type id.
 */
public class AppTypeInfo {
    private String mTypeName;
    private int mTypeId = 5;

    public String getTypeName() {
        return mTypeName;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public void setTypeName(String typeName) {
        mTypeName = typeName;
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }
}
