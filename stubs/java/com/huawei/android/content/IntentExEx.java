// Stand-in for the vendor's IntentExEx; plain Intents have no vendor flag word, so the flags ride along as an extra.
package com.huawei.android.content;

import android.content.Intent;

public class IntentExEx {
    public static void addHwFlags(Intent intent, int flags) {
        if (intent != null) {
            intent.putExtra("hw_flags", intent.getIntExtra("hw_flags", 0) | flags);
        }
    }
}
