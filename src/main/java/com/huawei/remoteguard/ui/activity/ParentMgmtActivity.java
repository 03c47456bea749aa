/*
 * Shows the guardian's family group as a refreshable list with a parents section and a children
 * section, and lets the guardian switch guarding on or off for one child or close guarding for the
 * whole family. Each resume or pull-to-refresh calls initData, which finds the group id either in
 * the cached environment info or by fetching it. A pool-thread task then reads the members from
 * the local database and hands the rows to the main-thread handler for binding. Per-child actions
 * from the adapter go through RoleItemClickListener, which reports to the cloud, updates
 * memberList in place and redraws one row. Closing the family group goes through a confirm dialog
 * and then the handler's message 20001, which clears local data, unregisters and finishes every
 * activity except home.
 */
package com.huawei.remoteguard.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.usage.chart.ActivityStack;
import app.strategy.request.StatisticsRequestClient;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.app.manager.AppInfoDataSource;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.gsonstructure.PhoneEnvironmentInfo;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.data.remoteguard.data.ParentFamilyMemberTable;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.helper.RemoteGuardHelper;
import com.huawei.parentcontrol.helper.binding.ProviderSettingsHelper;
import com.huawei.parentcontrol.logic.client.RegistrationRequestClient;
import com.huawei.parentcontrol.logic.client.UnregisterRequestClient;
import com.huawei.parentcontrol.logic.growth.GrowthControllerLogic;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.RemoteGuardUtils;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.resource.ResourceUtils;
import com.huawei.remoteguard.ui.adapter.FamilyRoleAdapter;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import huawei.android.widget.HwSwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 类ParentMgmtActivity的功能描述 监护家长管理子女界面
 */
public class ParentMgmtActivity extends BaseActivity {
    private static final String TAG = "ParentMgmtActivity";
    private ProgressBar progressBar;
    private HwSwipeRefreshLayout refreshLayout;
    private Button addButton;
    /**
     * Mixed rows for the adapter: String section titles and ParentFamilyMemberTable entries.
     * Positions in this list are the adapter positions that the row listeners receive and write
     * back to.
     */
    private final List<Object> memberList = new ArrayList<>();
    private String guardianParentTitle;
    private String guardianChildrenTitle;

    private RemoteGuardHelper remoteGuardHelper;

    private FamilyRoleAdapter adapter;

    /**
     * Created while the activity is constructed, so it is bound to the main looper. It is also
     * passed to the remote status calls for their replies.
     */
    private final Handler handler = new MessageHandler(this);

