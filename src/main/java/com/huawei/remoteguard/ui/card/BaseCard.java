/*
 * Common base for home-screen cards. Each card supplies its own view and click handling, and the
 * base holds an id plus loaded and visible flags that other code reads and sets. The flags are
 * volatile, so a write on one thread is seen by reads on another.
 */
package com.huawei.remoteguard.ui.card;

import android.view.View;

import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * 卡片基类
 *
 */
public abstract class BaseCard implements View.OnClickListener {
    private static final String TAG = "BaseCard";

    /**
     * 卡片是否加载完成
     */
    private volatile boolean loaded = false;

    /**
     * 卡片是否可见
     */
    private volatile boolean visible = false;

    /**
     * 卡片id
     */
    protected String cardId;

    public BaseCard() {
        ParentControlLogger.logInfo(TAG, "BaseCard init");
    }

    public String getCardId() {
        return cardId;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * 获取卡片view
     *
     * @return view
     */
    public abstract View getView();
}
