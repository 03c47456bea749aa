// Stand-in for the vendor's OS local-ability SDK's bundle record (not available from any registry).
package com.huawei.ohos.localability.base;

public class BundleInfo {
    private final String mBundleName;
    private final boolean mInstallationFree;

    public BundleInfo(String bundleName, boolean installationFree) {
        mBundleName = bundleName;
        mInstallationFree = installationFree;
    }

    /** Bundle (package) name. */
    public String a() {
        return mBundleName;
    }

    /** Whether the bundle is installation-free (a meta service). */
    public boolean b() {
        return mInstallationFree;
    }
}
