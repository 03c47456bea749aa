/*
 * Models a push message between family members for Gson: a command, a sender and a receiver, an
 * optional subject, plus result, push code and failure fields. The constructor fills the command
 * and both endpoints and stamps the send time twice: as epoch milliseconds and as a formatted
 * string, both taken from the same Date. FromOrToMessage describes one side of the exchange and
 * fills in a default app id. SubjectMsg carries a type, request and ack numbers and a data string.
 * Its nested SubjectDelayUseMsgData and SubjectMsgData classes give JSON shapes for an app delay
 * request and an app install.
 */
package com.huawei.parentcontrol.data.gsonstructure;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeliverPushMessageDataInfo {
    public static final String KEY_FROM_MESSAGE = "fromMessage";
    @SerializedName("command")
    @Expose
    private String mCommand;
    @SerializedName("failedCommand")
    @Expose
    private String mFailedCommand;
    /**
     * The same FromOrToMessage type serves both sender and receiver.
     */
    @SerializedName(KEY_FROM_MESSAGE)
    @Expose
    private FromOrToMessage mFromMessage;
    @SerializedName("pushCode")
    @Expose
    private String mPushCode;
    /**
     * Unlike the int code in BaseResponsePdu, the result code here is a string.
     */
    @SerializedName("resultCode")
    @Expose
    private String mResultCode;
    /**
     * Epoch milliseconds from the Date read when the object was constructed.
     */
    @SerializedName("sendTime")
    @Expose
    private long mSendTime;
    @SerializedName("sendTimeFormat")
    @Expose
    private String mSendTimeFormat;
    @SerializedName("subjectMsg")
    @Expose
    private SubjectMsg mSubjectMsg;
    @SerializedName("toMessage")
    @Expose
    private FromOrToMessage mToMessage;

    /**
     * Gson finds no no-arg constructor here, so it creates instances from JSON without running
     * this code, and the time fields then come from the JSON. Locally built messages get both time
     * fields from this constructor.
     */
    public DeliverPushMessageDataInfo(String command, FromOrToMessage fromMessage, FromOrToMessage toMessage) {
        this.mCommand = command;
        this.mFromMessage = fromMessage;
        this.mToMessage = toMessage;
        // A single Date feeds both time fields, so they name the same instant. Two separate clock
        // reads could land on either side of a second boundary.
        Date date = new Date();
        // The pattern gives a 14-character string: a four-digit year, then two digits each for
        // month, day, 24-hour hour, minute and second. It uses the default time zone, and
        // Locale.CHINA fixes the digits and symbols.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        this.mSendTime = date.getTime();
        this.mSendTimeFormat = simpleDateFormat.format(date);
    }

    public String getCommand() {
        return this.mCommand;
    }

    public String getFailedCommand() {
        return this.mFailedCommand;
    }

    public FromOrToMessage getFromMessage() {
        return this.mFromMessage;
    }

    public String getPushCode() {
        return this.mPushCode;
    }

    public String getResultCode() {
        return this.mResultCode;
    }

    public long getSendTime() {
        return this.mSendTime;
    }

    public String getSendTimeFormat() {
        return this.mSendTimeFormat;
    }

    public SubjectMsg getSubjectMsg() {
        return this.mSubjectMsg;
    }

    public FromOrToMessage getToMessage() {
        return this.mToMessage;
    }

    public void setCommand(String command) {
        this.mCommand = command;
    }

    public void setFailedCommand(String failedCommand) {
        this.mFailedCommand = failedCommand;
    }

    public void setFromMessage(FromOrToMessage fromMessage) {
        this.mFromMessage = fromMessage;
    }

    public void setPushCode(String pushCode) {
        this.mPushCode = pushCode;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }

    /**
     * Changing this does not update sendTimeFormat. A caller must keep the two fields consistent.
     */
    public void setSendTime(long sendTime) {
        this.mSendTime = sendTime;
    }

    public void setSendTimeFormat(String sendTimeFormat) {
        this.mSendTimeFormat = sendTimeFormat;
    }

    public void setSubjectMsg(SubjectMsg subjectMsg) {
        this.mSubjectMsg = subjectMsg;
    }

    public void setToMessage(FromOrToMessage toMessage) {
        this.mToMessage = toMessage;
    }

    /**
     * One endpoint of a message: a user id, name and role, a device id, a push token, display
     * fields and an int operation code.
     */
    public static class FromOrToMessage {
        /**
         * The app id defaults to a fixed string, so serialized endpoints carry it unless setAppId
         * replaces it.
         */
        @SerializedName("appId")
        @Expose
        private String mAppId = "com.huawei.parentcontrol";
        @SerializedName("userDeviceId")
        @Expose
        private String mDeviceId;
        /**
         * The JSON key oper maps to this int, which reads 0 when never set.
         */
        @SerializedName("oper")
        @Expose
        private int mFamilyOperation;
        @SerializedName("nickName")
        @Expose
        private String mNickName;
        @SerializedName("portrait")
        @Expose
        private String mPortrait;
        @SerializedName("pushToken")
        @Expose
        private String mPushToken;
        @SerializedName("userId")
        @Expose
        private String mUserId;
        @SerializedName("userName")
        @Expose
        private String mUserName;
        @SerializedName("userRole")
        @Expose
        private String mUserRole;

        public String getAppId() {
            return this.mAppId;
        }

        public String getDeviceId() {
            return this.mDeviceId;
        }

        public int getFamilyOperation() {
            return this.mFamilyOperation;
        }

        public String getNickName() {
            return this.mNickName;
        }

        public String getPortrait() {
            return this.mPortrait;
        }

        public String getPushToken() {
            return this.mPushToken;
        }

        public String getUserId() {
            return this.mUserId;
        }

        public String getUserName() {
            return this.mUserName;
        }

        public String getUserRole() {
            return this.mUserRole;
        }

        public void setAppId(String appId) {
            this.mAppId = appId;
        }

        public void setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
        }

        public void setFamilyOperation(int familyOperation) {
            this.mFamilyOperation = familyOperation;
        }

        public void setNickName(String nickName) {
            this.mNickName = nickName;
        }

        public void setPortrait(String portrait) {
            this.mPortrait = portrait;
        }

        public void setPushToken(String pushToken) {
            this.mPushToken = pushToken;
        }

        public void setUserId(String userId) {
            this.mUserId = userId;
        }

        public void setUserName(String userName) {
            this.mUserName = userName;
        }

        public void setUserRole(String userRole) {
            this.mUserRole = userRole;
        }
    }

    /**
     * The message subject is written under the keys type, req, ack and data. req and ack are ints
     * that read 0 when absent.
     */
    public static class SubjectMsg {
        @SerializedName("ack")
        @Expose
        private int mAck;
        @SerializedName("data")
        @Expose
        private String mData;
        @SerializedName("req")
        @Expose
        private int mReq;
        @SerializedName("type")
        @Expose
        private String mType;

        public int getAck() {
            return this.mAck;
        }

        public String getData() {
            return this.mData;
        }

        public int getReq() {
            return this.mReq;
        }

        public String getType() {
            return this.mType;
        }

        public void setAck(int ack) {
            this.mAck = ack;
        }

        public void setData(String data) {
            this.mData = data;
        }

        public void setReq(int req) {
            this.mReq = req;
        }

        public void setType(String type) {
            this.mType = type;
        }

        /**
         * Shape for an app delay request, nested under the appUsedDelay key.
         */
        public static class SubjectDelayUseMsgData {
            @SerializedName("appUsedDelay")
            @Expose
            private AppUsedDelay mAppUsedDelay;

            public AppUsedDelay getAppUsedDelay() {
                return this.mAppUsedDelay;
            }

            public void setAppUsedDelay(AppUsedDelay appUsedDelay) {
                this.mAppUsedDelay = appUsedDelay;
            }

            /**
             * Holds the app name, apply id, apply time and target user id, all as strings,
             * including the apply time.
             */
            public static class AppUsedDelay {
                @SerializedName("appName")
                @Expose
                private String mAppName;
                @SerializedName("applyId")
                @Expose
                private String mApplyId;
                @SerializedName("applyTime")
                @Expose
                private String mApplyTime;
                @SerializedName("targetUserId")
                @Expose
                private String mTargetUserId;

                public String getAppName() {
                    return this.mAppName;
                }

                public String getApplyId() {
                    return this.mApplyId;
                }

                public String getApplyTime() {
                    return this.mApplyTime;
                }

                public String getTargetUserId() {
                    return this.mTargetUserId;
                }

                public void setAppName(String appName) {
                    this.mAppName = appName;
                }

                public void setApplyId(String applyId) {
                    this.mApplyId = applyId;
                }

                public void setApplyTime(String applyTime) {
                    this.mApplyTime = applyTime;
                }

                public void setTargetUserId(String targetUserId) {
                    this.mTargetUserId = targetUserId;
                }
            }
        }

        /**
         * Shape for an app install notice, nested under the all-lowercase key appinstall.
         */
        public static class SubjectMsgData {
            @SerializedName("appinstall")
            @Expose
            private AppInstall mAppInstall;

            public AppInstall getAppInstall() {
                return this.mAppInstall;
            }

            public void setAppInstall(AppInstall appInstall) {
                this.mAppInstall = appInstall;
            }

            /**
             * Identifies the installed app by a package id and a package name, both strings.
             */
            public static class AppInstall {
                @SerializedName("packageId")
                @Expose
                private String mPackageId;
                @SerializedName("packageName")
                @Expose
                private String mPackageName;

                public String getPackageId() {
                    return this.mPackageId;
                }

                public String getPackageName() {
                    return this.mPackageName;
                }

                public void setPackageId(String packageId) {
                    this.mPackageId = packageId;
                }

                public void setPackageName(String packageName) {
                    this.mPackageName = packageName;
                }
            }
        }
    }
}
