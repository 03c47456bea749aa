/*
 * Static helpers that check SDK requests, turn reply bundles into response objects, and fill in
 * the intent that opens an SNS screen. Request checks run in a fixed order: first argument
 * validity (9), then SDK initialisation through SNSAPIFactory (11), then whether the app is
 * installed (4). checkConditionActivity and checkReq each run one check of their own before that
 * chain. handleShowViewIntent picks an action from ShowUIReq.ui and writes any id into the
 * caller's bundle, which createIntent can later attach as extras. Each check returns 0 on success
 * and a non-zero code otherwise.
 */
package com.huawei.sns.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.sns.sdk.modelbase.BaseReq;
import com.huawei.sns.sdk.modelbase.BaseResp;
import com.huawei.sns.sdk.modelmsg.SNSUrlObject;
import com.huawei.sns.sdk.modelmsg.ShowUIReq;
import com.huawei.sns.sdk.modelmsg.UserMsgCountResp;
import com.huawei.sns.sdk.modelmsg.UserSearchResp;

final class SNSOpenAPIHelper
{
    private static String TAG = "SNS_SDK";
    
    /**
     * With a bundle, every field is read from it, so a missing key replaces the caller's
     * transaction with null and reads numbers as 0. Without a bundle, the caller's transaction is
     * kept, the error code becomes 2 and the other fields are left untouched.
     */
    public static UserMsgCountResp getUserMsgCountResp(Bundle data, String transaction)
    {
        UserMsgCountResp resp = new UserMsgCountResp();
        if (data != null)
        {
            resp.transaction = data.getString("sns_sdk_transaction");
            resp.errorCode = data.getInt("errorCode");
            resp.errorReason = data.getString("errorReason");
            resp.msgCount = data.getInt("msgCount");
        }
        else
        {
            resp.transaction = transaction;
            resp.errorCode = 2;
        }
        
        return resp;
    }
    
    /**
     * Works like getUserMsgCountResp, but reads userId as a long, which is 0 when the key is
     * missing.
     */
    public static UserSearchResp getUserSearchResp(Bundle data, String transaction)
    {
        UserSearchResp resp = new UserSearchResp();
        if (data != null)
        {
            resp.transaction = data.getString("sns_sdk_transaction");
            resp.errorCode = data.getInt("errorCode");
            resp.errorReason = data.getString("errorReason");
            resp.userId = data.getLong("userId");
        }
        else
        {
            resp.transaction = transaction;
            resp.errorCode = 2;
        }
        
        return resp;
    }
    
    /**
     * An invalid request yields 9 even when the SDK is also uninitialised or not installed.
     */
    public static int checkValidCondition(BaseReq req, boolean isInstalled)
    {
        if (validArgs(req) != 0)
        {
            return 9;
        }
        int errorCode = checkAPISupport(isInstalled);
        if (errorCode != 0)
        {
            return errorCode;
        }
        return 0;
    }
    
    public static void bindMediaUrlData(Bundle data, SNSUrlObject uo)
    {
        if (uo != null)
        {
            uo.buildToBundle(data);
        }
    }
    
    /**
     * Returns 0 once an action is set, and 9 otherwise. For ui 0 to 3 no id is needed. For ui 4 to
     * 7 param must be positive and is stored under the friend or group key. For example, ui 6 with
     * param 42 sets CHAT_GROUP_DETAIL_VIEW and puts 42 under sns_sdk_key_group_id, while ui 6 with
     * param 0 returns 9 and sets no action.
     */
    public static int handleShowViewIntent(ShowUIReq req, Intent intent, Bundle data, boolean isActivity)
    {
        // This flag is added before ui is examined, so it stays on the intent even when the method
        // later returns 9.
        if (!isActivity)
        {
            intent.addFlags(268435456);
        }
        
        boolean isDone = true;
        switch (req.ui)
        {
            case 0:
                intent.setAction("com.huawei.sns.sdk.MSG_VIEW");
                break;
            case 1:
                intent.setAction("com.huawei.sns.sdk.FRIEND_VIEW");
                break;
            case 2:
                initFamilyGroup(req, intent, data);
                break;
            case 3:
                initCommonGroup(req, intent, data, isActivity);
                break;
            default:
                isDone = false;
        }

        // For ui 0 to 3 a zero or negative param is accepted, because the group helpers take it to
        // mean the list view.
        if (isDone)
        {
            return 0;
        }
        
        // detail views need a positive id
        if (req.param <= 0L)
        {
            return 9;
        }
        
        int errorCode = 0;
        switch (req.ui)
        {
            case 4:
                intent.setAction("com.huawei.sns.sdk.FRIEND_DETAIL_VIEW");
                data.putLong("sns_sdk_key_friend_id", req.param);
                break;
            case 5:
                intent.setAction("com.huawei.sns.sdk.CHAT_FRIEND_DETAIL_VIEW");
                data.putLong("sns_sdk_key_friend_id", req.param);
                break;
            case 6:
                intent.setAction("com.huawei.sns.sdk.CHAT_GROUP_DETAIL_VIEW");
                data.putLong("sns_sdk_key_group_id", req.param);
                break;
            case 7:
                intent.setAction("com.huawei.sns.sdk.ASSISTANT_CHAT_VIEW");
                data.putLong("sns_sdk_key_friend_id", req.param);
                break;
            default:
                errorCode = 9;
        }
        
        return errorCode;
    }
    
