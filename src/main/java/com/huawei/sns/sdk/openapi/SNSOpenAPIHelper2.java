/*
 * Decodes result intents sent back to the SDK and passes them on as typed responses to an
 * ISNSEventHandler. handlerIntentHelp checks the intent and requires a non-empty transaction. It
 * then uses the operate type in the extras to pick a decoder: friend or contact selection, group
 * selection, or group creation. Each decoder builds its response and hands it to
 * handleUICallBackResponse, which sets the transaction, error code and reason from the same extras
 * and calls onResp. Missing or unreadable extras give error code 2.
 */
package com.huawei.sns.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.sns.sdk.common.SDKCommon;
import com.huawei.sns.sdk.modelbase.BaseResp;
import com.huawei.sns.sdk.modelmsg.CommonResp;
import com.huawei.sns.sdk.modelmsg.ContactSelectResp;
import com.huawei.sns.sdk.modelmsg.FriendSelectResp;
import com.huawei.sns.sdk.modelmsg.GroupSelectResp;
import com.huawei.sns.sdk.modelmsg.UserSelectResp;

import java.util.ArrayList;
import java.util.List;

final class SNSOpenAPIHelper2
{
    private static String TAG = "SNS_SDK";

    /**
     * Returns 9 only for a null intent, a null handler or missing extras. A blank transaction, or
     * an operate type matching none of the four branches, returns 0 without calling the handler.
     */
    public static int handlerIntentHelp(Intent intent, ISNSEventHandler eventHandler)
    {
        if (intent == null || eventHandler == null)
        {
            return 9;
        }

        Bundle data = intent.getExtras();
        if (data == null)
        {
            return 9;
        }

        int errorCode = 0;
        String transaction = data.getString("sns_sdk_transaction");
        // A reply that has no transaction is dropped, and the handler is not told.
        if (!SNSSDKUtil.isEmpty(transaction))
        {
            int type = data.getInt("sns_sdk_operate_type", -1);
            SDKCommon.OperateType operType = SDKCommon.OperateType.valueOf(type);
            if (operType == SDKCommon.OperateType.SHOW_FRIEND_SELECTOR)
            {
                handleUICallBackForShowUserSelect(intent, eventHandler, true);
            }
            else if (operType == SDKCommon.OperateType.SHOW_CONTACT_SELECTOR)
            {
                handleUICallBackForShowUserSelect(intent, eventHandler, false);
            }
            else if (operType == SDKCommon.OperateType.SHOW_GROUP_SELECTOR)
            {
                handlerUICallBackForGroupSelector(intent, eventHandler);
            }
            else if (operType == SDKCommon.OperateType.CREATE_GROUP)
            {
                handleUICallBackCommonResponse(intent, eventHandler);
            }
        }
        return errorCode;
    }

    /**
     * isFriend chooses between FriendSelectResp and ContactSelectResp. The id list is read only
     * when the operate code is 0, and userList is set only when that list has at least one id. For
     * example, ids {7, 9} become the list [7, 9].
     */
    public static void handleUICallBackForShowUserSelect(Intent intent, ISNSEventHandler eventHandler, boolean isFriend)
    {
        int operCode = 2;
        long[] data = null;
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            // A failed read is logged. data then stays null, so no list is attached, and the
            // status still comes from handleUICallBackResponse.
            try
            {
                operCode = extras.getInt("sns_sdk_operate_code", 2);
                if (operCode == 0)
                {
                    data = extras.getLongArray("sns_sdk_key_user_id_list");
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "api.handleUICallBackForShowFriendSelect() exception.", e);
            }
        }

        UserSelectResp response;
        if (isFriend)
        {
            response = new FriendSelectResp();
        }
        else
        {
            response = new ContactSelectResp();
        }
        if (operCode == 0 && data != null && data.length > 0)
        {
            List<Long> resultList = new ArrayList<>();
            for (long uid : data)
            {
                resultList.add(Long.valueOf(uid));
            }
            response.userList = resultList;
        }

        handleUICallBackResponse(extras, eventHandler, response);
    }

    /**
     * groupId is copied only together with a non-empty user list, so a success with no ids leaves
     * both groupId and userList unset.
     */
    public static void handlerUICallBackForGroupSelector(Intent intent, ISNSEventHandler eventHandler)
    {
        int operCode = 2;
        long groupId = 0L;
        long[] data = null;

        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            try
            {
                operCode = extras.getInt("sns_sdk_operate_code", 2);
                if (operCode == 0)
                {
                    data = extras.getLongArray("sns_sdk_key_user_id_list");
                    groupId = extras.getLong("sns_sdk_key_group_id");
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "api.handlerUICallBackForGroupSelector() exception.", e);
            }
        }
        GroupSelectResp response = new GroupSelectResp();
        if (operCode == 0 && data != null && data.length > 0)
        {
            response.groupId = groupId;
            List<Long> resultList = new ArrayList<>();
            for (long uid : data)
            {
                resultList.add(Long.valueOf(uid));
            }
            response.userList = resultList;
        }

        handleUICallBackResponse(extras, eventHandler, response);
    }

    /**
     * Has no payload of its own: the CommonResp receives only the shared transaction and status
     * fields.
     */
    public static void handleUICallBackCommonResponse(Intent intent, ISNSEventHandler eventHandler)
    {
        Bundle data = intent.getExtras();
        CommonResp response = new CommonResp();
        handleUICallBackResponse(data, eventHandler, response);
    }

    /**
     * The operate code becomes errorCode, so 0 means success and the default 2 covers missing
     * extras or a failure before that read. A missing transaction key reads as null and replaces
     * the empty default. If a later read throws, the values already read are kept.
     */
    private static void handleUICallBackResponse(Bundle extras, ISNSEventHandler eventHandler, BaseResp response)
    {
        String transaction = "";
        int errorCode = 2;
        String errorReason = "";

        if (extras != null)
        {
            try
            {
                transaction = extras.getString("sns_sdk_transaction");
                errorCode = extras.getInt("sns_sdk_operate_code", 2);
                errorReason = extras.getString("sns_sdk_operate_reason");
            }
            catch (Exception e)
            {
                Log.e(TAG, "api.handleUICallBackCommonResponse() exception.", e);
            }
        }
        response.errorCode = errorCode;
        response.errorReason = errorReason;
        response.transaction = transaction;
        // The public decoders can be called directly, without going through handlerIntentHelp, so
        // the handler is checked here again.
        if (eventHandler != null)
        {
            eventHandler.onResp(response);
        }
    }
}
