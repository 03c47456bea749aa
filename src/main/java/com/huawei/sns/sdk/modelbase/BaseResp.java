package com.huawei.sns.sdk.modelbase;

/**
 * 封装sns返回给sdk的响应结果基类
 */
public abstract class BaseResp {

    /**
     * 普通透传响应
     */
    public static final int TYPE_COMMON = 0;
    /**
     * 用户信息列表响应
     */
    public static final int TYPE_USER_DETAIL = 1;
    /**
     * 未读消息响应类型
     */
    public static final int TYPE_UNREAD_MSG = 2;
    /**
     * 好友选择界面响应
     */
    public static final int TYPE_FRIEND_SELECT =3;
    
    /**
     * 联系人选择界面响应
     */
    public static final int TYPE_CONTACT_SELECT = 4;
    
    /**
     * 获取好友列表响应
     */
    public static final int TYPE_FRIEND_LIST = 5;
    
    /**
     * 获取群组列表响应
     */
    public static final int TYPE_GROUP_LIST = 6;
    /**
     * 群组选择界面响应
     */
    public static final int TYPE_GROUP_SELECT = 7;
    
    /**
     * 获取指定群成员的响应
     */
    public static final int TYPE_GROUPMEM_LIST = 8;
    
	/**
	 * 获取头像信息
	 */
	public static final int TYPE_DOWNLOAD_IMAGE = 9;
	
	/**
	 * 消息总数响应
	 */
	public static final int TYPE_MSG_COUNT = 10;
	
	/**
	 * 同ACCOUNT最新消息列表
	 */
	public static final int TYPE_MSG_ACCOUNT = 11;
    
    /**
     * 错误码
     */
    public int errorCode;

    /**
     * 错误原因
     */
    public String errorReason;

    /**
     * 请求中的透传参数
     */
    public String transaction;

    /**
     * 获取当前返回的类型，子类实现。
     * 
     * @return int 当前返回的基类类型
     */
    public abstract int getType();
    
}