    /**
     * A positive param opens one group's detail view and, for a caller that is not an Activity,
     * adds a second flag next to the one added by handleShowViewIntent. Otherwise the list view is
     * set and nothing is written to data.
     */
    public static void initCommonGroup(ShowUIReq req, Intent intent, Bundle data, boolean isActivity)
    {
        if (req.param <= 0L)
        {
            intent.setAction("com.huawei.sns.sdk.COMMON_GROUP_VIEW");
        }
        else
        {
            if (!isActivity)
            {
                intent.addFlags(134217728);
            }
            intent.setAction("com.huawei.sns.sdk.COMMON_GROUP_DETAIL_VIEW");
            data.putLong("sns_sdk_key_group_id", req.param);
        }
    }
    
    /**
     * Same choice as initCommonGroup, but no flag is ever added.
     */
    public static void initFamilyGroup(ShowUIReq req, Intent intent, Bundle data)
    {
        if (req.param <= 0L)
        {
            intent.setAction("com.huawei.sns.sdk.FAMILY_GROUP_VIEW");
        }
        else
        {
            intent.setAction("com.huawei.sns.sdk.FAMILY_GROUP_DETAIL_VIEW");
            data.putLong("sns_sdk_key_group_id", req.param);
        }
    }
    
    /**
     * Returns 0 only when req is non-null and its own checkArgs passes.
     */
    public static int validArgs(BaseReq req)
    {
        return req != null && req.checkArgs() ? 0 : 9;
    }
    
    /**
     * Initialisation is checked first, so an uninitialised SDK reports 11 even when the app is
     * also missing.
     */
    public static int checkAPISupport(boolean isInstalled)
    {
        if (!SNSAPIFactory.getInstance().isInit())
        {
            return 11;
        }
        
        if (!isInstalled)
        {
            return 4;
        }
        return 0;
    }
    
    /**
     * A null response is ignored. Otherwise the code and its translated text overwrite the
     * existing fields.
     */
    public static void responseErrorDesc(BaseResp resp, String transaction, int code)
    {
        if (resp != null)
        {
            resp.transaction = transaction;
            resp.errorCode = code;
            resp.errorReason = SNSSDKUtil.translateErrorCode(code);
        }
    }
    
    /**
     * Logs the reason before returning false, so callers only need to map false to their error
     * code.
     */
    public static boolean isActivity(Context ctx)
    {
        if (ctx == null)
        {
            Log.e(TAG, "SNSOpenAPI, ctx is null.");
            return false;
        }
        if ((ctx instanceof Activity))
        {
            return true;
        }
        Log.e(TAG, "SNSOpenAPI, ctx is not a activity.");
        return false;
    }
    
    /**
     * A non-Activity context yields 13 before the request's arguments are looked at.
     */
    public static int checkConditionActivity(BaseReq req, boolean isInstalled, Context ctx)
    {
        if (!isActivity(ctx))
        {
            return 13;
        }
        return checkValidCondition(req, isInstalled);
    }
    
    /**
     * A request with no handler is rejected with 9 before the shared validity chain runs.
     */
    public static int checkReq(BaseReq req, boolean isInstalled)
    {
        if (req.handler == null)
        {
            return 9;
        }
        return checkValidCondition(req, isInstalled);
    }
    
    /**
     * setPackage limits resolution to the signApp package, and when data is present its entries
     * are copied in as extras.
     */
    public static Intent createIntent(String action, String signApp, Bundle data)
    {
        Intent intent = new Intent(action);
        intent.setPackage(signApp);
        if (data != null)
        {
            intent.putExtras(data);
        }
        return intent;
    }
}
