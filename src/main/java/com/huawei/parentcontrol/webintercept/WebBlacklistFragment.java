/*
 * Shows the stored blocked domains in a BlackListAdapter over the shared blackList, and implements
 * the delete mode that WebBlacklistActivity drives from its menu. reloadData replaces the list
 * contents from BrowserUtils.getBlackList. It runs on each resume and when the activity requests
 * it. Each state change ends with invalidateOptionsMenu, so the activity's onPrepareOptionsMenu
 * can reread hasData, isDeleteMode and the selection queries. Delete mode is entered by a long
 * press or the menu, and shows checkboxes and a selection-count title. It is left by Back, the
 * action-bar start icon, or deleteSelected.
 */
package com.huawei.parentcontrol.webintercept;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.android.app.ActionBarEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.WebBlackList;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <Description> 管理已添加的网址黑名单的Fragment
 */
public class WebBlacklistFragment extends Fragment {

    private static final String TAG = "WebBlacklistFragment";

    private View emptyView;
    private BlackListAdapter mAdapter;
    private ListView mListView;
    private ActionBar mActionBar;

    /**
     * The same list instance is handed to the adapter in initListView. reloadData and the delete
     * listener therefore mutate it in place, and reassigning the field would leave the adapter on
     * the old list.
     */
    private List<WebBlackList> blackList = new ArrayList<>(2);

    /**
     * The adapter's edit mode is kept equal to this flag by enterDeleteMode and exitDeleteMode.
     */
    private boolean deleteMode = false;

    /**
     * 每次都创建一个新的实例，并且设置Arguments
     *
     * @return Fragment对象
     */
    public static WebBlacklistFragment newInstance() {
        WebBlacklistFragment instance = new WebBlacklistFragment();
        instance.setArguments(new Bundle());
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }

        return inflater.inflate(R.layout.fragment_blacklist, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is created in onViewCreated, which runs before onResume, so reloadData can use
        // it here.
        reloadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment keeps a reference to the activity's action bar; delete mode changes its
        // title and start icon.
        mActionBar = getActivity().getActionBar();
        // The list view must exist before initEmptyView, which attaches the empty view to
        // mListView.
        initListView(view);
        initEmptyView(view);
    }

    private void updateTitle(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        int checkedCount = 0;
        if (mAdapter != null) {
            checkedCount = mAdapter.getCheckedCount();
        }
        // Example: with 2 checked rows, the plural form for 2 is chosen and formatted with 2.
        // Without an adapter, the count is 0.
        actionBar.setTitle(getResources().getQuantityString(R.plurals.select_num, checkedCount, checkedCount));
    }

    private void toggleCheckBox(View view) {
        // Row taps toggle the checkbox only in edit mode and are ignored otherwise.
        if (mAdapter.isEditMode()) {
            CheckBox checkBox = view.findViewById(R.id.web_check_box);
            checkBox.toggle();
        }
    }

    /**
     * The long press is consumed even when enterDeleteMode returns early.
     */
    private boolean onListLongClick() {
        enterDeleteMode();
        return true;
    }

    private void onCheckChanged(boolean isChecked, int position) {
        // 添加数据上报：选中一个或多个需要修改的黑名单列表项
        ReporterUtils.reportEvent(2613);
        // The new state is written into the row's model object before redrawing. The title count
        // and the menu's select-all and delete states then follow each tap.
        mAdapter.getWebBlackList(position).setChecked(isChecked);
        mAdapter.notifyDatasetChanged();
        updateTitle(mActionBar);
        refreshOptionsMenu();
    }

    private void initEmptyView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setFocusable(false);
        final View rootView = emptyView.getRootView();

        final View toolbarView = rootView.findViewById(R.id.frame_toolbar);
        final View topView = rootView.findViewById(R.id.ll_empty_view_top);
        final View emptyContentView = view.findViewById(R.id.ll_empty_view);

