/*
 * Connects an app to a remote service and forwards friend, group, user, image and generic data
 * requests to it. Callback requests become tasks that run on a shared four-thread pool, while the
 * synchronous list queries call the remote interface on the caller's thread and return its
 * response. When a connection arrives, onServiceConnected stores the remote interface, sends the
 * package name to auth, wakes threads waiting in waitForAIDLConnection and submits the tasks
 * queued while no connection existed. A timer started in the constructor checks that queue every
 * second and runs the timeout handling of expired tasks, and destory unbinds and clears the
 * interface.
 */
package com.huawei.sns.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.sns.sdk.common.SDKCommon;
import com.huawei.sns.sdk.modelmsg.CommonReq;
import com.huawei.sns.sdk.modelmsg.DownloadImageReq;
import com.huawei.sns.sdk.modelmsg.FriendListResp;
import com.huawei.sns.sdk.modelmsg.GroupListResp;
import com.huawei.sns.sdk.modelmsg.GroupMemListResp;
import com.huawei.sns.sdk.modelmsg.GroupMemReq;
import com.huawei.sns.sdk.modelmsg.GroupReq;
import com.huawei.sns.sdk.modelmsg.UserReq;

import java.util.Iterator;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * OpenSDK端实现类, 采用回调形式调用
 */
final class SNSOpenImpl implements ServiceConnection, ISNSSDKOpenAIDL {
    
