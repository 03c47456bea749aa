/*
 * Holds one row of the rating_info table: the content-rating and web-list settings a parent has
 * chosen for one student. The three-argument constructor copies each setting from a
 * NewSwitchStatusInfo and turns the intelligent setting from text into an int. It leaves the
 * device id unset. Six "support" flags are stored as the text "true" unless a setter changes them.
 * Getter names follow the column names, such as getInstallRating and getMarketRating, while setter
 * names follow the field names, such as setAppRatingStatus and setHwMarketRatingStatus, so a
 * maintainer must match them by column and not by name.
 */
package com.huawei.parentcontrol.data.remoteguard.data;

import com.huawei.parentcontrol.data.NewSwitchStatusInfo;
import com.huawei.parentcontrol.database.DbColumn;
import com.huawei.parentcontrol.database.DbTable;
import com.huawei.parentcontrol.utils.intent.SafeParse;

/**
 * Table-That-Describ PhoneRating Information For Child Device
 */
@DbTable(value = ParentRatingTable.TABLE_NAME)
public class ParentRatingTable {
    public static final String TABLE_NAME = "rating_info";

    public static final String COLUMN_STUDENT_ID = "studentId";

    public static final String COLUMN_PARENT_ID = "parentId";

    public static final String COLUMN_DEVICE_ID = "deviceId";

    public static final String COLUMN_INSTALL_GRADE_INFO = "installRating";

    public static final String COLUMN_MARKET_GRADE_INFO = "marketRating";

    public static final String COLUMN_VIDEO_GRADE_INFO = "videoRating";

    public static final String COLUMN_MUSIC_GRADE_INFO = "musicRating";

    public static final String COLUMN_READER_GRADE_INFO = "readerRating";

    public static final String COLUMN_INTELLIGENT_RATING_INFO = "intelligentRating";

    public static final String COLUMN_SERVICE_RATING_INFO = "serviceRating";

    public static final String COLUMN_WEBLIST_SWITCH = "webListSwitch";

    public static final String COLUMN_INTELLIGENT_SUPPORT_RATING = "intelligentSupportRating";

    public static final String COLUMN_READER_SUPPORT_RATING = "readerSupportRating";

    public static final String COLUMN_MUSIC_SUPPORT_RATING = "musicSupportRating";

    public static final String COLUMN_VIDEO_SUPPORT_RATING = "videoSupportRating";

    public static final String COLUMN_MARKET_SUPPORT_RATING = "marketSupportRating";

    public static final String COLUMN_SERVICE_SUPPORT_RATING = "serviceSupportRating";

    private static final String TAG = "ParentRatingTable";

    /**
     * Stored as text rather than a boolean because every support column is a String field.
     */
    private static final String DEFAULT_RATING = "true";

    /**
     * These annotations give only the column name; just the service support column further down
     * also names its getter.
     */
    @DbColumn(COLUMN_STUDENT_ID)
    private String mStudentId;

    @DbColumn(COLUMN_PARENT_ID)
    private String mParentId;

    @DbColumn(COLUMN_DEVICE_ID)
    private String mDeviceId;

    /**
     * Read back through getInstallRating, matching the column name installRating rather than the
     * field name.
     */
    @DbColumn(COLUMN_INSTALL_GRADE_INFO)
    private String mAppRatingStatus;

    /**
     * Read back through getMarketRating and written through setHwMarketRatingStatus.
     */
    @DbColumn(COLUMN_MARKET_GRADE_INFO)
    private String mHwMarketRatingStatus;

    @DbColumn(COLUMN_VIDEO_GRADE_INFO)
    private String mVideoRatingStatus;

    @DbColumn(COLUMN_MUSIC_GRADE_INFO)
    private String mMusicRatingStatus;

    @DbColumn(COLUMN_READER_GRADE_INFO)
    private String mReaderRatingStatus;

    /**
     * The only rating kept as a number; the other rating columns keep the text they were given.
     */
    @DbColumn(COLUMN_INTELLIGENT_RATING_INFO)
    private int mIntelligentRating;

    @DbColumn(COLUMN_SERVICE_RATING_INFO)
    private String mServiceRating;

    @DbColumn(COLUMN_WEBLIST_SWITCH)
    private String mWebListSwitch;

    /**
     * The initializer gives these flags "true" even when the no-argument constructor is used, so a
     * row built without setters still holds "true" in every support column.
     */
    @DbColumn(COLUMN_INTELLIGENT_SUPPORT_RATING)
    private String mIsIntelligentSupportRating = DEFAULT_RATING;

    @DbColumn(COLUMN_READER_SUPPORT_RATING)
    private String mIsSupportReaderRating = DEFAULT_RATING;

    @DbColumn(COLUMN_MUSIC_SUPPORT_RATING)
    private String mIsSupportMusicRating = DEFAULT_RATING;

    @DbColumn(COLUMN_VIDEO_SUPPORT_RATING)
    private String mIsSupportVideoRating = DEFAULT_RATING;

    @DbColumn(COLUMN_MARKET_SUPPORT_RATING)
    private String mIsSupportMarketRating = DEFAULT_RATING;

