// Stand-in for the vendor's HwSubTab (not available from any registry): one tab of an HwSubTabWidget.
package com.huawei.uikit.hwsubtab.widget;

import android.widget.TextView;

public class HwSubTab {
    final TextView view;
    final HwSubTabListener listener;
    private int position = -1;

    HwSubTab(TextView view, HwSubTabListener listener, Object tag) {
        this.view = view;
        this.listener = listener;
        view.setTag(tag);
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    public void setSubTabId(int id) {
        view.setId(id);
    }
}
