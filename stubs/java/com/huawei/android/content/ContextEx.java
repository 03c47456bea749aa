// Stand-in for the vendor's ContextEx; uses the platform's credential-protected storage contexts.
package com.huawei.android.content;

import android.content.Context;

public class ContextEx {
    public static boolean isCredentialProtectedStorage(Context context) {
        return context.isCredentialProtectedStorage();
    }

    public static Context createCredentialProtectedStorageContext(Context context) {
        return context.createCredentialProtectedStorageContext();
    }
}
