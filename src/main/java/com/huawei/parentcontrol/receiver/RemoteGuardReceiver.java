/*
 * Handles account and system broadcasts for remote guard. Every event touches KillSelfLogic and
 * restarts its check, and when CommonUtils.isAtLeastR() is false nothing else happens. For a
 * non-empty action it resumes the growth provider, records the app context and reports an event
 * with a TYPE code and the anonymised userId. Account removal turns remote guard off, logs out and
 * clears three local stores. Boot without a logged-in account stops there. The anonymous login
 * starts the status service when parent privacy is agreed. Login, boot and package replacement
 * then register the child when isOptbEnabled is true and stop the provider otherwise.
 */
package com.huawei.parentcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.parentcontrol.account2.AccountSingleton;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.RemoteGuardKeyValueDbHelper;
import com.huawei.parentcontrol.environment.EnvironmentHelper;
import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.helper.MobileGuardianHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.BindingInfosLogic;
import com.huawei.parentcontrol.logic.client.LocationLoginClient;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.provider.KillSelfLogic;
import com.huawei.parentcontrol.service.FamilyRemoteGuardStatusService;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

public class RemoteGuardReceiver extends BroadcastReceiver {
    /**
     * Clears the environment info, writes -1 under the secure key, clears AccountSingleton, then
     * asks LocationLoginClient to log out the intent's userId; the callback logs the same line
     * whatever isLogout holds.
     */
    private void handleLogout(Context context, Intent intent) {
        RegistrationRequestClient.getInstance().setPhoneEnvironmentInfo(null);
        String hasChildKey = "account_in_family_and_administer";
        Settings.Secure.putInt(context.getContentResolver(), hasChildKey, -1);
        ParentControlLogger.logInfo("RemoteGuardReceiver",
                "accountLogout set environment info is null and KEY_IN_FAMILY_HAS_CHILD is not found");
        LocationLoginClient loginClient = LocationLoginClient.getInstance(context);
        AccountSingleton.getInstance().clearAccount();
        loginClient.logout(intent.getStringExtra("userId"),
                (isLogout) -> ParentControlLogger.logInfo("RemoteGuardReceiver", "logout success"));
    }

    private void removeAccount(Context context, Intent intent) {
        // Remote guard is turned off only if it is currently on; the provider is stopped before
        // logout, and the three database helpers are cleared last.
        ProviderSettingsHelper providerSettings = new ProviderSettingsHelper();
        if (providerSettings.getParentRemoteGuardStatus(context)) {
            ParentControlLogger.logInfo("RemoteGuardReceiver",
                    "removeAccount ->> close parent remote guard.");
            providerSettings.setParentRemoteGuardStatus(context, false);
        }

        GrowthControllerLogic.stopProvider();
        handleLogout(context, intent);
        new BindingInfosLogic().stopReporting();
        ParentFamilyMemberDbHelper.getInstance().clear();
        ParentUserLoginDeviceDbHelper.getInstance().clear();
        RemoteGuardKeyValueDbHelper.getInstance().clear();
    }

    /**
     * The checks are separate ifs, but the actions differ, so at most one sets content; for
     * example REMOVE_ACCOUNT gives TYPE 1, while unmatched actions such as
     * ACTION_MY_PACKAGE_REPLACED or the prepare-logout action give TYPE -1.
     */
    private void reportAccountEvent(Intent intent, String action) {
        Map<String, Object> content = null;

        if ("com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(action)) {
            content = ReporterUtils.buildParam("TYPE", 1);
        }

        if ("com.huawei.hwid.loginSuccess.anonymous".equals(action)) {
            content = ReporterUtils.buildParam("TYPE", 0);
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            content = ReporterUtils.buildParam("TYPE", 2);
        }

        if (content == null) {
            content = ReporterUtils.buildParam("TYPE", -1);
        }

        // getStringExtra returns null when the extra is absent, and that null goes straight to
        // anonymizeId.
        String userId = intent.getStringExtra("userId");
        content.put("USERID", ReporterUtils.anonymizeId(userId));
        ReporterUtils.reportEventWithContent(
                2890,
                content
        );
    }