    // APIService的Action
    private static final String SNS_SDK_OPENAPI_AIDL_ACTION = "com.huawei.sns.sdk.api.SNS_SDK_OPENAPI";
    // 提供服务的应用包名
    private static final String SNS_SDK_APP_PACKAGE_NAME = "com.huawei.hwid"; 
    // Log标识
    private static final String TAG = "SNS_SDK"; 
    // 等待AIDL连接的超时时间
    private static final int AIDL_BIND_TIMEOUT = 5000; 
    /**
     * Static, so every instance shares these four threads; extra submissions wait in the pool's
     * own queue until a thread is free.
     */
    private static final ExecutorService mExecutor = Executors
            .newFixedThreadPool(4, new ThreadFactory() {
                // Starts at 1, so the pool's threads are named SNS_SDK_Thread-1, SNS_SDK_Thread-2
                // and so on in creation order.
                private final AtomicInteger mCount = new AtomicInteger(1);

                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "SNS_SDK_Thread-"
                            + mCount.getAndIncrement());
                    return thread;
                }

            });

    // SDKDataTask缓存队列
    private final Queue<SDKDataTask> mRunnableList = new LinkedBlockingQueue<SDKDataTask>();
    // 锁
    private final Object mRunnableListLock = new Object();
    // AIDL接口
    private ISNSSDKOpenAIDL api = null;
    // 用来同步SDKDataTask的锁
    private Object syncTasklock = new Object();
    
    /**
     * Each instance creates its own timer thread, which runs timeoutTask once the constructor
     * schedules it.
     */
    private Timer timer = new Timer();
    /**
     * Holds mRunnableListLock so a timeout check never interleaves with queuing or draining. The
     * queue's iterator is weakly consistent, so removing during the loop is allowed. If a task's
     * timeout handler throws, the error is printed, the task is still removed and later tasks are
     * still checked.
     */
    private TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
            synchronized (mRunnableListLock) {
                for (SDKDataTask task : mRunnableList) {
                    if (task.isTimeout()) {
                        try {
                            task.executeTimeout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mRunnableList.remove(task);
                    }
                }
            }
        }
    };
    
    /**
     * Used only through getApplicationContext, so bind and unbind go through the same context
     * object.
     */
    private Context mContext;
    /**
     * Sent to auth on every connection, including reconnections after onServiceDisconnected.
     */
    private String mPackageName;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     */
    SNSOpenImpl(Context context, String packageName) {
        this.mContext = context;
        mPackageName = packageName;
        // First check after one second, then one every 1000 ms; a task is removed within about a
        // second of reporting isTimeout.
        timer.schedule(timeoutTask, 1000, 1000);
    }

    /**
     * 绑定 Service
     */
    void connect() {
        // setPackage restricts the action to the one provider package, so the intent matches only
        // that app's service.
        Intent it = new Intent(SNS_SDK_OPENAPI_AIDL_ACTION);
        it.setPackage(SNS_SDK_APP_PACKAGE_NAME);
        Log.d(TAG, "connect to bindService()");
        // BIND_AUTO_CREATE starts the service if it is not running; the result arrives later in
        // onServiceConnected, not here.
        mContext.getApplicationContext().bindService(it, this,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑Service并释放AIDL接口
     */
    synchronized void destory() {
        // unbindService throws IllegalArgumentException when this connection is not bound; it is
        // logged so that api is still cleared.
        try {
            mContext.getApplicationContext().unbindService(SNSOpenImpl.this);
        } catch (Exception e) {
            Log.e(TAG, "unbindService meet exception!", e);
        }
        this.api = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Turns the received binder into a callable interface; from here on executeSDKDataTask
        // submits directly instead of queuing.
        api = ISNSSDKOpenAIDL.Stub.asInterface(service);
        Log.d(TAG, "onServiceConnected()");
        // Runs before the notify and the drain, so waiting callers and queued tasks use the
        // connection only after the package name has been sent.
        auth(mPackageName);
        // notifyAll must be called while holding syncTasklock and wakes every thread blocked in
        // waitForAIDLConnection, not just one.
        synchronized (syncTasklock) {
            syncTasklock.notifyAll();
        }
        handleSDKDataTaskQueue();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only clears the interface; later requests queue or block and call connect again.
        api = null;
        Log.d(TAG, "onServiceDisconnected()");
    }

    /**
     * 执行提交的数据任务
     * 
     * @param task
     *            SDK数据任务
     * @return 错误码
     */
    int executeSDKDataTask(SDKDataTask task) {
        // Returns 0 when the task is submitted or queued, and 2 only when the queue refuses it. A
        // failed pool submit is logged but still returns 0.
        int result = 0;
        if (api != null) {
            try {
                mExecutor.submit(task);
            } catch (Exception e) {
                Log.d(TAG, "Execute SDK data task failed !"); // NOSONAR
            }
        } else {
            // AIDL未连接时缓存task, 待连接后执行
            synchronized (mRunnableListLock) {
                // The queue is unbounded, so offer fails only when it already holds
                // Integer.MAX_VALUE tasks.
                if (!mRunnableList.offer(task)) {
                    result = 2;
                    Log.d(TAG,
                            "execute SDKDataTask,AIDL is not connected! add task in Queue failed!");
                }
                // The connection may have completed after the check above and drained the queue
                // already, so submit what is queued now.
                if (api != null) {
                    // handleSDKDataTaskQueue takes mRunnableListLock again, which is allowed
                    // because Java monitors are reentrant for the owning thread.
                    handleSDKDataTaskQueue();
                }
            }
            Log.d(TAG,
                    "AIDL null, add SDKDataTask in Queue and wait for AIDL connect!");
            // Called for every queued task, even when a bind is already pending.
            connect();
        }
        return result;
    }
    
    /**
     * 执行同步提交的数据任务
     * @param commonReq 请求参数
     * @return FriendListResp 响应参数
     */
    FriendListResp executeSyncFriendListTask(CommonReq commonReq, String appid) {
        // If not connected, blocks the caller for up to five seconds, then makes one attempt; if
        // still unconnected the response carries error code 2 rather than null.
        FriendListResp result = null;
        if (api != null) {
            result = syncFriendList(commonReq, appid);
        } else {
            Log.d(TAG,
                    "execute sync FriendList! AIDL is not connected! will wait block!(notify or timeout)");
            waitForAIDLConnection();
            result = syncFriendList(commonReq, appid);
        }
        return result;
    }
    
    /**
     * 同步调用获取好友列表
     * @param commonReq 请求参数
     * @return FriendListResp 响应参数
     */
    private FriendListResp syncFriendList(CommonReq commonReq, String appid) {
        // Both failure paths build a response with errorCode 2 and the request's transaction, so
        // callers can match it. For transaction t1 and a RemoteException, the response has
        // transaction t1, code 2 and the translated text for code 2 followed by " AIDL
        // RemoteException!".
        FriendListResp response = null;
        if (api != null) {
            try {
                Log.d(TAG, "AIDL interface begin to sync FriendList");
                response = api.syncQueryFriendList(commonReq, appid);
            } catch (RemoteException e) {
                e.printStackTrace();
                response = new FriendListResp();
                response.transaction = commonReq.transaction;
                response.errorCode = 2;
                response.errorReason = SNSSDKUtil
                        .translateErrorCode(response.errorCode)
                        + " AIDL RemoteException!";
            }
        } else {
            Log.d(TAG, "AIDL null! failed to to sync FriendList");
            response = new FriendListResp();
            response.transaction = commonReq.transaction;
            response.errorCode = 2;
            response.errorReason = SNSSDKUtil
                    .translateErrorCode(response.errorCode)
                    + "AIDL bind failed!";
        }
        return response;
    }
    
    /**
     * 同步调用获取群列表
     * @param groupReq 请求参数
     * @return GroupListResp 响应参数
     */
    private GroupListResp syncGroupList(GroupReq groupReq, String appid) {
        // Same pattern as syncFriendList; when unconnected, the logged message is appended to the
        // translated error text.
        GroupListResp response = null;
        if (api != null) {
            try {
                Log.d(TAG, "AIDL interface begin to sync GroupList");
                response = api.syncQueryGroupList(groupReq, appid);
            } catch (RemoteException e) {
                e.printStackTrace();
                response = new GroupListResp();
                response.transaction = groupReq.transaction;
                response.errorCode = 2;
                response.errorReason = SNSSDKUtil
                        .translateErrorCode(response.errorCode)
                        + " AIDL RemoteException!";
            }
        } else {
            String exception = "AIDL null! failed to to sync GroupList";
            Log.d(TAG, exception);
            response = new GroupListResp();
            response.transaction = groupReq.transaction;
            response.errorCode = 2;
            response.errorReason = SNSSDKUtil
                    .translateErrorCode(response.errorCode) + exception;
        }
        return response;
    }
    
    /**
     * 执行同步提交的数据任务
     * @param groupMemReq 请求参数
     * @return GroupMemListResp 响应参数
     */
    GroupMemListResp executeSyncGroupMemListTask(GroupMemReq groupMemReq, String appid) {
        // Blocks for up to five seconds when unconnected, then makes a single attempt whose result
        // may be the code 2 failure response.
        GroupMemListResp result = null;
        if (api != null) {
            result = syncGroupMemList(groupMemReq, appid);
        } else {
            Log.d(TAG,
                    "execute sync GroupMemList! AIDL is not connected! will block!");
            waitForAIDLConnection();
            result = syncGroupMemList(groupMemReq, appid);
        }
        return result;
    }
    
    /**
     * 同步调用获取群成员信息
     * @param groupMemReq 群成员请求参数
     * @return GroupMemListResp 响应参数
     */
    private GroupMemListResp syncGroupMemList(GroupMemReq groupMemReq, String appid) {
        // Same pattern as syncFriendList, copying the group member request's transaction into any
        // failure response.
        GroupMemListResp response = null;
        if (api != null) {
            try {
                Log.d(TAG, "AIDL interface begin to sync GroupMemList");
                response = api.syncQueryGroupMemList(groupMemReq, appid);
            } catch (RemoteException e) {
                e.printStackTrace();
                response = new GroupMemListResp();
                response.transaction = groupMemReq.transaction;
                response.errorCode = 2;
                response.errorReason = SNSSDKUtil
                        .translateErrorCode(response.errorCode)
                        + " AIDL RemoteException!";
            }
        } else {
            String exception = "AIDL null! failed to to sync GroupMemList";
            Log.d(TAG, exception);
            response = new GroupMemListResp();
            response.transaction = groupMemReq.transaction;
            response.errorCode = 2;
            response.errorReason = SNSSDKUtil
                    .translateErrorCode(response.errorCode) + exception;
        }
        return response;
    }
     

    /**
     * 执行同步提交的数据任务
     * @param groupReq 请求参数
     * @return GroupListResp 响应参数
     */
    GroupListResp executeSyncGroupListTask(GroupReq groupReq, String appid) {
        // Mirrors executeSyncGroupMemListTask for group lists.
        GroupListResp result = null;
        if (api != null) {
            result = syncGroupList(groupReq, appid);
        } else {
            Log.d(TAG,
                    "execute sync GroupList! AIDL is not connected! will wait block!(notify or timeout)");
            waitForAIDLConnection();
            result = syncGroupList(groupReq, appid);
        }
        return result;
    }

    /**
     * 执行缓存的数据任务
     */
    private void handleSDKDataTaskQueue() {
        // Polls until the queue is empty. A task whose submit throws is logged and dropped, since
        // it was already removed. Holding the lock keeps the timer from timing out a task while
        // the queue is being drained.
        SDKDataTask task = null;
        // 执行Queue中挂起的task
        synchronized (mRunnableListLock) {
            while ((task = mRunnableList.poll()) != null) {
                try {
                    mExecutor.submit(task);
                } catch (Exception e) {
                    Log.d(TAG, "Execute submit task failed !"); // NOSONAR
                }
            }
        }
    }

    /**
     * 同步AIDL调用阻塞线程
     */
    private void waitForAIDLConnection() {
        // Starts a bind, then waits once for up to AIDL_BIND_TIMEOUT (5000 ms). The loop ends
        // after the first wake, whether from notifyAll, the timeout, a spurious wakeup or an
        // exception, so the caller must check api again itself.
        connect();
        boolean isNeedWait = true;
        synchronized (syncTasklock) {
        while (isNeedWait) {
                try {
                    syncTasklock.wait(AIDL_BIND_TIMEOUT);
                    isNeedWait = false;
                } catch (Exception e) {
                    Log.e(TAG, "waitForAIDLConnection Exception.");
                    isNeedWait = false;
                }
          }
        }
    }

    @Override
    public IBinder asBinder() {
        // This object is a local wrapper that forwards calls, so it supplies no binder of its own.
        return null;
    }

    /**
     * Every asynchronous call here wraps its request, callback, operation type and appId in an
     * SDKDataTask with this as owner, and returns executeSDKDataTask's code.
     */
    @Override
    public int queryUserData(UserReq userReq,
            ICallBackUserDetailEventHandler callBacks, String appId) {
        SDKDataTask task = new SDKDataTask(this, callBacks, userReq,
                SDKCommon.OperateType.QUERY_USER_DATA, appId);
        return executeSDKDataTask(task);
    }

    @Override
    public int queryUnreadMsgCount(CommonReq commonReq,
            ICallBackUnreadMsgEventHandler callBacks, String appId) {
        SDKDataTask task = new SDKDataTask(this, callBacks, commonReq,
                SDKCommon.OperateType.QUERY_UNREAD_MSG_COUNT, appId);
        return executeSDKDataTask(task);
    }

    @Override
    public int queryData(Bundle data,
            ICallBackDataEventHandler callBacks, String appId) {
        // The Bundle form passes no operation type, unlike the other asynchronous calls.
        SDKDataTask task = new SDKDataTask(this, callBacks, data, appId);
        return executeSDKDataTask(task);  
    }

    @Override
    public int queryFriendList(CommonReq commonReq,
            ICallBackFriendListEventHandler callBacks, String appId) {
        // Uses the operation type constant QUERY_FRIEND_LSIT as it is defined.
        SDKDataTask task = new SDKDataTask(this, callBacks, commonReq,
                SDKCommon.OperateType.QUERY_FRIEND_LSIT, appId);
        return executeSDKDataTask(task);  
    }

    @Override
    public int addFriend(UserReq userReq,
            ICallBackCommonEventHandler callBacks, String appId) {
        SDKDataTask task = new SDKDataTask(this, callBacks, userReq,
                SDKCommon.OperateType.ADD_FRIEND, appId);
        return executeSDKDataTask(task); 
    }

    @Override
    public int acceptInvitation(UserReq userReq,
            ICallBackCommonEventHandler callBacks, String appId) {
        SDKDataTask task = new SDKDataTask(this, callBacks, userReq,
                SDKCommon.OperateType.ACCEPT_INVITATION, appId);
        return executeSDKDataTask(task); 
    }

    @Override
    public int deleteFriend(UserReq userReq,
            ICallBackCommonEventHandler callBacks, String appId) {
        SDKDataTask task = new SDKDataTask(this, callBacks, userReq,
                SDKCommon.OperateType.DELETE_FRIEND, appId);
        return executeSDKDataTask(task); 
    }


    @Override
    public int queryGroupList(GroupReq groupReq,
            ICallBackGroupEventHandler callBacks, String appId) {
        SDKDataTask task = new SDKDataTask(this, callBacks, groupReq,
                SDKCommon.OperateType.QUERY_GROUP_LIST, appId);
        return executeSDKDataTask(task); 
    }

    @Override
    public int queryGroupMemList(GroupMemReq groupMemReq,
            ICallBackGroupMemEventHandler callBacks, String appId) {
        SDKDataTask task = new SDKDataTask(this, callBacks, groupMemReq,
                SDKCommon.OperateType.QUERY_GROUP_MEM_LIST, appId);
        return executeSDKDataTask(task);
    }

    @Override
    public int downloadImage(DownloadImageReq downloadImageReq, ICallBackDownloadImageEventHandler callBacks, String appId) {
        // Image downloads follow the same queue-or-submit path as the other asynchronous calls.
        SDKDataTask task = new SDKDataTask(this, callBacks, downloadImageReq,
                SDKCommon.OperateType.DOWNLOAD_IMAGE, appId);
        return executeSDKDataTask(task);
    }

    @Override
    public FriendListResp syncQueryFriendList(CommonReq commonReq, String appId) {
        // Same blocking behaviour as executeSyncFriendListTask: a wait of up to five seconds, then
        // a single attempt.
        FriendListResp result = null;
        if (api != null) {
            result = syncFriendList(commonReq, appId);
        } else {
            Log.d(TAG,
                    "execute syncQueryFriendList! AIDL is not connected! will block!");
            waitForAIDLConnection();
            result = syncFriendList(commonReq, appId);
        }
        return result;
    }


    @Override
    public GroupListResp syncQueryGroupList(GroupReq groupReq, String appId) {
        // Same as executeSyncGroupListTask, exposed through the interface.
        GroupListResp result = null;
        if (api != null) {
            result = syncGroupList(groupReq, appId);
        } else {
            Log.d(TAG,
                    "execute syncQueryGroupList! AIDL is not connected! will block!");
            waitForAIDLConnection();
            result = syncGroupList(groupReq, appId);
        }
        return result;
    }


    @Override
    public GroupMemListResp syncQueryGroupMemList(GroupMemReq groupMemReq,
            String appId) {
        // Same as executeSyncGroupMemListTask, exposed through the interface.
        GroupMemListResp result = null;
        if (api != null) {
            result = syncGroupMemList(groupMemReq, appId);
        } else {
            Log.d(TAG,
                    "execute syncQueryGroupMemList! AIDL is not connected! will block!");
            waitForAIDLConnection();
            result = syncGroupMemList(groupMemReq, appId);
        }
        return result;
    }
    
	@Override
    public int auth(String packageName) {
		// Calls the remote auth only when the name is non-empty and a connection exists; otherwise
		// it only logs. The remote result and any RemoteException are not returned, and this
		// method returns 0 in every case.
		if(!SNSSDKUtil.isEmpty(packageName) && api != null) {
        	try{
        		api.auth(packageName);
        	} catch(RemoteException e) {
        		Log.e(TAG, "api.auth() exception.", e);
        	}
		} else {
			Log.d(TAG, "auth() packageName is invalid");
		}
        return 0;
    }

    /**
     * Returns the current remote interface, or null before connection, after disconnection or
     * after destory.
     */
    ISNSSDKOpenAIDL getAPI(){
    	return api;
	}
}
