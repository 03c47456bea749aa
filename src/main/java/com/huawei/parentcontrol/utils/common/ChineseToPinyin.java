/*
 * Converts text to uppercase ASCII Latin through a transliterator built once with the chain
 * Han-Latin, Latin-Ascii, Any-Upper, and held by a lazily created singleton. If the transliterator
 * cannot be created, the cached instance stays unavailable and every conversion returns null.
 */
package com.huawei.parentcontrol.utils.common;

import android.text.TextUtils;

import com.huawei.android.util.NoExtAPIException;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.TransliteratorWrapper;

/**
 * To capitalize the Chinese pinyin
 *
 */
public class ChineseToPinyin {
    private static final String TAG = "ChineseToPinyin";
    private static final String HANZI_ID = "Han-Latin; Latin-Ascii; Any-Upper";
    private static ChineseToPinyin instance = null;
    private TransliteratorWrapper transliterator;

    private ChineseToPinyin() {
        try {
            transliterator = TransliteratorWrapper.create(HANZI_ID);
        } catch (NoExtAPIException e) {
            ParentControlLogger.logError(TAG,
                    "Han-Latin transliterator data is missing, ChineseToPinyin is disabled");
        }
    }

    /**
     * 获取唯一实例
     *
     * @return 唯一实例
     */
    public static ChineseToPinyin getInstance() {
        // Creation happens under the class lock, so concurrent first calls share one instance.
        synchronized (ChineseToPinyin.class) {
            if (instance == null) {
                instance = new ChineseToPinyin();
            }
            return instance;
        }
    }

    private boolean isAvailable() {
        return transliterator != null;
    }

    /**
     * convert pinyin
     *
     * @param source text
     * @return pinyin text
     */
    public String toPinyin(String source) {
        // Null or empty input also returns null, so callers must handle null for both causes.
        if (isAvailable() && !TextUtils.isEmpty(source)) {
            return transliterator.transliterate(source);
        }
        return null;
    }
}
