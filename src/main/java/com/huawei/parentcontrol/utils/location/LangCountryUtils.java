/*
 * Picks a language-country pair for the device's default locale from a fixed table, then remaps a
 * few of those pairs to other pairs. getReplacedLangCountry is the public entry point. It asks
 * resolveDeviceLangCountry for a pair, which returns an exact table match, or a same-language
 * candidate chosen by chooseLangCountry, or en-gb when the language has no table entry. The result
 * is then rewritten in place if it appears in one of the three remap tables. Each call reads
 * Locale.getDefault() anew and builds a fresh LangCountry, so callers may change the returned
 * object.
 */
package com.huawei.parentcontrol.utils.location;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Lang and country utils
 *
 */
public class LangCountryUtils {
    private static final String TAG = "LangCountryUtils";

    /**
     * Each entry is a lowercase language and country joined by one hyphen; both the exact-match
     * key built from the device locale and the split into language and country rely on that form.
     */
    private static final String[] supportedLocales = {
        "am-et", "ar-eg", "as-in", "az-az", "be-by", "bg-bg", "bn-bd",
        "bo-cn", "bs-ba", "ca-es", "cs-cz", "da-dk", "de-de", "el-gr",
        "en-gb", "en-us", "es-es", "es-us", "et-ee", "eu-es", "fa-ir",
        "fi-fi", "fr-ca", "fr-fr", "gl-es", "gu-in", "hi-in", "hr-hr",
        "hu-hu", "hy-am", "in-id", "is-is", "it-it", "iw-il", "ja-jp",
        "jv-id", "ka-ge", "kk-kz", "km-kh", "kn-in", "ko-kp", "ko-kr",
        "ky-kg", "lo-la", "lt-lt", "lv-lv", "mk-mk", "ml-in", "mr-in",
        "ms-my", "my-mm", "my-zg", "nb-no", "ne-np", "nl-nl", "pa-in",
        "pl-pl", "pt-br", "pt-pt", "ro-ro", "ru-ru", "si-lk", "sk-sk",
        "sl-si", "sq-al", "sr-rs", "sv-se", "sw-tz", "ta-in", "te-in",
        "th-th", "tl-ph", "tr-tr", "ug-cn", "uk-ua", "ur-pk", "uz-uz",
        "vi-vn", "zh-cn", "zh-hk", "zh-tw"
    };

    /**
     * Pairs in these three tables are compared with the resolved pair as whole strings, so an
     * entry takes effect only if the resolver can return it, which requires that pair to be in
     * supportedLocales.
     */
    private static final String[] spanishRegionalLocales = {"ca-es", "eu-es", "gl-es"};
    private static final String[] indianLocales = {"hi-in", "bn-bd", "as-in", "gu-in",
        "kn-in", "mai-in", "ml-in", "mr-in",
        "or-in", "pa-in", "ta-in", "te-in", "tl-ph"};
    private static final String[] javaneseLocales = {"jv-id"};

    /**
     * Chooses among same-language candidates when the exact pair is not in the table. For Chinese
     * it ignores the candidates and reads the script from the language tag: Hant gives zh-hk,
     * while Hans or no script gives zh-cn, so zh-Hant-MO gives zh-hk. For other languages it takes
     * the first element of a HashSet, whose order is not specified, so fr-BE may yield fr-ca or
     * fr-fr.
     */
    private static LangCountry chooseLangCountry(Set<LangCountry> lcs) {
        String currLanguage = Locale.getDefault().getLanguage();
        String currLanguageTag = Locale.getDefault().toLanguageTag();
        if ("zh".equals(currLanguage)) {
            if (currLanguageTag.contains("Hans")) {
                return new LangCountry("zh", "cn");
            } else if (currLanguageTag.contains("Hant")) {
                return new LangCountry("zh", "hk");
            } else {
                return new LangCountry("zh", "cn");
            }
        } else {
            if (lcs.isEmpty()) {
                return new LangCountry("en", "gb"); // no candidates, fall back to en-GB
            } else {
                return lcs.iterator().next(); // pick any candidate
            }
        }
    }

