package com.huawei.parentcontrol.utils;

import android.icu.text.Transliterator;

import com.huawei.android.util.NoExtAPIException;

/**
 * ICU transliteration (for example Han to Latin) behind the name the app calls.
 */
public class TransliteratorWrapper {
    private final Transliterator transliterator;

    private TransliteratorWrapper(Transliterator transliterator) {
        this.transliterator = transliterator;
    }

    public static TransliteratorWrapper create(String id) {
        try {
            return new TransliteratorWrapper(Transliterator.getInstance(id));
        } catch (IllegalArgumentException e) {
            throw new NoExtAPIException("transliterator " + id + " unavailable");
        }
    }

    public String transliterate(String source) {
        return transliterator.transliterate(source);
    }
}
