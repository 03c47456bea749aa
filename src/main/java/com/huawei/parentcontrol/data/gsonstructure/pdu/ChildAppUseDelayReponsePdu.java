/*
 * Response listing app delay-use records, each with the requested and granted credit, the apply
 * and reply times, and the replying user. Gson fills the outer list on top of BaseResponsePdu and
 * builds one AppUsedDelayInfo per JSON element.
 */
package com.huawei.parentcontrol.data.gsonstructure.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.parentcontrol.data.gsonstructure.BaseResponsePdu;

import java.util.List;

public class ChildAppUseDelayReponsePdu extends BaseResponsePdu {
    /**
     * Returns the list Gson built, null when appUsedDelayInfos was absent.
     */
    public List<AppUsedDelayInfo> getAppUsedDelayInfos() {
        return mAppUsedDelayInfos;
    }

    public void setAppUsedDelayInfos(List<AppUsedDelayInfo> appUsedDelayInfos) {
        mAppUsedDelayInfos = appUsedDelayInfos;
    }

    /**
     * Declared after its accessors; Gson finds it through the annotations, not its position.
     */
    @Expose
    @SerializedName("appUsedDelayInfos")
    private List<AppUsedDelayInfo> mAppUsedDelayInfos;

    /**
     * Declared static so Gson can create each element without an enclosing response instance,
     * which a non-static inner class would need.
     */
    public static class AppUsedDelayInfo {
        /**
         * Returns 0 when applyCredit is missing, since Gson leaves the int at its default.
         */
        public int getApplyCredit() {
            return mApplyCredit;
        }

        public String getApplyId() {
            return mApplyId;
        }

        public String getApplyTime() {
            return mApplyTime;
        }

        /**
         * Compared with applyCredit, this holds the amount in the reply; both default to 0, so an
         * unanswered record can't be told apart from a reply of 0 by these two fields alone.
         */
        public int getReplyCredit() {
            return mReplyCredit;
        }

        public String getReplyTime() {
            return mReplyTime;
        }

        public String getReplyUser() {
            return mReplyUser;
        }

        public void setApplyCredit(int applyCredit) {
            mApplyCredit = applyCredit;
        }

        public void setApplyId(String applyId) {
            mApplyId = applyId;
        }

        /**
         * Times are kept as strings; nothing here parses or orders them.
         */
        public void setApplyTime(String applyTime) {
            mApplyTime = applyTime;
        }

        public void setReplyCredit(int replyCredit) {
            mReplyCredit = replyCredit;
        }

        public void setReplyTime(String replyTime) {
            mReplyTime = replyTime;
        }

        public void setReplyUser(String replyUser) {
            mReplyUser = replyUser;
        }

        /**
         * The credit, id and time fields describe the request, while the three reply fields
         * describe the answer.
         */
        @Expose
        @SerializedName("applyCredit")
        private int mApplyCredit;

        @Expose
        @SerializedName("applyId")
        private String mApplyId;

        @Expose
        @SerializedName("applyTime")
        private String mApplyTime;

        @Expose
        @SerializedName("replyCredit")
        private int mReplyCredit;

        @Expose
        @SerializedName("replyTime")
        private String mReplyTime;

        @Expose
        @SerializedName("replyUser")
        private String mReplyUser;
    }
}
