/*
 * Implements ISNSOpenAPI for one caller context and channel, sharing the factory's SNSOpenImpl
 * connection. Each method first runs a helper check and returns its nonzero code unchanged. Data
 * queries then stamp the channel on the request and pass SNSOpenImpl an AIDL callback stub that
 * forwards the reply to req.handler. UI operations instead build a Bundle with bundleCommonData
 * and start an activity in the hwid package. The sync* methods return a response object directly
 * and fill in an error description when the check fails.
 */
package com.huawei.sns.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.sns.sdk.common.SDKCommon;
import com.huawei.sns.sdk.modelmsg.CommonReq;
import com.huawei.sns.sdk.modelmsg.CreateGroupReq;
import com.huawei.sns.sdk.modelmsg.FriendListResp;
import com.huawei.sns.sdk.modelmsg.GroupListResp;
import com.huawei.sns.sdk.modelmsg.GroupMemListResp;
import com.huawei.sns.sdk.modelmsg.GroupMemReq;
import com.huawei.sns.sdk.modelmsg.GroupReq;
import com.huawei.sns.sdk.modelmsg.MsgReq;
import com.huawei.sns.sdk.modelmsg.SNSUrlObject;
import com.huawei.sns.sdk.modelmsg.ShowUIReq;
import com.huawei.sns.sdk.modelmsg.UnreadMsgResp;
import com.huawei.sns.sdk.modelmsg.UserDetailResp;
import com.huawei.sns.sdk.modelmsg.UserReq;
import com.huawei.sns.sdk.modelmsg.UserSearchReq;

final class SNSOpenAPI implements ISNSOpenAPI {
	private static final String TAG = "SNS_SDK";

	// 用户包名
	private final String packageName;

	// 调用API所在功能模块渠道
	private final int channel;

	/**
	 * Owned by SNSAPIFactory and shared by all instances; nothing here destroys it, so
	 * SNSAPIFactory.destory leaves this reference pointing at a torn-down connection.
	 */
	private final SNSOpenImpl mSNSOpenImpl;

	private static final String HWID_PACKAGE = "com.huawei.hwid";

	private final Context mContext;

	private final String activityClassName;

	SNSOpenAPI(Context ctx, SNSOpenImpl mSNSOpenImpl, int channel,String packageName) {
		this.mContext = ctx;
		this.mSNSOpenImpl = mSNSOpenImpl;
		// The runtime class of ctx, such as the concrete Activity subclass, is sent as
		// sns_sdk_activity_className with each UI request.
		this.activityClassName = ctx.getClass().getName();
		this.packageName = packageName;
		this.channel = channel;
	}

	@Override
	public boolean isAppInstalled() {
		return SNSAPIFactory.isAppInstalled(mContext);
	}

	@Override
	public int queryUserData(final UserReq req) {
		// 条件检查
		int resultCode = SNSOpenAPIHelper.checkValidCondition(req,
				isAppInstalled());
		if (resultCode != 0) {
			return resultCode;
		}

		req.setChannel(channel);

		// 回调处理
		ICallBackUserDetailEventHandler callBack = new ICallBackUserDetailEventHandler.Stub() {

			// When invoked from another process, this runs on a binder thread rather than the main
			// thread, and the response is dropped when req.handler is null.
			@Override
			public void onResponse(UserDetailResp resp) {
				if(req.handler!= null) {
					req.handler.onResp(resp);
				}
			}
		};

		return mSNSOpenImpl.queryUserData(req, callBack,packageName);
	}

	@Override
	public int queryUnreadMsgCount(final CommonReq req) {
		// 条件检查
		int resultCode = SNSOpenAPIHelper.checkValidCondition(req,
				isAppInstalled());
		if (resultCode != 0) {
			return resultCode;
		}

		req.setChannel(channel);

		// 回调处理
		ICallBackUnreadMsgEventHandler callBack = new ICallBackUnreadMsgEventHandler.Stub() {

			@Override
			public void onResponse(UnreadMsgResp resp) {
				if(req.handler!= null) {
					req.handler.onResp(resp);
				}
			}
		};

		return mSNSOpenImpl.queryUnreadMsgCount(req, callBack,packageName);
	}

