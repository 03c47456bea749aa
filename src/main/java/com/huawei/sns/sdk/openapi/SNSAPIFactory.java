/*
 * Holds the single SDK entry point: init checks that the hwid package is installed at a high
 * enough version, then builds and connects one SNSOpenImpl using the caller's application context
 * and package name. createSNSAPI hands that shared connection to each new SNSOpenAPI, so it
 * returns null until init succeeds. destory tears the connection down so init can run again.
 */
package com.huawei.sns.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SNSAPIFactory {
	private static final String LOG_TAG = "SNS_SDK";

	private static SNSAPIFactory instance = new SNSAPIFactory();

	/**
	 * 是否初始化
	 */
	private AtomicBoolean isInit = new AtomicBoolean(false);

	/**
	 * 上下文
	 */
	private Context mContext;
	private SNSOpenImpl mSNSOpenImpl;

	private String appID;

	boolean isInit() {
		return isInit.get();
	}

	private SNSAPIFactory() {
	}

	public static SNSAPIFactory getInstance() {
		return instance;
	}

	/**
	 * <p>
	 * 使用本API之前必须调用{@link #init(Context ctx)}进行初始化
	 * <p>
	 *
	 * @param ctx
	 *            上下文
	 * @throws IllegalArgumentException
	 */
	public int init(Context ctx) {

		if (ctx == null) {
			throw new IllegalArgumentException("Null argument context.");
		}

		// HWID没有安装
		if (!isAppInstalled(ctx)) {
			return 4;
		}

		// 已初始化
		if (isInit.getAndSet(true)) {
			return 0;
		}

		// Keeping the application context rather than ctx means the long-lived singleton never
		// holds on to a caller's Activity.
		mContext = ctx.getApplicationContext();
		appID = mContext.getPackageName();

		mSNSOpenImpl = new SNSOpenImpl(mContext,appID);

		try {
			mSNSOpenImpl.connect();
		} catch (Exception e) {
			Log.d(LOG_TAG, "SNSAPIFactory.init bind aidl meet exception!", e);

			// Other exceptions are only logged and init still reports 0; a SecurityException
			// undoes the flag and the connection so a later init can retry.
			if (e instanceof SecurityException) {
				isInit.set(false);
				mSNSOpenImpl = null;
				return 14;
			}
		}

		return 0;
	}

	/**
	 * 得到API句柄
	 *
	 * @param ctx
	 * @param channel
	 *            调用API所在功能模块渠道
	 */
	public ISNSOpenAPI createSNSAPI(Context ctx, int channel) {
		// mSNSOpenImpl stays null until init has created it; channel 0 is accepted and only
		// negative channels are refused.
		if (ctx == null || mSNSOpenImpl == null || channel < 0) {
			return null;
		}
		return new SNSOpenAPI(ctx, mSNSOpenImpl, channel,appID);
	}

	/**
	 * 销毁api句柄
	 */
	public void destory() {
		if (mSNSOpenImpl != null) {
			mSNSOpenImpl.destory();
			mSNSOpenImpl = null;
		}
		isInit.set(false);
	}

	public int getSDKVersion() {
		return 1;
	}

	/**
	 * 判断华为账号中心是否安装
	 *
	 * @param context
	 *            上下文
	 * @return 是否安装
	 */
	static boolean isAppInstalled(Context context) {
		boolean isInstalledHWID = false;
		PackageInfo localPackageInfo = getHwIDPacketInfo(context);
		// An install whose version code is below 20100200 counts as not installed.
		if (localPackageInfo != null && localPackageInfo.versionCode >= 20100200)
		{
			isInstalledHWID = true;
		}
		return isInstalledHWID;
	}

	static PackageInfo getHwIDPacketInfo(Context context)
	{
		PackageInfo localPackageInfo = null;
		if (null == context)
		{
			return localPackageInfo;
		}
		try {
			localPackageInfo = context.getApplicationContext().getPackageManager()
					.getPackageInfo("com.huawei.hwid", PackageManager.GET_SIGNATURES);
		} catch (Exception e) {
			Log.e(LOG_TAG, "checkHWIDInstalled() meet exception.", e);
		}
		return localPackageInfo;
	}

	/**
	 * For example, reqVer 20300100 against an installed 20200000 gives false, and so does a
	 * missing package.
	 */
	static boolean reqMinVersion(Context context, int reqVer)
	{
		PackageInfo pckageInfo = getHwIDPacketInfo(context);
		if (pckageInfo != null && pckageInfo.versionCode >= reqVer) {
			return true;
		} else {
			return false;
		}
	}
}
