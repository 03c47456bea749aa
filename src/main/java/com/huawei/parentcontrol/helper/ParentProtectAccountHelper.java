/*
 * Removes the parent protection account's local data in one pass: CE-stored protection info, the
 * cached display name, avatar URL and user id, three OEM info slots, the reset-protection flag in
 * OEM recovery data, the saved header image, WebView cookies, the provider user id and password
 * recovery data. The steps run in order, and one that throws stops the rest.
 */
package com.huawei.parentcontrol.helper;

import android.content.Context;
import android.util.SparseArray;
import android.webkit.CookieManager;

import com.huawei.parentcontrol.account2.AccountPswFinderImpl;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoHelper;
import com.huawei.parentcontrol.oeminfo.OemInfoRecoverDataUtils;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.image.ImageHelper;

/**
 * 专门处理家长守护账号相关的逻辑
 */
public class ParentProtectAccountHelper {
    private static final String TAG = "ParentProtectAccountHelper";

    /**
     * 清除家长守护账号
     *
     * @param context 上下文
     */
    public static void clearParentAccount(Context context) {
        // A null context clears nothing, not even the OEM slots or cookies, which do not use it.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "get null context");
            return;
        }
        // 清除CE中存储的家长守护信息
        CeSpDataHelper.clearParentProtectionInfos(context);
        // 清除家长守护账号的昵称,url,userId
        SharedPreferencesUtils.setStringValue(context,
                "parent_display_name", "");
        SharedPreferencesUtils.setStringValue(context,
                "parent_display_url", "");
        SharedPreferencesUtils.setStringValue(context,
                "parent_user_id", "");

        // 清除家长守护相关的oem信息
        SparseArray<String> values = new SparseArray<>();
        // The literal text "NULL" is written to each of the three slots, and all are saved in one
        // setAllData call.
        values.put(6, "NULL");
        values.put(8,
                "NULL");
        values.put(7, "NULL");
        OemInfoHelper.setAllData(values);

        // 清除恢复数据中的守护账号标志
        OemInfoRecoverDataUtils.setResetProtectionToOeminfo(false);

        // 删除家长守护账号头像
        ImageHelper.cleanLocalImage(context, "parent_header_image.png");

        // removeAllCookie clears every WebView cookie of the app, not only those of the parent
        // account.
        CookieManager.getInstance().removeAllCookie();

        new ProviderSettingsHelper().clearParentProtectionUserid(context);

        // 清除密码找回信息
        AccountPswFinderImpl.getInstance(context).deleteFinder(context);
    }
}