    private static LangCountry resolveDeviceLangCountry() {
        String currLanguage = Locale.getDefault().getLanguage();
        // The country is lowercased to fit the table, and getLanguage already returns lowercase,
        // so de-DE becomes the key de-de and matches directly.
        String currCountry = Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
        Set<String> localeSet = new HashSet<>();
        Collections.addAll(localeSet, supportedLocales);
        if (localeSet.contains(currLanguage + "-" + currCountry)) {
            return new LangCountry(currLanguage, currCountry);
        } else {
            // Groups every table pair by language, for example pt maps to {pt-br, pt-pt}; this map
            // is rebuilt on every call.
            Map<String, Set<LangCountry>> map = new HashMap<>(0);
            for (String locale : localeSet) {
                String[] ccArr = locale.split("-");
                // Skips an entry with no hyphen, since it would have no country part.
                if (ccArr.length <= 1) {
                    continue;
                }
                String language = ccArr[0];
                String country = ccArr[1];
                Set<LangCountry> lcs = map.get(language);
                if (lcs == null) {
                    lcs = new HashSet<>();
                }
                LangCountry lc = new LangCountry(language, country);
                lcs.add(lc);
                map.put(language, lcs);
            }
            // current language cannot map country, use alternate language en-GB (UK)
            Set<LangCountry> lcs = map.get(currLanguage);
            // A language with no table entry, such as xx-YY, falls back to en-gb.
            if (lcs == null) {
                return new LangCountry("en", "gb");
            } else {
                return chooseLangCountry(lcs);
            }
        }
    }

    /**
     * get replaced LanguageCountry
     *
     * @return LangCountry
     */
    public static LangCountry getReplacedLangCountry() {
        LangCountry lc = resolveDeviceLangCountry();
        ParentControlLogger.logInfo(TAG, "getReplacedLangCountry before "
            + lc.toString());
        // The key is computed once, before the loops, so a pair written by one loop is never
        // matched again by a later loop. For example, device ta-IN resolves exactly to ta-in and
        // becomes en-us; ca-ES becomes es-es; jv-ID becomes in-id.
        String localStr = lc.getLanguage() + "-" + lc.getCountry();
        for (String item : spanishRegionalLocales) {
            if (localStr.equals(item)) {
                lc.setLanguage("es");
                lc.setCountry("es");
            }
        }
        for (String item : indianLocales) {
            if (localStr.equals(item)) {
                lc.setLanguage("en");
                lc.setCountry("us");
            }
        }
        for (String item : javaneseLocales) {
            if (localStr.equals(item)) {
                lc.setLanguage("in");
                lc.setCountry("id");
            }
        }
        ParentControlLogger.logInfo(TAG,
            "getReplacedLangCountry after " + lc.toString());
        return lc;
    }

    /**
     * Contain Language and Country
     *
     */
    public static class LangCountry {
        private String language; // language2
        private String country; // country2

        /**
         * LangCountry construction
         *
         * @param language2 language
         * @param country2 country
         */
        public LangCountry(String language2, String country2) {
            this.language = language2;
            this.country = country2;
        }

        /**
         * get Country
         *
         * @return country
         */
        public String getCountry() {
            return country;
        }

        /**
         * get Language
         *
         * @return language
         */
        public String getLanguage() {
            return language;
        }

        /**
         * set Country
         *
         * @param country3 country
         */
        public void setCountry(String country3) {
            this.country = country3;
        }

        /**
         * set Language
         *
         * @param language3 language
         */
        public void setLanguage(String language3) {
            this.language = language3;
        }

        /**
         * Equality and hash cover both fields, which lets the HashSet in resolveDeviceLangCountry
         * keep one object per distinct pair.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || LangCountry.class != o.getClass()) {
                return false;
            }
            LangCountry lc1 = (LangCountry) o;
            return language.equals(lc1.language) && country.equals(lc1.country);
        }

        @Override
        public int hashCode() {
            return Objects.hash(language, country);
        }

        @Override
        public String toString() {
            return "LangCountry{" + "lang='" + language + "'" + ", country='" + country + "'}";
        }
    }
}