    /**
     * Static and holding the activity only through a WeakReference, so queued messages do not keep
     * a finished activity in memory. Messages that arrive after the activity is collected are
     * logged and dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<ParentMgmtActivity> mWeakReference;

        MessageHandler(ParentMgmtActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (mWeakReference == null) {
                Logger.error(TAG, "mWeakReference is null");
                return;
            }

            ParentMgmtActivity activity = mWeakReference.get();
            if (activity == null) {
                Logger.error(TAG, "activity is null, because it's been recycled");
                return;
            }

            // 1000 binds freshly loaded rows. 20001 carries the family guard result in arg1, and
            // only 0 starts the family teardown. 10000 and 10001 are only logged.
            switch (message.what) {
                case 1000:
                    activity.onFamilyListLoaded();
                    break;
                case 20001:
                    Logger.info(TAG, "handleMessage update family remote guard status:" + message.arg1);
                    if (message.arg1 == 0) {
                        // Static call: the teardown uses the application context and touches none
                        // of this activity's views.
                        closeFamilyGuard();
                    }
                    break;
                case 10000:
                    Logger.info(TAG, "handleMessage child remote guard status is open");
                    break;
                case 10001:
                    Logger.info(TAG, "handleMessage child remote guard status is close");
                    break;
                default:
                    break;
            }
        }
    }

    private class RoleItemClickListener implements FamilyRoleAdapter.MemberActionListener {
        private Context context;

        RoleItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onGuardOn(ParentFamilyMemberTable parentFamilyMemberTable, final int position) {
            if (parentFamilyMemberTable == null) {
                Logger.error(TAG, "parentFamilyMemberTable is null");
                return;
            }

            // Nothing changes here. The positive button of the dialog runs onExitSingleConfirmed
            // with this entry and position.
            showConfirmExitSingleDialog(parentFamilyMemberTable, position);
        }

        @Override
        public void onGuardOff(ParentFamilyMemberTable parentFamilyMemberTable, final int position) {
            if (parentFamilyMemberTable == null) {
                Logger.error(TAG, "parentFamilyMemberTable is null");
                return;
            }

            // Without a network connection it returns before any cloud call or list change.
            if (!NetworkState.getInstance().checkNetworkConnectWithToast(context)) {
                Logger.error(TAG, "onClickEnableGuard net work is not connect");
                return;
            }
            String childId = parentFamilyMemberTable.getUserId();
            String groupId = parentFamilyMemberTable.getGroupId();
            // 告诉服务器，孩子设备远程监护已开启
            RemoteGuardHelper.childInfoToCloudByLocalDevice(childId, 0, groupId, null);
            // 上报 远程监护开启成长值
            GrowthControllerLogic.onParentBindChild(childId, groupId);
            // 更新孩子的远程监护状态为 开启状态
            parentFamilyMemberTable.setGuardStatus(0);
            // By this point the cloud report, the growth report and status 0 on the entry are
            // already done. An out-of-range position only skips the row redraw, the server status
            // call and the app list request.
            if (position >= memberList.size()) {
                Logger.error(TAG, "onClickEnableGuard position is large than list size");
                return;
            }
            // Writes the changed entry back at its adapter position and redraws just that row
            // instead of reloading the group.
            memberList.set(position, parentFamilyMemberTable);
            adapter.notifyItemChanged(position);

            // 告诉云侧，该孩子远程监护打开
            RemoteGuardHelper.childRemoteGuardStatusInfoToServer(childId, groupId, 0, handler);
            StatisticsRequestClient.getInstance().startRequestAppListDefault();
        }
    }

    private void showDisableGuardDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.btn_disable_remote_guard);
        dialog.setMessage(R.string.confirm_close_family_group_guard);
        dialog.setNegativeButton(ResourceUtils.getString(ParentMgmtActivity.this, R.string.btn_cancel),
                (dialog1, which) -> dialog1.dismiss());
        dialog.setPositiveButton(ResourceUtils.getString(ParentMgmtActivity.this, R.string.close_guard),
                this::onDisableGuardConfirmed);
        AlertDialog dialogDisableGuard = dialog.show();
        // getButton returns the button only after show() has built the dialog, so the red text
        // colour has to be set after showing.
        Button btnConfirm = dialogDisableGuard.getButton(DialogInterface.BUTTON_POSITIVE);
        btnConfirm.setTextColor(ResourceUtils.getColor(ParentMgmtActivity.this, R.color.emui_functional_red));
    }

    private void showConfirmExitSingleDialog(ParentFamilyMemberTable parentFamilyMemberTable, int pos) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
        confirmDialog.setTitle(R.string.close_family_guard);
        confirmDialog.setMessage(R.string.confirm_close_family_child_guard);
        confirmDialog.setNegativeButton(ResourceUtils.getString(ParentMgmtActivity.this, R.string.btn_cancel),
                (dialog, which) -> dialog.dismiss());
        confirmDialog.setPositiveButton(ResourceUtils.getString(ParentMgmtActivity.this, R.string.exit_guard),
                (dialog, which) -> onExitSingleConfirmed(parentFamilyMemberTable, pos, dialog, which));
        AlertDialog dialog = confirmDialog.show();
        Button btnConfirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnConfirm.setTextColor(ResourceUtils.getColor(ParentMgmtActivity.this, R.color.emui_functional_red));
    }

    private void onDisableGuardConfirmed(DialogInterface dialogInterface, int listener) {
        // Both a network connection and a created helper are needed, otherwise the confirm does
        // nothing. The handler is passed along for the reply, and nothing local changes here.
        if (NetworkState.getInstance().checkNetworkConnectWithToast(this) && remoteGuardHelper != null) {
            remoteGuardHelper.sendFamilyRemoteGuardStatus(0, handler);
        }
    }

    /**
     * Closes guarding for one child. Both cloud calls get status 1 while the local entry is set to
     * 2, and the child's local data and the parent app list are reset.
     */
    private void onExitSingleConfirmed(ParentFamilyMemberTable table, int pos, DialogInterface dialogInterface,
                                       int listener) {
        if (!NetworkState.getInstance().checkNetworkConnectWithToast(this)) {
            Logger.error(TAG, "showConfirmExitSingleDialog -> network connect is fail.");
            return;
        }

        String childId = table.getUserId();
        String groupId = table.getGroupId();
        // 告诉服务器，孩子设备远程监护已关闭
        RemoteGuardHelper.childInfoToCloudByLocalDevice(childId, 1, groupId, null);
        // 上报 远程监护关闭成长值
        GrowthControllerLogic.onParentUnbindChild(childId, groupId);
        // 更新孩子的远程监护状态为 关闭状态
        table.setGuardStatus(2);
        // Past this check the cloud report, the growth report and status 2 are already applied. An
        // out-of-range pos skips the row redraw, the local data clearing, the app list reset and
        // the server status call.
        if (pos >= memberList.size()) {
            Logger.error(TAG, "showConfirmExitSingleDialog position is large than list size");
            return;
        }
        memberList.set(pos, table);
        adapter.notifyItemChanged(pos);

        RemoteGuardUtils.clearDataByStudentId(childId);
        AppInfoDataSource.getInstance().resetParentAppList();

        // 告诉云侧，该孩子远程监护关闭
        RemoteGuardHelper.childRemoteGuardStatusInfoToServer(childId, groupId, 1, handler);
    }

