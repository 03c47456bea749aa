/*
 * Holds one process-wide client that initializes the GRS SDK and uses it to rewrite request URLs.
 * The first getInstance call builds the instance; given a non-null context, it registers the SDK
 * with the application context. fetchRequestUrl then replaces the locally configured
 * location-share domain prefix with the domain that GRS resolves.
 */
package com.huawei.parentcontrol.utils.network2;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.network.UrlConfig;

/**
 * grs req tool
 *
 */
public class GrsReqClient {
    private static volatile GrsReqClient instance;

    private GrsReqClient(Context context) {
        if (context == null) {
            ParentControlLogger.logWarn("GrsReqClient", "null context");
            return;
        }
        ParentControlLogger.logDebug("GrsReqClient", "init grs");
        initGrs(context.getApplicationContext());
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; the context passed
     * on any later call is not used.
     */
    public static GrsReqClient getInstance(Context context) {
        if (instance == null) {
            synchronized (GrsReqClient.class) {
                if (instance == null) {
                    instance = new GrsReqClient(context);
                }
            }
        }
        return instance;
    }

    private static void initGrs(Context context) {
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName("hwparentcontrol");
        grsBaseInfo.setSerCountry("CN");
        GrsApi.grsSdkInit(context, grsBaseInfo);
    }

    /**
     * fetch request url
     *
     * @param basePath base Path
     * @return request url
     */
    public String fetchRequestUrl(String basePath) {
        if (basePath == null) {
            ParentControlLogger.logWarn("GrsReqClient", "fetchRequestUrl: get null url");
            return basePath;
        }
        String domainGrs =
            GrsApi.synGetGrsUrl("com.huawei.cloud.location", "ROOT");
        if (TextUtils.isEmpty(domainGrs)) {
            ParentControlLogger.logWarn("GrsReqClient", "fetchRequestUrl: empty grs");
            return basePath;
        }
        String domainOom = UrlConfig.getLocationShareDomain();
        // Only a URL that begins with the configured domain is rewritten, and its remainder is
        // kept: domainOom + "/a/b" becomes domainGrs + "/a/b". A null path, an empty GRS answer or
        // any other prefix returns the path unchanged.
        if (basePath.startsWith(domainOom)) {
            return domainGrs + basePath.substring(domainOom.length());
        } else {
            return basePath;
        }
    }
}