    /**
     * 启动上报状态服务
     */
    private void startRemoteStatusService() {
        // Uses the global application context for both the intent and the start call, not the
        // context onReceive received.
        Intent startIntent = new Intent(GlobalContextHelper.getAppContext().getApplicationContext(),
                FamilyRemoteGuardStatusService.class);
        startIntent.setAction("action.update.remote.status.from.server");
        SafeContext.startServiceSafely(GlobalContextHelper.getAppContext().getApplicationContext(), startIntent,
                "to RemoteStatusService");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            ParentControlLogger.logWarn("RemoteGuardReceiver",
                    "onReceive ->>  receive bad parameter. intent or context is null.");
            return;
        }

        // Runs for every broadcast, including those dropped later by the version or action checks;
        // new Handler() binds to the looper of the thread running onReceive.
        KillSelfLogic.getInstance().touch();
        KillSelfLogic.getInstance().setHandler(new Handler());
        KillSelfLogic.getInstance().startKillSelfCheck(context);

        // On this path only the KillSelfLogic steps above have run.
        if (!CommonUtils.isAtLeastR()) {
            ParentControlLogger.logError("RemoteGuardReceiver",
                    "OS version less than 3.1, not enable remote guard.");
            return;
        }

        String action = intent.getAction();
        ParentControlLogger.logInfo("RemoteGuardReceiver", "onReceive ->> get action: " + action);
        if (TextUtils.isEmpty(action)) {
            ParentControlLogger.logWarn("RemoteGuardReceiver",
                    "onReceive ->>  receive bad parameter. action is null.");
            return;
        }

        // The provider is resumed for every action that gets this far; each early return below
        // calls stopProvider again, while other paths, such as an unknown action, leave it
        // resumed.
        GrowthControllerLogic.resumeProvider();
        EnvironmentHelper.setAppContext(context);
        // Reported before any branch, so removals, boots without a login and unknown actions are
        // all counted.
        reportAccountEvent(intent, action);
        if ("com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(action)) {
            ParentControlLogger.logInfo("RemoteGuardReceiver", "onReceive ->> current account logout.");
            removeAccount(context, intent);
            GrowthControllerLogic.stopProvider();
            return;
        }

        // A boot with a logged-in account falls through to the checks below.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            ParentControlLogger.logInfo("RemoteGuardReceiver", "onReceive ->> boot_completed");
            if (!AccountHelper.hasLoginAccount(GlobalContextHelper.getAppContext())) {
                ParentControlLogger.logWarn("RemoteGuardReceiver",
                        "onReceive ->> not login");
                GrowthControllerLogic.stopProvider();
                return;
            }
        }
        if ("com.huawei.hwid.loginSuccess.anonymous".equals(action)) {
            // Depends only on privacy agreement and runs before the isOptbEnabled check, so it
            // still happens when that check later stops the provider.
            if (CommonUtils.isParentPrivacyAgreed(context)) {
                ParentControlLogger.logInfo("RemoteGuardReceiver", "onReceive ->>login success to RemoteStatusService");
                startRemoteStatusService();
            }
        }
        // Login, boot (already known to have an account) and package replacement meet here;
        // childToRegister runs only when isOptbEnabled returns true.
        if ("com.huawei.hwid.loginSuccess.anonymous".equals(action)
                || Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equalsIgnoreCase(action)) {
            if (!CommonUtils.isOptbEnabled()) {
                ParentControlLogger.logInfo("RemoteGuardReceiver", "onReceive ->> not in china area do nothing");
                GrowthControllerLogic.stopProvider();
                return;
            }
            MobileGuardianHelper.childToRegister();
        }
    }
}
