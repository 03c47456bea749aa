/*
 * Immutable record of one delay-use request: a package name, reply user, status, delay type and
 * delay version. CONTENT_URI is the provider table these rows are stored at. Implementing
 * BaseColumns adds the standard _ID and _COUNT column names.
 */
package com.huawei.parentcontrol.timeover.apply;

import android.net.Uri;
import android.provider.BaseColumns;

public class ApplyDelayUse implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.huawei.parentcontrol/apply_delay_use");
    private int delayType;
    /**
     * Together with packageName, it picks out a single row in ApplyDelayUseDbHelper.
     */
    private long delayVersion;
    private String packageName;
    private String replyUser;
    private int status;

    public ApplyDelayUse(String packageName, String replyUser, int status, int delayType, long delayVersion) {
        this.packageName = packageName;
        this.replyUser = replyUser;
        this.status = status;
        this.delayType = delayType;
        this.delayVersion = delayVersion;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getReplyUser() {
        return this.replyUser;
    }

    public int getDelayType() {
        return this.delayType;
    }

    public int getStatus() {
        return this.status;
    }

    public long getDelayVersion() {
        return this.delayVersion;
    }
}
