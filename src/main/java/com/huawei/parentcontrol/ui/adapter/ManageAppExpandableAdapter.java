/*
 * Groups apps by category id into an expandable list: each group header shows the category title,
 * the number of apps and how many are restricted, with a check box that sets every app in the
 * group, and each child row shows one app with its own check box. setList rebuilds the sorted
 * group ids and per-category app lists, refreshes the list and expands the first group. A child
 * click, a child check box or a group check box each update the AppInfo type, send a report, push
 * the change through ManageAppHelper.notifyAppChangeDB and CommonUtils.changeConfig, then redraw
 * this list and tell AppManageActivity. The constructor registers the adapter as the list's click
 * listener and as the activity's callback, so it must be built with the list it serves.
 */
package com.huawei.parentcontrol.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.appkindinfo.AppTypeMap;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.helper.provider.AppTypeProviderHelper;
import com.huawei.parentcontrol.ui.activity.AppManageActivity;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.Logger;
import com.huawei.parentcontrol.utils.ReporterUtils;
import com.huawei.parentcontrol.view.ManageAppViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Application management ExpandableListView adapter
 */
public class ManageAppExpandableAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        IRefreshListViewListener {

    private Context mContext;

    /**
     * Distinct category ids in ascending order; a group position indexes this list, and the id
     * found there keys mGroupToChildMap.
     */
    private List<Integer> mGroupList = new ArrayList<>();

    /**
     * Category id to the apps in that category, kept sorted by AppInfo's own ordering; the same
     * list instances are handed to GroupCheckBoxListener.
     */
    private SparseArray<List<AppInfo>> mGroupToChildMap = new SparseArray<>();

    private ExpandableListView mExpandableListView;

    /**
     * Constructor
     *
     * @param context            context
     * @param expandableListView listView
     */
    public ManageAppExpandableAdapter(Context context, ExpandableListView expandableListView) {
        mContext = context;
        // Registering with the activity lets it call refreshListView on this adapter.
        if (mContext instanceof AppManageActivity) {
            ((AppManageActivity) mContext).setManageAppCallback(this);
        }
        mExpandableListView = expandableListView;
        // Taking over child and group clicks means a tap on a row toggles restriction and a tap on
        // a header expands or collapses it through this class.
        mExpandableListView.setOnChildClickListener(this);
        mExpandableListView.setOnGroupClickListener(this);
    }

    public void setList(List<AppInfo> list) {
        // A null or empty list is ignored, so the groups already shown stay as they were.
        if (list == null || list.size() == 0) {
            return;
        }
        Logger.d("ManageAppExpandableAdapter", "setList ->> " + list.size());

        // initAllList only appends, so without clearing first a second setList would duplicate
        // every app and group.
        clearAllList();

        initAllList(list);

        notifyDataSetChanged();
        // Runs after the notify so the group count reflects the new data.
        expandFirstGroup();
    }

    private void clearAllList() {
        mGroupList.clear();
        mGroupToChildMap.clear();
    }

    private void initAllList(List<AppInfo> appInfos) {
        if (appInfos == null) {
            return;
        }
        int size = appInfos.size();
        for (int i = 0; i < size; i++) {
            AppInfo appInfo = appInfos.get(i);
            Integer categoryId = appInfo.getCategoryId();
            // Each id is added once, at its first app. Example: apps with categories 2, 0, 2 give
            // ids [2, 0], later sorted to [0, 2], with 2 mapping to two apps and 0 to one.
            if (!mGroupList.contains(categoryId)) {
                mGroupList.add(categoryId);
            }
            if (null != mGroupToChildMap.get(categoryId)) {
                mGroupToChildMap.get(categoryId).add(appInfo);
            } else {
                List<AppInfo> list = new ArrayList<>();
                list.add(appInfo);
                mGroupToChildMap.put(categoryId, list);
            }
        }
        int groupListSize = mGroupList.size();
        for (int j = 0; j < groupListSize; j++) {
            Integer categoryId = mGroupList.get(j);
            Collections.sort(mGroupToChildMap.get(categoryId));
        }
        // The groups are sorted only after every child list is built, so the headers appear in
        // ascending id order.
        Collections.sort(mGroupList);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ManageAppViewHolder viewHolder =
                ManageAppViewHolder.get(mContext, convertView, parent, R.layout.app_manage_group_list);
        covertGroupView(viewHolder, isExpanded, groupPosition);
        return viewHolder.getConvertView();
    }

    private void expandFirstGroup() {
        if (mExpandableListView == null) {
            return;
        }
        if (getGroupCount() > 0) {
            mExpandableListView.expandGroup(0);
        }
    }