	@Override
	public int getUserMsgCount(final UserReq req) {
		// 条件检查
		int errCode = SNSOpenAPIHelper.checkValidCondition(req,
				isAppInstalled());
		if (errCode != 0) {
			return errCode;
		}

		// The version gate runs before any Bundle is built, so an older install returns 6 with no
		// remote call.
		boolean isSupport = SNSAPIFactory.reqMinVersion(mContext, 20300100);
		if (!isSupport) {
			return 6;
		}


		// Unlike the typed queries, this one sends its operation type and user id in a generic
		// Bundle through queryData.
		Bundle params = bundleCommonData(req.transaction);
		params.putInt("sns_sdk_operate_type",
				SDKCommon.OperateType.GET_MSG_COUNT.toInt());
		params.putLong("sns_sdk_uid", req.userid);

		ICallBackDataEventHandler callBack = new ICallBackDataEventHandler.Stub() {

			@Override
			public void onResponse(Bundle bundle)
					throws RemoteException {
				if(req.handler!= null) {
					// The reply Bundle is converted into a typed response tagged with the
					// request's transaction so the handler can match it.
					req.handler.onResp(SNSOpenAPIHelper.getUserMsgCountResp(bundle,req.transaction));
				}
			}

		};

		return mSNSOpenImpl.queryData(params, callBack,packageName);
	}

	@Override
	public int showFriendSelector(final CommonReq req, boolean singleChoice) {
		// This check also receives mContext, unlike checkValidCondition used by the data queries.
		int errCode = SNSOpenAPIHelper.checkConditionActivity(req,
				isAppInstalled(), mContext);
		if (errCode != 0) {
			return errCode;
		}

		Bundle params = bundleCommonData(req.transaction);
		params.putInt("sns_sdk_operate_type",
				SDKCommon.OperateType.SHOW_FRIEND_SELECTOR.toInt());
		params.putBoolean("singleChoice", singleChoice);

		Intent miniHwIdIntent = SNSOpenAPIHelper.createIntent(
				"com.huawei.sns.sdk.SHOW_FRIEND_LIST_VIEW", HWID_PACKAGE, params);
		// A missing target activity is only logged, so 0 is returned whether or not the selector
		// opened.
		try {
			mContext.startActivity(miniHwIdIntent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "api.showFriendSelector() exception.",
					e);
		}

		return 0;
	}

	@Override
	public int queryFriendList(final CommonReq req) {
		// 条件检查
		int resultCode = SNSOpenAPIHelper.checkValidCondition(req,
				isAppInstalled());
		if (resultCode != 0) {
			return resultCode;
		}

		req.setChannel(channel);

		ICallBackFriendListEventHandler callBack = new ICallBackFriendListEventHandler.Stub() {

			@Override
			public void onResponse(FriendListResp resp) throws RemoteException {
				if(req.handler!= null) {
					req.handler.onResp(resp);
				}
			}
		};

		return mSNSOpenImpl.queryFriendList(req, callBack,packageName);
	}

	@Override
	public int showContactSelector(final CommonReq req, boolean singleChoice) {

		int errCode = SNSOpenAPIHelper.checkConditionActivity(req,
				isAppInstalled(), mContext);
		if (errCode != 0) {
			return errCode;
		}

		Bundle params = bundleCommonData(req.transaction);
		params.putInt("sns_sdk_operate_type",
				SDKCommon.OperateType.SHOW_CONTACT_SELECTOR.toInt());
		params.putBoolean("singleChoice", singleChoice);

		Intent miniHwIdIntent = SNSOpenAPIHelper.createIntent(
				"com.huawei.sns.sdk.SHOW_CONTACT_LIST_VIEW", HWID_PACKAGE, params);
		try {
			mContext.startActivity(miniHwIdIntent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "api.showContactSelector() exception.",
					e);
		}

		return 0;
	}

	@Override
	public int createGroup(final CreateGroupReq req) {
		int errCode = SNSOpenAPIHelper.checkConditionActivity(req,
				isAppInstalled(), mContext);
		if (errCode != 0) {
			return errCode;
		}

		Bundle params = bundleCommonData(req.transaction);
		params.putInt("sns_sdk_operate_type", SDKCommon.OperateType.CREATE_GROUP.toInt());
		// needCallback travels to the remote side so it can decide whether to report back.
		params.putBoolean("sns_sdk_key_need_callback", req.needCallback);

		// The action comes from the request itself rather than a fixed string.
		Intent miniHwIdIntent = SNSOpenAPIHelper.createIntent(req.getAction(),
				HWID_PACKAGE, params);
		try {
			mContext.startActivity(miniHwIdIntent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "api.createGroup() exception.",
					e);
		}

		return 0;
	}

