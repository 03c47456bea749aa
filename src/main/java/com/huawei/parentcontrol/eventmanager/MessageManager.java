package com.huawei.parentcontrol.eventmanager;

import android.os.Message;

import com.huawei.parentcontrol.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manager for message.
 * Message can be dispatched by this class.
 * 
 *
 */
public class MessageManager {
    /**
     * A interface can be used by obj who want to receive message dispatching. 
     *
     */
    public interface IHandleMessage{
        /**
         * Handle a dispatched message.
         * @param msg The message.
         * @return Whether the message was handled.
         */
        boolean handleMessage(Message msg);
    }
    
    private static MessageManager mSingleInstance = null;  
    private final List<SubcribeTableData> mSubscribedTable = new ArrayList<SubcribeTableData>();
    
    /**
     * Class that will be stored in Message Manager table to act as a item
     */
    private static class SubcribeTableData {
        protected String mSubcriberName;
        protected IHandleMessage mHandler;
        protected List<Integer> mMsgIDs;
        
        public SubcribeTableData(String subcrib, IHandleMessage handle, Integer[] msgIDs) {
            this.mSubcriberName = subcrib;
            this.mHandler = handle;
            this.mMsgIDs = Arrays.asList(msgIDs);
        }
    }
    
    private MessageManager() {
        super();
    }
    
    /**
     * Get the only one instance of this Class. 
     * @return The only instance of MessageManager
     */
    public static MessageManager getInstance() {
        // Creates the instance lazily on the first call.
        if (mSingleInstance == null) {
            mSingleInstance = new MessageManager();
        }        
        return mSingleInstance;
    }
    
    /**
     * Subscribe which msg the caller want to receive.
     * @param scriber The caller.
     * @param handle To deal with the message. 
     * @param msgIDs Which kinds of message will be received.
     * @return
     * <ul><li> true: success. </li></ul>
     * <ul><li> false: fail(the caller has been subscribed). </li></ul>
     */
    public boolean subscribeMessages(String scriber, IHandleMessage handle, Integer[] msgIDs) {
        if (scriber == null || handle == null || msgIDs == null) {
            Logger.e("MessageManager", "subscribeMessages ->> get invalid parameters.");            
            return false;
        }
        
        Logger.i("MessageManager", "subscribeMessages ->> scriber = " 
                + scriber + " begin. Watch msgs: " 
                + Arrays.toString(msgIDs));
        
        for(SubcribeTableData m : mSubscribedTable) {
            // Names are compared ignoring case, so "Foo" and "foo" count as one subscriber and the
            // second subscription is refused.
            if (scriber.equalsIgnoreCase(m.mSubcriberName)) {
                Logger.w("MessageManager", "subscribeMessages ->> scriber = " 
                        + scriber + " is already subscribed.");
                return false;
            }
        }

        // Arrays.asList wraps the caller's array rather than copying it, so later writes to that
        // array change which messages this subscriber gets.
        mSubscribedTable.add(new SubcribeTableData(scriber, handle, msgIDs));

        Logger.i("MessageManager", "subscribeMessages ->> scriber = " 
                + scriber + " end.");
        
        return true;
    }
    
    /**
     * Dispatch the msg to the caller which watch it.
     * @param msg The message that will be dispatched.
     * @return
     * <ul><li> true: success. </li></ul>
     * <ul><li> false: fail(no caller can handle it). </li></ul>
     */
    public boolean dispatchMessage(Message msg) {
        if (msg == null){
            Logger.e("MessageManager", "dispatchMessage ->> get invalid parameter.");
            return false;
        }
        
        boolean ret = false;
        // Every subscriber watching msg.what gets the message, in subscription order. The boolean
        // returned by handleMessage is ignored.
        for (SubcribeTableData m : mSubscribedTable) {
           
            int len = m.mMsgIDs.size();
            for (int i = 0; i < len; i++) {
                // The Integer is unboxed, so this compares values. A null entry in msgIDs throws
                // here.
                if (msg.what == m.mMsgIDs.get(i)) {
                    if (m.mHandler != null) {
                        m.mHandler.handleMessage(msg);

                        Logger.i("MessageManager", "dispatchMessage ->> dispatch "
                                + "message to " + m.mSubcriberName
                                + ", msg = " + m.mMsgIDs.get(i));
                        
                        ret = true;
                        // Stops at the first match, so a subscriber that lists the same ID twice
                        // is still called only once.
                        break;
                    }

                }
            }                       

        }
        // True when at least one handler was called, whatever those handlers returned.
        return ret;
    }
}