    static void closeFamilyGuard() {
        closeFamilyRemoteGuardStatus();
    }

    /**
     * The guard flag is turned off and all data is cleared before the unregister call completes.
     * Both callbacks do the same cleanup, dropping the cached environment info and the privacy
     * agreement flag, so success and failure leave the same local state.
     */
    private static void closeFamilyRemoteGuardStatus() {
        final ProviderSettingsHelper providerSettingsHelper = new ProviderSettingsHelper();
        final Context context = GlobalContextHelper.getAppContext();
        providerSettingsHelper.setParentRemoteGuardStatus(context, false);

        RemoteGuardUtils.clearAllData();

        UnregisterRequestClient.getInstance().unregister("adults",
                new UnregisterRequestClient.UnregisterCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.info(TAG, "closeFamilyRemoteGuardStatus unregister success");
                        RegistrationRequestClient.getInstance().setPhoneEnvironmentInfo(null);
                        providerSettingsHelper.setGuardPrivacyAgreeStatus(context, false);
                    }

                    @Override
                    public void onFailure() {
                        Logger.info(TAG, "closeFamilyRemoteGuardStatus unregister failed");
                        RegistrationRequestClient.getInstance().setPhoneEnvironmentInfo(null);
                        providerSettingsHelper.setGuardPrivacyAgreeStatus(context, false);
                    }
                });

        // Runs right after the unregister request is issued, without waiting for either callback.
        ActivityStack.finishAllExceptHome();
    }

    /**
     * Called on every resume and pull-to-refresh. The list is emptied at once and refilled only
     * when the load task hands its rows to the handler.
     */
    private void initData() {
        addButton.setText(R.string.btn_disable_remote_guard);
        memberList.clear();
        PhoneEnvironmentInfo phoneEnvironmentInfo = RegistrationRequestClient.getInstance().getPhoneEnvironmentInfo();
        String groupId = phoneEnvironmentInfo.getGroupId();
        // A group id of "-1" means the cached info has no usable group. In that case the info is
        // fetched first and the query continues in onEnvironmentInfoReceived.
        if (!"-1".equals(groupId)) {
            Logger.info(TAG, "initData -> to queryAccountListByGroupIdAndNotifyHandler");
            queryFamilyListByGroupId(groupId);
            return;
        }
        RemoteGuardHelper.getEnvironmentInfoSync(this::onEnvironmentInfoReceived);
    }

    /**
     * Caches the fetched info so later initData calls read it from the cache. A null info ends the
     * load here, with no query.
     */
    private void onEnvironmentInfoReceived(PhoneEnvironmentInfo info) {
        if (info == null) {
            Logger.error(TAG, "initData info get null");
            return;
        }

        Logger.info(TAG, "initData -> to getEnvironmentInfoSync");
        RegistrationRequestClient.getInstance().setPhoneEnvironmentInfo(info);
        queryFamilyListByGroupId(info.getGroupId());
    }

    private void onAddBindClick(View v) {
        showDisableGuardDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only builds views and listeners. The first data load is left to onResume.
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        setContentLayoutId(R.layout.activity_mgmt_fimaly_status);
        guardianParentTitle = ResourceUtils.getString(this, R.string.title_guardian_parent);
        guardianChildrenTitle = ResourceUtils.getString(this, R.string.title_guardian_children);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        refreshLayout = (HwSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setPullDownText("");
        refreshLayout.setCanRefreshText("");

        HwRecyclerView recyclerView = (HwRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FamilyRoleAdapter(this);
        adapter.setActivity(this);
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(new RoleItemClickListener(this));

        refreshLayout.setCallback(new SwipeRefreshCallback());

        addButton = (Button) findViewById(R.id.btn_add_new_bind);
        addButton.setOnClickListener(this::onAddBindClick);

        remoteGuardHelper = new RemoteGuardHelper(this);
    }

    @Override
    protected void onDestroy() {
        // Drops pending row posts and messages so none of them run against this activity after it
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(TAG, "onResume");
        // The spinner is shown on each resume and hidden again in onFamilyListLoaded.
        progressBar.setVisibility(View.VISIBLE);
        initData();
    }

    private class FamilyMemberLoadTask implements Runnable {
        private String groupId;

        FamilyMemberLoadTask(String mGroupId) {
            this.groupId = mGroupId;
        }

        @Override
        public void run() {
            // Without a valid group no rows are posted and message 1000 is never sent, so the list
            // stays as initData left it: empty.
            if (groupId == null || "-1".equals(groupId)) {
                Logger.error(TAG, "mGroupId is null or -1");
                return;
            }
            List<ParentFamilyMemberTable> list =
                    ParentFamilyMemberDbHelper.getInstance().queryMemberByGroupId(groupId);
            // Builds the section rows: parent title, entries with role 0 or 1, children title,
            // then entries with role 3 or 4, each in database order. Other roles are left out, and
            // both titles appear even when a section is empty. For roles [3, 0, 4, 1] the rows are
            // parentTitle, the 0 and 1 entries, childrenTitle, then the 3 and 4 entries.
            final List<Object> rows = new ArrayList<>();
            rows.add(guardianParentTitle);
            for (ParentFamilyMemberTable table : list) {
                if (table.getRole() == 0 || table.getRole() == 1) {
                    rows.add(table);
                }
            }
            rows.add(guardianChildrenTitle);
            for (ParentFamilyMemberTable table : list) {
                if (table.getRole() == 3 || table.getRole() == 4) {
                    rows.add(table);
                }
            }

            // The rows are built on the pool thread. Replacing memberList with them and binding it
            // to the adapter are handed to the main thread, the binding through message 1000.
            handler.post(() -> {
                memberList.clear();
                memberList.addAll(rows);
            });
            // Message 1000 is queued after the post above on the same handler, so memberList
            // already holds the new rows when onFamilyListLoaded runs.
            Message message = Message.obtain();
            message.what = 1000;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the main thread through message 1000. It gives the adapter the memberList object
     * itself and also ends a pull-to-refresh animation if one is running.
     */
    private void onFamilyListLoaded() {
        Logger.info(TAG, "loadFamilyList success");
        progressBar.setVisibility(View.GONE);
        adapter.setData(memberList);
        adapter.notifyDataSetChanged();
        refreshLayout.startFinishRefreshingAnim();
    }

    private void queryFamilyListByGroupId(String groupId) {
        // The lock covers only the submit call. The task builds its rows later on the pool thread
        // and memberList is filled on the main thread.
        synchronized (memberList) {
            MyThreadPool.getInstance().submit(new FamilyMemberLoadTask(groupId));
        }
    }

    /**
     * Swiping is always allowed. A refresh reruns initData, and the animation stops when the rows
     * are bound in onFamilyListLoaded.
     */
    private class SwipeRefreshCallback implements HwSwipeRefreshLayout.Callback {
        @Override
        public void closeSwipeLayout() {
            Logger.info(TAG, "closeSwipeLayout");
        }

        @Override
        public void onRefresh() {
            initData();
        }

        @Override
        public boolean canSwipeToRefresh() {
            return true;
        }

        @Override
        public boolean supportSwipeToRefresh() {
            return true;
        }
    }
}
