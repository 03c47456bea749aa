package com.huawei.parentcontrol.utils.network;

/**
 * Addresses of the family cloud (remote guard and location share), the agreement (TMS), account, web login,
 * privacy, feedback and map services. All of them are paths under one base URL taken from the system property
 * "parentcontrol.cloud.url" (for example "https://host:port"); without it every address is relative and the
 * requests made with it fail.
 */
public final class UrlConfig {
    /**
     * The setting that holds the cloud's base URL.
     */
    public static final String KEY_CLOUD_URL = "parentcontrol.cloud.url";

    private UrlConfig() {
    }

    private static String base() {
        String url = System.getProperty(KEY_CLOUD_URL, "");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getLocationShareDomain() {
        return base();
    }

    public static String getHealthLocationShareHost() {
        return base() + "/healthlocationshare/";
    }

    public static String getLocationShareHost() {
        return base() + "/locationshare/";
    }

    public static String getPrivacyBaseUrl() {
        return base() + "/privacy/";
    }

    public static String getPrivacyTmsHost() {
        return base() + "/tms";
    }

    public static String getFeedbackBaseUrl() {
        return base() + "/feedback/";
    }

    public static String getWebHost() {
        return base() + "/oauth2/v3/authorize?";
    }

    public static String getWebScope() {
        return base() + "/auth/account/base.profile";
    }

    public static String getRedirectUrl() {
        return base() + "/oauth2/redirect";
    }

    public static String getVmallLoginPage() {
        return base() + "/vmall/login";
    }

    public static String getUserHost() {
        return base() + "/account/rest.php?";
    }

    public static String getUidHost() {
        return base() + "/api/rest.php?";
    }

    public static String getAgeRangeScope() {
        return base() + "/auth/account/age.range";
    }

    public static String getReverseGeocodeUrl() {
        return base() + "/mapApi/v1/siteService/reverseGeocode";
    }
}
