/*
 * Turns a JSON push message into a Parcelable value object that can be passed between components
 * through a Parcel. The two-argument constructor parses the JSON in a fixed order. It reads
 * command and toUserId first and checks the command against a fixed whitelist and the target
 * against mMyUserId. Only if both pass does it fill the sender fields and, through
 * helpInitMembersByPushMsg, the fields tied to that one command. Any JSON error is logged and
 * leaves the fields not yet reached null. The static parseToUsrId and parseToUsrName read a single
 * field without building an object, and isValid lets an instance holding the current user id check
 * another message.
 */
package com.huawei.parentcontrol.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表明消息中携带的标识消息类型的command信息<br>
 * 和消息中的其它信息<br>
 */
public class PushMessage implements Parcelable {
    /**
     * 用于打印信息的tag
     */
    public static final String TAG = "PushMessage";

    /**
     * 用于标识推送消息类型的字段：请求绑定
     */
    public static final String CMD_REQ_BIND_ACCOUNT = "1001";

    /**
     * 用于标识推送消息类型的字段：解绑成功反馈
     */
    public static final String CMD_RSP_UNBIND_ACCOUNT = "1004";

    /**
     * 用于标识推送消息类型的字段：接收的解绑广播
     */
    public static final String CMD_UNBIND_ACCOUNT_NOTIFY = "1005";

    /**
     * 用于标识推送消息类型的字段：家长请求学生位置信息
     */
    public static final String CMD_REQ_LOCATION = "1006";

    /**
     * 用于标识推送消息类型的字段：获取屏幕消息中面板等
     */
    public static final String CMD_QUERY_STATISTICS_MSG = "1012";

    /**
     * 用于标识推送消息类型的字段：获取屏幕消息中已安装应用列表
     */
    public static final String CMD_QUERY_APP_LIST_MSG = "1013";

    /**
     * 用于标识推送消息类型的字段：手机上报统计信息
     */
    public static final String CMD_REPORT_STATISTICS_MSG = "1011";

    /**
     * 用于标识推送消息类型的字段：手机获取策略信息
     */
    public static final String CMD_QUERY_STRATEGY_MSG = "1021";

    /**
     * 用于标识推送消息类型的字段：手机上报app列表信息
     */
    public static final String CMD_REPORT_APP_LIST = "1015";

    /**
     * 用于标识推送消息类型的字段：手机上报家长使用账号登录商城的异步消息
     */
    public static final String CMD_PUSH_MSG_MARKET = "1026";

    /**
     * 用于标识推送消息类型的字段：手机上报家长使用账号登录商城的结果
     */
    public static final String CMD_PUSH_MSG_MARKET_REPLY = "1027";

    /**
     * 用于标识推送消息类型的字段：手机上报家长发现安装包未卸载消息给手表
     */
    public static final String CMD_SEND_UNUSED_ALERT_NOTIFY = "1028";

    /**
     * 用于标识推送消息类型的字段：手机上报手表发起的地理围栏通知
     */
    public static final String CMD_GEO_FENCE_NOTIFY = "1029";

    /**
     * 用于标识推送消息类型的字段：同意请求安装APP
     */
    public static final String CMD_AGREE_CONFIG = "1024";

    /**
     * 用于标识推送消息类型的字段：显示协议框
     */
    public static final String CMD_SEND_CONTRACT = "1025";

    /**
     * 用于标识推送消息类型的字段：推送消息丢失
     */
    public static final String CMD_PUSH_MSG_MISSED = "2009";

    /**
     * 用于标识推送消息类型的字段：请求账号是否同意责任条款
     */
    public static final String CMD_REQUEST_AGREE = "1023";

    /**
     * 用于标识推送消息类型的字段：定位请求结果通知家长
     */
    public static final String CMD_SEND_POSITION_RESULT_NOTIFY = "1035";

    /**
     * 用于标识推送消息类型的字段：家长通知手表安装APP
     */
    public static final String CMD_INSTALL_REQUEST = "1031";

