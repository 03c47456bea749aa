// Stand-in for the vendor's OS local-ability SDK's HAP module record (not available from any registry).
package com.huawei.ohos.localability.base;

public class HapModuleInfo {
    private final String mBundleName;

    public HapModuleInfo(String bundleName) {
        mBundleName = bundleName;
    }

    /** Name of the bundle (package) the module belongs to. */
    public String a() {
        return mBundleName;
    }
}
