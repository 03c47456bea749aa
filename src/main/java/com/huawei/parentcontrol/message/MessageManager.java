/*
 * A process-wide registry that routes android.os.Message objects, by their what field, to named
 * handlers. Callers register a name, a MessageHandler and the message ids it wants.
 * dispatchMessage then walks the registrations in insertion order and calls each handler whose ids
 * include msg.what. Names are unique regardless of letter case, and unSubscribeMessages removes by
 * that name. Only getInstance is synchronized; this class does not synchronize access to the
 * subscriber list.
 */
package com.huawei.parentcontrol.message;

import android.os.Message;

import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 消息管理器
 */

public class MessageManager {
    private static final String TAG = "MessageManager";

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static MessageManager me;

    private final List<Subscriber> subscribers = new ArrayList<>();

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (me == null) {
            me = new MessageManager();
        }
        return me;
    }

    /**
     * 分发消息
     *
     * @param msg Message
     * @return boolean值
     */
    public boolean dispatchMessage(Message msg) {
        if (msg == null) {
            ParentControlLogger.logWarn(TAG, "dispatchMessage ->> get invalid parameter.");
            return false;
        }

        // Becomes true once any handler has been called. The handlers' own boolean results are
        // ignored.
        boolean msgHandled = false;
        if (CollectionUtils.isEmpty(subscribers)) {
            ParentControlLogger.logWarn(TAG, "dispatchMessage -->> subscribed table is empty");
            return false;
        }

        for (Subscriber subscriber : subscribers) {
            if (subscriber == null || subscriber.msgIds == null) {
                ParentControlLogger.logWarn(TAG,
                        "dispatchMessage -->> data is null or data msgIDs is null");
                continue;
            }

            // A subscriber is called at most once per message, even if its ids list msg.what
            // twice. Several subscribers with the same id are all called. Example: A watches {1,
            // 2} and B watches {2}; message 2 reaches A, then B, and returns true, while message 3
            // reaches no one and returns false.
            for (int msgId : subscriber.msgIds) {
                if (msg.what == msgId && subscriber.handler != null) {
                    subscriber.handler.handleMessage(msg);
                    msgHandled = true;
                    StringBuilder msgStr = new StringBuilder();
                    msgStr.append("dispatchMessage ->> to ");
                    msgStr.append(subscriber.name);
                    msgStr.append(", msgId = ");
                    msgStr.append(msgId);
                    ParentControlLogger.logInfo(TAG, msgStr.toString());
                    break;
                }
            }
        }
        return msgHandled;
    }

    /**
     * 订阅消息
     *
     * @param scriber String
     * @param handler MessageHandler
     * @param msgIDs Integer[]
     * @return boolean值
     */
    public boolean subscribeMessages(String scriber, MessageHandler handler, Integer[] msgIDs) {
        // Rejects a null name or handler, a null or empty id array, and a name already registered
        // ignoring case, such as "Main" after "main". Each of these cases returns false and leaves
        // the list unchanged.
        if (scriber == null || handler == null) {
            ParentControlLogger.logWarn(TAG,
                    "subscribeMessages ->> get invalid parameters.");
            return false;
        }

        if (msgIDs == null || msgIDs.length == 0) {
            ParentControlLogger.logWarn(TAG, "subscribeMessages ->> msgIDs empty");
            return false;
        }
        ParentControlLogger.logInfo(TAG, "subscribeMessages->>scriber = " + scriber
                + " begin.Watch msgs: " + Arrays.toString(msgIDs));

        for (Subscriber subscriber : subscribers) {
            if (scriber.equalsIgnoreCase(subscriber.name)) {
                ParentControlLogger.logError(TAG,
                        "subscribeMessages ->> scriber = " + scriber + " is already subscribed.");
                return false;
            }
        }

        subscribers.add(new Subscriber(scriber, handler, msgIDs));
        ParentControlLogger.logInfo(TAG, "subscribeMessages ->> scriber = " + scriber + " end.");
        return true;
    }

    /**
     * 取消订阅消息
     *
     * @param scriber String
     */
    public void unSubscribeMessages(String scriber) {
        if (scriber == null) {
            ParentControlLogger.logWarn(TAG, "unSubscribeMessages ->> get invalid parameters.");
            return;
        }

        // The iterator's remove lets the list change during the walk. Only the first
        // case-insensitive match is removed, and it is the only one, because subscribeMessages
        // refuses duplicates.
        Iterator<Subscriber> subscriberIterator = subscribers.iterator();
        while (subscriberIterator.hasNext()) {
            Subscriber subscriber = subscriberIterator.next();
            if (scriber.equalsIgnoreCase(subscriber.name)) {
                ParentControlLogger.logError(TAG,
                        "unSubscribeMessages ->> un scribe = " + scriber);
                subscriberIterator.remove();
                break;
            }
        }
    }

    private static class Subscriber {
        protected String name;

        protected MessageHandler handler;

        protected List<Integer> msgIds;

        Subscriber(String subscriber, MessageHandler subHandler, Integer[] msgID) {
            name = subscriber;
            handler = subHandler;
            // Arrays.asList gives a fixed-size list view over the caller's array, not a copy.
            msgIds = Arrays.asList(msgID);
        }
    }

    /**
     * 消息处理接口
     */
    public interface MessageHandler {
        /**
         * 消息处理
         *
         * @param msg Message
         * @return boolean值
         */
        boolean handleMessage(Message msg);
    }
}