    /**
     * 用于标识推送消息类型的字段：手表同意安装响应
     */
    public static final String CMD_INSTALL_REPLY = "1032";

    /**
     * 用于标识推送消息类型的字段：家长判断手表是否支持远程安装
     */
    public static final String CMD_PARENT_SUPPORT_REMOTE_INSTALL_REQUEST = "1033";

    /**
     * 用于标识推送消息类型的字段：手表回复是否支持远程安装
     */
    public static final String CMD_PARENT_SUPPORT_REMOTE_INSTALL_REPLY = "1034";

    /**
     * 用于标识推送消息类型的字段：上报状态消息
     */
    public static final String CMD_REPORT_STATE = "1019";

    /**
     * 用于标识推送消息类型的字段：查询灭屏消息的状态
     */
    public static final String CMD_QUERY_STUDENT_STATE = "1020";

    /**
     * 用于标识推送消息类型的字段：应用策略
     */
    public static final String CMD_APPLY_STRATEGY_MSG = "1022";

    /**
     * 用于标识推送消息类型的字段，在param中使用到
     */
    public static final String COMMAND = "command";

    /**
     * 用于标识推送消息类型的字段，在param中使用到
     */
    public static final String TO_USR_ID = "toUserId";

    /**
     * 用于标识推送消息类型的字段，在param中使用到
     */
    public static final String TO_USR_NAME = "toUserName";

    /**
     * 用于标识推送消息类型的字段，在param中使用到
     */
    public static final String FROM_USR_NAME = "fromUserName";

    /**
     * 用于标识推送消息类型的字段，在param中使用到
     */
    public static final String FROM_NICK_NAME = "fromNickName";

    /**
     * 用于标识推送消息类型的字段，在param中使用到
     */
    public static final String FROM_USR_ID = "fromUserId";

    /**
     * 用于标识推送消息类型的字段，在param中使用到
     */
    public static final String PUSH_CODE = "pushCode";

    /**
     * 用于标识发送方AppId字段
     */
    private static final String FROM_APPID = "fromAppId";

    /**
     * 用于标识设备类别字段
     */
    private static final String FROM_USER_DEVICE = "fromUserDevice";

    /**
     * 用于接收方反馈是否同意解绑的字段
     */
    private static final String RSP_IS_AGREE = "isAgree";

    /**
     * 用于手表请求策略的字段
     */
    private static final String STRATEGY_TYPE = "strategyType";

    /**
     * 用于标识推送消息中错误信息字段
     */
    private static final String ERR_CODE = "errorCode";

    /**
     * 用于标识推送消息丢失字段
     */
    private static final String FAILED_PUSH_CODE = "failCommand";

    /**
     * 用于标识推送消息中的头像字段
     */
    private static final String FROM_PORTRAIT = "fromPortrait";

    /**
     * 用于标识推送消息中的附加字段
     */
    private static final String MESSAGE = "message";

    /**
     * 用于远程安装中中包名字段
     */
    private static final String INSTALL_PACKAGE_NAME = "packageName";

    /**
     * 用于远程安装中中App名字段
     */
    private static final String INSTALL_APP_NAME = "appName";

    /**
     * 用于远程安装中标识手表是否支持的字段
     */
    private static final String PARENT_SUPPORT_REMOTE_INSTALL = "isSupportRemoteInstall";

    /**
     * 命令字信息
     */
    private String mCommand = null;

    /**
     * 是否同意责任条款标识
     */
    private String mIsAgree = null;

    /**
     * 纬度
     */
    private String mLatitude = null;

    /**
     * 经度
     */
    private String mLongitude = null;

    /**
     * 错误码
     */
    private String mErrorCode = null;

    /**
     * 消息发送的用户ID
     */
    private String mFromUserId = null;

    /**
     * 消息发送方的用户名
     */
    private String mFromUsername = null;

    /**
     * 消息发送的AppId
     */
    private String mFromAppId = null;

    /**
     * 消息的接收用户ID
     */
    private String mToUserId = null;

    /**
     * 推送码信息
     */
    private String mPushCode = null;