        // 将空视图的中心置于整个界面高度的40%处
        toolbarView.post(() -> {
            int totalHeight = rootView.getHeight();
            int toolbarHeight = toolbarView.getHeight();
            int topHeight = topView.getHeight();
            int emptyHeight = emptyContentView.getHeight();
            int topMargin = 4 * totalHeight / 10 - toolbarHeight - topHeight - emptyHeight / 2;
            if (emptyContentView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) emptyContentView.getLayoutParams();
                lp.setMargins(0, topMargin, 0, 0);
                emptyContentView.setLayoutParams(lp);
            }
        });

        TextView textView = view.findViewById(R.id.empty_text);
        // The layout's default text is kept only when both switches are on; otherwise the
        // manual-add wording replaces it.
        if (!CommonUtils.isOptbEnabled() || !BrowserUtils.isNewBrowserSupported()) {
            textView.setText(R.string.web_no_blacklist_manually_add);
        }
        mListView.setEmptyView(emptyView);
    }

    private void initListView(View view) {
        mListView = view.findViewById(R.id.web_list_view);
        mListView.setFocusable(false);
        mAdapter = new BlackListAdapter(getActivity(), blackList);

        mAdapter.setOnItemClickListener(new BlackListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                toggleCheckBox(itemView);
            }
        });
        mAdapter.setOnItemLongClickListener(new BlackListAdapter.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, int position) {
                return onListLongClick();
            }
        });
        mAdapter.setOnItemCheckedListener(new BlackListAdapter.ItemCheckedListener() {
            @Override
            public void onItemChecked(CompoundButton buttonView, boolean isChecked, int position) {
                onCheckChanged(isChecked, position);
            }
        });
        mAdapter.setDeleteListener(new BlackListAdapter.ItemDeleteListener() {
            @Override
            public void onItemDeleted(WebBlackList webBlackList) {
                // Keeps the shared list in step with an item the adapter reports as deleted, then
                // refreshes the menu so hasData is reread.
                if (blackList.contains(webBlackList)) {
                    blackList.remove(webBlackList);
                }
                refreshOptionsMenu();
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void refreshOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * 刷新黑名单列表中的数据，用于界面展示
     */
    public void reloadData() {
        // Clears and refills the shared list in place, so the adapter sees the new rows after
        // notifyDatasetChanged. mAdapter is used without a null check, so the call must come after
        // onViewCreated.
        List<WebBlackList> reloadData = BrowserUtils.getBlackList(getActivity());
        blackList.clear();
        blackList.addAll(reloadData);
        mAdapter.notifyDatasetChanged();
        refreshOptionsMenu();
    }

    /**
     * 删除选中的项
     */
    public void deleteSelected() {
        // Delete mode is exited even when the adapter is null or nothing was checked.
        if (mAdapter != null) {
            mAdapter.deleteChecked();
        }
        exitDeleteMode();
    }

    /**
     * 选中全部的黑名单项
     */
    public void selectAll() {
        if (mAdapter != null) {
            mAdapter.selectAll();
        }
        updateTitle(mActionBar);
        refreshOptionsMenu();
    }

    /**
     * 取消全部选中的黑名单项
     */
    public void unselectAll() {
        if (mAdapter != null) {
            mAdapter.unselectAll();
        }
        updateTitle(mActionBar);
        refreshOptionsMenu();
    }

    /**
     * This and the next two queries return false while the adapter has not been created.
     */
    public boolean hasData() {
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    public boolean isAllSelected() {
        return mAdapter != null && mAdapter.isAllChecked();
    }

    public boolean isNoneChecked() {
        return mAdapter != null && mAdapter.isNoneChecked();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * 进入删除模式，设置状态
     */
    public void enterDeleteMode() {
        // Does nothing when already in delete mode or when the list is empty, so a long press on
        // an empty list changes nothing.
        if (deleteMode) {
            ParentControlLogger.logDebug(TAG, "onCreateDeleteMode -> delete mode now.");
            return;
        }
        if (!hasData()) {
            ParentControlLogger.logDebug(TAG, "onCreateDeleteMode -> not has data.");
            return;
        }

        deleteMode = true;
        mAdapter.setEditMode(true);
        mAdapter.notifyDatasetChanged();
        // The start icon acts as the exit button for delete mode. Clearing DISPLAY_HOME_AS_UP
        // hides the up arrow while the icon is shown, and setActionBarTitle restores the arrow on
        // exit.
        ActionBarEx.setStartIcon(mActionBar, true, null, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                exitDeleteMode();
            }
        });
        mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);

        updateTitle(mActionBar);
        refreshOptionsMenu();
    }

    /**
     * 由删除模式进入正常列表模式，设置显示状态
     */
    public void exitDeleteMode() {
        if (!deleteMode) {
            ParentControlLogger.logDebug(TAG, "onDestroyDeleteMode -> not delete mode now.");
            return;
        }
        deleteMode = false;
        if (mAdapter != null) {
            // Checks are cleared before edit mode is switched off, so re-entering delete mode
            // starts with nothing selected.
            mAdapter.unselectAll();
            mAdapter.setEditMode(deleteMode);
        }
        ActionBarEx.setStartIcon(mActionBar, false, null, null);

        Activity activity = getActivity();
        // The title and menu are restored only when the host is WebBlacklistActivity; the
        // instanceof test already excludes null.
        if (activity != null && activity instanceof WebBlacklistActivity) {
            ((WebBlacklistActivity) activity).setActionBarTitle();
            activity.invalidateOptionsMenu();
        }
    }
}
