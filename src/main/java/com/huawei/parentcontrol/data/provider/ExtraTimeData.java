/*
 * Caches a time stamp and an extra-time amount read from a content provider through
 * BaseProviderHelper. Both values are reloaded at construction and whenever onProviderChange is
 * called.
 */
package com.huawei.parentcontrol.data.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.huawei.parentcontrol.helper.provider.BaseProviderHelper;
import com.huawei.parentcontrol.utils.Constants;

/**
 * extra time   periods-used. etc.  数据管理
 *
 */
public class ExtraTimeData extends BaseData {

    private BaseProviderHelper mHelper = new BaseProviderHelper();

    private long mTimeMills = 0;

    private long mExtraTime = 0;

     /**
     * 构造函数.
     *
     * @param handler 主线程中创建的Handler
     * @param context 上下文
     */
    public ExtraTimeData(Handler handler, Context context) {
        super(handler, context);

        initData();
    }

    @Override
    public void onProviderChange(boolean selfChange) {
        initData();
    }

    @Override
    public Uri getUri() {
        return Constants.EXTRA_TIME_URI;
    }

    /**
     * 获取额外时间.
     * @return 时长和时间戳，{timeMills,extraTime}
     */
    public long[] getExtraTime() {
        // Returns a new array on each call, so callers cannot alter the cached fields through it.
        return new long[] {
                mTimeMills, mExtraTime
        };
    }

    private void initData() {
        long[] time = mHelper.getExtraTime(getContext());
        // A missing or malformed result leaves the previous values, initially zero, in place.
        if (time == null || time.length != 2) {
            return;
        }

        this.mTimeMills = time[0];
        this.mExtraTime = time[1];
    }
}
