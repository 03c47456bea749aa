/*
 * Gathers a snapshot of the device and app environment, plus user identity fields, under fixed
 * JSON keys for Gson. The no-argument constructor fills the app, device, OS, network and HMS
 * fields from helper utilities, using the global application context. User id, user name, device
 * id, device type, token and group start as defaults for the caller to fill through chained
 * setters. No field is checked or recomputed after construction.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.hms.utils.HMSPackageManager;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.SystemUtils;

/**
 * 手机环境信息
 */
public class PhoneEnvironmentInfo {
    /**
     * The starting group id. An object built without setGroupId serializes groupId as "-1" rather
     * than null or empty.
     */
    private static final String DEFAULT_GROUP_ID = "-1";

    /**
     * The identity fields below start as empty strings rather than null until a setter runs.
     * Passing null to a setter replaces that default.
     */
    @Expose
    @SerializedName("userId")
    private String mUserId = "";

    @Expose
    @SerializedName("userName")
    private String mUserName = "";

    @Expose
    @SerializedName("deviceId")
    private String mDeviceId = "";

    @Expose
    @SerializedName("deviceType")
    private String mDeviceType = "";

    @Expose
    @SerializedName("serviceToken")
    private String mServiceToken = "";

    @Expose
    @SerializedName("groupId")
    private String mGroupId = DEFAULT_GROUP_ID;

    /**
     * The fields from here down have no initializer. The constructor fills all of them except
     * mUserRole, which stays null until setUserRole is called.
     */
    @Expose
    @SerializedName("appVersion")
    private String mAppVersion;
    @Expose
    @SerializedName("deviceModel")
    private String mDeviceModel;
    @Expose
    @SerializedName("deviceName")
    private String mDeviceName;
    @Expose
    @SerializedName("osSdkVersion")
    private String mOsSdkVersion;
    @Expose
    @SerializedName("netEnv")
    private int mNetEnv;
    @Expose
    @SerializedName("osVersion")
    private String mOsVersion;
    @Expose
    @SerializedName("hmsVersion")
    private String mHmsVersion;
    @Expose
    @SerializedName("userRole")
    private String mUserRole;
    @Expose
    @SerializedName("deviceCategory")
    private String mDeviceCategory;

    /**
     * 构造函数
     */
    public PhoneEnvironmentInfo() {
        // The global application context must be available at construction, since it is handed to
        // HMSPackageManager below. Each construction queries the helpers again rather than reusing
        // earlier values.
        Context context = GlobalContextHelper.getAppContext();
        mAppVersion = CommonUtils.getAppVersionName();
        mDeviceModel = SystemUtils.getModel();
        mDeviceName = SystemUtils.getDeviceName();
        mOsSdkVersion = SystemUtils.getAndroidVersion();
        // Stored as the int the helper returns; this class does not translate it.
        mNetEnv = SystemUtils.getNetworkType();
        // osVersion comes from the EMUI SDK display name, while osSdkVersion above comes from the
        // Android version helper, so the two come from different sources.
        mOsVersion = SystemUtils.getEmuiSdkDisplayName();
        // The numeric HMS version code is turned into a string with String.valueOf, so a code of
        // 123 is stored as "123".
        mHmsVersion = String.valueOf(HMSPackageManager.getInstance(context).getHmsVersionCode());
        // deviceCategory holds whatever SystemUtils.getEmuiVersion returns.
        mDeviceCategory = SystemUtils.getEmuiVersion();
    }

    /**
     * 获取AppVersion
     *
     * @return AppVersion
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * 获取DeviceCategory
     *
     * @return DeviceCategory
     */
    public String getDeviceCategory() {
        return mDeviceCategory;
    }

    /**
     * 获取DeviceId
     *
     * @return DeviceId
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * 获取DeviceModel
     *
     * @return DeviceModel
     */
    public String getDeviceModel() {
        return mDeviceModel;
    }

    /**
     * 获取DeviceName
     *
     * @return DeviceName
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * 获取DeviceType
     *
     * @return DeviceType
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * 获取GroupId
     *
     * @return GroupId
     */
    public String getGroupId() {
        return mGroupId;
    }

