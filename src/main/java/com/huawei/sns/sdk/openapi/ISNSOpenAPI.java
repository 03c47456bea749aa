/*
 * Declares the operations an SDK client can call: installation and version checks, an update call,
 * and queries for user, friend, group and member data. It also covers unread and message counts,
 * UI and selector launches, message sending, group creation, user search and intent handling. Most
 * operations return an int result code, but the three sync-prefixed queries return their response
 * object directly. handleIntent takes an Intent together with an ISNSEventHandler.
 */
package com.huawei.sns.sdk.openapi;

import android.content.Intent;

import com.huawei.sns.sdk.modelmsg.CommonReq;
import com.huawei.sns.sdk.modelmsg.CreateGroupReq;
import com.huawei.sns.sdk.modelmsg.FriendListResp;
import com.huawei.sns.sdk.modelmsg.GroupListResp;
import com.huawei.sns.sdk.modelmsg.GroupMemListResp;
import com.huawei.sns.sdk.modelmsg.GroupMemReq;
import com.huawei.sns.sdk.modelmsg.GroupReq;
import com.huawei.sns.sdk.modelmsg.MsgReq;
import com.huawei.sns.sdk.modelmsg.ShowUIReq;
import com.huawei.sns.sdk.modelmsg.UserReq;
import com.huawei.sns.sdk.modelmsg.UserSearchReq;

public abstract interface ISNSOpenAPI
{
    public abstract boolean isAppInstalled();

    public abstract int getVersion();

    public abstract int updateAPK();

    public abstract int queryUserData(UserReq paramUserReq);

    public abstract int queryFriendList(CommonReq paramCommonReq);

    /**
     * Synchronous counterpart of queryFriendList: the result comes back as the return value
     * instead of an int code.
     */
    public abstract FriendListResp syncQueryFriendList(CommonReq paramCommonReq);

    public abstract int queryGroupList(GroupReq paramGroupReq);

    public abstract GroupListResp syncQueryGroupList(GroupReq paramGroupReq);

    public abstract int queryGroupMemList(GroupMemReq paramGroupMemReq);

    public abstract GroupMemListResp syncQueryGroupMemList(GroupMemReq paramGroupMemReq);

    public abstract int queryUnreadMsgCount(CommonReq paramCommonReq);

    public abstract int getUserMsgCount(UserReq paramUserReq);

    public abstract int showUI(ShowUIReq paramShowUIReq);

    public abstract int sendMsg(MsgReq paramMsgReq);

    public abstract int showFriendSelector(CommonReq paramCommonReq, boolean paramBoolean);

    public abstract int showGroupSelector(GroupReq paramGroupReq);

    public abstract int showContactSelector(CommonReq paramCommonReq, boolean paramBoolean);

    public abstract int createGroup(CreateGroupReq paramCreateGroupReq);

    public abstract int searchUser(UserSearchReq paramUserSearchReq);

    public abstract int handleIntent(Intent paramIntent, ISNSEventHandler paramISNSEventHandler);
}
