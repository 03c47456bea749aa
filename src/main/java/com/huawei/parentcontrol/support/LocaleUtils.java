/*
 * Builds underscore-separated locale tags from the default Locale, falling back to en_US.
 */
package com.huawei.parentcontrol.support;

import android.text.TextUtils;

import java.util.Locale;

/**
 * locale util
 *
 */
public class LocaleUtils {
    /**
     * get locale tag
     *
     * @return String
     */
    public static String getLocaleTag() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Both parts are needed: zh with CN gives zh_CN, while a locale with only a language, such
        // as fr, returns en_US.
        if (!"".equals(language) && !"".equals(country)) {
            return language + "_" + country;
        }
        return "en_US";
    }

    /**
     * get locale tag with script
     *
     * @return String
     */
    public static String getLocaleTagWithScript() {
        Locale locale = Locale.getDefault();
        String script = locale.getScript();
        if (TextUtils.isEmpty(script)) {
            return getLocaleTag();
        }
        // For zh, Hans and CN this gives zh_Hans_CN; Locale.ROOT keeps the formatting independent
        // of the default locale.
        return String.format(Locale.ROOT, "%s_%s_%s", locale.getLanguage(), script, locale.getCountry());
    }
}
