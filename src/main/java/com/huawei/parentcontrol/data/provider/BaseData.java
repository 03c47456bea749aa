/*
 * Base for data holders backed by a content provider. init registers a ContentObserver for the
 * subclass's getUri, descendants included, and uninit removes it. Each change is debounced through
 * OnChangeHandler, which then calls the subclass's onProviderChange with the self-change flag. The
 * Handler given to the constructor is both the thread observer callbacks arrive on and, through
 * getHandler, the channel subclasses use to announce a reload.
 */
package com.huawei.parentcontrol.data.provider;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.lang.ref.WeakReference;

public abstract class BaseData {
    private static final String TAG = "BaseData";

    private static final String KEY_SELF_CHANGE = "self-change";

    private static final int MSG_WHAT_ON_CHANGE = 1;

    /**
     * Debounce window in milliseconds; a change arriving within it replaces the pending callback.
     */
    private static final long MSG_DELAY = 100;

    private Handler mHandler = null;

    private Context mContext = null;

    private ContentObserver mContentObserver = null;
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
     * object, and onProviderChange runs there.
     */
    private Handler mOnChangeHandler = new OnChangeHandler(this);

    public BaseData(Handler handler, Context context) {
        mHandler = handler;
        mContext = context;
        // Must come after mHandler is set, because the observer passes mHandler to ContentObserver
        // when it is constructed.
        mContentObserver = new MyContentObserver();
    }

    public Context getContext() {
        return mContext;
    }

    abstract void onProviderChange(boolean isSelfChange);

    abstract Uri getUri();

    public void init() {
        mContext.getContentResolver().registerContentObserver(getUri(), true, mContentObserver);
    }

    public void uninit() {
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    public Handler getHandler() {
        return mHandler;
    }

    private static class OnChangeHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the data object alive; a message that arrives
         * after it is collected is dropped.
         */
        private final WeakReference<BaseData> mReference;

        OnChangeHandler(BaseData baseData) {
            mReference = new WeakReference<>(baseData);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message == null) {
                ParentControlLogger.logWarn(TAG, "handleMessage -> get null params");
                return;
            }

            BaseData baseData = mReference.get();
            if (baseData == null) {
                return;
            }
            final Bundle bundles = message.getData();
            if (bundles == null) {
                ParentControlLogger.logWarn(TAG, "handleMessage -> args is null");
                return;
            }
            final boolean isSelfChange = bundles.getBoolean(KEY_SELF_CHANGE);
            baseData.onProviderChange(isSelfChange);
        }
    }

    class MyContentObserver extends ContentObserver {
        MyContentObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            ParentControlLogger.logInfo(TAG, "onChange() " + selfChange + " Uri: " + getUri());
            sendOnChangeMessage(selfChange);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // ContentObserver's own version forwards to onChange(boolean), so Uri-carrying changes
            // are debounced the same way.
            super.onChange(selfChange, uri);
        }

        private void sendOnChangeMessage(boolean selfChange) {
            // Removing the pending message first means two changes 40 ms apart yield one callback,
            // 100 ms after the second, carrying the second's flag.
            mOnChangeHandler.removeMessages(MSG_WHAT_ON_CHANGE);
            Bundle bundles = new Bundle();
            bundles.putBoolean(KEY_SELF_CHANGE, selfChange);
            Message message = Message.obtain(mOnChangeHandler, MSG_WHAT_ON_CHANGE);
            message.setData(bundles);
            mOnChangeHandler.sendMessageDelayed(message, MSG_DELAY);
        }
    }
}
