/*
 * Tracks how many seconds have been used on the current day and persists them through
 * BaseProviderHelper as a {date, seconds} pair, where the date is an eight-digit yyyyMMdd number.
 * addTimeUsage updates the in-memory total and queues a write on a dedicated worker thread, while
 * uninit and the shutdown broadcast write synchronously instead. Every save first drops any queued
 * writes, so only the latest snapshot reaches storage. The stored pair is loaded at construction
 * and again whenever onProviderChange is called, replacing the in-memory values. init registers
 * the shutdown receiver and uninit unregisters it, so uninit expects a prior init.
 */
package com.huawei.parentcontrol.data.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.parentcontrol.helper.provider.BaseProviderHelper;
import com.huawei.parentcontrol.utils.Constants;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.ReporterUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time-Usage 数据管理.
 *
 */
public class TimeUsageData extends BaseData {

    private HandlerThread mWorkThread = new HandlerThread("timeusage-storage");

    private Handler mWorkThreadHandler;

    private BaseProviderHelper mHelper = new BaseProviderHelper();

    private BroadcastReceiver mShutdownBroadcast;

    /**
     * Locale.US keeps the digits ASCII, so save2Db can parse the date with Integer.parseInt.
     */
    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

    /**
     * Null until a valid record is loaded or addTimeUsage runs; save2Db writes nothing while it is
     * null.
     */
    private String mDate;

    private int mTimeUsageSeconds = 0;

    /**
     * 构造函数.
     *
     * @param handler 主线程中创建的Handler
     * @param context 上下文
     */
    public TimeUsageData(Handler handler, Context context) {
        super(handler, context);
        initHandlerThread();
        initData();
    }

    @Override
    public void onProviderChange(boolean selfChange) {
        initData();
    }

    @Override
    public Uri getUri() {
        return Constants.TIME_USAGE_URI;
    }

    @Override
    public void init() {
        super.init();
        registerBroadcast();
    }

    @Override
    public void uninit() {
        super.uninit();
        unregisterBroadcast();
        save2Db(true);
    }

    /**
     * 增加time usage时间.
     *
     * @param seconds Add seconds
     * @return result
     */
    public boolean addTimeUsage(int seconds) {

        String currentDate = getCurrentDate();
        // A new day restarts the count. With a stored total of 120 for today, adding 30 gives 150,
        // but if the stored day is not today the total becomes just 30.
        if (!currentDate.equals(mDate)) {
            Logger.w("TimeUsageData", "addTimeUsage() date not equal. "
                    + "current: " + currentDate + " mDate: " + mDate + " seconds: " + seconds);
            mDate = currentDate;
            mTimeUsageSeconds = seconds;
        } else {
            mTimeUsageSeconds += seconds;
            Logger.i("TimeUsageData", "addTimeUsage() mDate: " + mDate
                + " , add seconds: " + seconds + " total: " + mTimeUsageSeconds);
        }

        return save2Db(false);
    }

    /**
     * 获取time usage时间.
     *
     * @return Current time usage seconds
     */
    public int getTimeUsage() {

        String currentDate = getCurrentDate();
        // Returns 0 for a stale day without resetting the fields; the reset happens on the next
        // addTimeUsage.
        if (!currentDate.equals(mDate)) {
            Logger.i("TimeUsageData", "getTimeUsage() date not equal. "
                    + "current: " + currentDate + " mDate: " + mDate + " return 0.");
            return 0;
        }
        Logger.i("TimeUsageData", "getTimeUsage() mDate: " + mDate + " , total: " + mTimeUsageSeconds);
        return mTimeUsageSeconds;
    }

    private void registerBroadcast() {
        mShutdownBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (null == intent || null == context) {
                    Logger.w("TimeUsageData", "onReceive ->> get null parameters.");
                    return;
                }

                final String action = intent.getAction();
                if (Intent.ACTION_SHUTDOWN.equals(action)) {
                    // Writes synchronously on the receiving thread, so the total is stored before
                    // the usage report is sent.
                    save2Db(true);
                    // 关机时上报应用使用时长数据
                    ReporterUtils.reportAppDailyUsage(context);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // Registered without a Handler, so onReceive runs on the main thread.
        getContext().registerReceiver(mShutdownBroadcast, filter);
    }

    private void unregisterBroadcast() {
        getContext().unregisterReceiver(mShutdownBroadcast);
    }

    private void initHandlerThread() {
        mWorkThread.start();
        Looper looper = mWorkThread.getLooper();
        if (null == looper) {
            Logger.e("TimeUsageData", "initHandlerThread ->> get null looper, error: ");
            return;
        }
        mWorkThreadHandler = new Handler(looper);
    }

    private void clearThreadHandler() {
        mWorkThreadHandler.removeCallbacksAndMessages(null);
    }

    private void initData() {

        int[] time = mHelper.getTimeUsage(getContext());
        if (null == time || time.length != 2) {
            return;
        }

        // The stored date is an int and is turned back into its yyyyMMdd string form for
        // comparison with getCurrentDate.
        this.mDate = String.valueOf(time[0]);
        this.mTimeUsageSeconds = time[1];
    }

    private boolean save2Db(boolean bRightnow) {
        if (null == this.mDate) {
            return true;
        }

        // Dropping queued writes first means an older queued snapshot cannot run after this newer
        // one and overwrite it.
        clearThreadHandler();

        int[] time = new int[] {
                Integer.parseInt(this.mDate), this.mTimeUsageSeconds
        };
        if (bRightnow) {
            Logger.i("TimeUsageData", "save2Db() date: " + time[0] + " , total: " + time[1]);
            return mHelper.setTimeUsage(getContext(), time);
        }

        return save2DbAsync(time);
    }

    private boolean save2DbAsync(final int[] time) {
        Runnable rn = new Runnable() {
            @Override
            public void run() {
                Logger.i("TimeUsageData", "save2DbAsync() date: " + time[0] + " , total: " + time[1]);
                mHelper.setTimeUsage(getContext(), time);
            }
        };
        // post reports whether the runnable was queued, not whether the write succeeded.
        return mWorkThreadHandler.post(rn);
    }

    private String getCurrentDate() {
        Date date = new Date();
        return DATE_FORMAT.format(date);
    }
}
