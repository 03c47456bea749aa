/*
 * Holds one app delay request record; the @DbColumn fields map to the app_delay_record table,
 * while the icon, nickname and device name have no column. resolveAppInfoForChild fills in the app
 * name and icon. It takes a stored name from ParentAppNameDbHelper, then queries PackageManager
 * for the package and, while no icon has been found, for each package in its MultiPackageUtils
 * group. If there is still no icon it uses the app-list table icon or starts an asynchronous
 * AppInfoManager fetch, and it falls back to the package name for the name. The icon may therefore
 * arrive only after the method returns.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.huawei.parentcontrol.callback.DrawableResponseListener;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppListDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentAppNameDbHelper;
import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.MultiPackageUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.enums.ReplyType;
import com.huawei.parentcontrol.utils.manager.AppInfoManager;

import java.util.HashSet;
import java.util.Set;

@DbTable(AppDelayRecordInfoTable.TABLE_NAME)
public class AppDelayRecordInfoTable {
    public static final String TABLE_NAME = "app_delay_record";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    public static final String COLUMN_REQUEST_TIME = "requestTime";

    public static final String COLUMN_DELAY_TIME_FLAG = "delayTimeFlag";

    public static final String COLUMN_PKG_NAME = "pkgName";

    public static final String COLUMN_REPLY_RESULT = "replyResult";

    public static final String COLUMN_STUDENT_ID = "studentId";

    public static final String COLUMN_APP_NAME = "appName";

    public static final String COLUMN_ID = "id";

    private static final String TAG = "AppDelayRequestInfo";

    /**
     * Starts as an empty string, and the TextUtils.isEmpty checks treat empty and null alike as
     * meaning no name is known yet.
     */
    @DbColumn("appName")
    protected String mAppName = "";

    private Drawable mAppIcon = null;

    @DbColumn("pkgName")
    protected String mPkgName = null;

    protected String mUserNickName = null;

    @DbColumn("studentId")
    protected String mStudentId = null;

    protected String mDeviceName = null;

    @DbColumn("deviceId")
    protected String mDeviceId;

    @DbColumn("delayTimeFlag")
    protected int mDelayTimeFlag = 0;

    @DbColumn("requestTime")
    protected long mRequestTime = 0;

    /**
     * Stays at ReplyType.NO_REPLY until setReplyResult is called.
     */
    @DbColumn("replyResult")
    protected int mReplyResult = ReplyType.NO_REPLY.getValue();

    @DbColumn(
            value = "_id")
    protected int mId;
    /**
     * Replaces the icon every time it is called, but sets the label only when no name is known
     * yet, so a name from the app-name table wins. An unknown package is only logged and leaves
     * both fields unchanged.
     */
    private void getAppNameAndIconByPackageManager(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            LogUtils.logWarn(TAG, "getAppNameAndIconByPackageManager: pm is null");
            return;
        }
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            setAppIcon(PackageUtils.loadAppIcon(context, info, pm));
            if (TextUtils.isEmpty(mAppName)) {
                setAppName(PackageUtils.loadAppLabel(context, info, pm));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logWarn(TAG, "getAppNameAndIconByPackageManager: get NameNotFoundException:" + packageName);
        }
    }

    /**
     * A cached icon from the app-list table is applied synchronously. Otherwise one pending task
     * is added to the listener before the fetch starts, and onFinish completes it. onResponse sets
     * the icon only if nothing has set one in the meantime.
     */
    private void updateAppIcon(
            final String packageName, final ParentAppListDbHelper.TimePickerListener listener) {
        Drawable queryRes = ParentAppListDbHelper.getInstance().queryAppIcon(packageName);
        if (queryRes != null) {
            LogUtils.logInfo(TAG, "get icon from appList table");
            mAppIcon = queryRes;
            return;
        }
        listener.addIconLoadTask();
        AppInfoManager.getInstance().fetchAppIcon(packageName, new DrawableResponseListener() {
            @Override
            public void onFinish() {
                listener.finishOneTask();
            }

            @Override
            public void onResponse(Drawable drawable) {
                // This guard keeps an icon that was set while the fetch was in flight.
                if (mAppIcon == null) {
                    mAppIcon = drawable;
                }
            }

            @Override
            public void onError(int errorCode) {
                LogUtils.logWarn(TAG, "reqAppIconUrl errorCode:" + errorCode);
            }
        });
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public String getAppName() {
        return mAppName;
    }

    public int getDelayTimeFlag() {
        return mDelayTimeFlag;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getId() {
        return mId;
    }

    public String getNickName() {
        return mUserNickName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getReplyResult() {
        return mReplyResult;
    }

    public long getRequestTime() {
        return mRequestTime;
    }

    public String getStudentId() {
        return mStudentId;
    }

    /**
     * The name comes first from the app-name table, then from the PackageManager label, then from
     * the package name. A null context or an empty package name returns without touching any
     * field. A null PackageManager returns after at most applying the stored name, so the
     * package-name fallback is skipped in that case.
     */
    public void resolveAppInfoForChild(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            LogUtils.logWarn(TAG, "resolveAppInfoForChild: get null params");
            return;
        }
        ParentAppNameTable dbRes = ParentAppNameDbHelper.getInstance().queryByPackageName(packageName);
        if (dbRes != null && !TextUtils.isEmpty(dbRes.getAppName())) {
            mAppName = dbRes.getAppName();
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            LogUtils.logWarn(TAG, "resolveAppInfoForChild: pm is null");
            return;
        }
        // This single package is resolved through the by-package helpers and then returns early.
        // The group, remote-icon and package-name fallbacks are skipped for it.
        if ("local.com.huawei.himovie".equals(packageName)) {
            setAppIcon(PackageUtils.loadAppIconByPackage(context, packageName, pm));
            if (TextUtils.isEmpty(mAppName)) {
                setAppName(PackageUtils.loadAppLabelByPackage(context, packageName, pm));
            }
            LogUtils.logError(TAG, "resolveAppInfoForChild: load himovie");
            return;
        }
        getAppNameAndIconByPackageManager(context, packageName);
        // For a grouped package, each member is tried until one yields an icon. Because the
        // HashSet drops duplicates and has no set order, members are not tried in the group's
        // order.
        if (mAppIcon == null && MultiPackageUtils.hasMultiPackage(packageName)) {
            Set<String> packages = new HashSet<>(MultiPackageUtils.getGroupedPackages(packageName));
            for (String item : packages) {
                getAppNameAndIconByPackageManager(context, item);
                if (mAppIcon != null) {
                    break;
                }
            }
        }
        // The fetch is asynchronous, so mAppIcon may still be null when this method returns.
        if (mAppIcon == null) {
            updateAppIcon(packageName, new ParentAppListDbHelper.TimePickerListener(
                    () -> LogUtils.logInfo(TAG, "delay record app icon load finish.")));
        }
        // This runs after every lookup, so a record for "com.example.app" with no stored name and
        // no installed app ends up named "com.example.app".
        if (TextUtils.isEmpty(mAppName)) {
            mAppName = packageName;
            LogUtils.logInfo(TAG, "mAppName is empty, replace with packageName.");
        }
    }

    public void setAppIcon(Drawable appIcon) {
        this.mAppIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setDelayTimeFlag(int delayTimeFlag) {
        this.mDelayTimeFlag = delayTimeFlag;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setNickName(String nickName) {
        this.mUserNickName = nickName;
    }

    public void setPkgName(String pkgName) {
        this.mPkgName = pkgName;
    }

    public void setReplyResult(int replyResult) {
        mReplyResult = replyResult;
    }

    public void setRequestTime(long requestTime) {
        this.mRequestTime = requestTime;
    }

    public void setStudentId(String studentId) {
        this.mStudentId = studentId;
    }

    @Override
    public String toString() {
        return "AppDelayRecordInfo{"
                + "mAppName="
                + mAppName
                + ", mPackageName="
                + mPkgName
                + "mUserNickName="
                + mUserNickName
                + "mDeviceName="
                + mDeviceName
                + "mRequestTime="
                + mRequestTime
                + ", mDelayTimeFlag="
                + mDelayTimeFlag
                + "}";
    }
}
