package app.usage.chart;

import android.text.TextUtils;

import com.huawei.android.util.PatternsEx;
import com.huawei.parentcontrol.data.remoteguard.data.Website;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentWeblistDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Thin wrappers over the ParentWeblistDbHelper singleton plus URL helpers. Helper results are
 * passed back unchanged.
 */
public class WebListUtils {
    /**
     * 黑白名单新增接口
     * @param userId userId
     * @param deviceId deviceId
     * @param webList 黑白名单
     * @param listType 黑白名单类型
     */
    public static boolean insertWebList(String userId, String deviceId, HashSet<String> webList, String listType) {
        return ParentWeblistDbHelper.getInstance().insertWebList(userId, deviceId, webList, listType);
    }

    /**
     * 黑白名单全部删除接口
     * @param userId userId
     * @param deviceId deviceId
     * @param listType 黑白名单类型
     */
    public static boolean deleteAllWeb(String userId, String deviceId, String listType) {
        return ParentWeblistDbHelper.getInstance().deleteAllWeb(userId, deviceId, listType);
    }

    /**
     * 获取url的域名，解析失败时返回原字符串
     * @param url url
     */
    public static String getDomainName(String url) {
        // Null or empty input is returned as is, so callers may get null back.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            URL urlDomain = new URL(url);
            return urlDomain.getHost();
        } catch (MalformedURLException exception) {
            ParentControlLogger.logWarn("BrowserUtils", "getDomainName MalformedURLException");
            return url;
        }
    }

    /**
     * 查询黑白名单的域名
     * @param userId userId
     * @param deviceId deviceId
     * @return web域名列表
     */
    public static List<String> getDomains(String userId, String deviceId) {
        List<String> domainList = new ArrayList<>(0);
        List<Website> urlList = queryWebList(userId, deviceId);
        for (Website website : urlList) {
            // One entry per stored Website, in query order. Duplicate domains are kept.
            domainList.add(website.getDomain());
        }
        return domainList;
    }

    /**
     * 查询黑白名单
     * @param userId userId
     * @param deviceId deviceId
     * @return 黑白名单列表
     */
    public static List<Website> queryWebList(String userId, String deviceId) {
        return ParentWeblistDbHelper.getInstance().queryWebList(userId, deviceId);
    }

    /**
     * 判定是当前输入框输入的内容是否是Url
     *
     * @param checkString 输入内容
     * @return true 是
     */
    public static boolean isWebUrl(String checkString) {
        // matches() requires the whole input to be a URL. Text that only contains one returns
        // false.
        return !TextUtils.isEmpty(checkString)
            && PatternsEx.AUTOLINK_WEB_URL_EMUI.matcher(checkString).matches();
    }

    /**
     * 批量删除黑白名单
     *
     * @return 删除结果
     */
    public static boolean deleteWebList(String userId, String deviceId, ArrayList<String> existWebList, String type) {
        // 待删除域名列表
        Set<String> webList = new HashSet<>(0);
        // Copying into a set drops duplicate domains. existWebList must not be null.
        webList.addAll(existWebList);
        return ParentWeblistDbHelper.getInstance().deleteWebList(userId, deviceId, webList, type);
    }
}
