/*
 * Keeps the stored account state in step with the account SDK's login and logout broadcasts. After
 * the null and network-permission checks, both login actions refresh AccountSingleton from the
 * application context. Both logout actions clear the stored account infos and the singleton, then,
 * unless the combined mode status is 1, ask the main service to log out the intent's userId.
 * Either direction first sets the config change flag when no password is set.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.parentcontrol.account2.AccountSingleton;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;

public class MyAccountReceiver extends BroadcastReceiver {
    private void clearLocalAccountData(Context context) {
        CeSpDataHelper.clearAccountInfos(context);
    }

    private void handleAccountState(Context context, boolean isLogin) {
        // Runs before the login/logout branch, whichever direction the event has.
        if (!CommonUtils.isHasPasswd(context)) {
            CommonUtils.setConfigChangeFlag(context, true);
        }

        // On logout the stored infos are cleared first, then the in-memory singleton;
        // sendLogoutMessage in onReceive runs only after both.
        if (!isLogin) {
            clearLocalAccountData(context);
            AccountSingleton.getInstance().clearAccount();
        } else {
            AccountSingleton.getInstance().refreshAccount(context.getApplicationContext());
        }
    }

    private void sendLogoutMessage(Context context, Intent intent) {
        ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        int combinedMode = providerSettingsHelper.getCombinedModeStatus(context);
        // Only status 1 suppresses the service call; 0 or any other value sends the logout action
        // with the intent's userId extra.
        if (combinedMode != 1) {
            ParentControlLogger.logDebug("MyAccountReceiver", "sendLogoutMsg ->> parentcontrol is disable, reset mAccountInfo");
            CommonUtils.startMainServiceWithUser(context, "com.huawei.parentcontrol.Action.logout",
                    SafeIntent.getStringExtra(intent, "userId"));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            ParentControlLogger.logError("MyAccountReceiver",
                    "onReceive ->> get null parameters.");
            return;
        }

        if (!CommonUtils.isAllowNetwork(context)) {
            ParentControlLogger.logError("MyAccountReceiver",
                    "onReceive -> not allow to connect network");
            return;
        }


        String action = intent.getAction();
        ParentControlLogger.logError("MyAccountReceiver",
                "onReceive ->> get action: " + action);

        if ("com.huawei.cloudserive.loginSuccess".equals(action)
                || "com.huawei.hwid.loginSuccess.anonymous".equals(action)) {
            handleAccountState(context, true);
        } else if ("com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(action)
                || "com.huawei.hwid.ACTION_PREPARE_LOGOUT_ACCOUNT".equals(action)) {
            // State is cleared before the conditional logout message is sent.
            handleAccountState(context, false);
            sendLogoutMessage(context, intent);
        } else {
            ParentControlLogger.logDebug("MyAccountReceiver",
                    "onReceive -> unexpected action");
        }
    }
}