    /**
     * Called from getGroupView with the list's current state to sync the arrow icon, and from
     * onGroupClick with the toggled state and no image, in which case the arrow updates when the
     * header is rebound.
     */
    private void expandGroup(int groupPosition, boolean isExpanded, ImageView indexImage) {
        if (mExpandableListView == null) {
            return;
        }
        if (isExpanded) {
            mExpandableListView.expandGroup(groupPosition);
            if (indexImage != null) {
                indexImage.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.ic_public_arrow_up, null));
            }
        } else {
            mExpandableListView.collapseGroup(groupPosition);
            if (indexImage != null) {
                indexImage.setImageDrawable(
                        mContext.getResources().getDrawable(R.drawable.ic_public_arrow_down, null));
            }
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        expandGroup(groupPosition, !mExpandableListView.isGroupExpanded(groupPosition), null);
        // Returning true consumes the click, so the list does not also run its default toggle and
        // undo this one.
        return true;
    }

    private void covertGroupView(ManageAppViewHolder viewHoder, boolean isExpanded, int groupPosition) {
        // The restricted count asks AppTypeProviderHelper for each app on every bind rather than
        // reading AppInfo.getType, so a header always reflects the provider's value.
        List<AppInfo> tmpAppInfos = mGroupToChildMap.get(mGroupList.get(groupPosition));
        int restricNum = 0;
        int size = tmpAppInfos.size();
        for (int i = 0; i < size; i++) {
            AppInfo info = tmpAppInfos.get(i);
            if (1 == AppTypeProviderHelper.getInstance().getType(mContext, info.getPackageName())) {
                restricNum++;
            }
        }
        String groupTitle = mContext.getResources().getString(
                AppTypeMap.ID_NAME_MAP.get(mGroupList.get(groupPosition)));
        // Example: a group of 5 apps where 2 report type 1 passes "5" and "2" into the
        // app_total_restric_num format.
        String summaryTXT = String.format(mContext.getResources().getString(R.string.app_total_restric_num),
                String.valueOf(tmpAppInfos.size()), String.valueOf(restricNum));

        viewHoder.setText(R.id.category_name, groupTitle)
                .setText(R.id.category_summary, summaryTXT);

        viewHoder.getView(R.id.category_summary).setVisibility(View.VISIBLE);
        CheckBox groupCheckBox = (CheckBox) viewHoder.getView(R.id.all_checked);
        // The old listener is detached first, because the recycled check box may still carry
        // another group's GroupCheckBoxListener and setChecked would otherwise rewrite every app
        // in that group during binding.
        groupCheckBox.setOnCheckedChangeListener(null);
        // The group box is checked only when every app in the group is restricted; one
        // unrestricted app leaves it unchecked.
        if (tmpAppInfos.size() == restricNum) {
            groupCheckBox.setChecked(true);
        } else {
            groupCheckBox.setChecked(false);
        }
        groupCheckBox.setOnCheckedChangeListener(new GroupCheckBoxListener(tmpAppInfos));
        expandGroup(groupPosition, isExpanded, (ImageView) viewHoder.getView(R.id.up_down_arrow));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        Logger.d("ManageAppExpandableAdapter", "getChildView getPosition : " + childPosition);
        ManageAppViewHolder viewHolder =
                ManageAppViewHolder.get(mContext, convertView, parent, R.layout.app_manage_child_list);
        covertChildView(viewHolder, getChild(groupPosition, childPosition));
        return viewHolder.getConvertView();
    }

    private void covertChildView(ManageAppViewHolder viewHolder, AppInfo appInfo) {
        if (appInfo != null) {
            viewHolder.setImageDrawable(R.id.app_icon, appInfo.getIcon());
            viewHolder.setText(R.id.child_app_name, appInfo.getName().toString());

            CheckBox childCheckBox = (CheckBox) viewHolder.getView(R.id.is_restric);
            childCheckBox.setOnCheckedChangeListener(null);
            // Type 1 shows the box checked and other types show it unchecked, as the row inflates.
            if (1 == AppTypeProviderHelper.getInstance().getType(mContext, appInfo.getPackageName())) {
                childCheckBox.setChecked(true);
            } else {
                childCheckBox.setChecked(false);
            }
            childCheckBox.setOnCheckedChangeListener(new ChildCheckBoxListener(appInfo));
        } else {
            Logger.e("ManageAppExpandableAdapter", "child appInfo is null!");
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        CheckBox childCheckBox = (CheckBox) v.findViewById(R.id.is_restric);
        boolean isChecked = childCheckBox.isChecked();

        // The ChildCheckBoxListener is detached before this setChecked so the change is handled
        // only once below; rebinding the view attaches it again.
        childCheckBox.setOnCheckedChangeListener(null);
        childCheckBox.setChecked(!isChecked);

        AppInfo tmpAppInfo = mGroupToChildMap.get(mGroupList.get(groupPosition)).get(childPosition);
        // isChecked holds the state before the toggle, so a box that was checked gives type 0 and
        // an unchecked one gives type 1.
        tmpAppInfo.setType(isChecked ? 0 : 1);
        // After the setChecked above, childCheckBox.isChecked() is the new state, so the report
        // and the database change both use it.
        reporterAppRestrictionByCategory(tmpAppInfo, childCheckBox.isChecked(), false);
        ManageAppHelper.notifyAppChangeDB(mContext, tmpAppInfo, childCheckBox.isChecked());
        CommonUtils.changeConfig(mContext, true);
        notifyAllFragmentDataSetChanged();
        return true;
    }

    private void reporterAppRestrictionByCategory(AppInfo info, boolean checked, boolean isGroup) {
        if (info == null) {
            return;
        }
        int categoryId = info.getCategoryId();
        int reportId;
        // The report id depends on the category and on whether a group box sent it. Example:
        // category 1 from a child row gives 350, from a group box 351; any category not listed
        // gives -1, which is still reported.
        switch (categoryId) {
            case 0:
                reportId = isGroup ? 331 : 330;
                break;
            case 1:
                reportId = isGroup ? 351 : 350;
                break;
            case 2:
                reportId = isGroup ? 361 : 360;
                break;
            case 5:
                reportId = isGroup ? 381 : 380;
                break;
            default:
                reportId = -1;
        }
        String reportMsg;
        // A group message omits the package name because it covers the whole category.
        if (isGroup) {
            reportMsg = String.format("statu:%s", String.valueOf(checked));
        } else {
            reportMsg = String.format("APK:%s,statu:%s", info.getPackageName(), String.valueOf(checked));
        }
        ReporterUtils.report(mContext, reportId, reportMsg);
    }

    /**
     * Handles a direct toggle of a child row's check box; a checked box sets type 1 and an
     * unchecked one type 0, then follows the same update path as onChildClick.
     */
    private class ChildCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        private AppInfo mAppInfo;

        public ChildCheckBoxListener(AppInfo appInfo) {
            mAppInfo = appInfo;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.d("ManageAppExpandableAdapter",
                    "ChildCheckBoxClickListener onClick ->>" + mAppInfo.getType());

            mAppInfo.setType(isChecked ? 1 : 0);
            reporterAppRestrictionByCategory(mAppInfo, isChecked, false);
            ManageAppHelper.notifyAppChangeDB(mContext, mAppInfo, isChecked);
            CommonUtils.changeConfig(mContext, true);
            notifyAllFragmentDataSetChanged();
        }
    }

    /**
     * Holds the same list stored in mGroupToChildMap for its group, so the setType calls below
     * change the apps the adapter shows.
     */
    private class GroupCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        private List<AppInfo> mCheckedAppInfos;

        public GroupCheckBoxListener(List<AppInfo> appInfos) {
            mCheckedAppInfos = appInfos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // One report is sent for the whole group, using the first app only to read the
            // category id that every app in the list shares.
            if (mCheckedAppInfos != null && mCheckedAppInfos.size() != 0 && mCheckedAppInfos.get(0) != null) {
                reporterAppRestrictionByCategory(mCheckedAppInfos.get(0), isChecked, true);
            }
            if (mCheckedAppInfos != null) {
                int size = mCheckedAppInfos.size();
                for (int i = 0; i < size; i++) {
                    AppInfo info = mCheckedAppInfos.get(i);
                    info.setType(isChecked ? 1 : 0);
                    // Each app in the group gets its own database notification, so a group of 5
                    // triggers 5 notifyAppChangeDB calls.
                    ManageAppHelper.notifyAppChangeDB(mContext, info, isChecked);
                }
            }
            CommonUtils.changeConfig(mContext, true);
            notifyAllFragmentDataSetChanged();
        }
    }

    @Override
    public AppInfo getChild(int groupPosition, int childPosition) {
        return mGroupToChildMap //
                .get(mGroupList.get(groupPosition)) //
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which change whenever setList regroups the data; hasStableIds
        // reports false to match.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupToChildMap //
                .get(mGroupList.get(groupPosition)) //
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void refreshListView() {
        // Called by AppManageActivity to redraw this list without notifying it back.
        notifyDataSetChanged();
    }

    public void notifyAllFragmentDataSetChanged() {
        notifyDataSetChanged();
        if (null != mContext && mContext instanceof AppManageActivity) {
            ((AppManageActivity) mContext).notifySelectedFragmentDataSetChanged(1);
        }
    }
}
