package com.huawei.sns.sdk.common;

import android.util.SparseArray;

/**
 * Constant of SDK Common.
 */
public class SDKCommon {

    /**
     * SNS SDK Proxy View.
     */
    public static final String SNS_SDK_PROXY_VIEW = "com.huawei.sns.sdk.proxy_action_view";

    /**
     * Key of the SNS SDK proxy view type.
     */
    public static final String SNS_SDK_PROXY_KEY = "sns_sdk_key_viewType";

    /**
     * <b>Value: 1</b><br>
     * SNS SDK Proxy view type.<br>
     * If the value of the intent is
     * 1,Send messages to your contacts on the page.
     */
    public static final int SNS_SDK_PROXY_UI_SEND_MSG = 1;

    /**
     * OperateType.
     */
    public enum OperateType {

        /**
         * Show friend selector.
         */
        SHOW_FRIEND_SELECTOR(1),

        /**
         * Show contact selector.
         */
        SHOW_CONTACT_SELECTOR(2),

        /**
         * Create group.
         */
        CREATE_GROUP(3),

        /**
         * Send msg.
         */
        SEND_MSG(4),

        /**
         * Show UI.
         */
        SHOW_UI(5),

        /**
         * Query user data.
         */
        QUERY_USER_DATA(6),

        /**
         * Query unread msg count.
         */
        QUERY_UNREAD_MSG_COUNT(7),

        /**
         * Query friend list.
         */
        QUERY_FRIEND_LSIT(8),

        /**
         * Add friend.
         */
        ADD_FRIEND(9),

        /**
         * Accept invitation.
         */
        ACCEPT_INVITATION(10),

        /**
         * Delete friend.
         */
        DELETE_FRIEND(11),

        /**
         * Show group selector.
         */
        SHOW_GROUP_SELECTOR(12),

        /**
         * Query group list.
         */
        QUERY_GROUP_LIST(13),

        /**
         * Query group member list.
         */
        QUERY_GROUP_MEM_LIST(14),

        /**
         * Download image.
         */
        DOWNLOAD_IMAGE(15),

        /**
         * Get msg count.
         */
        GET_MSG_COUNT(16),

        /**
         * Search account.
         */
        SEARCH_ACCOUNT(17);

        /**
         * Codes 1 to 17 are set explicitly, not taken from declaration order, so constants can be
         * reordered without changing their codes.
         */
        private final int mValue;
        /**
         * Enum constructors cannot touch static fields, so the lookup is filled in the static
         * block after all constants exist. This field must stay declared before that block.
         */
        private static SparseArray<OperateType> mValueToEnum = new SparseArray<>();
        static {
            for (OperateType entry : values()) {
                // A duplicated code would overwrite the earlier entry, leaving only the last such
                // constant reachable through valueOf.
                mValueToEnum.put(entry.toInt(), entry);
            }
        }

        public final int toInt() {
            return mValue;
        }

        OperateType(int value) {
            mValue = value;
        }

        /**
         * This overloads the generated valueOf(String). It returns null for any code with no
         * constant, for example 0 or 18.
         */
        public static final OperateType valueOf(int val) {
            return mValueToEnum.get(val);
        }
    }
}