    /**
     * 当前推送消息的所属usrId
     */
    private String mMyUserId = null;

    /**
     * 推送丢失的命令字信息
     */
    private String mFailedCmd = null;

    /**
     * 消息发送方的昵称
     */
    private String mFromNickName = null;

    /**
     * 消息的接收用户名
     */
    private String mToUseName = null;

    /**
     * 标识手表请求的命令字类型
     */
    private String mStrategyType = null;

    /**
     * 设备信息
     */
    private String mFromUserDevice = null;

    /**
     * 推送消息额外信息
     */
    private String mMessage = null;

    /**
     * 远程安装中包名信息
     */
    private String mInstallPackageName = null;

    /**
     * 远程安装中App名字信息
     */
    private String mInstallAppName = null;

    /**
     * 远程安装中标识手表是否支持的信息
     */
    private String mIsParentSupportRemoteInstall = null;

    /**
     * 标识消息发送方头像信息
     */
    private String mFromPortrait = null;

    /**
     * 用于接收消息的Parcelable.Creator获取消息本身
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            PushMessage newPushMessage = new PushMessage();

            // A null source gives back a message whose every field is null instead of throwing, so
            // callers still get a usable object.
            if (source == null) {
                ParentControlLogger.logWarn(TAG, "createFromParcel -> get null params");
                return newPushMessage;
            }

            // Reads must follow exactly the order of writes in writeToParcel: twenty-one strings, from
            // command to fromPortrait. If a field is added, removed or moved on one side only,
            // every later value lands in the wrong member.
            newPushMessage.mCommand = source.readString();
            newPushMessage.mIsAgree = source.readString();
            newPushMessage.mLatitude = source.readString();
            newPushMessage.mLongitude = source.readString();
            newPushMessage.mErrorCode = source.readString();
            newPushMessage.mFromUserId = source.readString();
            newPushMessage.mFromUsername = source.readString();
            newPushMessage.mFromAppId = source.readString();
            newPushMessage.mToUserId = source.readString();
            newPushMessage.mPushCode = source.readString();
            newPushMessage.mMyUserId = source.readString();
            newPushMessage.mFailedCmd = source.readString();
            newPushMessage.mFromNickName = source.readString();
            newPushMessage.mToUseName = source.readString();
            newPushMessage.mStrategyType = source.readString();
            newPushMessage.mFromUserDevice = source.readString();
            newPushMessage.mMessage = source.readString();
            newPushMessage.mInstallPackageName = source.readString();
            newPushMessage.mInstallAppName = source.readString();
            newPushMessage.mIsParentSupportRemoteInstall = source.readString();
            newPushMessage.mFromPortrait = source.readString();
            return newPushMessage;
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    /**
     * PushMessage
     */
    public PushMessage() {
    }

    /**
     * The message is parsed before myUserId is stored, so during parsing mMyUserId is still null
     * and isValidMsg takes its null branch, accepting any toUserId. Within this class the
     * target-user check can then reject a message only through a later isValid call.
     */
    public PushMessage(String message, String myUserId) {
        initMembersByPushMsg(message);
        mMyUserId = myUserId;
    }

    /**
     * 获取描述文件，一般返回0
     * @return int 0
     */
    @Override
    public int describeContents() {
        // Zero because the parcel carries only strings and no file descriptors.
        return 0;
    }

