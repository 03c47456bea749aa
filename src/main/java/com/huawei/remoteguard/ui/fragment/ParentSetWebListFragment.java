/*
 * Shows one of a student's website lists, the black list when type is "1" and the white list
 * otherwise, and lets the parent delete entries in a checkbox mode. onViewCreated builds the
 * adapter over the shared websites list and fills it from WebListUtils. A long press enters delete
 * mode and item clicks toggle checkboxes; each check change updates the action bar count and asks
 * the host ParentSetWebListActivity to refresh its bottom buttons. The host drives selectAll,
 * deselectAll and finishDeleteMode, and each removal makes it regenerate its strategy.
 */
package com.huawei.remoteguard.ui.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.usage.chart.WebListUtils;

import com.huawei.android.app.ActionBarEx;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.remoteguard.data.Website;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.remoteguard.ui.activity.ParentSetWebListActivity;
import com.huawei.remoteguard.ui.adapter.WebListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParentSetWebListFragment extends Fragment {
    private static final String TAG = "ParentSetWebListFragment";

    private ListView listView;

    private WebListAdapter adapter;

    /**
     * The same list object is handed to the adapter; reloadWebsites and onWebsiteRemoved change it
     * in place instead of replacing it.
     */
    private List<Website> websites = new ArrayList<>(2);

    private String parentId;
    private String studentId;

    private String type;

    private Map<String, Object> reportParams;

    private ActionBar actionBar;

    /**
     * Guards enterDeleteMode and exitDeleteMode so each acts only once per switch.
     */
    private boolean deleteMode = false;
    /**
     * True from selectAll until the next single check change or deselectAll; finishDeleteMode
     * reads it to pick the report event.
     */
    private boolean allSelected = false;

    /**
     * Packs the ids and the list type under the keys that onCreate reads back.
     */
    public static ParentSetWebListFragment newInstance(String parentId, String studentId, String type) {
        Bundle bd = new Bundle();
        bd.putString("parent_id", parentId);
        bd.putString("student_id", studentId);
        bd.putString("type", type);
        ParentSetWebListFragment f = new ParentSetWebListFragment();
        f.setArguments(bd);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parentId = getArguments().getString("parent_id");
            studentId = getArguments().getString("student_id");
            type = getArguments().getString("type");
            // Any type other than "1", null included, is reported as whiteUrls; reportParams stays
            // null when there are no arguments.
            reportParams = ReporterUtils.buildParam("TYPE",
                    "1".equals(type) ? "blackUrls" : "whiteUrls");
            reportParams.put("USERID", ReporterUtils.anonymizeId(studentId));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn(TAG, "onCreateView -> inflater is null");
            return null;
        }
        return inflater.inflate(R.layout.fragment_parent_weblist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        actionBar = getActivity().getActionBar();

        // The adapter must exist before reloadWebsites, which notifies it.
        setupListView(view);
        bindEmptyView(view);
        reloadWebsites();
    }

    private void notifyActivityOfChange() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ParentSetWebListActivity) {
            ((ParentSetWebListActivity) activity).updateBottomButtons();
        }
    }

    private void notifyActivityOfExit() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ParentSetWebListActivity) {
            ((ParentSetWebListActivity) activity).regenerateStrategy();
        }
    }

    private void updateTitle(ActionBar actionBar) {
        if (actionBar != null) {
            int checkedCount = adapter != null ? adapter.getCheckedCount() : 0;
            // The title uses the plural form for the checked count, e.g. 3 checked items select
            // the form for 3; without an adapter the count is 0.
            actionBar.setTitle(getResources().getQuantityString(R.plurals.select_num, checkedCount, checkedCount));
        }
    }

    private void toggleCheckBox(View view) {
        // Clicks toggle the checkbox only in edit mode and do nothing outside it.
        if (adapter.isEditMode()) {
            ((CheckBox) view.findViewById(R.id.web_check_box)).toggle();
        }
    }

    private boolean enterDeleteModeFromLongPress() {
        enterDeleteMode();
        return true;
    }

    private void onItemCheckChanged(boolean isChecked, int position) {
        adapter.getWebsite(position).setChecked(isChecked);
        adapter.notifyDatasetChanged();
        updateTitle(actionBar);
        notifyActivityOfChange();
        // A manual check change clears allSelected, even when it ticks the last unticked item.
        allSelected = false;
    }

    private void setupListView(View view) {
        listView = view.findViewById(R.id.web_list_view);
        adapter = new WebListAdapter(getActivity(), parentId, studentId, websites, type);
        adapter.setClickListener(this::onItemClick);
        adapter.setLongClickListener(this::onItemLongClick);
        adapter.setCheckChangeListener(this::onCheckedChanged);
        adapter.setItemDeleteListener(this::onWebsiteRemoved);
        adapter.setDeleteListener(this::notifyActivityOfExit);
        listView.setAdapter(adapter);
    }

    private void onItemClick(View view, int position) {
        toggleCheckBox(view);
    }

    private boolean onItemLongClick(View view, int position) {
        return enterDeleteModeFromLongPress();
    }

    private void onCheckedChanged(CompoundButton compoundButton, boolean isChecked, int position) {
        onItemCheckChanged(isChecked, position);
    }

    /**
     * Called by the adapter when a website is removed: drops it from the shared list, refreshes
     * the host's buttons and strategy, and reports event 2848.
     */
    private void onWebsiteRemoved(Website website) {
        if (websites.contains(website)) {
            websites.remove(website);
        }
        notifyActivityOfChange();
        notifyActivityOfExit();
        ReporterUtils.reportEventWithContent(2848, reportParams);
    }

    private void bindEmptyView(View view) {
        View emptyView = view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        TextView emptyText = view.findViewById(R.id.empty_text);
        emptyText.setText("1".equals(type) ? R.string.web_no_blacklist : R.string.web_no_whitelist);
    }

    private void onDeleteIconClicked(android.view.View v) {
        exitDeleteMode();
    }

    public void enterDeleteMode() {
        if (deleteMode) {
            ParentControlLogger.logInfo(TAG, "onCreateDeleteMode -> is delete mode now.");
            return;
        }
        // An empty list cannot enter delete mode.
        if (!hasData()) {
            ParentControlLogger.logInfo(TAG, "onCreateDeleteMode -> not has data.");
            return;
        }
        deleteMode = true;
        adapter.setEditMode(true);
        adapter.notifyDatasetChanged();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        // The start icon becomes a control whose click leaves delete mode.
        ActionBarEx.setStartIcon(actionBar, true, null, this::onDeleteIconClicked);
        updateTitle(actionBar);
        notifyActivityOfChange();
    }

    public void exitDeleteMode() {
        if (!deleteMode) {
            ParentControlLogger.logInfo(TAG, "onDestroyDeleteMode -> not delete mode now.");
            return;
        }
        deleteMode = false;
        if (adapter != null) {
            // Checks are cleared before edit mode is turned off, so the next entry starts with
            // nothing selected.
            adapter.deselectAll();
            adapter.setEditMode(deleteMode);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof ParentSetWebListActivity) {
            ((ParentSetWebListActivity) activity).updateActionBarTitle();
            ((ParentSetWebListActivity) activity).updateBottomButtons();
        }
    }

    /**
     * Replaces the list contents with the stored websites for this student and type, then
     * refreshes the adapter and the host's buttons.
     */
    public void reloadWebsites() {
        List<Website> list = WebListUtils.queryWebList(studentId, type);
        websites.clear();
        websites.addAll(list);
        adapter.notifyDatasetChanged();
        notifyActivityOfChange();
    }

    public void finishDeleteMode() {
        if (adapter != null) {
            // Deletion must run before exitDeleteMode, which clears every check and would leave
            // nothing to delete.
            adapter.deleteCheckedItems();
        }
        exitDeleteMode();
        // exitDeleteMode does not touch allSelected, so it still shows whether the last bulk
        // action was select all: event 2849 is sent then, 2850 otherwise.
        if (allSelected) {
            ReporterUtils.reportEventWithContent(2849, reportParams);
        } else {
            ReporterUtils.reportEventWithContent(2850, reportParams);
        }
    }

    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
        updateTitle(actionBar);
        notifyActivityOfChange();
        allSelected = true;
    }

    public void deselectAll() {
        if (adapter != null) {
            adapter.deselectAll();
        }
        updateTitle(actionBar);
        notifyActivityOfChange();
        allSelected = false;
    }

    /**
     * Each query below returns false while no adapter exists, so isAllSelected and isNoneSelected
     * are then both false.
     */
    public boolean hasData() {
        return adapter != null && adapter.getCount() > 0;
    }

    public boolean isAllSelected() {
        return adapter != null && adapter.isAllChecked();
    }

    public boolean isNoneSelected() {
        return adapter != null && adapter.isNoneChecked();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }
}
