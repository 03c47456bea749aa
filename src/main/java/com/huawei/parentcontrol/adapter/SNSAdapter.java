/*
 * Wraps the SNS SDK so callers can look up a user's account details by ID and receive the result
 * through IAccountDetailListener. The constructor initialises the SDK factory and creates the API
 * instance that queryAccountDetail later uses, so an adapter must be built before any query, and
 * destory releases the factory afterwards. Each query carries its own AccountDetailHandler, which
 * the SDK calls back with the response. The handler logs the details or an error text from
 * getErrorDescription, then forwards the response with a code that convertErrCode reduces to 0, 1
 * or -1.
 */
package com.huawei.parentcontrol.adapter;

import android.content.Context;

import com.huawei.parentcontrol.utils.Logger;
import com.huawei.sns.sdk.modelbase.BaseResp;
import com.huawei.sns.sdk.modelmsg.UserDetailResp;
import com.huawei.sns.sdk.modelmsg.UserReq;
import com.huawei.sns.sdk.openapi.ISNSEventHandler;
import com.huawei.sns.sdk.openapi.ISNSOpenAPI;
import com.huawei.sns.sdk.openapi.SNSAPIFactory;

/**
 * the adapter class for SNS SDK
 */
public class SNSAdapter {
    /** SNS开放接口实例 */
    private ISNSOpenAPI mApi;
    /** SNSFactory of Service provider  */
    SNSAPIFactory mFactory;

    /**
     * 构造函数
     * @param paramContext 上下文对象
     */
    public SNSAdapter(Context paramContext) {
        // 创建API，获取实例
        mFactory = SNSAPIFactory.getInstance();

        // 初始化
        int ret = mFactory.init(paramContext);
        // The init result is only logged; the API is created below whatever code init returned.
        Logger.d("SNSAdapter", "SNSAPIFactory init result code:" + ret);

        // 获取实例
        mApi = mFactory.createSNSAPI(paramContext, 62000000);
    }

    /**
     * release related data
     */
    public void  destory() {
        // Only the SDK factory obtained in the constructor is released here; mApi is left as it
        // is.
        if (mFactory != null) {
            mFactory.destory();
        }
    }

    /**
     * 查询用户信息
     * @param usrID 查询的用户ID
     * @param cb 查询结果回调
     */
    public void queryAccountDetail(String usrID, IAccountDetailListener cb) {
        UserReq req = new UserReq();

        // The ID must parse as a decimal long. A null or non-numeric value such as "abc" throws
        // NumberFormatException, and the method returns before any request is sent, so the
        // listener is never called for that query.
        try {
            req.userid = Long.parseLong(usrID);
        } catch (NumberFormatException e) {
            Logger.e("SNSAdapter", "queryAccountDetail error: " + e.toString());
            return;
        }

        // The current time in milliseconds, as a string, tags this request's transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());
        // A new handler per request binds this query's own listener, so each response is delivered
        // to the listener of the query that made it.
        req.handler = new AccountDetailHandler(cb);
        // The return value is only logged; the user data itself reaches the caller later through
        // the handler's onResp.
        int ret = mApi.queryUserData(req);

        Logger.d("SNSAdapter", "queryAccountDetail init result code:" + ret);
    }

    /**
     * 接收查询结果的回调入口
     * @see com.huawei.sns.sdk.openapi.ISNSEventHandler
     */
    private class AccountDetailHandler implements ISNSEventHandler {
        /** 外部传入的回调接口 */
        IAccountDetailListener mCb;

        /**
         * 构造函数 - 保存外部回调接口
         * @param cb 外部提供的回调接口
         */
        public AccountDetailHandler(IAccountDetailListener cb) {
            mCb = cb;
        }

