/*
 * Holds a named group, whose name is returned as the domain, with optional HistoryItem children
 * and a checked flag.
 */
package com.huawei.parentcontrol.webintercept.group;

import java.util.List;

public class WebGroup {

    private List<HistoryItem> children;

    private String name;

    private boolean checked = false;

    public WebGroup(String group, List<HistoryItem> child) {
        this.name = group;
        this.children = child;
    }

    public int getItemCount() {
        // Counts the group's own row plus its children, so 3 children give 4 and a null list gives
        // 1.
        return children != null ? children.size() + 1 : 1;
    }

    public String getDomain() {
        return name;
    }

    public HistoryItem getHistoryItem(int index) {
        // A null list or an index at or past the child count returns null.
        if (children != null && children.size() > index) {
            return children.get(index);
        }
        return null;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
