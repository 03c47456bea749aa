/*
 * Shows a dialog listing the accounts bound to this device and lets the user unbind one of them.
 * onCreate reads the bound accounts into accounts and builds a matching list of display strings.
 * onResume then shows the dialog with the first entry checked. Pressing remove records the chosen
 * userId, checks the network, disables both buttons and binds MainService, and on connection the
 * activity registers itself with the binder. updateAccount asks the service for the server's
 * member list, accountCallback sends the unbind request only if the chosen userId is still on that
 * list, and test turns the result code into a notification. Every path ends in closeActivity.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.callback.AccountFilter;
import com.huawei.parentcontrol.callback.AccountUpdater;
import com.huawei.parentcontrol.callback.IntPredicate;
import com.huawei.parentcontrol.data.AccountInfo;
import com.huawei.parentcontrol.data.StringUtils;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.notification.NotificationFactory;
import com.huawei.parentcontrol.service.MainBinder;
import com.huawei.parentcontrol.service.MainService;
import com.huawei.parentcontrol.utils.LogUtils;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.TraceIdUtils;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解除绑定的dialog.
 *
 */
public class UnbindDialogActivity extends BaseActivity implements View.OnClickListener, AccountUpdater, IntPredicate {
    private static final String TAG = "UnbindDialogActivity";

    /**
     * accounts List.
     */
    private List<AccountInfo> accounts = null;

    /**
     * bindingInfos List.
     */
    private List<String> bindingInfos = new ArrayList<>(0);

    /**
     * Single-choice list whose checked position is used directly as an index into accounts. This
     * works because loadBindingInfos builds bindingInfos from accounts in the same order.
     */
    private ListView accountListView = null;

    private ArrayAdapter<String> accountAdapter = null;

    private View cancelButton;

    private View removeButton;

    /**
     * Set by the remove button and read later by accountCallback, both to find the account on the
     * server list and to send the unbind request.
     */
    private String selectedUserId;

    /**
     * 服务绑定类.
     */
    private MainBinder binderService = null;

    private NetworkState networkMonitor = null;

    /**
     * Built once by showDialog and reused across resumes. dismissDialog clears it only when it was
     * showing.
     */
    private AlertDialog dialog = null;

    /**
     * Bound only from the remove button. The binder is kept only if it is a MainBinder, and
     * registerCallback then receives this activity, which implements AccountUpdater. If the binder
     * is of another type, binderService stays null and onDestroy skips unbindService.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cpn, IBinder sevice) {
            LogUtils.logDebug(TAG, "onServiceConnected ->> cpn: " + cpn + " , sevice: " + sevice);
            if (sevice instanceof MainBinder) {
                binderService = (MainBinder)sevice;
                binderService.registerCallback(UnbindDialogActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cpn) {
            LogUtils.logDebug(TAG, "onServiceDisconnected ->> cpn: " + cpn);
        }

    };
    /**
     * Receives the member list requested in updateAccount. Example: with selectedUserId "u2" and
     * members [u1, u2], the match is found and responseUnbindRequest is sent with this activity as
     * the IntPredicate that receives the code. If nothing matches, including when the list is null
     * or empty, the list as received is saved through BindInfosProviderHelper and the activity
     * closes with no request.
     */
    private AccountFilter accountCallback = new AccountFilter() {
        @Override
        public List<AccountInfo> filterAccounts(List<AccountInfo> serverMembers) {
            boolean mLogined = false;
            if (serverMembers != null && !serverMembers.isEmpty()) {
                for (int i = 0, len = serverMembers.size(); i < len; i++) {
                    AccountInfo member = serverMembers.get(i);
                    // 区分两个人都绑定的情况下的id
                    if (member.getUserId().equals(selectedUserId)) {
                        mLogined = true;
                        break;
                    }
                }
            }
            if (mLogined) {
                binderService.responseUnbindRequest(selectedUserId, UnbindDialogActivity.this);
            } else {
                LogUtils.logWarn(TAG, "account has not bind now, no need to unbind, finish.");
                BindInfosProviderHelper.getInstance().setBindingInfos(getApplicationContext(), serverMembers);
                closeActivity();
            }
            return serverMembers;
        }
    };

