/*
 * Lists delay requests, grouped by child, for the parent to review. onCreate inflates the layout.
 * If no delay record exists at all, it shows an empty-state layout whose height is set after
 * layout; otherwise it fills a RecyclerView with one row per child, each row holding a nested list
 * of that child's records, newest first. The activity registers its handler with
 * AppDelayRequestClient, and message code 100 either notifies the adapter or builds the list.
 * Clicking an unanswered record opens ParentDelayDialogActivity with request code 0, and a
 * RESULT_OK return rebinds the rows, which re-read the database.
 */
package com.huawei.remoteguard.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.strategy.request.AppDelayRequestClient;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.data.remoteguard.data.AppDelayRecordInfoTable;
import com.huawei.parentcontrol.data.remoteguard.data.DelayRecordResultInfo;
import com.huawei.parentcontrol.data.remoteguard.helper.AppDelayRecordDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentFamilyMemberDbHelper;
import com.huawei.parentcontrol.data.remoteguard.helper.ParentUserLoginDeviceDbHelper;
import com.huawei.parentcontrol.ui.activity.BaseActivity;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.enums.ReplyType;
import com.huawei.remoteguard.ui.adapter.AppDelayRequestAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 延时请求记录信息显示界面类
 *
 */
public class DelayRequestRecordActivity extends BaseActivity {
    private static final String TAG = "DelayRequestRecordActivity";

    /**
     * Message code that RecordHandler acts on; any other what value is only logged.
     */
    private static final int UPDATE_DELAY_RECORDS = 100;

    // 延时记录View对象
    private LinearLayout noRecordLayout;
    private RecyclerView recyclerView;

    // 子女对应延时记录的Adapter
    private ChildDelayAdapter adapter;

    /**
     * Handed to AppDelayRequestClient at the end of onCreate, so messages the client sends are
     * processed by RecordHandler, which holds this activity only weakly.
     */
    private Handler handler = new RecordHandler(this);

    /**
     * Static nested class with a WeakReference, so the handler registered with the client does not
     * keep a destroyed activity from being collected; messages that arrive after collection are
     * dropped with a warning.
     */
    private static class RecordHandler extends Handler {
        private WeakReference<DelayRequestRecordActivity> mWeakReference;

