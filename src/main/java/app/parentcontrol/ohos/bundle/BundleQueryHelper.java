package app.parentcontrol.ohos.bundle;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.ohos.localability.base.BundleInfo;
import com.huawei.ohos.localability.base.HapModuleInfo;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the installed bundles; an installation-free bundle (meta service) is one the package
 * manager reports as an instant app.
 */
public class BundleQueryHelper {
    private static final String TAG = "BundleQueryHelper";

    private static List<PackageInfo> installedPackages() {
        PackageManager pm = GlobalContextHelper.getAppContext().getPackageManager();
        try {
            return pm.getInstalledPackages(0);
        } catch (RuntimeException e) {
            ParentControlLogger.logWarn(TAG, "installedPackages -> " + e.getClass().getSimpleName());
            return new ArrayList<>();
        }
    }

    private static boolean isInstallationFree(PackageManager pm, String packageName) {
        try {
            return pm.isInstantApp(packageName);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static List<BundleInfo> queryBundleInfos() {
        PackageManager pm = GlobalContextHelper.getAppContext().getPackageManager();
        List<BundleInfo> bundles = new ArrayList<>();
        for (PackageInfo info : installedPackages()) {
            bundles.add(new BundleInfo(info.packageName, isInstallationFree(pm, info.packageName)));
        }
        return bundles;
    }

    /**
     * The HAP modules of the installation-free bundles. flags and userId are kept for the
     * callers; the current user's packages are read.
     */
    public static List<HapModuleInfo> queryHapModuleInfos(int flags, int userId) {
        List<HapModuleInfo> modules = new ArrayList<>();
        for (BundleInfo bundle : queryBundleInfos()) {
            if (bundle.b()) {
                modules.add(new HapModuleInfo(bundle.a()));
            }
        }
        return modules;
    }
}