    /**
     * 初始化需要的信息
     */
    private void helpInitMembersByPushMsg(JSONObject pushMessage) {
        // One holder is reused for every raw value, and each value is type-checked before it is
        // cast.
        Object jsonValue = null;
        try {
            // Exactly one of these branches runs, chosen by mCommand, so each command fills only
            // its own extra fields. For example, command "4004" matches isUnBindRspCmd and reads
            // isAgree and errorCode, while "2009" reads only failCommand.
            if (isUnBindRspCmd(mCommand)) {
                // get throws JSONException when the key is absent, which jumps straight to the
                // catch, so errorCode, message and fromPortrait are then not read. A non-string
                // isAgree is skipped and leaves mIsAgree null.
                jsonValue = pushMessage.get(RSP_IS_AGREE);
                if (jsonValue instanceof String) {
                    mIsAgree = (String) jsonValue;
                }

                // getString turns a non-string value into its text, so a number 0 becomes "0". A
                // missing key throws and ends the parsing here.
                mErrorCode = pushMessage.getString(ERR_CODE);
            } else if (isPushMsgMissedCmd(mCommand)) {
                // A missing failCommand throws like isAgree above, and message and fromPortrait
                // are then skipped.
                jsonValue = pushMessage.get(FAILED_PUSH_CODE);
                if (jsonValue instanceof String) {
                    mFailedCmd = (String) jsonValue;
                }
            } else if (isStrategyCmd(mCommand)) {
                // Only "1021" reaches this branch. The strategy commands 4036 to 4041 pass
                // isValidCommand but end in the unknown-command branch, so mStrategyType stays
                // null for them.
                jsonValue = pushMessage.get(STRATEGY_TYPE);
                if (jsonValue instanceof String) {
                    mStrategyType = (String) jsonValue;
                }
            } else if (isInstallReplyCmd(mCommand)) {
                //包名,App名字，是否同意
                mInstallPackageName = pushMessage.optString(INSTALL_PACKAGE_NAME, "");
                // optString with a fallback never throws, so a missing key yields "" instead of
                // null and parsing carries on to message and fromPortrait.
                mInstallAppName = pushMessage.optString(INSTALL_APP_NAME, "");
                mIsAgree = pushMessage.optString(RSP_IS_AGREE, "");
            } else if (isParentSupportRemoteInstallCmd(mCommand)) {
                //手表是否支持
                mIsParentSupportRemoteInstall = pushMessage.optString(PARENT_SUPPORT_REMOTE_INSTALL);
            } else {
                // Every accepted command with no extra fields ends here, for example bind "1001"
                // or location "1006". It only logs, and the message and fromPortrait steps below
                // still run.
                ParentControlLogger.logError(TAG, "unknown command");
            }

            // The has() check avoids the exception get would throw for a missing optional key. A
            // value that is present but not a string leaves mMessage null.
            if (pushMessage.has(MESSAGE)) {
                jsonValue = pushMessage.get(MESSAGE);
                if (jsonValue instanceof String) {
                    mMessage = (String) jsonValue;
                }
            }

            // Handled the same way as message: the value is read only when present, and a
            // non-string value leaves the field null.
            if (pushMessage.has(FROM_PORTRAIT)) {
                jsonValue = pushMessage.get(FROM_PORTRAIT);
                if (jsonValue instanceof String) {
                    mFromPortrait = (String) jsonValue;
                }
            }
        } catch (JSONException e) {
            // Any earlier throw skips every later step, and fields set before it keep their
            // values.
            ParentControlLogger.logWarn(TAG, "initMembersByPushMsg ->> parse the content error.");
        }
    }