        RecordHandler(DelayRequestRecordActivity activity) {
            super();
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                ParentControlLogger.logWarn(TAG, "msg is null");
                return;
            }
            if (mWeakReference == null) {
                ParentControlLogger.logWarn(TAG, "mWeakReference is null");
                return;
            }
            DelayRequestRecordActivity activity = mWeakReference.get();
            if (activity == null) {
                ParentControlLogger.logWarn(TAG, "activity is null, because it's been recycled");
                return;
            }
            ParentControlLogger.logError(TAG, "DelayRecordHandler  handleMessage msg:" + msg.what);
            // Only UPDATE_DELAY_RECORDS leads to a refresh.
            if (msg.what == UPDATE_DELAY_RECORDS) {
                activity.refreshAdapter();
            } else {
                ParentControlLogger.logError(TAG, "handleMessage unknown msg:" + msg.what);
            }
        }
    }

    /**
     * Chooses between the empty state and the per-child list using a query over all delay records
     * rather than per child; a null result and an empty result are treated the same.
     */
    private void updateRecordView(View view) {
        List<AppDelayRecordInfoTable> recordInfoList = AppDelayRecordDbHelper.getInstance().queryAllDelayRecord();
        if (recordInfoList == null || recordInfoList.isEmpty()) {
            noRecordLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // The empty-state height depends on measured view heights, so its calculation is
            // deferred.
            postHeightAdjust(view);
        } else {
            showChildList();
        }
    }

    // 子界面创建完成后，调整无延时记录布局的高度
    private void postHeightAdjust(View view) {
        View parentLayout = view.findViewById(R.id.parent_layout);
        parentLayout.setFocusable(false);
        View decorView = parentLayout.getRootView();
        // toolbar布局
        View toolbarLayout = decorView.findViewById(R.id.frame_toolbar);
        // 无延时记录图片
        ImageView imageView = (ImageView) view.findViewById(R.id.ic_no_delay_record);
        // Posting defers the calculation until the views have been laid out; while onCreate is
        // still running, the root, toolbar and image all report a height of zero.
        toolbarLayout.post(() -> adjustNoRecordHeight(decorView, toolbarLayout, imageView));
    }

    /**
     * Builds a fresh adapter from the current list of children; with no children it returns early
     * and leaves the visibility of both views and any existing adapter as they were.
     */
    private void showChildList() {
        // 获取所有子女list
        List<String> studentIdList = ParentFamilyMemberDbHelper.getInstance().queryChildrenMembers();
        if (studentIdList.isEmpty()) {
            ParentControlLogger.logWarn(TAG, "mMultiUserAdapter is null and studentIdList is empty");
            return;
        }
        noRecordLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // 创建布局管理
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter copies the id list into its own ArrayList, so later changes to studentIdList
        // do not reach it.
        adapter = new ChildDelayAdapter(this, studentIdList);
        recyclerView.setAdapter(adapter);
    }

    // 根据根view、toolbar和图标高度调整无延时记录layout的高度
    private void adjustNoRecordHeight(View decorView, View toolbarLayout, ImageView imageView) {
        // 标题栏下面最大可显示区域
        int contentHeight = (int) (decorView.getHeight() - toolbarLayout.getHeight() * 2 - imageView.getHeight() * 0.2);
        // Example: a root of 2000 px, a toolbar of 150 px and an image of 300 px give 2000 - 300 -
        // 60 = 1640 px; the toolbar height counts twice, a fifth of the image height is
        // subtracted, and the result is truncated to int.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
        noRecordLayout.setLayoutParams(params);
    }

    /**
     * Runs from RecordHandler. With an adapter, notifyDataSetChanged rebinds every visible row and
     * onBindViewHolder re-reads each child's records; without one, because the empty state was
     * shown at start, it tries to build the list and switch away from the empty layout.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            showChildList();
        }
    }

    /**
     * 界面信息展示，初始化各子view实例
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.multi_child_delay_record_layout, null);
        attachContentView(view);
        // Both views must be looked up before updateRecordView, which toggles their visibility.
        noRecordLayout = view.findViewById(R.id.no_delay_record_layout);
        recyclerView = view.findViewById(R.id.multi_child_delay_request);
        setTitle(R.string.delay_request);
        updateRecordView(view);
        // Registered after the first display, so later update messages from the client reach this
        // activity's handler.
        AppDelayRequestClient.getInstance().setActivityHandler(handler);
    }

    /**
     * 子界面返回后刷新界面
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param data data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParentControlLogger.logInfo(TAG, "onActivityResult, resultCode = " + resultCode + ", "
                + "requestCode = " + requestCode);
        // Request code 0 matches the one used in startReplyDialog; on RESULT_OK the rows rebind
        // and reload their records, which shows the new reply state.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 延时记录Adapter
     */
    public class ChildDelayAdapter extends RecyclerView.Adapter<ChildDelayAdapter.ChildViewHolder> {
        /**
         * Copy of the child ids; each id becomes one row, in the given order.
         */
        private List<String> childIds;
        private Context context;

        /**
         * For a non-empty list, both the id copy and the context are kept; the context is later
         * used only to build the reply intent.
         */
        public ChildDelayAdapter(Context context, List<String> ids) {
            if (ids == null) {
                return;
            }
            if (ids.isEmpty()) {
                this.childIds = new ArrayList<>();
                return;
            }
            this.childIds = new ArrayList<>(ids);
            this.context = context;
        }

        /**
         * Each row gets its own nested RecyclerView with its own LinearLayoutManager, because one
         * layout manager cannot be shared between RecyclerViews.
         */
        class ChildViewHolder extends RecyclerView.ViewHolder {
            RecyclerView appList;
            TextView childNameView;
            // 延时记录LinearLayout
            LinearLayout recordLayout;

            ChildViewHolder(View view) {
                super(view);
                appList = view.findViewById(R.id.app_delay_request_list);
                // 设置布局管理
                appList.setLayoutManager(new LinearLayoutManager(view.getContext()));
                childNameView = view.findViewById(R.id.subheader_child_name);
                recordLayout = view.findViewById(R.id.delay_record_linear_layout);
            }
        }

        /**
         * Returns a new empty list instead of null, so callers can call isEmpty directly. The
         * nickname is queried once per child and the device name once per record, and each record
         * object is filled in place before it is returned.
         */
        private List<AppDelayRecordInfoTable> loadChildRecords(String studentId) {
            // 加载该子女的延时记录，并补充设备名和昵称
            List<AppDelayRecordInfoTable> appDelayRecordList =
                    AppDelayRecordDbHelper.getInstance().queryByStudentId(studentId);
            if (appDelayRecordList == null || appDelayRecordList.isEmpty()) {
                ParentControlLogger.logInfo(TAG, "appDelayRecordList is null or empty");
                return new ArrayList<>();
            }
            String nickName = ParentFamilyMemberDbHelper.getInstance().queryNickNameByUserId(studentId);
            for (AppDelayRecordInfoTable info : appDelayRecordList) {
                String deviceName = ParentUserLoginDeviceDbHelper.getInstance()
                    .queryDeviceNameByDeviceId(info.getDeviceId());
                info.setDeviceName(deviceName);
                info.setNickName(nickName);
                // 解析应用信息
                info.resolveAppInfoForChild(GlobalContextHelper.getAppContext(), info.getPkgName());
            }
            return appDelayRecordList;
        }

        /**
         * Only records whose reply result is NO_REPLY open the reply screen; clicks on records
         * that already have an answer are ignored, and the position argument is not used.
         */
        private void onItemClicked(View view, AppDelayRecordInfoTable item, int position) {
            if (view == null || item == null) {
                ParentControlLogger.logWithDetails(TAG, "setOnItemClickListener", "param is null");
                return;
            }
            if (item.getReplyResult() == ReplyType.NO_REPLY.getValue()) {
                startReplyDialog(item);
            }
        }

        // 启动子界面回复
        private void startReplyDialog(AppDelayRecordInfoTable item) {
            // Copies the fields the reply screen needs into a DelayRecordResultInfo, which is
            // passed under the extra key delayInfo.
            Intent intent = new Intent(context, ParentDelayDialogActivity.class);
            DelayRecordResultInfo delayRecordResultInfo = new DelayRecordResultInfo();
            delayRecordResultInfo.setId(item.getId());
            delayRecordResultInfo.setStudentId(item.getStudentId());
            delayRecordResultInfo.setDeviceId(item.getDeviceId());
            delayRecordResultInfo.setPkgName(item.getPkgName());
            delayRecordResultInfo.setRequestTime(item.getRequestTime());
            delayRecordResultInfo.setNickName(item.getNickName());
            delayRecordResultInfo.setAppName(item.getAppName());
            delayRecordResultInfo.setDelayTimeFlag(item.getDelayTimeFlag());
            intent.putExtra("delayInfo", delayRecordResultInfo);
            // Request code 0 is the value onActivityResult checks before it refreshes.
            startActivityForResult(intent, 0);
        }

        @Override
        public void onBindViewHolder(ChildViewHolder holder, int position) {
            // Rejects positions outside the id list, for example position 3 when there are only
            // three children.
            if (position < 0 || position >= childIds.size()) {
                ParentControlLogger.logWarn(TAG, "onBindViewHolder -> position index out of bounds");
                return;
            }
            String currentId = childIds.get(position);
            String childName = ParentFamilyMemberDbHelper.getInstance()
                .queryNickNameByUserId(currentId);
            // The child's name is set even when the row then hides its record section.
            holder.childNameView.setText(childName);
            // Records are read from the database on every bind, so a rebind always shows the
            // latest state.
            List<AppDelayRecordInfoTable> recordInfoList = loadChildRecords(currentId);
            // 如果该子女未申请延时，就不显示该子女的延时记录
            if (recordInfoList.isEmpty()) {
                holder.recordLayout.setVisibility(View.GONE);
                ParentControlLogger.logWarn(TAG, "appDelayRecordList is empty");
                return;
            }
            holder.recordLayout.setVisibility(View.VISIBLE);
            // 根据申请时间降序
            recordInfoList.sort((o1, o2) -> Long.compare(o2.getRequestTime(), o1.getRequestTime()));
            ParentControlLogger.logError(TAG, "recordInfoList size =" + recordInfoList.size());
            // The nested adapter receives the list already sorted newest first (request times 100,
            // 300, 200 become 300, 200, 100), and a new nested adapter is created on every bind.
            AppDelayRequestAdapter appAdapter = new AppDelayRequestAdapter(recordInfoList);
            // Clicks in the nested list are routed back to onItemClicked, which decides whether to
            // open the reply screen.
            appAdapter.setListener((view, item, position1) -> onItemClicked(view, item, position1));
            holder.appList.setAdapter(appAdapter);
        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ParentControlLogger.logInfo(TAG, "onCreateViewHolder start");
            // Inflated with the parent so it gets layout params, but not attached, since
            // RecyclerView attaches it itself.
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_delay_record_layout, parent, false);
            return new ChildViewHolder(layout);
        }

        @Override
        public int getItemCount() {
            // The row count equals the number of child ids, including children without records,
            // whose record section is hidden on bind.
            ParentControlLogger.logInfo(TAG, "studentIdList size =" + childIds.size());
            return childIds.size();
        }
    }
}
