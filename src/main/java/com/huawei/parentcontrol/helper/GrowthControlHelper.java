/*
 * Finds out whether the current account belongs to a family group and stores the matching member,
 * or null, in the FamilyAccountInfo singleton. queryAccountInFamily asks MyFamilyHelper for the
 * member list and passes a callback. The callback hands the list and the result code to
 * handleMembersResult, which matches the account by user ID through findMember. A nested Handler
 * can also start the query when it receives a message whose payload is an AccountInfo.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hms.support.api.entity.sns.internal.GetFamilyGroupMemberResp;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.FamilyAccountInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 成长控制相关管理流程
 */
public class GrowthControlHelper {

    private static final String TAG = "GrowthControlHelper";

    private Handler handler = new MessageHandler(this);

    private MyFamilyHelper familyHelper;

    public GrowthControlHelper(Context context) {
        this.familyHelper = new MyFamilyHelper(context);
    }

    /**
     * The handler is static and holds the helper only through a weak reference, so queued messages
     * do not keep the helper alive. Once the helper has been collected, handleMessage returns
     * without acting.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<GrowthControlHelper> helperRef;

        private MessageHandler(GrowthControlHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages without a payload are dropped before dispatch, because the only handled
            // case needs obj to be an AccountInfo.
            if (msg == null || msg.obj == null) {
                ParentControlLogger.logError(TAG, "msg or obj is null");
                return;
            }
            super.handleMessage(msg);
            GrowthControlHelper helper = helperRef.get();
            ParentControlLogger.logInfo(TAG, "handleMessage -> get growthControlHelper");
            if (helper == null) {
                return;
            }
            int what = msg.what;
            // account info in family event
            if (what == 1400002) {
                ParentControlLogger.logInfo(TAG, "handleMessage -> msg what GET_ACCOUNT_INFO_IN_FAMILY_EVENT");
                Object account = msg.obj;
                // A payload of any other type is ignored without logging.
                if (account instanceof AccountInfo) {
                    ParentControlLogger.logInfo(TAG, "handleMessage -> account instanceof AccountInfo");
                    helper.queryAccountInFamily((AccountInfo) account);
                }
            }
        }
    }

    private GetFamilyGroupMemberResp.GroupMember findMember(List<GetFamilyGroupMemberResp.GroupMember> memList,
            AccountInfo accountInfo) {
        // Missing or empty input yields null, and the caller still stores that null in
        // FamilyAccountInfo.
        if (memList == null || accountInfo == null || memList.size() == 0) {
            ParentControlLogger.logInfo(TAG, "memList or accountInfo is null or size is zero");
            return null;
        }
        for (GetFamilyGroupMemberResp.GroupMember member : memList) {
            String userId = member.getUserID();
            // Skipping members with an empty ID stops an account with an empty user ID from
            // matching them.
            if (TextUtils.isEmpty(userId)) {
                continue;
            }
            // The first match wins; if several members share the ID, the earliest one in the list
            // is returned.
            if (userId.equals(accountInfo.getUserId())) {
                return member;
            }
        }
        return null;
    }

    private void handleMembersResult(AccountInfo accountInfo, List<GetFamilyGroupMemberResp.GroupMember> memList,
            String resultCode) {
        // Only the exact result code "success" touches FamilyAccountInfo. Any other code leaves it
        // as it was and only logs a warning.
        if ("success".equals(resultCode)) {
            GetFamilyGroupMemberResp.GroupMember groupMember = findMember(memList, accountInfo);
            // A null result from findMember is stored as well, replacing any member stored
            // earlier.
            FamilyAccountInfo.getInstance().setAccountInFamily(groupMember);
        } else {
            ParentControlLogger.logWarn(TAG, "getAccountInFamily -> get family group member failed: " + resultCode);
        }
    }

    /**
     * 查询是否在家庭组内
     *
     * @param accountInfo 当前账号信息
     */
    public void queryAccountInFamily(AccountInfo accountInfo) {
        ParentControlLogger.logInfo(TAG, "getAccountInFamily -> get current AccountInfo");
        // handleMembersResult runs whenever MyFamilyHelper invokes the callback, using the
        // accountInfo captured from this call.
        familyHelper.getAuthorityAndFamilyMembers((memList, resultCode) -> handleMembersResult(accountInfo,
                memList, resultCode));
    }
}