	@Override
	public int sendMsg(final MsgReq req) {
		int errCode = SNSOpenAPIHelper.checkConditionActivity(req,
				isAppInstalled(), mContext);
		if (errCode != 0) {
			return errCode;
		}

		// Needs the same minimum version as getUserMsgCount; an older install returns 6.
		final boolean isSupport = SNSAPIFactory.reqMinVersion(mContext, 20300100);
		if (!isSupport) {
			return 6;
		}

		Bundle params = bundleCommonData(req.transaction);
		params.putString("appName", req.getAppName()); // 设置应用名字.
		params.putInt("sns_sdk_key_viewType", 1);

		// Only type 0 gets media fields bound, and it is cast to SNSUrlObject; any other type
		// sends only the common data and appName.
		int type = req.getMsg().getType();

		if (type == 0) {

			SNSUrlObject msg = (SNSUrlObject) req.getMsg();
			SNSOpenAPIHelper.bindMediaUrlData(params, msg);
		}

		Intent miniHwIdIntent = SNSOpenAPIHelper.createIntent(
				"com.huawei.sns.sdk.proxy_action_view", HWID_PACKAGE, params);
		// Request code 1 is what a result would come back under. The catch covers every Exception,
		// so a context that is not an Activity is logged here and the method still returns 0.
		try {
			((Activity) mContext).startActivityForResult(miniHwIdIntent, 1);
		} catch (Exception e) {
			Log.e(TAG, "api.sendMsg() exception.",
					e);
		}

		return 0;
	}

