/*
 * A Runnable that carries one SDK operation to the remote service and, when the answer is late,
 * builds a timeout response for the caller. A task is built either from a typed BaseReq plus an
 * operation type, or from a Bundle whose sns_sdk_operate_type entry supplies the type. run calls
 * executeSDKAIDL, which fetches the remote interface from the SNSOpenImpl and dispatches on the
 * operation type, casting the untyped callback to the matching handler interface. isTimeout
 * compares the current time with the creation timestamp, and executeTimeout sends a response with
 * error code 2 to the same callback.
 */
package com.huawei.sns.sdk.openapi;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.sns.sdk.common.SDKCommon;
import com.huawei.sns.sdk.modelbase.BaseReq;
import com.huawei.sns.sdk.modelbase.BaseResp;
import com.huawei.sns.sdk.modelmsg.CommonReq;
import com.huawei.sns.sdk.modelmsg.CommonResp;
import com.huawei.sns.sdk.modelmsg.DownloadImageReq;
import com.huawei.sns.sdk.modelmsg.DownloadImageResp;
import com.huawei.sns.sdk.modelmsg.FriendListResp;
import com.huawei.sns.sdk.modelmsg.GroupListResp;
import com.huawei.sns.sdk.modelmsg.GroupMemListResp;
import com.huawei.sns.sdk.modelmsg.GroupMemReq;
import com.huawei.sns.sdk.modelmsg.GroupReq;
import com.huawei.sns.sdk.modelmsg.UnreadMsgResp;
import com.huawei.sns.sdk.modelmsg.UserDetailResp;
import com.huawei.sns.sdk.modelmsg.UserReq;

class SDKDataTask implements Runnable
{
    private static final String TAG = "SNS_SDK";
    private static final long TIME_OUT = 7000L;
    private final SNSOpenImpl mOpenImpl;
    /**
     * Untyped handler. Each operation casts it to one specific callback interface, so its runtime
     * type must match mOpType or the cast throws ClassCastException.
     */
    private final Object mCallback;
    /**
     * Only one of mReq and mBundle is set: the first constructor sets mReq, the second sets
     * mBundle. GET_MSG_COUNT and SEARCH_ACCOUNT read only mBundle, and the other operations read
     * only mReq.
     */
    private final Bundle mBundle;
    private final SDKCommon.OperateType mOpType;
    private final BaseReq mReq;
    private final String mPackageName;
    /**
     * Wall-clock milliseconds at construction; isTimeout measures elapsed time from this point.
     */
    private final long creatTaskTime;

    SDKDataTask(SNSOpenImpl openImpl, Object eventHandler, BaseReq baseReq, SDKCommon.OperateType type, String packageName)
    {
        this.mOpenImpl = openImpl;
        this.mCallback = eventHandler;
        this.mReq = baseReq;
        this.mBundle = null;
        this.mOpType = type;
        this.mPackageName = packageName;
        this.creatTaskTime = System.currentTimeMillis();
    }

    /**
     * Derives the operation type from the bundle's int entry through OperateType.valueOf. A null
     * bundle throws NullPointerException at getInt.
     */
    SDKDataTask(SNSOpenImpl openImpl, Object eventHandler, Bundle bundle, String packageName)
    {
        this.mOpenImpl = openImpl;
        this.mCallback = eventHandler;
        this.mReq = null;
        this.mBundle = bundle;
        this.mOpType = SDKCommon.OperateType.valueOf(bundle.getInt("sns_sdk_operate_type"));
        this.mPackageName = packageName;
        this.creatTaskTime = System.currentTimeMillis();
    }

    SDKCommon.OperateType getTaskType()
    {
        return this.mOpType;
    }

