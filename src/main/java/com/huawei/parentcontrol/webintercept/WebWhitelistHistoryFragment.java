/*
 * Lists browser history grouped by group name so the user can pick entries to add to the
 * whitelist. refresh shows a progress view and loads the history on MyThreadPool. The result is
 * posted through a Handler back to the main thread, where onDataLoaded rebuilds the groups list
 * that the adapter shares by reference. Each check change updates the group, the action bar title
 * and the host activity's menu, whose onPrepareOptionsMenu reads hasItems and isAllSelected.
 * canConfirm caps the combined whitelist at 1000 entries before adding the selection.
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

/**
 * 浏览器白名单历史记录
 *
 */
public class WebWhitelistHistoryFragment extends Fragment {

    /**
     * Shared with the adapter created in initListView, so onDataLoaded clears and refills this
     * same list instead of replacing it.
     */
    private List<WebGroup> groups = new ArrayList<>(2);

    private View emptyView;

    private View progressView;

    private ListView listView;

    private ActionBar actionBar;

    private WebHistoryAdapter adapter;

    /**
     * Created in onViewCreated on the main thread, so posts made from the loader thread run there.
     */
    private Handler handler;

    /**
     * Shows the selected count, e.g. 3 selected gives the select_num plural for 3. With no
     * selection or no adapter it falls back to the web_unselected title.
     */
    private void updateTitle(ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        int selectedCount = 0;
        if (adapter != null) {
            selectedCount = adapter.getSelectedCount();
        }
        if (selectedCount > 0) {
            actionBar.setTitle(getResources().getQuantityString(R.plurals.select_num, selectedCount, selectedCount));
        } else {
            actionBar.setTitle(R.string.web_unselected);
        }
    }

    private void handleItemChecked(boolean isChecked, int position) {
        // Only a WebGroup at this position is handled; the instanceof test also rejects null. The
        // check state is stored on the group, then the list, title and menu are refreshed.
        if (adapter.getItem(position) != null && adapter.getItem(position) instanceof WebGroup) {
            WebGroup data = (WebGroup) adapter.getItem(position);
            if (data == null) {
                ParentControlLogger.logWarn("WebWhitelistHistoryFragment", "handleOnItemChecked --> info is null");
                return;
            }
            data.setChecked(isChecked);
            adapter.notifyDataSetChanged();
            updateTitle(actionBar);
            invalidateMenu();
        } else {
            ParentControlLogger.logWarn("WebWhitelistHistoryFragment", "handleOnItemChecked --> getItem failed");
        }
    }

    private void initEmptyView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
    }

    /**
     * A row click toggles the row's web_check_box instead of changing data directly, so a tap
     * anywhere on the row acts like a tap on the box.
     */
    private void initListView(View view) {
        listView = view.findViewById(R.id.web_list_view);
        adapter = new WebHistoryAdapter(getActivity(), groups);
        adapter.setOnCheckChangedListener(new WebHistoryAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(CompoundButton buttonView, boolean isChecked, int position) {
                handleItemChecked(isChecked, position);
                ReporterUtils.reportEvent(2610);
            }
        });
        adapter.setOnItemClickListener(new WebHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view == null) {
                    ParentControlLogger.logWarn("WebWhitelistHistoryFragment", "onItemClick -> view is null");
                    return;
                }
                CheckBox checkBox = view.findViewById(R.id.web_check_box);
                checkBox.toggle();
            }
        });
        listView.setAdapter(adapter);
    }

    private void initProgressView(View view) {
        progressView = view.findViewById(R.id.progress_view);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn("WebWhitelistHistoryFragment", "onCreateView -> container is null");
            return null;
        }
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the list view must exist before initEmptyView attaches the empty view to
        // it. The handler and the progress view must both be ready before refresh shows progress
        // and starts the load.
        actionBar = getActivity().getActionBar();
        handler = new Handler();
        initListView(view);
        initEmptyView(view);
        initProgressView(view);
        refresh();
    }

    /**
     * Runs on the main thread. Items are grouped by getGroupName, e.g. names A, B, A give two
     * groups, A with two items and B with one. The concurrent map gives no set order, so group
     * order may differ between loads. A null or empty history leaves groups empty, and the
     * progress view is hidden in either case.
     */
    private void onDataLoaded(List<HistoryItem> historyList) {
        groups.clear();
        if (historyList != null && historyList.size() > 0) {
            Map<String, List<HistoryItem>> map = historyList.stream().collect(
                    Collectors.groupingByConcurrent(HistoryItem::getGroupName)
            );
            List<WebGroup> groupList = new ArrayList<>(2);
            if (map != null && map.size() > 0) {
                Set<Map.Entry<String, List<HistoryItem>>> entries = map.entrySet();
                for (Map.Entry<String, List<HistoryItem>> entry : entries) {
                    groupList.add(new WebGroup(entry.getKey(), entry.getValue()));
                }
            }
            groups.addAll(groupList);
        }

        setProgressVisible(false);
        adapter.notifyDataSetChanged();
        invalidateMenu();
    }

    /**
     * Runs on a pool thread. Only the read happens there; the list is then handed back to the main
     * thread.
     */
    private void loadData() {
        List<HistoryItem> items = BrowserUtils.getHistoryList(getActivity());
        handler.post(() -> onDataLoaded(items));
    }

    /**
     * Attaches an empty argument bundle.
     */
    public static WebWhitelistHistoryFragment newInstance() {
        WebWhitelistHistoryFragment fragment = new WebWhitelistHistoryFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void invalidateMenu() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    private void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Can be called again to reload. Each call shows progress, hides the empty view and submits a
     * new load.
     */
    public void refresh() {
        setProgressVisible(true);
        setEmptyVisible(false);
        MyThreadPool.getInstance().submit(() -> loadData());
    }

    /**
     * 判断潜在添加的数量是否小于最大数量
     *
     * @return 能否确认，如果为true，则将参数返回给来源页面，如果为false，不能返回给来源页面
     */
    public boolean canConfirm() {
        // Adds the selected count to the current whitelist size. With 5 selected and 996
        // whitelisted the total is 1001, over 1000, so a tips dialog is shown, nothing is added
        // and false is returned. With 995 whitelisted the total is 1000, which passes, and the
        // selection is added. Both dialog buttons only dismiss it. Without an adapter the result
        // is true and nothing is added.
        if (adapter != null) {
            int potentialCount = adapter.getSelectedCount();
            List<String> whiteList = BrowserUtils.getWhiteDomains(getContext());
            if (whiteList.size() > 0) {
                potentialCount = potentialCount + whiteList.size();
            }
            if (potentialCount > 1000) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.web_tips)
                        .setMessage(R.string.web_tips_content_new)
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
                return false;
            }
            adapter.addAllSelectedWhiteItems();
        }
        return true;
    }

    /**
     * The title and menu are refreshed even when there is no adapter.
     */
    public void selectAll() {
        if (adapter != null) {
            adapter.selectAllWhite();
        }
        updateTitle(actionBar);
        invalidateMenu();
    }

    public void unselectAll() {
        if (adapter != null) {
            adapter.deselectAllWhite();
        }
        updateTitle(actionBar);
        invalidateMenu();
    }

    /**
     * Feeds the activity's menu: when there is no adapter or it reports no non-whitelisted items,
     * both select items are hidden.
     */
    public boolean hasItems() {
        return adapter != null && adapter.hasNonWhitelistedItems();
    }

    public boolean isAllSelected() {
        return adapter != null && adapter.isWhiteAllChecked();
    }

}