    /**
     * Its getter, getIsServiceSupportRating, keeps the "Is" prefix that the other support getters
     * drop, and this annotation names it explicitly.
     */
    @DbColumn(value = COLUMN_SERVICE_SUPPORT_RATING, getterMethodName = "getIsServiceSupportRating")
    private String mIsServiceSupportRating = DEFAULT_RATING;

    /**
     * Leaves every plain field null or zero, but the six support flags still start as "true" from
     * their initializers.
     */
    public ParentRatingTable() {
    }

    /**
     * controlSwitch is dereferenced straight away, so passing null throws a NullPointerException;
     * the device id is not among the inputs and stays null until setDeviceId is called.
     */
    public ParentRatingTable(String studentId, String parentId, NewSwitchStatusInfo controlSwitch) {
        mStudentId = studentId;
        mParentId = parentId;
        // Each string setting is copied as it comes from controlSwitch, with no checks or
        // defaults, so a null there becomes a null column value.
        mAppRatingStatus = controlSwitch.getInstallControl();
        mHwMarketRatingStatus = controlSwitch.getMarketControl();
        mVideoRatingStatus = controlSwitch.getVideoControl();
        mMusicRatingStatus = controlSwitch.getMusicControl();
        mReaderRatingStatus = controlSwitch.getReaderControl();
        // The intelligent setting arrives as text but the column is an int, so it is converted
        // with SafeParse.parseInt, with 0 given as the default.
        mIntelligentRating = SafeParse.parseInt(controlSwitch.getIntelligentControl(), 0);
        mServiceRating = controlSwitch.getServiceControl();
        mWebListSwitch = controlSwitch.getWebControl();
        // These assignments set the support flags to "true" again, so a row built from a
        // NewSwitchStatusInfo always starts with every support flag "true".
        mIsIntelligentSupportRating = DEFAULT_RATING;
        mIsSupportReaderRating = DEFAULT_RATING;
        mIsSupportMusicRating = DEFAULT_RATING;
        mIsSupportVideoRating = DEFAULT_RATING;
        mIsSupportMarketRating = DEFAULT_RATING;
        mIsServiceSupportRating = DEFAULT_RATING;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getInstallRating() {
        return mAppRatingStatus;
    }

    /**
     * Returns the value converted in the constructor or set through setIntelligentRating.
     */
    public int getIntelligentRating() {
        return mIntelligentRating;
    }

    public String getIntelligentSupportRating() {
        return mIsIntelligentSupportRating;
    }

    public String getIsServiceSupportRating() {
        return mIsServiceSupportRating;
    }

    public String getMarketRating() {
        return mHwMarketRatingStatus;
    }

    public String getMarketSupportRating() {
        return mIsSupportMarketRating;
    }

    public String getMusicRating() {
        return mMusicRatingStatus;
    }

    public String getMusicSupportRating() {
        return mIsSupportMusicRating;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getReaderRating() {
        return mReaderRatingStatus;
    }

    public String getReaderSupportRating() {
        return mIsSupportReaderRating;
    }

    public String getServiceRating() {
        return mServiceRating;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public String getVideoRating() {
        return mVideoRatingStatus;
    }

    public String getVideoSupportRating() {
        return mIsSupportVideoRating;
    }

    public String getWebListSwitch() {
        return mWebListSwitch;
    }

    /**
     * Writes the column that getInstallRating reads back.
     */
    public void setAppRatingStatus(String appRatingStatus) {
        mAppRatingStatus = appRatingStatus;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setHwMarketRatingStatus(String hwMarketRatingStatus) {
        mHwMarketRatingStatus = hwMarketRatingStatus;
    }

    /**
     * Takes an int directly, so no text conversion takes place here, unlike in the constructor.
     */
    public void setIntelligentRating(int intelligentRating) {
        mIntelligentRating = intelligentRating;
    }

    public void setIsIntelligentSupportRating(String isIntelligentSupportRating) {
        mIsIntelligentSupportRating = isIntelligentSupportRating;
    }

    public void setIsServiceSupportRating(String isServiceSupportRating) {
        mIsServiceSupportRating = isServiceSupportRating;
    }

    public void setIsSupportMarketRating(String isSupportMarketRating) {
        mIsSupportMarketRating = isSupportMarketRating;
    }

    public void setIsSupportMusicRating(String isSupportMusicRating) {
        mIsSupportMusicRating = isSupportMusicRating;
    }

    public void setIsSupportReaderRating(String isSupportReaderRating) {
        mIsSupportReaderRating = isSupportReaderRating;
    }

    public void setIsSupportVideoRating(String isSupportVideoRating) {
        mIsSupportVideoRating = isSupportVideoRating;
    }

    public void setMusicRatingStatus(String musicRatingStatus) {
        mMusicRatingStatus = musicRatingStatus;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setReaderRatingStatus(String readerRatingStatus) {
        mReaderRatingStatus = readerRatingStatus;
    }

    public void setServiceRating(String serviceRating) {
        mServiceRating = serviceRating;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setVideoRatingStatus(String videoRatingStatus) {
        mVideoRatingStatus = videoRatingStatus;
    }

    public void setWebListSwitch(String webListSwitch) {
        mWebListSwitch = webListSwitch;
    }
}