        /**
         * 查询动作的回调接口
         * @param rsp 查询的返回结果
         */
        @Override
        public void onResp(BaseResp rsp) {
            // A null response, or one that is not a UserDetailResp, ends here without calling the
            // listener, so the caller receives nothing for it.
            if (rsp == null) {
                Logger.d("SNSAdapter", "onResp ->> return null data.");
                return;
            }

            if(!(rsp instanceof UserDetailResp)) {
                Logger.d("SNSAdapter", "onResp ->> wrong rsp type");
                return;
            }

            UserDetailResp respData = (UserDetailResp)rsp;

            // Code 0 is the success case, matching ERR_OK in getErrorDescription; only then are
            // the user fields written to the debug log.
            if (rsp.errorCode == 0) {
                StringBuffer msgContent = new StringBuffer();
                msgContent.append("userId:");
                msgContent.append(respData.userId);
                msgContent.append("\n");
                msgContent.append("display:");
                msgContent.append(respData.displayName);
                msgContent.append("\n");
                msgContent.append("gender:");
                msgContent.append(respData.gender);
                msgContent.append("\n");
                msgContent.append("imageURL:");
                msgContent.append(respData.imageURL);
                msgContent.append("\n");
                msgContent.append("region:");
                msgContent.append(respData.region);
                msgContent.append("\n");
                msgContent.append("signature:");
                msgContent.append(respData.signature);
                msgContent.append("\n");
                msgContent.append("account:");
                msgContent.append(respData.account);
                msgContent.append("\n");
                msgContent.append("=========================");
                msgContent.append("\n");

                Logger.d("SNSAdapter", "AccountDetailHandler::onResp->> usr detail data: " +
                        msgContent.toString());
            } else {
                // On failure the numeric code is logged as text, e.g. 2 becomes
                // "IErrCode.ERR_COMM(2)".
                Logger.e("SNSAdapter", "AccountDetailHandler::onResp ->> onResp ->> get error: " +
                        getErrorDescription(rsp.errorCode));
            }

            // The listener is called on both success and failure, with the response itself and the
            // converted code; with a null listener the result is only logged.
            if (mCb != null) {
                mCb.onAccountData(respData, convertErrCode(rsp.errorCode));
            }
        }

    }

    /**
     * 获取错误码对应的string序列
     * @param errCodeValue 错误码
     * @return 错误码对应的string序列
     */
    public static String getErrorDescription(int errCodeValue) {
        // Codes outside 0 to 14 keep this default text, e.g. 42 gives "Unknow error(42)". Every
        // mapped text also ends with the code in brackets, so 10 gives "IErrCode.ERR_NETWORK(10)".
        String errorDesc = "Unknow error(" + errCodeValue + ")";

        switch (errCodeValue) {
            case 0:
                errorDesc = "IErrCode.ERR_OK(" + errCodeValue + ")";
                break;

            case 1:
                errorDesc = "IErrCode.ERR_AUTH_DENIED(" + errCodeValue + ")";
                break;

            case 2:
                errorDesc = "IErrCode.ERR_COMM(" + errCodeValue + ")";
                break;

            case 3:
                errorDesc = "IErrCode.ERR_UNSUPPORT(" + errCodeValue + ")";
                break;

            case 4:
                errorDesc = "IErrCode.ERR_NO_APP(" + errCodeValue + ")";
                break;

            case 5:
                errorDesc = "IErrCode.ERR_FORBIDDEN(" + errCodeValue + ")";
                break;

            case 6:
                errorDesc = "IErrCode.ERR_APPVER_LOW(" + errCodeValue + ")";
                break;

            case 7:
                errorDesc = "IErrCode.ERR_SDKVER_LOW(" + errCodeValue + ")";
                break;

            case 8:
                errorDesc = "IErrCode.ERR_USER_CANCEL(" + errCodeValue + ")";
                break;

            case 9:
                errorDesc = "IErrCode.ERR_PARAM(" + errCodeValue + ")";
                break;

            case 10:
                errorDesc = "IErrCode.ERR_NETWORK(" + errCodeValue + ")";
                break;

            case 11:
                errorDesc = "IErrCode.ERR_NO_INIT(" + errCodeValue + ")";
                break;

            case 12:
                errorDesc = "IErrCode.ERR_SYNC(" + errCodeValue + ")";
                break;

            case 13:
                errorDesc = "IErrCode.ERR_ACTIVITY(" + errCodeValue + ")";
                break;

            case 14:
                errorDesc = "IErrCode.ERR_PERMISSION(" + errCodeValue + ")";
                break;

            default:
                break;
        }

        return errorDesc;
    }

    /**
     * 查询账号详情的结果回调
     */
    public interface IAccountDetailListener {
        /**
         * 用户详细数据的回调接口
         * @param respData  用户详细数据
         * @param errCode 查询结果
         */
        void onAccountData(UserDetailResp respData, int errCode);
    }
    /**
     * covert from SNS ErrorCode to self defined return value for up-level
     * module.
     *
     * @param errCodeIn error code from SNS SDK module
     * @return -1 for fail as default
     */
    private int convertErrCode(int errCodeIn) {
        // Starting at -1 makes every code other than 0 and 9 a failure. Code 0 becomes 0, and 9,
        // the parameter error in getErrorDescription, becomes 1. For example, an SDK code of 10
        // reaches the listener as -1.
        int retCode = -1;
        switch (errCodeIn) {
            case 0:
                retCode = 0;
                break;
            case 9:
                retCode = 1;
                break;

            default:
                break;
        }

        return retCode;
    }
}
