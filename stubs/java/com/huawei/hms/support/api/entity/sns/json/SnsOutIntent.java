// Stand-in for the mobile services' SNS page intent (not available from any registry).
package com.huawei.hms.support.api.entity.sns.json;

import android.content.Intent;

public class SnsOutIntent {
    private final Intent intent;

    public SnsOutIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