    /**
     * 解析推送消息并初始化成员
     */
    private void initMembersByPushMsg(String pushMessage) {
        JSONObject jsonObject = null;
        try {
            // Text that is not a JSON object throws here, before any field is set, leaving the
            // whole message null-filled.
            jsonObject = new JSONObject(pushMessage);
            //解析cmd
            mCommand = jsonObject.optString(COMMAND);
            //解析目标用户ID
            mToUserId = jsonObject.optString(TO_USR_ID);
            //判断是否有效命令字件以及目标用户是否是当前用户，任一不成功就不再解析消息内容
            if (!isValidCommand(mCommand) || !isValidMsg(mToUserId)) {
                // A rejected message keeps only mCommand and mToUserId, and every other parsed
                // field stays null.
                return;
            }

            //目标用户名
            mToUseName = jsonObject.optString(TO_USR_NAME, "");
            //发送方的用户ID
            mFromUserId = jsonObject.optString(FROM_USR_ID);
            //发送方的用户名
            mFromUsername = jsonObject.optString(FROM_USR_NAME);
            //发送方的AppId
            mFromAppId = jsonObject.optString(FROM_APPID);
            //推送码
            mPushCode = jsonObject.optString(PUSH_CODE);
            //设备信息
            mFromUserDevice = jsonObject.optString(FROM_USER_DEVICE);
            // The sender fields use optString, so missing keys become "" here, unlike in a
            // rejected message, where they stay null.
            mFromNickName = jsonObject.optString(FROM_NICK_NAME);
            // The helper runs last because it branches on mCommand, which must already be set.
            helpInitMembersByPushMsg(jsonObject);
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "initMembersByPushMsg ->> parse the content error.");
        }
    }

    /**
     * @return boolean is bind command
     */
    private boolean isBindReqCmd(String szCmd) {
        if (TextUtils.isEmpty(szCmd)) {
            ParentControlLogger.logWarn(TAG, "isBindReqCmd -> get null params");
            return false;
        }
        // Each of these checks accepts the 1xxx constant and a matching 4xxx code, so "1001" and
        // "4001" are both bind requests.
        return CMD_REQ_BIND_ACCOUNT.equals(szCmd) || "4001".equals(szCmd);
    }

    private boolean isInstallReplyCmd(String szCmd) {
        if (TextUtils.isEmpty(szCmd)) {
            ParentControlLogger.logWarn(TAG, "isInstallReplyCmd -> get null params");
            return false;
        }
        // The install reply is "1032" or "4032". The request constant CMD_INSTALL_REQUEST ("1031")
        // is not accepted here.
        return CMD_INSTALL_REPLY.equals(szCmd) || "4032".equals(szCmd);
    }

    /**
     * check if there are other cmd
     * @return boolean if has other valid cmd return true
     */
    private boolean isOtherCmd(String cmd) {
        //手表上报消息
        if (isNeedReportState(cmd)) {
            return true;
        }

        if (isRequestAgreeConfig(cmd)) {
            return true;
        }

        //弹出协议框
        if (isRequestContractConfig(cmd)) {
            return true;
        }

        //安装命令字件
        if (isPushMsgInstallCmd(cmd)) {
            return true;
        }

        //安装回复
        if (isInstallReplyCmd(cmd)) {
            return true;
        }

        //是否支持远程安装
        if (isParentSupportRemoteInstallCmd(cmd)) {
            return true;
        }

        //请求策略
        if (isRequestStrategy(cmd)) {
            return true;
        }

        // Reached only when none of the seven checks above matched, so the command is rejected.
        ParentControlLogger.logWarn(TAG, "isValidCommand ->> get unkown cmd: " + cmd);
        return false;
    }

    private boolean isParentSupportRemoteInstallCmd(String cmd) {
        // There is no empty check, but equals on the constant returns false for null. Only the
        // reply "1034" matches, not the request "1033".
        return CMD_PARENT_SUPPORT_REMOTE_INSTALL_REPLY.equals(cmd);
    }

    /**
     * @return boolean is push missed cmd
     */
    private boolean isPushMsgMissedCmd(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isPushMsgMissedCmd -> get null params");
            return false;
        }
        return CMD_PUSH_MSG_MISSED.equals(cmd);
    }

    /**
     * @return boolean is request strage cmd
     */
    private boolean isRequestStrategy(String cmd) {
        // Codes 4036 to 4038 count as one group and 4039 and 4041 as another, and either group
        // makes the result true.
        boolean isRequestUnlock = "4038".equals(cmd)
                || "4037".equals(cmd)
                || "4036".equals(cmd);

        boolean isRequestUsage = "4039".equals(cmd)
                || "4041".equals(cmd);

        return isRequestUnlock || isRequestUsage;
    }

    /**
     * @return boolean is un bind reply command
     */
    private boolean isUnBindRspCmd(String szCmd) {
        if (TextUtils.isEmpty(szCmd)) {
            ParentControlLogger.logWarn(TAG, "isUnBindRspCmd -> get null params");
            return false;
        }
        // Three codes mean an unbind reply: "1004", "4004" and "4043".
        return CMD_RSP_UNBIND_ACCOUNT.equals(szCmd) || "4004".equals(szCmd)
                || "4043".equals(szCmd);
    }

    /**
     * @return boolean is un bind msg cmd
     */
    private boolean isUnbindMsgCmd(String szCmd) {
        // Only null is screened, since an empty string simply fails the equals check below.
        if (szCmd == null) {
            ParentControlLogger.logWarn(TAG, "isUnbindMsgCmd -> get null params");
            return false;
        }
        return CMD_UNBIND_ACCOUNT_NOTIFY.equals(szCmd);
    }

    /**
     * 判断是否有效的命令字件
     * @return boolean if has valid command return TRUE
     */
    private boolean isValidCommand(String cmd) {
        // The whitelist starts by rejecting a null or empty command.
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isValidCommand ->> get null cmd.");
            return false;
        }

        // The checks run in sequence and the first match returns true, so their order does not
        // change the result. Commands outside this chain and isOtherCmd are rejected, for example
        // CMD_APPLY_STRATEGY_MSG "1022", CMD_INSTALL_REQUEST "1031" and CMD_REPORT_STATE "1019".
        ParentControlLogger.logDebug(TAG, "isValidCommand ->> get cmd: " + cmd);
        //绑定
        if (isBindReqCmd(cmd)) {
            return true;
        }

        //解绑回复
        if (isUnBindRspCmd(cmd)) {
            return true;
        }

        //解绑
        if (isUnbindMsgCmd(cmd)) {
            return true;
        }

        //请求位置
        if (isLocationReqCmd(cmd)) {
            return true;
        }

        //推送失败
        if (isPushMsgMissedCmd(cmd)) {
            return true;
        }

        //上报应用使用情况
        if (isNeedReportStatistics(cmd)) {
            return true;
        }

        //上报软件列表
        if (isNeedReportAppList(cmd)) {
            return true;
        }

        //策略
        if (isStrategyCmd(cmd)) {
            return true;
        }
        // The remaining accepted commands are grouped in isOtherCmd, which logs and returns false
        // when none match.
        return isOtherCmd(cmd);
    }

    /**
     * @return boolean 跟当前供手机使用的usrId是否有效
     */
    private boolean isValidMsg(String szToUser) {
        // 这里不作为判断依据，只打印日志
        if (mMyUserId == null) {
            // With no current user id, the target is only logged and the message is accepted.
            ParentControlLogger.logError(TAG, "isValidMsg ->> is valid message, while current usrId not get, target: "
                    + szToUser);
            return true;
        }

        //目标用户与当前用户是否一致
        if (mMyUserId.equals(szToUser)) {
            // This is an exact, case-sensitive match, so a missing toUserId, parsed as "", fails
            // unless mMyUserId is also "".
            return true;
        } else {
            ParentControlLogger.logWarn(TAG, "isValidMsg ->> is invalid message, target: " + szToUser);
            return false;
        }
    }

    /**
     * 对消息中的目标用户ID信息进行解析
     * @return String 目标用户ID信息
     */
    public static String parseToUsrId(String message) {
        // The result is "" when the text is not JSON, when the key is missing (get throws) or when
        // the value is not a string. For example, {"toUserId":123} returns "".
        String jsonValue = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message);
            Object value = jsonObject.get(TO_USR_ID);

            if (value instanceof String) {
                jsonValue = (String) value;
            }
        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "parseToUsrId ->> parse the content error.");
        }
        return jsonValue;
    }

    /**
     * 对消息中的目标用户名信息进行解析
     * @return String 目标用户名信息
     */
    public static String parseToUsrName(String message) {
        String jsonValue = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(message);
            // Handled like parseToUsrId: a missing key throws into the catch, and a non-string
            // value maps to "".
            Object value = jsonObject.get(TO_USR_NAME);
            jsonValue = value instanceof String ? (String) value : "";

        } catch (JSONException e) {
            ParentControlLogger.logWarn(TAG, "parseToUsrName ->> parse the content error.");
        }
        return jsonValue;
    }

    /**
     * @return String 命令字信息
     */
    public String getCommand() {
        return mCommand;
    }

    /**
     * @return String 错误码信息
     */
    public String getErrorCode() {
        // This is set only for an unbind reply, and it stays null for every other command.
        return mErrorCode;
    }

    /**
     * @return String 推送丢失的命令字信息
     */
    public String getFailedCmd() {
        // This is set only for command "2009" when failCommand holds a string.
        return mFailedCmd;
    }

    /**
     * @return String AppId
     */
    public String getFromAppId() {
        return mFromAppId;
    }

    /**
     * @return String nickName
     */
    public String getFromNickName() {
        return mFromNickName;
    }

    /**
     * @return String 头像信息
     */
    public String getFromPortrait() {
        return mFromPortrait;
    }

    /**
     * @return String 设备信息
     */
    public String getFromUserDevice() {
        return mFromUserDevice;
    }

    /**
     * @return String 信息发送的用户ID
     */
    public String getFromUserId() {
        return mFromUserId;
    }

    /**
     * @return String 信息发送方的用户名
     */
    public String getFromUsername() {
        return mFromUsername;
    }

    /**
     * @return String 远程安装中App名字信息
     */
    public String getInstallAppName() {
        return mInstallAppName;
    }

    /**
     * @return String 远程安装中包名信息
     */
    public String getInstallPackageName() {
        return mInstallPackageName;
    }

    /**
     * @return String 是否同意责任条款
     */
    public String getIsAgree() {
        // This is filled by an unbind reply (null if isAgree is not a string) and by an install
        // reply ("" if missing).
        return mIsAgree;
    }

    /**
     * @return String 手表是否支持远程安装信息
     */
    public String getIsParentSupportRemoteInstall() {
        // This is "" when a "1034" message lacks the field, and null for every other command.
        return mIsParentSupportRemoteInstall;
    }

    /**
     * @return String 纬度
     */
    public String getLatitude() {
        return mLatitude;
    }

    /**
     * @return String 经度
     */
    public String getLongitude() {
        return mLongitude;
    }

    /**
     * @return String 消息
     */
    public String getMessage() {
        // This is null unless the JSON held a string message or setMessage was called.
        return mMessage;
    }

    /**
     * @return String 消息的所属userId
     */
    public String getMyUserId() {
        // This is the value given to the constructor or read from a parcel, and it is null for the
        // no-argument constructor.
        return mMyUserId;
    }

    /**
     * @return String 推送码信息
     */
    public String getPushCode() {
        return mPushCode;
    }

    /**
     * @return String 手表请求策略的命令字信息
     */
    public String getStrategyType() {
        // This is filled only for command "1021" with a string strategyType.
        return mStrategyType;
    }

    /**
     * @return String 消息的目标用户ID
     */
    public String getToUserId() {
        // This is "" when the key was missing, since optString is used, and it is also kept for
        // rejected messages.
        return mToUserId;
    }

    /**
     * @return String 消息的目标用户name
     */
    public String getToUserName() {
        // This is "" for an accepted message that lacks the key, and null when the message was
        // rejected before this field was read.
        return mToUseName;
    }

    /**
     *  check if request location
     * @return boolean 是否是位置请求命令字件
     */
    public boolean isLocationReqCmd(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isLocationReqCmd -> get null params");
            return false;
        }
        // Both the constant "1006" and "4006" count as a location request.
        return CMD_REQ_LOCATION.equals(cmd) || "4006".equals(cmd);
    }

    /**
     * @return boolean 是否有上报应用列表命令字件
     */
    public boolean isNeedReportAppList(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isNeedReportAppList -> get null params");
            return false;
        }
        return CMD_REPORT_APP_LIST.equals(cmd) || "4015".equals(cmd);
    }

    public boolean isNeedReportState(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isNeedReportState -> get null params");
            return false;
        }
        // This matches CMD_QUERY_STUDENT_STATE ("1020"), not CMD_REPORT_STATE ("1019").
        return CMD_QUERY_STUDENT_STATE.equals(cmd);
    }

    /**
     * @return boolean 是否有上报统计信息命令字件
     */
    public boolean isNeedReportStatistics(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isNeedReportStatistics -> get null params");
            return false;
        }
        return CMD_REPORT_STATISTICS_MSG.equals(cmd) || "4011".equals(cmd);
    }

    /**
     * @return boolean 是否有安装命令字件
     */
    public boolean isPushMsgInstallCmd(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isPushMsgInstallCmd -> get null params");
            return false;
        }
        // This matches CMD_PUSH_MSG_MARKET ("1026") or "4026".
        return CMD_PUSH_MSG_MARKET.equals(cmd) || "4026".equals(cmd);
    }

    /**
     * @return boolean 是否是是否同意安装
     */
    public boolean isRequestAgreeConfig(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isRequestAgreeConfig -> get null params");
            return false;
        }
        return CMD_REQUEST_AGREE.equals(cmd);
    }

    /**
     * @return boolean is request config or not
     */
    public boolean isRequestContractConfig(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isRequestContractConfig -> get null params");
            return false;
        }
        return CMD_SEND_CONTRACT.equals(cmd);
    }

    /**
     * @return boolean 手表是否请求策略
     */
    public boolean isStrategyCmd(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            ParentControlLogger.logWarn(TAG, "isStrategyCmd -> get null params");
            return false;
        }
        // Only "1021" matches, so the 4036 to 4041 strategy codes are handled by isRequestStrategy
        // instead.
        return CMD_QUERY_STRATEGY_MSG.equals(cmd);
    }

    /**
     * @return boolean 消息是否属于当前账号
     */
    public boolean isValid(PushMessage targetMessage) {
        // The target's toUserId and command are checked against this instance's mMyUserId, user
        // first, and each check logs on failure. A null targetMessage throws NullPointerException.
        return isValidMsg(targetMessage.mToUserId) && isValidCommand(targetMessage.mCommand);
    }

    /**
     * @param value AppId
     */
    public void setFromAppId(String value) {
        mFromAppId = value;
    }

    /**
     * @param value nickName
     */
    public void setFromNickName(String value) {
        mFromNickName = value;
    }

    /**
     * @param value 头像参数
     */
    public void setFromPortrait(String value) {
        mFromPortrait = value;
    }

    /**
     * @param value 设备信息
     */
    public void setFromUserDevice(String value) {
        mFromUserDevice = value;
    }

    /**
     * @param value 远程安装中App名字信息
     */
    public void setInstallAppName(String value) {
        mInstallAppName = value;
    }

    /**
     * @param value 远程安装中包名信息
     */
    public void setInstallPackageName(String value) {
        mInstallPackageName = value;
    }

    /**
     * @param value 手表是否支持远程安装信息
     */
    public void setIsParentSupportRemoteInstall(String value) {
        mIsParentSupportRemoteInstall = value;
    }

    /**
     * @param message 消息
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // A null destination writes nothing, so reading the parcel back would not find these
        // strings.
        if (dest == null) {
            ParentControlLogger.logWarn(TAG, "writeToParcel -> get null params");
            return;
        }

        // Keep this order identical to createFromParcel, which reads the same twenty-one strings in
        // sequence.
        dest.writeString(mCommand);
        dest.writeString(mIsAgree);
        dest.writeString(mLatitude);
        dest.writeString(mLongitude);
        dest.writeString(mErrorCode);
        dest.writeString(mFromUserId);
        dest.writeString(mFromUsername);
        dest.writeString(mFromAppId);
        dest.writeString(mToUserId);
        dest.writeString(mPushCode);
        dest.writeString(mMyUserId);
        dest.writeString(mFailedCmd);
        dest.writeString(mFromNickName);
        dest.writeString(mToUseName);
        dest.writeString(mStrategyType);
        dest.writeString(mFromUserDevice);
        dest.writeString(mMessage);
        dest.writeString(mInstallPackageName);
        dest.writeString(mInstallAppName);
        dest.writeString(mIsParentSupportRemoteInstall);
        dest.writeString(mFromPortrait);
    }
}
