package com.huawei.sns.sdk.modelbase;

import com.huawei.sns.sdk.openapi.ISNSEventHandler;

/**
 * 封装sdk向sns发送的数据请求的基类
 */
public abstract class BaseReq {

    /**
     * 普通透传请求
     */
    public static final int TYPE_COMMON = 0;
    /**
     * 获取用户信息列表请求
     */
    public static final int TYPE_USER = 1;
    /**
     * 获取群组列表请求
     */
    public static final int TYPE_GROUP = 2;
    /**
     * 获取指定群组成员列表
     */
    public static final int TYPE_GROUP_MEM = 3;
    /**
     * 获取消息请求
     */
    public static final int TYPE_MSG = 4;
    /**
     * 拉起界面选择请求
     */
    public static final int TYPE_SHOWUI = 5;
    /**
     * 拉起创建群组界面
     */
    public static final int TYPE_CREATE_GROUP = 6;
    /**
     * 获取缩略图请求
     */
    public static final int TYPE_DOWNLOAD_IMAGE = 7;

    /**
     * 获取账号信息列表
     */
    public static final int TYPE_SEARCH_ACCOUNT = 8;

    /**
     * sdk 版本
     */
    protected int sdkversion = 1;
    
    /**
     * 透传参数，不可为空
     */
    public String transaction;

    /**
     * 事件处理接口
     */
    public ISNSEventHandler handler;
    
    /**
     * 当前sdk网络模式
     */
    protected int channel;
    
    /**
     * 获取sdk版本
     * 
     * @return sdk 版本
     */
    public int getVersion(){
        // Defaults to 1; the Parcel constructors in subclasses overwrite it with the sender's
        // value.
        return sdkversion;
    }
    
    /**
     * 获取网络模式
     * 
     * @return 网络模式
     */
    public int getChannel(){
        return channel;
    }
    
    /**
     * 设置网络模式
     * 
     * @param channel 当前sdk的网络模式
     */
    public void setChannel(int channel){
        this.channel = channel;
    }

    /**
     * 获取当前请求的请求类型。子类实现
     * 
     * @return int 获取请求的基类类型
     */
    public abstract int getType();

    /**
     * 校验请求参数是否合法。子类实现
     * 
     * @return boolean true 校验成功，否则为校验失败
     */
    public abstract boolean checkArgs();
    
    /**
     * 判断字符串是否为空
     * @param str 检验的字符串
     * @return true 字符串为null或只含空白
     */
    protected boolean isStrEmpty(String str){
        // True for null, "" and whitespace-only text such as "  ", because of trim(). Every
        // checkArgs that uses this therefore rejects a blank transaction.
        if( null == str || str.trim().length() == 0){
            return true;
        }
        return false;
    }
}
