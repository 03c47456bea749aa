/*
 * Lists whitelisted web domains and manages a delete mode in which rows become checkable and can
 * be removed. refreshWhiteList reloads mWhiteLists from BrowserUtils into the list shared with
 * WhiteListAdapter, and runs on resume and on request from WebWhitelistActivity. A long press or
 * the menu enters delete mode, and Back, the start icon or a delete leaves it. The
 * mIsShowDeleteMode flag, together with the adapter's check state, drives the host activity's menu
 * through invalidateOptionsMenu.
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

import com.huawei.android.app.ActionBarEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.WebWhiteList;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.ArrayList;
import java.util.List;

public class WebWhitelistFragment extends Fragment {
    
    /**
     * Handed to WhiteListAdapter and only cleared, refilled or trimmed in place, so the adapter
     * and the fragment keep working on the same list.
     */
    private List<WebWhiteList> mWhiteLists = new ArrayList<>(2);

    private WhiteListAdapter mWhiteAdapter;

    private ListView mWhiteListView;

    private View mEmptyView;

    /**
     * True only between enterDeleteMode and exitDeleteMode; the host reads it for Back handling
     * and for choosing menu items.
     */
    private boolean mIsShowDeleteMode = false;

    private ActionBar mActionBar;

    /**
     * new instance
     * @return WebWhitelistFragment
     */
    public static WebWhitelistFragment newInstance() {
        WebWhitelistFragment fragment = new WebWhitelistFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also picks up domains added by other screens while this one
        // was in the background.
        refreshWhiteList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn("WebWhitelistFragment", "onCreateView -> inflater is null");
            return null;
        }
        return inflater.inflate(R.layout.fragment_whitelist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Activity activity = getActivity();
        mActionBar = activity.getActionBar();
        // initListView must run first because initEmptyView calls setEmptyView on mWhiteListView.
        initListView(view);
        initEmptyView(view);
    }

    private void initEmptyView(View view) {
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyView.setFocusable(false);
        View rootView = mEmptyView.getRootView();
        // The toolbar is looked up from the window root, not from the fragment view, because it
        // belongs to the activity layout.
        View toolBar = rootView.findViewById(R.id.frame_toolbar);
        View llEmptyView = view.findViewById(R.id.ll_empty_view);
        // Posting defers the work until after layout, so the measured heights are available when
        // the margin is computed.
        toolBar.post(new Runnable() {
            @Override
            public void run() {
                int rootViewHeight = rootView.getHeight();// 根View的高度
                int toolBarHeight = toolBar.getHeight();// ActionBar的高度
                int llEmptyViewHeight = llEmptyView.getHeight();// 要居中View的高度

                // 上边距：根View高度的40%减去ActionBar高度和空视图高度的一半
                int topMargin = rootViewHeight * 4 / 10 - toolBarHeight
                                - llEmptyViewHeight / 2;

                if (llEmptyView.getLayoutParams() instanceof FrameLayout.LayoutParams) { // 是framelayout
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llEmptyView.getLayoutParams();
                    layoutParams.setMargins(0, topMargin, 0, 0);
                    llEmptyView.setLayoutParams(layoutParams);
                }
            }
        });
        mWhiteListView.setEmptyView(mEmptyView);
    }

    private void initListView(View view) {
        mWhiteListView = (ListView) view.findViewById(R.id.web_list_view);
        mWhiteListView.setFocusable(false);
        mWhiteAdapter = new WhiteListAdapter(getActivity(), mWhiteLists);
        mWhiteAdapter.setClickListener(new WhiteListAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                handleItemClick(view);
            }
        });
        mWhiteAdapter.setLongClickListener(new WhiteListAdapter.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                return handleItemLongClick();
            }
        });
        mWhiteAdapter.setCheckedChangeListener(new WhiteListAdapter.ItemCheckedChangeListener() {
            @Override
            public void onItemCheckedChanged(CompoundButton compoundButton, boolean isChecked, int position) {
                handleItemChecked(isChecked, position);
            }
        });
        mWhiteAdapter.setDeleteListener(new WhiteListAdapter.ItemDeleteListener() {
            @Override
            public void onItemDelete(WebWhiteList item) {
                // Mirrors the adapter's removal in this fragment's list, then rebuilds the menu so
                // delete and select actions reflect what is left.
                if (mWhiteLists.contains(item)) {
                    mWhiteLists.remove(item);
                }
                invalidateOptionsMenu();
            }
        });
        mWhiteListView.setAdapter(mWhiteAdapter);
    }

    private void handleItemClick(View view) {
        // Row clicks do nothing outside edit mode; in edit mode they toggle the row's checkbox if
        // it has one.
        if (mWhiteAdapter.isEditMode()) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.web_check_box);
            if (cb != null) {
                cb.toggle();
            }
        }
    }

    /**
     * Returning true consumes the long press; enterDeleteMode ignores it if already in delete mode
     * or if the list is empty.
     */
    private boolean handleItemLongClick() {
        enterDeleteMode();
        return true;
    }

    private void handleItemChecked(boolean isChecked, int position) {
        ReporterUtils.reportEvent(2613);
        WebWhiteList object = mWhiteAdapter.getWhiteList(position);
        if (object != null) {
            object.setChecked(isChecked);
        }
        mWhiteAdapter.notifyDatasetChanged();
        setActionBarTitle(mActionBar);
        invalidateOptionsMenu();
    }

    // load data
    public void refreshWhiteList() {
        // mWhiteAdapter is used without a check, so this needs initListView to have run, which is
        // the case once the view exists.
        List<WebWhiteList> whiteList = BrowserUtils.getWhiteList(getActivity());
        mWhiteLists.clear();
        mWhiteLists.addAll(whiteList);
        mWhiteAdapter.notifyDatasetChanged();
        invalidateOptionsMenu();
    }

    /**
     * Leaves delete mode after deleting, which also clears the remaining checks and restores the
     * normal title.
     */
    public void deleteChecked() {
        if (this.mWhiteAdapter != null) {
            this.mWhiteAdapter.deleteChecked();
        }
        exitDeleteMode();
    }

    public void checkAll() {
        if (mWhiteAdapter != null) {
            mWhiteAdapter.checkAll();
        }
        setActionBarTitle(mActionBar);
        invalidateOptionsMenu();
    }

    public void uncheckAll() {
        if (mWhiteAdapter != null) {
            mWhiteAdapter.uncheckAll();
        }
        setActionBarTitle(mActionBar);
        invalidateOptionsMenu();
    }

    public boolean hasData() {
        // Counts rows in the adapter, so both the menu's enter-delete item and enterDeleteMode see
        // the list as empty when the adapter is.
        return mWhiteAdapter != null && mWhiteAdapter.getCount() > 0;
    }

    public boolean isAllChecked() {
        return mWhiteAdapter != null && mWhiteAdapter.isAllChecked();
    }

    /**
     * @return true if no item is checked
     */
    public boolean isNoneChecked() {
        return mWhiteAdapter != null && mWhiteAdapter.isNoneChecked();
    }

    public boolean isDeleteMode() {
        return mIsShowDeleteMode;
    }

    private void invalidateOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    private void setActionBarTitle(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }

        int checked = 0;
        if (mWhiteAdapter != null) {
            checked = mWhiteAdapter.getCheckedCount();
        }
        // Unlike the history screen there is no fallback title: zero checked still uses the plural
        // select_num string with 0.
        String title = getResources().getQuantityString(R.plurals.select_num, checked, checked);
        actionBar.setTitle(title);
    }

    /**
     * destroy delete mode
     */
    public void exitDeleteMode() {
        // A no-op when not in delete mode, so Back, the start icon and deleteChecked can all call
        // it freely.
        if (!mIsShowDeleteMode) {
            ParentControlLogger.logDebug("WebWhitelistFragment", "onDestroyDeleteMode -> not delete mode now.");
            return;
        }
        mIsShowDeleteMode = false;
        if (mWhiteAdapter != null) {
            // Checks are cleared before edit mode is turned off, so entering delete mode again
            // starts with nothing selected.
            mWhiteAdapter.uncheckAll();
            mWhiteAdapter.setEditMode(mIsShowDeleteMode);
        }
        ActionBarEx.setStartIcon(mActionBar, false, null, null);
        Activity activity = getActivity();
        // The host restores its normal title and up arrow here, replacing the count title shown
        // during delete mode.
        if (activity != null && activity instanceof WebWhitelistActivity) {
            WebWhitelistActivity whiteListActivity = (WebWhitelistActivity) activity;
            whiteListActivity.setActionBarTitle();
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * create delete mode
     */
    public void enterDeleteMode() {
        if (mIsShowDeleteMode) {
            ParentControlLogger.logDebug("WebWhitelistFragment", "onCreateDeleteMode -> is delete mode now.");
            return;
        }
        // An empty list cannot enter delete mode, which also makes the long-press path a no-op
        // with no rows.
        if (!hasData()) {
            ParentControlLogger.logDebug("WebWhitelistFragment", "onCreateDeleteMode -> not has data.");
            return;
        }
        mIsShowDeleteMode = true;
        mWhiteAdapter.setEditMode(true);
        mWhiteAdapter.notifyDatasetChanged();

        // Puts a start icon on the action bar whose click leaves delete mode, standing in for the
        // up arrow that is removed on the next line.
        ActionBarEx.setStartIcon(mActionBar, true, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDeleteMode();
            }
        });
        // Value 0 with the DISPLAY_HOME_AS_UP mask turns off only the up arrow;
        // WebWhitelistActivity.setActionBarTitle turns it back on after exit.
        mActionBar.setDisplayOptions(0, ActionBar.DISPLAY_HOME_AS_UP);
        setActionBarTitle(mActionBar);
        invalidateOptionsMenu();
    }
}