    /**
     * True when more than 7000 ms, the TIME_OUT value, have passed, or when the clock reads
     * earlier than the creation time. For example, created at 1000: a check at 8000 gives delta
     * 7000 and false, at 8001 gives 7001 and true, and at 900 gives -100 and true.
     */
    boolean isTimeout()
    {
        long delta = System.currentTimeMillis() - this.creatTaskTime;
        if ((delta < 0L) || (delta > 7000L))
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the response type the operation expects, stamps it with the request's transaction and
     * error code 2, and delivers it through the typed callback. Nothing here catches exceptions,
     * so a RemoteException from onResponse or a failed cast reaches the caller.
     */
    void executeTimeout()
            throws RemoteException
    {
        Log.d("SNS_SDK", "SDKDataTask execute timeout operation! OperateType:" + this.mOpType);
        switch (this.mOpType)
        {
            case QUERY_USER_DATA:
                UserDetailResp userDetailResp = new UserDetailResp();
                bindRespTimeOut(userDetailResp);
                ((ICallBackUserDetailEventHandler) this.mCallback).onResponse(userDetailResp);
                break;
            case QUERY_UNREAD_MSG_COUNT:
                UnreadMsgResp unReadMsgResp = new UnreadMsgResp();
                bindRespTimeOut(unReadMsgResp);
                ((ICallBackUnreadMsgEventHandler) this.mCallback).onResponse(unReadMsgResp);
                break;
            case QUERY_FRIEND_LSIT:
                FriendListResp friendListResp = new FriendListResp();
                bindRespTimeOut(friendListResp);
                ((ICallBackFriendListEventHandler) this.mCallback).onResponse(friendListResp);
                break;
            // All three friend-management operations share the CommonResp reply and the common
            // handler.
            case ADD_FRIEND:
            case ACCEPT_INVITATION:
            case DELETE_FRIEND:
                CommonResp commResp = new CommonResp();
                bindRespTimeOut(commResp);
                ((ICallBackCommonEventHandler) this.mCallback).onResponse(commResp);
                break;
            case QUERY_GROUP_LIST:
                GroupListResp groupListResp = new GroupListResp();
                bindRespTimeOut(groupListResp);
                ((ICallBackGroupEventHandler) this.mCallback).onResponse(groupListResp);
                break;
            case QUERY_GROUP_MEM_LIST:
                GroupMemListResp groupMemListResp = new GroupMemListResp();
                bindRespTimeOut(groupMemListResp);
                ((ICallBackGroupMemEventHandler) this.mCallback).onResponse(groupMemListResp);
                break;
            case DOWNLOAD_IMAGE:
                DownloadImageResp downloadImageResp = new DownloadImageResp();
                bindRespTimeOut(downloadImageResp);
                ((ICallBackDownloadImageEventHandler) this.mCallback).onResponse(downloadImageResp);
                break;
            // For these operations the error is written into the request's own bundle, which is
            // then handed back to the callback.
            case GET_MSG_COUNT:
            case SEARCH_ACCOUNT:
                this.mBundle.putInt("errorCode", 2);
                this.mBundle.putString("errorReason", SNSSDKUtil.translateErrorCode(2) + " TimeOut");
                ((ICallBackDataEventHandler) this.mCallback).onResponse(this.mBundle);
                break;
            // Unknown types only log, so no callback fires for them.
            default:
                Log.d("SNS_SDK", "SDKDataTask executeTimeout. Warning Warning! Unknow OperateType:" + this.mOpType);
        }
    }

    /**
     * Copies the transaction from mReq so the caller can match this reply to its request. It reads
     * mReq, which only the BaseReq constructor sets, so only the mReq-based cases call it.
     */
    private void bindRespTimeOut(BaseResp resp)
    {
        resp.transaction = this.mReq.transaction;
        resp.errorCode = 2;
        resp.errorReason = (SNSSDKUtil.translateErrorCode(2) + " TimeOut");
    }

    /**
     * Returns the remote call's result code, or 2 without any call when getAPI yields null. Each
     * case forwards the request, the callback cast to its interface, and the package name.
     */
    private int executeSDKAIDL()
            throws RemoteException
    {
        // Stays 0 for unknown operation types, which only log.
        int resultCode = 0;
        ISNSSDKOpenAIDL api = this.mOpenImpl.getAPI();
        if (api == null)
        {
            return 2;
        }
        switch (this.mOpType)
        {
            case QUERY_USER_DATA:
                resultCode = api.queryUserData((UserReq) this.mReq, (ICallBackUserDetailEventHandler) this.mCallback,
                        this.mPackageName);
                break;
            case QUERY_UNREAD_MSG_COUNT:
                resultCode = api.queryUnreadMsgCount((CommonReq) this.mReq,
                        (ICallBackUnreadMsgEventHandler) this.mCallback, this.mPackageName);
                break;
            case QUERY_FRIEND_LSIT:
                resultCode = api.queryFriendList((CommonReq) this.mReq,
                        (ICallBackFriendListEventHandler) this.mCallback, this.mPackageName);
                break;
            case ADD_FRIEND:
                resultCode = api.addFriend((UserReq) this.mReq, (ICallBackCommonEventHandler) this.mCallback,
                        this.mPackageName);
                break;
            case ACCEPT_INVITATION:
                resultCode = api.acceptInvitation((UserReq) this.mReq, (ICallBackCommonEventHandler) this.mCallback,
                        this.mPackageName);
                break;
            case DELETE_FRIEND:
                resultCode = api.deleteFriend((UserReq) this.mReq, (ICallBackCommonEventHandler) this.mCallback,
                        this.mPackageName);
                break;
            case QUERY_GROUP_LIST:
                resultCode = api.queryGroupList((GroupReq) this.mReq, (ICallBackGroupEventHandler) this.mCallback,
                        this.mPackageName);
                break;
            case QUERY_GROUP_MEM_LIST:
                resultCode = api.queryGroupMemList((GroupMemReq) this.mReq,
                        (ICallBackGroupMemEventHandler) this.mCallback, this.mPackageName);
                break;
            case DOWNLOAD_IMAGE:
                resultCode = api.downloadImage((DownloadImageReq) this.mReq,
                        (ICallBackDownloadImageEventHandler) this.mCallback, this.mPackageName);
                break;
            case GET_MSG_COUNT:
            case SEARCH_ACCOUNT:
                resultCode = api.queryData(this.mBundle, (ICallBackDataEventHandler) this.mCallback, this.mPackageName);
                break;
            default:
                Log.d("SNS_SDK", "SDKDataTask executeSDKAIDL. Warning Warning! UnKonw OperateType:" + this.mOpType);
        }
        // Logs the code turned into text via translateErrorCode.
        Log.d("SNS_SDK", "SDKDataTask executeSDKAIDL done. OperateType:" + this.mOpType + " resultCode:"
                + SNSSDKUtil.translateErrorCode(resultCode));
        return resultCode;
    }

    /**
     * The result code is discarded. Any exception, including RemoteException and cast failures, is
     * logged and not rethrown, so after a failure this method delivers nothing to the callback.
     */
    public void run()
    {
        try
        {
            executeSDKAIDL();
        }
        catch (Exception e)
        {
            Log.e("SNS_SDK", "SDKDataTask execute " + this.mOpType + " meet Exception!", e);
        }
    }
}