    /**
     * 获取HmsVersion
     *
     * @return HmsVersion
     */
    public String getHmsVersion() {
        return mHmsVersion;
    }

    /**
     * 获取NetEnv
     *
     * @return NetEnv
     */
    public int getNetEnv() {
        return mNetEnv;
    }

    /**
     * 获取OsSdkVersion
     *
     * @return OsSdkVersion
     */
    public String getOsSdkVersion() {
        return mOsSdkVersion;
    }

    /**
     * 获取OsVersion
     *
     * @return OsVersion
     */
    public String getOsVersion() {
        return mOsVersion;
    }

    /**
     * 获取ServiceToken
     *
     * @return ServiceToken
     */
    public String getServiceToken() {
        return mServiceToken;
    }

    /**
     * 获取UserId
     *
     * @return UserId
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * 获取UserName
     *
     * @return UserName
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * 获取UserRole
     *
     * @return UserRole
     */
    public String getUserRole() {
        return mUserRole;
    }

    /**
     * 设置AppVersion
     *
     * @param appVersion AppVersion
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setAppVersion(String appVersion) {
        // Setters return this so calls can be chained after construction, for example new
        // PhoneEnvironmentInfo().setUserId(id).setGroupId(groupId).
        mAppVersion = appVersion;
        return this;
    }

    /**
     * 设置DeviceCategory
     *
     * @param deviceCategory DeviceCategory
     */
    public void setDeviceCategory(String deviceCategory) {
        // Unlike the other setters, this one returns void. It cannot sit inside a setter chain and
        // must be called as its own statement.
        mDeviceCategory = deviceCategory;
    }

    /**
     * 设置DeviceId
     *
     * @param deviceId DeviceId
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        return this;
    }

    /**
     * 设置DeviceModel
     *
     * @param deviceModel DeviceModel
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setDeviceModel(String deviceModel) {
        mDeviceModel = deviceModel;
        return this;
    }

    /**
     * 设置DeviceName
     *
     * @param deviceName DeviceName
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setDeviceName(String deviceName) {
        mDeviceName = deviceName;
        return this;
    }

    /**
     * 设置DeviceType
     *
     * @param deviceType DeviceType
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setDeviceType(String deviceType) {
        mDeviceType = deviceType;
        return this;
    }

    /**
     * 设置GroupId
     *
     * @param groupId GroupId
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setGroupId(String groupId) {
        // Passing null here replaces the "-1" default, leaving the group id null.
        mGroupId = groupId;
        return this;
    }

    /**
     * 设置HmsVersion
     *
     * @param hmsVersion HmsVersion
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setHmsVersion(String hmsVersion) {
        mHmsVersion = hmsVersion;
        return this;
    }

    /**
     * 设置NetEnv
     *
     * @param netEnv NetEnv
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setNetEnv(int netEnv) {
        mNetEnv = netEnv;
        return this;
    }

    /**
     * 设置OsSdkVersion
     *
     * @param osSdkVersion OsSdkVersion
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setOsSdkVersion(String osSdkVersion) {
        mOsSdkVersion = osSdkVersion;
        return this;
    }

    /**
     * 设置OsVersion
     *
     * @param osVersion OsVersion
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setOsVersion(String osVersion) {
        mOsVersion = osVersion;
        return this;
    }

    /**
     * 设置ServiceToken
     *
     * @param serviceToken ServiceToken
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setServiceToken(String serviceToken) {
        mServiceToken = serviceToken;
        return this;
    }

    /**
     * 设置UserId
     *
     * @param userId UserId
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    /**
     * 设置UserName
     *
     * @param userName UserName
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setUserName(String userName) {
        mUserName = userName;
        return this;
    }

    /**
     * 设置UserRole
     *
     * @param userRole UserRole
     * @return 当前PhoneEnvironmentInfo对象
     */
    public PhoneEnvironmentInfo setUserRole(String userRole) {
        mUserRole = userRole;
        return this;
    }
}
