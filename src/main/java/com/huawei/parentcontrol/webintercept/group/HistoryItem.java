package com.huawei.parentcontrol.webintercept.group;

/**
 * One browser history entry: its page title, its host, and the domain it is grouped under.
 */
public class HistoryItem {
    private final String title;

    private final String url;

    private final String groupName;

    public HistoryItem(String title, String url, String groupName) {
        this.title = title;
        this.url = url;
        this.groupName = groupName;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getUrl() {
        return url;
    }

    public String getGroupName() {
        return groupName;
    }
}
