/*
 * Bridges push-agent callbacks to MainService. Tokens and messages each arrive through a
 * PushReceiver callback and are forwarded as startService intents, each with its own action and a
 * push_token extra. Before a message is forwarded it must pass two gates. First,
 * CommonUtils.checkAndKillSelfIfNeed must return true. Second, the user name parsed from the UTF-8
 * payload must belong to an account that AccountHelper reports as logged in. The payload is
 * decoded twice: once to parse the target name and once to build the forwarded text.
 */
package com.huawei.parentcontrol.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.parentcontrol.data.PushMessage;
import com.huawei.parentcontrol.helper.AccountHelper;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;

import java.io.UnsupportedEncodingException;

/**
 * receive push message.
 *
 */
public class MyPushReceiver extends PushReceiver {
    private static final String TAG = "MyPushReceiver";

    @Override
    public void onPushMsg(Context context, byte[] bytes, String token) {
        onGetPushMsg(context, bytes, token);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        onGetToken(context, token, extras);
    }

    /**
     * Left empty so that tokens reach MainService only through the overload that also receives
     * extras.
     */
    @Override
    public void onToken(Context context, String token) {
        // token is handled by the overload with extras
    }

    private void onGetToken(Context context, String token, Bundle extras) {
        // The extras are only logged here. Only the token itself is passed on to MainService.
        Logger.d(TAG, "onGetToken ->> token: " + token + ", extras: " + extras);

        // A null context returns before any intent is built, because both the Intent constructor
        // and startService need it.
        if (context == null) {
            Logger.e(TAG, "get null context para.");
            return;
        }

        sendToken(context, token);
    }

    private void sendToken(Context context, String token) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction("push.action.on_push_token");
        intent.putExtra("push_token", token);
        context.startService(intent);
    }

    private void onGetPushMsg(Context context, byte[] msgBytes, String token) {
        Logger.d(TAG, "onGetPushMsg ->> token: " + token);

        if (context == null) {
            Logger.e(TAG, "get null context para.");
            return;
        }

        //check and kill
        if (!CommonUtils.checkAndKillSelfIfNeed(context)) {
            // A false result ends handling here, so the message is neither matched against
            // accounts nor forwarded.
            return;
        }

        //check if has login account matched to Msg
        String toUserName = parseUsrNameFromPushMsg(msgBytes);
        // The message is forwarded only when the parsed target name belongs to a logged-in
        // account. Otherwise it is dropped after a debug log.
        if (!AccountHelper.isAccountLogin(context, toUserName)) {
            Logger.d(TAG, toUserName + " has not login, so discard msg!");
            return;
        }

        sendPushMsg(context, msgBytes, token);
    }

    private void sendPushMsg(Context context, byte[] msgBytes, String token) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction("push.action.on_push_msg");
        intent.putExtra("push_token", token);

        try {
            // The decoded text travels under push_msg. If decoding throws, the catch blocks log
            // the error and the service is never started.
            String pushMsg = new String(msgBytes, "UTF-8");
            intent.putExtra("push_msg", pushMsg);
            context.startService(intent);
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "sendPushMsg ->> get exception: " + e.toString());
        } catch (Exception exception) {
            Logger.e(TAG, "sendPushMsg ->> get exception: " + exception.toString());
        }
    }

    private String parseUsrNameFromPushMsg(byte[] msgBytes) {
        // Starts as a non-null value, so a decoding failure still hands parseToUsrName a String
        // rather than null.
        String pushMsg = "";

        try {
            pushMsg = new String(msgBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "parseUsrNameFromPushMsg ->> get exception: " + e.toString());
        } catch (Exception exception) {
            Logger.e(TAG, "parseUsrNameFromPushMsg ->> get exception: " + exception.toString());
        }

        String usrName = PushMessage.parseToUsrName(pushMsg);
        Logger.d(TAG, "parseUsrNameFromPushMsg ->> push message targe usrName: " + usrName);
        return usrName;
    }
}