	@Override
	public int updateAPK() {

		if (!isAppInstalled()) {
			return 4;
		}

		Intent intent = SNSOpenAPIHelper.createIntent(
				"com.huawei.android.sns.action.UPDATE_APK_VIEW", HWID_PACKAGE, null);
		if (!SNSOpenAPIHelper.isActivity(mContext)) {
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);

			// Returns 0 only when the launch call succeeded; it falls through to 2 when no
			// activity handled the intent.
			return 0;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "api.updateAPK() exception.",
					e);
		}
		return 2;
	}

	@Override
	public int showGroupSelector(final GroupReq req) {
		int errCode = SNSOpenAPIHelper.checkConditionActivity(req,
				isAppInstalled(), mContext);
		if (errCode != 0) {
			return errCode;
		}

		Bundle params = bundleCommonData(req.transaction);
		params.putInt("sns_sdk_operate_type",
				SDKCommon.OperateType.SHOW_GROUP_SELECTOR.toInt());
		// groupType is passed to the remote selector in the Bundle.
		params.putInt("sns_sdk_key_group_type", req.groupType);

		Intent miniHwIdIntent = SNSOpenAPIHelper.createIntent(
				"com.huawei.sns.sdk.SHOW_GROUP_SELECTOR_VIEW", HWID_PACKAGE,
				params);

		try {
			mContext.startActivity(miniHwIdIntent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "api.showGroupSelector() exception.",
					e);
		}
		return 0;
	}

	@Override
	public int showUI(final ShowUIReq req) {
		int errCode = SNSOpenAPIHelper.checkValidCondition(req,
				isAppInstalled());
		if (errCode != 0) {
			return errCode;
		}

		Bundle params = bundleCommonData(req.transaction);
		params.putInt("sns_sdk_operate_type", SDKCommon.OperateType.SHOW_UI.toInt());
		// The intent starts with no action or extras; handleShowViewIntent fills it in from req
		// and may return a nonzero code.
		Intent miniHwIdIntent = SNSOpenAPIHelper.createIntent(null, HWID_PACKAGE, null);
		int resultCode = SNSOpenAPIHelper.handleShowViewIntent(req,
				miniHwIdIntent, params, SNSOpenAPIHelper.isActivity(mContext));
		// Extras are attached after the helper runs so anything it added to params is included,
		// even though a nonzero result stops the launch.
		miniHwIdIntent.putExtras(params);

		if (resultCode != 0) {
			return resultCode;
		}

		try {
			mContext.startActivity(miniHwIdIntent);
			return 0;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "api.showUI() exception.",
					e);
		}
		return 2;
	}

	@Override
	public int handleIntent(Intent intent,
			ISNSEventHandler handler) {

		// Parses a result intent delivered back to the caller and dispatches it to handler; no
		// install check or connection is involved.
		return SNSOpenAPIHelper2.handlerIntentHelp(intent,
				handler);
	}

	@Override
	public int queryGroupList(final GroupReq req) {
		// 条件检查
		int errCode = SNSOpenAPIHelper.checkReq(req, isAppInstalled());
		if (errCode != 0) {
			return errCode;
		}

		req.setChannel(channel);

		// 回调处理
		ICallBackGroupEventHandler callBack = new ICallBackGroupEventHandler.Stub() {

			@Override
			public void onResponse(GroupListResp resp) throws RemoteException {
				if(req.handler!= null) {
					req.handler.onResp(resp);
				}
			}
		};

		return mSNSOpenImpl.queryGroupList(req, callBack,packageName);
	}

	@Override
	public int queryGroupMemList(final GroupMemReq req) {
		// 条件检查
		int errCode = SNSOpenAPIHelper.checkReq(req, isAppInstalled());
		if (errCode != 0) {
			return errCode;
		}

		req.setChannel(channel);

		// 回调处理
		ICallBackGroupMemEventHandler callBack = new ICallBackGroupMemEventHandler.Stub() {

			@Override
			public void onResponse(GroupMemListResp resp) throws RemoteException {
				if(req.handler!= null) {
					req.handler.onResp(resp);
				}
			}
		};

		return mSNSOpenImpl.queryGroupMemList(req, callBack,packageName);
	}


	@Override
	public FriendListResp syncQueryFriendList(final CommonReq req) {
		//条件检测
		int resultCode = SNSOpenAPIHelper.checkValidCondition(req, isAppInstalled());
		if (resultCode != 0)
		{
			FriendListResp resp = new FriendListResp();
			// On a failed check the caller still gets a non-null response whose error fields carry
			// resultCode and the transaction.
			SNSOpenAPIHelper.responseErrorDesc(resp, req.transaction, resultCode);
			return resp;
		}

		req.setChannel(this.channel);
		// The result comes straight back from SNSOpenImpl rather than through a callback.
		return mSNSOpenImpl.syncQueryFriendList(req,packageName);
	}

	@Override
	public GroupListResp syncQueryGroupList(final GroupReq req) {
		//条件检测
		int resultCode = SNSOpenAPIHelper.checkValidCondition(req, isAppInstalled());
		if (resultCode != 0)
		{
			GroupListResp resp = new GroupListResp();
			SNSOpenAPIHelper.responseErrorDesc(resp, req.transaction, resultCode);
			return resp;
		}

		req.setChannel(this.channel);
		return mSNSOpenImpl.syncQueryGroupList(req,packageName);
	}

	@Override
	public GroupMemListResp syncQueryGroupMemList(final GroupMemReq req) {
		//条件检测
		int resultCode = SNSOpenAPIHelper.checkValidCondition(req, isAppInstalled());
		if (resultCode != 0)
		{
			GroupMemListResp resp = new GroupMemListResp();
			SNSOpenAPIHelper.responseErrorDesc(resp, req.transaction, resultCode);
			return resp;
		}

		req.setChannel(this.channel);
		return mSNSOpenImpl.syncQueryGroupMemList(req,packageName);
	}

	/**
	 * 传递公共信息
	 */
	private Bundle bundleCommonData(String transaction) {
		Bundle bundle = new Bundle();
		bundle.putString("sns_sdk_transaction", transaction);
		bundle.putString("sns_sdk_activity_className", activityClassName);
		bundle.putString("sns_sdk_package_name", packageName);
		bundle.putInt("sns_sdk_channel", channel);
		bundle.putInt("sns_sdk_version", 1);
		bundle.putBoolean("sns_sdk_is_activity_call",
				SNSOpenAPIHelper.isActivity(mContext));

		return bundle;
	}

	@Override
	public int getVersion() {
		// Stays 0 when the package is missing or its lookup throws.
		int version = 0;
		PackageInfo packageInfo = SNSAPIFactory.getHwIDPacketInfo(mContext);
		if (packageInfo != null) {
			version = packageInfo.versionCode;
		}

		return version;
	}

	@Override
	public int searchUser(final UserSearchReq req) {
		// 条件检查
		int errCode = SNSOpenAPIHelper.checkValidCondition(req,
				isAppInstalled());
		if (errCode != 0) {
			return errCode;
		}

		// Account search needs a higher version code than message count or sendMsg.
		boolean isSupport = SNSAPIFactory.reqMinVersion(mContext, 20302000);
		if (!isSupport) {
			return 6;
		}


		Bundle params = bundleCommonData(req.transaction);
		params.putInt("sns_sdk_operate_type",
				SDKCommon.OperateType.SEARCH_ACCOUNT.toInt());
		// The account string is sent as given; the reply is turned into a typed response in the
		// callback below.
		params.putString("sns_sdk_account", req.account);

		ICallBackDataEventHandler callBack = new ICallBackDataEventHandler.Stub() {

			@Override
			public void onResponse(Bundle bundle)
					throws RemoteException {
				if(req.handler!= null) {
					req.handler.onResp(SNSOpenAPIHelper.getUserSearchResp(bundle,req.transaction));
				}
			}

		};

		return mSNSOpenImpl.queryData(params, callBack,packageName);
	}
}
