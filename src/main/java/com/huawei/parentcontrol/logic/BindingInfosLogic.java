/*
 * Keeps a notification listing bound accounts in step with DataManager and asks MainService to
 * refresh the member list. init marks the logic active, subscribes a handler for two message
 * codes, then shows or cancels the notification from the current binding infos and sends the
 * service request. On the bound-members message the handler rebuilds the notification. On the
 * network message it sends the request again, but only when NetWorkLogic reports a connection.
 * Notification id 103 is used by init, uninit and stopReporting alike.
 */
package com.huawei.parentcontrol.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.DataManager;
import com.huawei.parentcontrol.eventmanager.MessageManager;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.ui.notification.NotificationFactory;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.NetWorkLogic;

import java.util.ArrayList;

public class BindingInfosLogic extends AbsParentControlLogic {

    private static final String TAG = "BindingInfosLogic";

    // bound kids changed, network connected
    private static final Integer[] SUBCRIBED_MSG_ARRAY = {100008, 100009};

    /**
     * Unlike the base-class context, clearData does not clear this field, so it keeps its value
     * after uninitialize.
     */
    Context mContext = null;

    private DataManager mDataManager;

    private MessageHandler mMessageHandler = new MessageHandler();

    /**
     * Written by init and uninit and read by the message handler; being volatile, each write is
     * visible to other threads that read it.
     */
    private volatile boolean mActive = false;

    @Override
    protected void init(Context context, Handler msgHandler) {
        Logger.i(TAG, "init ->> begin.");
        mContext = context;
        mDataManager = DataManager.getInstance();
        // The flag is set before subscribing, so a message delivered right after subscription is
        // not dropped.
        mActive = true;
        MessageManager.getInstance().subscribeMessages(TAG, mMessageHandler, SUBCRIBED_MSG_ARRAY);

        updateBindingInfosNotification(context);

        requestBindInfo();
    }

    @Override
    protected void uninit() {
        Logger.i(TAG, "uninit ->> begin.");
        // Cancels the notification; the message subscription is left in place, but its handler
        // ignores messages once uninitialized.
        mActive = false;
        NotificationFactory.cancelNotification(mContext, 103);
    }

    /**
     * Takes the bound-members notification down, as when the account is removed.
     */
    public void stopReporting() {
        // Uses the global app context instead of the stored one, so it does not depend on init
        // having run.
        NotificationFactory.cancelNotification(GlobalContextHelper.getAppContext(), 103);
    }

    private void updateBindingInfosNotification(Context context) {
        ArrayList<AccountInfo> infos = mDataManager.getBindingInfos();
        // An empty list cancels notification 103 instead of posting a notification with no
        // accounts.
        if (infos.size() > 0) {
            NotificationFactory.makeBindInfoNotification(getContext(), infos);
        } else {
            NotificationFactory.cancelNotification(mContext, 103);
        }
    }

    private class MessageHandler implements MessageManager.IHandleMessage {

        @Override
        public boolean handleMessage(Message msg) {
            boolean retVal = true;
            int MSGWHAT = msg.what;
            Logger.i(TAG, "handleMessage ->> get message : " + MSGWHAT);
            // While inactive, every message is reported as not handled, the same result as an
            // unknown code.
            if (!mActive) {
                return false;
            }
            if (100008 == MSGWHAT) {
                updateBindingInfosNotification(mContext);
            } else if (100009 == MSGWHAT) {
                // The request is sent only while NetWorkLogic reports a connection at the time the
                // message is handled.
                if (NetWorkLogic.getInstance().isNetworkConn()) {
                    Logger.d(TAG, "network is on, try to login and get binding infos!");
                    requestBindInfo();
                }
            } else {
                Logger.i(TAG, "handleMessage ->> message : " + MSGWHAT + " unhandled.");
                retVal = false;
            }
            return retVal;
        }
    }

    /**
     * startService only delivers the request action to MainService, so no member list comes back
     * from this call.
     */
    private void requestBindInfo() {
        Intent intent = new Intent(mContext, MainService.class);
        intent.setAction("service.MainService.action_request_members");
        mContext.startService(intent);
    }
}
