/*
 * Describes a link to share: its url, title, description and thumbnail bytes, plus, optionally,
 * the app that should open it. checkArgs enforces non-null fields and length limits, and adds
 * appId, appPackage and versionCode checks only when checkApp is set. buildToBundle writes the
 * same fields into a Bundle with media type 0.
 */
package com.huawei.sns.sdk.modelmsg;

import android.os.Bundle;

/**
 * 链接对象
 * 
 */
public class SNSUrlObject implements IMediaObject {

    /**
     * 网页的url地址
     */
    public String url;

    /**
     * 应用的appid
     */
    public String appId;

    /**
     * 应用的包名
     */
    public String appPackage;

    /**
     * 链接标题,不能为空，长度不超过64
     */
    public String title;

    /**
     * 链接描述,不能为空，长度不超过128
     */
    public String description;

    /**
     * 点击跳转的应用的版本号
     */
    public int versionCode;

    /**
     * 缩略图的二进制数据
     */
    public byte[] linkIconData;

    /**
     * 是否检验应用的相关数据
     */
    public boolean checkApp;
    
    /**
     * 检验链接对象参数是否合法 标题、url、描述信息以及linkIconData不可为空，url长度不超过512，
     * 描述信息长度不超过128，标题长度不超过64，linkIconData总长度不超过8K；
     * checkApp时appId、appPackage不可为空，且versionCode>0
     * 
     * @return boolean 合法返回true，否则返回false
     */
    @Override
    public boolean checkArgs() {
        // Lengths are counted in chars for strings and in bytes for the icon, so a 65-char title
        // or an 8193-byte icon fails. The null checks come first, so because of short-circuit
        // evaluation the length calls never see null.
        if (null == title
                || null == url
                || null == linkIconData
                || null == description
                || title.length() > 64
                || url.length() > 512
                || description.length() > 128
                || linkIconData.length > 8 * 1024) {
            return false;
        }

        if (checkApp) {
            if (isEmpty(appId)
                    || isEmpty(appPackage)
                    || versionCode <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断字符串是否为空
     * 
     * @param str 检验的字符串
     * @return boolean true字符串为空，否则false
     */
    private boolean isEmpty(String str) {
        // Unlike BaseReq.isStrEmpty, this does not trim, so a value made only of spaces counts as
        // present.
        return str == null || str.length() == 0 ? true : false;
    }

    /**
     * 获取当前链接对象的媒体类型
     * 
     * @return int 返回当前链接的媒体类型,url类型
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * 将当前数据导入Bundle实例
     * 
     * @param bundle 要被执行的Bundle数据的Bundle实例
     */
    public void buildToBundle(Bundle bundle) {
        bundle.putInt("mediaMsgType", 0);
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("url", url);
        bundle.putBoolean("checkApp", checkApp);
        // The app fields are put only when checkApp is true, so a reader of the Bundle finds them
        // absent otherwise.
        if (checkApp) {
            bundle.putString("appId", appId);
            bundle.putString("appPackage", appPackage);
            bundle.putInt("versionCode", versionCode);
        }
        bundle.putByteArray("linkIconData", linkIconData);
    }

}
