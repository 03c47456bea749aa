/*
 * Shows the browser history as checkable groups so selected groups can be added to the blacklist.
 * onViewCreated builds the list, empty and progress views, then loadData reads history on a pool
 * thread and posts the grouping step back through mHandler to the thread that created it.
 * mHistoryInfoList is the list handed to the adapter, so it is refilled in place. Each check
 * change refreshes the action bar title and invalidates the activity's options menu, which then
 * reads selection state back through selectAll, isAllSelected, hasData and hasSelection.
 */
package com.huawei.parentcontrol.webintercept;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.helper.MyThreadPool;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.webintercept.group.HistoryItem;
import com.huawei.parentcontrol.webintercept.group.WebGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class WebHistoryFragment extends Fragment {
    private static final String TAG = "WebHistoryFragment";

    private ListView mListView;
    private WebHistoryAdapter mAdapter;
    /**
     * Passed to WebHistoryAdapter in initListView and only ever cleared and refilled, never
     * reassigned, so the adapter and this fragment keep working on the same instance.
     */
    private List<WebGroup> mHistoryInfoList = new ArrayList<>(2);
    private View progressView;
    private View emptyView;
    private ActionBar mActionBar;
    /**
     * Created in onViewCreated, so it posts to the thread that runs the fragment's lifecycle
     * callbacks; getHistory relies on it to bring results back from the pool thread.
     */
    private Handler mHandler;

    /**
     * new instance for Web History Fragment
     *
     * @return new instance of WebHistoryFragment
     */
    public static WebHistoryFragment newInstance() {
        WebHistoryFragment frag = new WebHistoryFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> container is null");
            return null;
        }
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Activity activity = getActivity();
        mActionBar = activity.getActionBar();
        mHandler = new Handler();

        // initListView must run first because initEmptyView attaches the empty view to mListView;
        // loadData comes last because it toggles the progress and empty views.
        initListView(view);
        initEmptyView(view);
        initProgressView(view);

        loadData();
    }

    private void setActionBarTitle(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }

        // A positive count shows the plural select_num title, for example 3 checked groups give
        // the quantity string for 3; zero falls back to the fixed web_unselected title.
        int checked = 0;
        if (mAdapter != null) {
            checked = mAdapter.getSelectedCount();
        }
        if (checked > 0) {
            String title = getResources().getQuantityString(
                    R.plurals.select_num, checked, checked);
            actionBar.setTitle(title);
        } else {
            actionBar.setTitle(R.string.web_unselected);
        }
    }

    private void initEmptyView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        mListView.setEmptyView(emptyView);
    }

    /**
     * Stores the new check state on the WebGroup at that position, then redraws the rows, updates
     * the title and rebuilds the menu so select-all and add entries match the selection.
     */
    private void dealWithOnItemChecked(boolean isChecked, int position) {
        Object object = mAdapter.getItem(position);
        if (object == null || !(object instanceof WebGroup)) {
            ParentControlLogger.logWarn(TAG, "handleOnItemChecked --> getItem failed");
            return;
        }
        WebGroup info = (WebGroup) object;
        if (info == null) {
            ParentControlLogger.logWarn(TAG, "handleOnItemChecked --> info is null");
            return;
        }
        info.setChecked(isChecked);
        mAdapter.notifyDataSetChanged();
        setActionBarTitle(mActionBar);
        invalidateOptionsMenu();
    }

    private void initListView(View view) {
        mListView = view.findViewById(R.id.web_list_view);
        mAdapter = new WebHistoryAdapter(getActivity(), mHistoryInfoList);
        mAdapter.setOnCheckChangedListener(new WebHistoryAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(CompoundButton cb, boolean isChecked, int position) {
                dealWithOnItemChecked(isChecked, position);
                ReporterUtils.reportEvent(2610);
            }
        });
        mAdapter.setOnItemClickListener(new WebHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view == null) {
                    ParentControlLogger.logWarn(TAG, "onItemClick -> view is null");
                    return;
                }
                // Clicking anywhere on a row toggles its checkbox; cb is used without a null
                // check, so every row layout needs a web_check_box view.
                CheckBox cb = (CheckBox) view.findViewById(R.id.web_check_box);
                cb.toggle();
            }
        });
        mListView.setAdapter(mAdapter);
    }

    private void initProgressView(View view) {
        progressView = view.findViewById(R.id.progress_view);
    }

    /**
     * load history data in background
     */
    public void loadData() {
        // The empty view is hidden while loading; once the adapter is notified, the ListView's
        // setEmptyView link shows it again if no groups were loaded.
        showProgressView(true);
        showEmptyView(false);

        MyThreadPool.getInstance().submit(() -> getHistory());
    }

    private void getHistory() {
        // Runs on a MyThreadPool thread, so it must not touch views; the UI update is posted to
        // mHandler instead.
        List<HistoryItem> list = BrowserUtils.getHistoryList(getActivity());
        // update related data and operate ui
        mHandler.post(() -> updateHistoryData(list));
    }

    private void updateHistoryData(List<HistoryItem> list) {
        mHistoryInfoList.clear();
        if (list != null && list.size() > 0) {
            // groupingByConcurrent builds a concurrent map, so group order follows that map's
            // iteration rather than the order of the history list, and an item whose group name is
            // null makes the collector throw.
            Map<String, List<HistoryItem>> map = list.stream().collect(
                Collectors.groupingByConcurrent(HistoryItem::getGroupName));
            List<WebGroup> tempList = new ArrayList<>(2);

            if (map != null && map.size() > 0) {
                Set<Map.Entry<String, List<HistoryItem>>> entries = map.entrySet();
                for (Map.Entry<String, List<HistoryItem>> entry: entries) {
                    WebGroup item = new WebGroup(entry.getKey(), entry.getValue());
                    tempList.add(item);
                }
            }
            // When list is null or empty, only the earlier clear takes effect and the adapter is
            // left with no groups.
            mHistoryInfoList.addAll(tempList);
        }
        showProgressView(false);
        mAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    private void invalidateOptionsMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    private void showEmptyView(boolean isShow) {
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void showProgressView(boolean isShow) {
        progressView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 查看记录的数据是否已经达到上限，达到则弹框提示 没有则走正常流程添加
     */
    public boolean hasSelection() {
        // The limit counts the selected groups plus the domains already on the blacklist: 990
        // selected plus 20 blacklisted gives 1010, which is over 1000 and opens the tips dialog;
        // 980 plus 20 gives exactly 1000 and proceeds.
        if (mAdapter != null) {
            int checkNum = mAdapter.getSelectedCount();
            List<String> blackListTemp = BrowserUtils.getBlackDomains(getContext());
            if (blackListTemp.size() > 0) {
                checkNum += blackListTemp.size();
            }
            if (checkNum > 1000) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.web_tips).setMessage(R.string.web_tips_content)
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                }).create().show();
                // Returns false after showing the dialog, whose two buttons only dismiss it, and
                // nothing is added; true means the selected groups were added, or that there was
                // no adapter to act on.
                return false;
            } else {
                mAdapter.addAllSelectedBlackItems();
            }
        }
        return true;

    }

    /**
     * yes check for all
     */
    public void selectAll() {
        if (this.mAdapter != null) {
            this.mAdapter.selectAllBlack();
        }
        setActionBarTitle(mActionBar);
        invalidateOptionsMenu();
    }

    /**
     * no check for all
     */
    public void unselectAll() {
        if (this.mAdapter != null) {
            this.mAdapter.deselectAllBlack();
        }
        setActionBarTitle(mActionBar);
        invalidateOptionsMenu();
    }

    /**
     * @return true for have checked all
     */
    public boolean isAllSelected() {
        return this.mAdapter != null && this.mAdapter.isBlackAllChecked();
    }

    /**
     * @return true if any group is not blacklisted yet
     */
    public boolean hasData() {
        return this.mAdapter != null && this.mAdapter.hasNonBlacklistedItems();
    }
}
