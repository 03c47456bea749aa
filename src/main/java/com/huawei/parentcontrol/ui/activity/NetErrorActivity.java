/*
 * Shows a network-error screen with a button that opens the system wireless settings. While the
 * screen is resumed, it listens for connectivity broadcasts. When one arrives with the network
 * connected, it reopens the screen named in the key_from_activity extra and finishes itself, so
 * that screen can load again.
 */
package com.huawei.parentcontrol.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.network.NetworkState;

/**
 * Net Error Activity
 *
 */
public class NetErrorActivity extends BaseActivity {
    private static final String TAG = "NetErrorActivity";

    private View rootView;
    /**
     * Simple class name of the screen that sent the user here, such as "ParentConsentActivity";
     * while it is null, the receiver never redirects.
     */
    private String fromActivity;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (fromActivity != null) {
                    Intent tempIntent = new Intent();
                    // Only a connected state triggers the redirect; broadcasts that report a
                    // disconnection are ignored.
                    if (NetworkState.getInstance().isNetworkConnected()) {
                        switch (fromActivity) {
                            case "ParentConsentActivity":
                                tempIntent.setClass(NetErrorActivity.this, ParentConsentActivity.class);
                                break;
                            case "UserAgreementActivity":
                                tempIntent.setClass(NetErrorActivity.this, UserAgreementActivity.class);
                                break;
                            case "ParentControlPrivacyActivity":
                                tempIntent.setClass(NetErrorActivity.this, ParentControlPrivacyActivity.class);
                                break;
                            case "FeedbackPrivacyActivity":
                                tempIntent.setClass(NetErrorActivity.this, FeedbackPrivacyActivity.class);
                                break;
                            // An unknown name leaves tempIntent without a target class, but the
                            // start still goes through SafeContext and this screen still finishes.
                            default:
                                break;
                        }
                        SafeContext.startActivitySafely(NetErrorActivity.this, tempIntent, "NetErrorActivity");
                        finish();
                    }
                }
            }
        }
    };

    private void openWirelessSettings(View view) {
        // Devices with no wireless-settings screen throw ActivityNotFoundException, which is only
        // logged.
        try {
            final Intent mobileWirelessIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(mobileWirelessIntent);
        } catch (ActivityNotFoundException e) {
            ParentControlLogger.logWarn(TAG, "onCreate ActivityNotFoundException");
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered in onResume and unregistered in onPause, so each registration is paired with
        // one removal and broadcasts only reach a visible screen.
        registerReceiver(networkReceiver, intentFilter);
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_net_error, null);
        attachContentView(rootView);
        // Find setting button
        Button netSetBtn = findViewById(R.id.net_set_btn);
        // set the button listener
        netSetBtn.setOnClickListener((view) -> openWirelessSettings(view));
        setTitle("");
        // get the start activity
        fromActivity = SafeIntent.getStringExtra(getIntent(), "key_from_activity");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            ParentControlLogger.logWarn(TAG, "onOptionsItemSelected -> item is null");
            return false;
        }
        // The home or up button simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNetworkReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNetworkReceiver();
    }
}