    private void bindMainService() {
        // connect to own service
        Intent serviceIntent = new Intent(this, MainService.class);
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A dialog that exists but is hidden is kept, so a later showDialog call reshows it instead of
     * rebuilding it.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shared exit for cancel, dialog cancel, every unbind result and early stops. The isFinishing
     * guard keeps repeated calls from calling finish twice.
     */
    private void closeActivity() {
        dismissDialog();
        // After finish, onStop() and onDestoy() will be called automatic
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * 获取绑定的孩子信息.
     */
    private void loadBindingInfos() {
        // Each AccountInfo becomes one display string, so bindingInfos[i] describes accounts[i].
        // bindingInfos is never cleared, so a second call would append duplicates.
        accounts = BindInfosProviderHelper.getInstance().getBindingInfos(this);
        for (int i = 0, len = accounts.size(); i < len; i++) {
            AccountInfo bindingInfo = accounts.get(i);
            String info = StringUtils.makeBindingInfoString(bindingInfo);
            bindingInfos.add(info);
        }
    }

    private void initDialogViews(Context context, View dialogView) {
        // construct the ListView content view
        accountAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, bindingInfos);
        accountListView = dialogView.findViewById(R.id.listView);
        accountListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        if (accountAdapter != null) {
            accountListView.setAdapter(accountAdapter);
        }
        // Selected 0
        if (!bindingInfos.isEmpty()) {
            // Checking position 0 in advance lets remove work without a tap. With an empty list
            // nothing is checked, and remove stops at the position check.
            accountListView.setItemChecked(0, true);
        }

        // construct the buttons
        cancelButton = dialogView.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
        removeButton = dialogView.findViewById(R.id.button_remove);
        removeButton.setOnClickListener(this);
    }

    /**
     * Runs on every onResume. The first call builds the dialog, a later call reshows a hidden one,
     * and a dialog already showing is left alone. Back or a touch outside cancels the dialog, and
     * the cancel listener closes the activity.
     */
    private void showDialog() {
        if (dialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater dialogLayoutInflater = getLayoutInflater();
            View dialogView = dialogLayoutInflater.inflate(R.layout.activity_unbind_dialog, null);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setTitle(R.string.apply_unbind_dialog_title);
            dialog = dialogBuilder.create();

            dialog.setCanceledOnTouchOutside(true);

            initDialogViews(this, dialogView);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    closeActivity();
                }
            });

            // show dialog
            if (!isFinishing()) {
                dialog.show();
            }
        } else if (!dialog.isShowing()) {
            dialog.show();
        } else {
            LogUtils.logDebug(TAG, "showDialog do nothing");
        }
    }

    /**
     * Receives the code from the unbind request. Code 0 posts nothing. Codes 200005 and 200009,
     * and any other code, each post a bind status notification with their own message string. The
     * activity closes and true is returned in every case.
     */
    @Override
    public boolean test(int code) {
        LogUtils.logDebug(TAG, "onResponse ->> return code: " + code);

        switch (code) {
            case 0:
                break;
            case 200005:
                NotificationFactory.sendBindStatusNotification(this, getString(
                    R.string.unbind_fail_notification_notexist), null, 160);
                break;
            case 200009:
                NotificationFactory.sendBindStatusNotification(this, getString(
                    R.string.notification_sendfail), null, 160);
                break;
            default:
                // 解绑失败
                NotificationFactory.sendBindStatusNotification(
                    this, getString(R.string.unbind_fail_notification_unknow),
                    null, 160);
                break;
        }
        closeActivity();
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            LogUtils.logWarn(TAG, "onClick -> view is null");
            return;
        }

        switch (view.getId()) {
            case R.id.button_cancel:
                closeActivity();
                break;
            case R.id.button_remove:
                // Returns a negative position when no row is checked, which stops the click before
                // any account lookup.
                int mCheckedPosition = accountListView.getCheckedItemPosition();
                if (mCheckedPosition < 0) {
                    LogUtils.logWarn(TAG, "No account is checked!");
                    return;
                }
                AccountInfo mCheckedAccount = accounts.get(mCheckedPosition);
                selectedUserId = mCheckedAccount.getUserId();
                if (selectedUserId == null) {
                    LogUtils.logWarn(TAG, "checked account userId error!");
                    return;
                }
                // 对话框确认解绑
                ReporterUtils.reportEvent(304);

                // 网络判断
                if (!networkMonitor.isNetworkConnected()) {
                    // Returns before the buttons are disabled, so the user can press remove again
                    // once connected.
                    Toast.makeText(
                        getBaseContext(), getBaseContext().getResources().getString(R.string.network_unavailable),
                        Toast.LENGTH_SHORT).show();
                    return;
                }

                // 禁止重复点击对话框中按钮。
                cancelButton.setEnabled(false);
                // Both buttons stay disabled from here on, because the rest of the flow ends in
                // closeActivity rather than re-enabling them.
                removeButton.setEnabled(false);

                // The unbind continues asynchronously from onServiceConnected. Nothing else here
                // starts the service.
                bindMainService();

                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.logDebug(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.logInfo(TAG, "onCreate ->>savedInstanceState: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        NotchUtils.enableDisplaySideMode(this);
        // Must run before onResume, because showDialog builds its adapter from bindingInfos.
        loadBindingInfos();
        networkMonitor = NetworkState.getInstance();
        networkMonitor.init();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logInfo(TAG, "onDestroy ->> onDestroy begin.");
        super.onDestroy();
        dismissDialog();
        // binderService is set only when a MainBinder arrived in onServiceConnected, so
        // unbindService is called only after such a connection.
        if (binderService != null && mServiceConnection != null) {
            unbindService(mServiceConnection);
            binderService = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDialog();
    }

    /**
     * Called back through the registered binder. A retCode of 0 with a live binder requests the
     * member list under a fresh trace id, and accountCallback handles the reply. Any other code,
     * or a missing binder, closes the activity. Always returns null.
     */
    @Override
    public AccountInfo updateAccount(int retCode, AccountInfo accountInfo) {
        // use the service binder to request unbind
        if (retCode == 0 && binderService != null) {
            String traceId = TraceIdUtils.generateTraceId();
            LogUtils.logInfo(TAG, "account has logged in, and now to request unbind. traceId:" + traceId);
            binderService.requestMembers(accountCallback, traceId);
        } else {
            closeActivity();
        }
        return null;
    }

}
