// Stand-in for the vendor's account app (the sign-in host the SDK talks to; not available from any registry).
package com.huawei.hwid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import client.account.aidl.IAccountCallback;
import client.account.aidl.IAccountService;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Starts SIGNED OUT. A run or test signs in with signIn(context, account): the account Bundle
 * holds "userId" (required) and optionally "accountName", "password", "nickName", "loginUserName",
 * "headPictureURL", "ageRange", "accountType" ("0" = the vendor's own account, anything else third-party),
 * "deviceId", "deviceType". The account is kept in the device-protected preferences "hwid_host"
 * until signOut(context). Sign-in and sign-out send the vendor's account broadcasts
 * com.huawei.hwid.loginSuccess.anonymous / com.huawei.hwid.ACTION_REMOVE_ACCOUNT (extra "userId")
 * to the app. A foreground login (option "AIDL"=false) made while signed out waits for signIn;
 * a background one fails with 31. checkHwIdPassword waits for enterPassword(context, password).
 * Tests also install the package com.huawei.hwid (versionCode >= 20302000) and may register
 * HwIdProvider under the authority com.huawei.hwid.api.provider.
 */
public final class HwIdHost {
    private static final String PASSWORD = "password";
    private static final List<IAccountCallback> PENDING_LOGINS = new ArrayList<>();
    private static final List<Object[]> PENDING_PASSWORD_CHECKS = new ArrayList<>();

    private HwIdHost() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.createDeviceProtectedStorageContext().getSharedPreferences("hwid_host", Context.MODE_PRIVATE);
    }

    public static void signIn(Context context, Bundle account) {
        String userId = account.getString("userId");
        SharedPreferences.Editor editor = prefs(context).edit().clear();
        for (String key : account.keySet()) {
            Object value = account.get(key);
            if (value != null) {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.putString("accountName", account.getString("accountName", userId))
            .putString("accountType", account.getString("accountType", "0"))
            .putString("deviceType", account.getString("deviceType", "0"))
            .putString("deviceId", account.getString("deviceId", UUID.randomUUID().toString()))
            .putString("serviceToken", UUID.randomUUID().toString())
            .putString("accessToken", UUID.randomUUID().toString())
            .commit();
        broadcast(context, "com.huawei.hwid.loginSuccess.anonymous", userId);
        Bundle signedIn = getAccount(context);
        List<IAccountCallback> waiting = new ArrayList<>(PENDING_LOGINS);
        PENDING_LOGINS.clear();
        for (IAccountCallback callback : waiting) {
            try {
                callback.onResult(Activity.RESULT_OK, signedIn);
            } catch (RemoteException e) {
                // the waiting client is gone
            }
        }
    }

    public static void signOut(Context context) {
        Bundle account = getAccount(context);
        prefs(context).edit().clear().commit();
        PENDING_PASSWORD_CHECKS.clear();
        if (account != null) {
            broadcast(context, "com.huawei.hwid.ACTION_REMOVE_ACCOUNT", account.getString("userId"));
        }
    }

    /** The signed-in account without its password, or null when signed out. */
    public static Bundle getAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("userId", null) == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (String key : prefs.getAll().keySet()) {
            if (!PASSWORD.equals(key)) {
                bundle.putString(key, prefs.getString(key, null));
            }
        }
        return bundle;
    }

    /** Null when userId is signed in with this password, else the error the host answers. */
    public static ErrorStatus checkPassword(Context context, String userId, String password) {
        SharedPreferences prefs = prefs(context);
        if (userId == null || !userId.equals(prefs.getString("userId", null))) {
            return new ErrorStatus(31, "Account hasnot login");
        }
        String stored = prefs.getString(PASSWORD, null);
        return stored != null && stored.equals(password) ? null : new ErrorStatus(70002003, "password error");
    }

    /** Queues a password check that the host's password screen (enterPassword) answers. */
    public static void requestPassword(String userId, CloudRequestHandler handler) {
        PENDING_PASSWORD_CHECKS.add(new Object[] {userId, handler});
    }

    /** The user types a password into the host's password screen: answers every waiting check. */
    public static void enterPassword(Context context, String password) {
        List<Object[]> waiting = new ArrayList<>(PENDING_PASSWORD_CHECKS);
        PENDING_PASSWORD_CHECKS.clear();
        for (Object[] check : waiting) {
            ErrorStatus error = checkPassword(context, (String) check[0], password);
            CloudRequestHandler handler = (CloudRequestHandler) check[1];
            if (error == null) {
                handler.onFinish(new Bundle());
            } else {
                handler.onError(error);
            }
        }
    }

    public static void setLogoutIntent(Context context, Intent intent, int priority) {
        prefs(context).edit().putString("logoutIntent", intent.toUri(0))
            .putString("logoutPriority", String.valueOf(priority)).commit();
    }

    public static IAccountService getService(Context context) {
        return (serviceType, options, callback) -> {
            Bundle account = getAccount(context);
            if (account != null) {
                callback.onResult(Activity.RESULT_OK, account);
            } else if (options != null && !options.getBoolean("AIDL", true)) {
                PENDING_LOGINS.add(callback);
            } else {
                callback.onResult(Activity.RESULT_CANCELED, null);
            }
        };
    }

    private static void broadcast(Context context, String action, String userId) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra("userId", userId));
    }
}
