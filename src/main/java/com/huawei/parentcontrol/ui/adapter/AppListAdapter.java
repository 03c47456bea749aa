/*
 * Binds a mixed list of AppInfo and GroupInfo rows into one RecyclerView, picking each row's texts
 * from the view type that AppListViewTypeResolver assigns. Two lists are kept: mList holds the
 * full data and is the source for the Filter, while the base class's items hold what is on screen.
 * setData and publishResults replace the shown items. In group mode each app row gets a checkbox
 * whose state lives in mCheckedPackages, keyed by package name, so it survives view recycling and
 * filtering; getCheckedAppInfos, isAllChecked and hasCheckedItems read it back. Clicks and check
 * changes go to listeners set by the caller.
 */
package com.huawei.parentcontrol.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.image.GroupBitmapUtils;
import com.huawei.parentcontrol.view.decoration.BaseViewHolder;
import com.huawei.parentcontrol.view.decoration.MultiItemBaseRecyclerAdapter;
import com.huawei.parentcontrol.view.decoration.MultiItemTypeSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppListAdapter extends MultiItemBaseRecyclerAdapter<Object> implements Filterable {
    /**
     * Rule types are compared against GroupInfo.getType(). Any value other than 1, 2 or 3 falls
     * through to the default handling in each switch.
     */
    private static final int RULE_TYPE_DEFAULT = 0;

    private static final int RULE_TYPE_TIME = 1;

    private static final int RULE_TYPE_WHITE_LIST = 2;

    private static final int RULE_TYPE_BLACK_LIST = 3;

    /**
     * Fixed at construction by the boolean constructor. It switches rows between checkbox
     * selection and the plain list look.
     */
    private boolean mInGroupMode = false;

    /**
     * Group whose members get the group's rule text in group mode. It is read only when both this
     * field and mInGroupMode are set.
     */
    private GroupInfo mGroupInfo;

    // 0表示应用，1表示服务，复用应用列表
    private int mListType = 0;

    /**
     * Check state per package name. It outlives bound views, so a rebind restores a row's checkbox
     * from here. A missing entry counts as unchecked.
     */
    private Map<String, Boolean> mCheckedPackages = new HashMap<>();

    private ItemCheckedChangeListener mCheckedChangeListener;

    /**
     * Maps a package to its group for the limit text of normal rows. It is replaced only by a
     * non-empty map.
     */
    private Map<String, GroupInfo> mPackageGroupMap = new HashMap<>();

    /**
     * Full, unfiltered data. Filtering reads from it and never changes it.
     */
    private List<Object> mList = new ArrayList<>();

    private ItemClickListener mItemClickListener;

    /**
     * Checkbox last bound at each adapter position. setAllChecked uses it to update on-screen
     * boxes directly.
     */
    private SparseArray<CheckBox> mCheckBoxArray = new SparseArray<>();

    private final Context mContext;

    public AppListAdapter(Context context, MultiItemTypeSupport<Object> multiItemTypeSupport,
            List<Object> list) {
        super(context, multiItemTypeSupport, list);
        mContext = context;
        mList.clear();
        // Copies the base class's items after super has set them, so the filter can later restore
        // the full list.
        mList.addAll(items);
    }

    public AppListAdapter(Context context, MultiItemTypeSupport<Object> multiItemTypeSupport,
            List<Object> list, boolean inGroupMode) {
        // Chains to the base constructor first, so mList is filled before the mode is set.
        this(context, multiItemTypeSupport, list);
        mInGroupMode = inGroupMode;
    }

    public AppListAdapter(Context context, MultiItemTypeSupport<Object> multiItemTypeSupport,
            List<Object> list, int listType) {
        this(context, multiItemTypeSupport, list);
        mListType = listType;
    }

    public void setAllChecked(boolean isAllChecked) {
        int checkBoxSize = getItemCount();
        // Each bound app row registers one checkbox. If fewer are registered than there are items,
        // the method logs and changes nothing, not even mCheckedPackages.
        int arraySize = mCheckBoxArray.size();
        if (arraySize < checkBoxSize) {
            ParentControlLogger.logWarn("AppListAdapter", "setAllCheck:mCheckBoxArray size is invalid");
            return;
        }
        for (int index = 0; index < checkBoxSize; index++) {
            Object item = items.get(index);
            if (item instanceof AppInfo) {
                String packageName = ((AppInfo) item).getPackageName();
                mCheckedPackages.put(packageName, isAllChecked);
                // valueAt takes the index-th stored checkbox in ascending position order.
                CheckBox checkBox = mCheckBoxArray.valueAt(index);
                checkBox.setChecked(isAllChecked);
            }
        }
    }

    public void setData(List<Object> list) {
        setData(list, true);
    }

    /**
     * 设置列表数据
     *
     * @param list 数据
     * @param isNeedToFresh 是否刷新列表
     */
    public void setData(List<Object> list, boolean isNeedToFresh) {
        if (list == null) {
            ParentControlLogger.logWarn("AppListAdapter", "setData -> appList is null");
            return;
        }
        // Takes a copy, so later changes to the caller's list don't alter the filter source.
        mList = new ArrayList<>(list);
        // With false, only the filter source changes. The shown rows stay as they are until a
        // filter runs or data is replaced again.
        if (isNeedToFresh) {
            replaceData(list);
        }
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        mGroupInfo = groupInfo;
    }

    public void setGroupInfoMap(Map<String, GroupInfo> map) {
        // A null or empty map is ignored and the previous map is kept, so this call can't clear
        // the mapping.
        if (map == null || map.size() == 0) {
            return;
        }
        mPackageGroupMap = map;
    }

    public void setPackageChecked(String packageName, boolean isChecked) {
        // Records the state without touching any view. The checkbox picks it up the next time the
        // row binds.
        mCheckedPackages.put(packageName, isChecked);
    }

    public void setOnItemCheckedChangeListener(ItemCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, Object item, int position) {
        int listViewType = getItemViewType(position);
        // Dividers and card shape are set before the content for every row type. Large-font rows
        // then get the older divider styling on top.
        updateDividers(holder, position);
        // A group view type is bound only for GroupInfo items. Every other type is bound only for
        // AppInfo items.
        if (listViewType == AppListViewTypeResolver.VIEW_TYPE_GROUP) {
            if (item instanceof GroupInfo) {
                bindGroupView(holder, (GroupInfo) item, position);
            }
        } else if (item instanceof AppInfo) {
            bindAppView(holder, (AppInfo) item, position, listViewType);
        }
        if (CommonUtils.isLargeFontScale()) {
            CommonUtils.setTwoOlderDivider(holder.itemView);
        }
    }

    private void bindGroupView(BaseViewHolder holder, GroupInfo groupInfo, int position) {
        List<String> packageNames = groupInfo.getPackageNames();
        int count = packageNames.size();
        // A list type of 1 selects the service wording; any other value uses the app wording.
        int strResId = (mListType == 1 ?
                R.plurals.new_group_service_count : R.plurals.new_group_app_count);
        holder.setImageDrawable(R.id.app_icon,
                GroupBitmapUtils.buildGroupBitmapDrawable(mContext, packageNames));
        holder.setTextString(R.id.child_app_name, groupInfo.getGroupName());
        holder.setVisible(R.id.app_summary, true);
        // The count is passed both as the plural quantity and as the format argument. For 3
        // packages, the quantity-3 form is chosen and the number 3 is filled in.
        holder.setTextString(R.id.app_summary,
                mContext.getResources().getQuantityString(strResId, count, count));
        holder.setTextString(R.id.app_limit_time, getGroupRuleText(groupInfo));

        // The position is captured at bind time and passed back to the click listener.
        holder.setOnItemClickListener(view -> onGroupClick(groupInfo, position, view));
        if (CommonUtils.isLargeFontScale()) {
            holder.setVisible(R.id.three_divider, true);
            holder.setVisible(R.id.app_limit_time_container, true);
            holder.setVisible(R.id.arrow, false);
        }
    }

    private void bindAppView(BaseViewHolder holder, AppInfo appInfo, int position,
            int listViewType) {
        // 是否已经卸载
        boolean isRemoved = false;
        Drawable icon = appInfo.getIcon();
        // The icon comes from AppInfo when present. Otherwise, when PackageUtils reports the
        // package installed, it is read from "<package>.png" in the app's files directory and the
        // row is marked removed. In any other case the icon is cleared.
        if (icon != null) {
            holder.setImageDrawable(R.id.app_icon, appInfo.getIcon());
        } else if (PackageUtils.isPkgInstalled(mContext, appInfo.getPackageName())) {
            icon = Drawable.createFromPath(mContext.getFilesDir().getAbsolutePath()
                    + "/" + appInfo.getPackageName() + ".png");
            holder.setImageDrawable(R.id.app_icon, icon);
            isRemoved = true;
        } else {
            holder.setImageDrawable(R.id.app_icon,null);
        }
        holder.setText(R.id.child_app_name, appInfo.getName());
        holder.setOnItemClickListener(view -> onAppClick(appInfo, position, view));
        String packageName = appInfo.getPackageName();
        bindAppSummary(holder, appInfo, listViewType, packageName);
        // In group mode with a group set, a member app's summary is replaced by the group's rule
        // text, or by the removed-app text when isRemoved is true. Non-members keep the text set
        // by bindAppSummary.
        if (mInGroupMode && mGroupInfo != null) {
            if (CommonUtils.isLargeFontScale()) {
                holder.findView(R.id.app_limit_time_container).setVisibility(View.GONE);
            }
            List<String> list = mGroupInfo.getPackageNames();
            if (list != null && list.contains(packageName)) {
                // 组内的app显示的规则类型
                int ruleType = mGroupInfo.getType();
                // 卸载过的应用仍显示已删除应用
                int stringId = (isRemoved ? R.string.new_removed_app :
                        getRuleStringRes(ruleType));
                holder.setTextFromRes(R.id.app_summary, stringId);
            }
        } else if (isRemoved) {
            holder.setVisible(R.id.app_summary, true);
            holder.setVisible(R.id.summary_divider, false);
            holder.setVisible(R.id.three_divider, true);
            holder.setTextFromRes(R.id.app_summary, R.string.new_removed_app);
        }
        // The checkbox is bound last, after the summary, because it also restyles the whole row in
        // group mode.
        bindAppCheckBox(holder, appInfo, position, packageName);
    }

    private void updateDividers(BaseViewHolder holder, int position) {
        // In group mode the group divider is never shown. Only the first row hides its child
        // divider.
        if (mInGroupMode) {
            if (position == 0) {
                holder.setVisible(R.id.child_divider, false);
            } else {
                holder.setVisible(R.id.child_divider, true);
            }
            holder.setVisible(R.id.group_divider, false);
        } else {
            int curType = getItemViewType(position);
            // At position 0 the previous type defaults to the current type. Checks that need
            // position 0 therefore test it explicitly.
            int preType = curType;
            int nextType;
            if (position > 0) {
                preType = getItemViewType(position - 1);
            }
            nextType = getItemViewType(position + 1);
            // A row whose type differs from the previous row but matches the next one starts a run
            // of rows of the same type. It gets the group divider and card value 0.
            if (position != 0 && curType != preType && curType == nextType) {
                holder.setVisible(R.id.group_divider, true);
                holder.setVisible(R.id.child_divider, false);
                holder.setCardItem(0);
            } else {
                holder.setVisible(R.id.group_divider, false);
                // Card value 0 starts a run, 1 is inside a run, 2 ends it and 3 stands alone. For
                // types [W, W, B], position 0 (same as next) gets 0 and position 1 (same as
                // previous, differs from next) gets 2.
                if (position == 0 && curType == nextType) {
                    holder.setVisible(R.id.group_divider, true);
                    holder.setVisible(R.id.child_divider, false);
                    holder.setCardItem(0);
                } else if (position == 0 && curType != nextType) {
                    holder.setVisible(R.id.group_divider, true);
                    holder.setVisible(R.id.child_divider, false);
                    holder.setCardItem(3);
                } else if (curType == preType && curType == nextType) {
                    holder.setVisible(R.id.child_divider, true);
                    holder.setCardItem(1);
                } else if (curType == preType && curType != nextType) {
                    holder.setVisible(R.id.child_divider, true);
                    holder.setCardItem(2);
                } else {
                    holder.setVisible(R.id.group_divider, true);
                    holder.setVisible(R.id.child_divider, false);
                    holder.setCardItem(3);
                }
            }
        }
    }

    private void bindAppCheckBox(BaseViewHolder holder, AppInfo appInfo, int position,
            String packageName) {
        CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox_app_limit_child);
        // Registers the checkbox at this position, overwriting any box from an earlier bind there.
        // setAllChecked relies on this.
        mCheckBoxArray.put(position, checkBox);
        View appLayout = holder.findView(R.id.item_app_list_type);
        if (mInGroupMode) {
            checkBox.setVisibility(View.VISIBLE);
            Boolean isChecked = mCheckedPackages.get(packageName);
            boolean checkedValue = (isChecked != null && isChecked);
            // The listener is removed before setChecked. Otherwise restoring the state on a
            // recycled view would fire the previous row's callback and write a wrong state.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkedValue);
            checkBox.setOnCheckedChangeListener((compoundButton, isChecked1) -> onChildCheckedChanged(
                    packageName, appLayout, appInfo, position, compoundButton, isChecked1));
            holder.findView(R.id.arrow).setVisibility(View.GONE);
            // Restyles the row to match the restored check state.
            CommonUtils.changeTypeToCompoundButton(appLayout, checkedValue);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    private void bindAppSummary(BaseViewHolder holder, AppInfo appInfo, int listViewType,
            String packageName) {
        if (!CommonUtils.isLargeFontScale()) {
            // Outside large font, the summary is shown only in group mode. The branches below can
            // still fill it.
            holder.setVisible(R.id.app_summary, mInGroupMode);
        }
        if (listViewType == AppListViewTypeResolver.VIEW_TYPE_WHITE_APP) {
            holder.setTextFromRes(getSummaryViewId(), R.string.main_setting_whitelist_title);
            bindArrowAndSummary(holder);
        } else if (listViewType == AppListViewTypeResolver.VIEW_TYPE_TIME_AND_BACKGROUND_APP) {
            // Shows foreground and background limits together. For example, 30 and 15 minutes are
            // formatted as 45 minutes.
            int totalTime = appInfo.getRestrictedTimeMin() + appInfo.getRestrictedBackgroundTimeMin();
            String timeSet = TimeUtils.formatMinutesText(mContext, totalTime);
            holder.setTextString(getSummaryViewId(), timeSet);
            bindArrowAndSummary(holder);
        } else if (listViewType == AppListViewTypeResolver.VIEW_TYPE_BLACK_APP) {
            holder.setTextFromRes(getSummaryViewId(), R.string.web_app_forbid);
            bindArrowAndSummary(holder);
        } else {
            // Normal apps get text only in group mode and only when their group has a time or
            // whitelist rule. Otherwise the method returns before touching the arrow or dividers.
            String limitText = getPackageLimitText(packageName);
            if (!mInGroupMode || limitText.length() == 0) {
                return;
            }
            holder.setTextString(R.id.app_summary, getPackageLimitText(packageName));
            bindArrowAndSummary(holder);
        }
    }

    private void bindArrowAndSummary(BaseViewHolder holder) {
        // Has an effect only at large font scale. There the arrow is hidden, and the summary or
        // time container is shown depending on the mode.
        if (CommonUtils.isLargeFontScale()) {
            holder.findView(R.id.arrow).setVisibility(View.GONE);
            if (!mInGroupMode) {
                holder.setVisible(R.id.summary_divider, true);
                holder.setVisible(R.id.app_limit_time_container, true);
            } else {
                holder.setVisible(R.id.app_summary, true);
            }
        }
    }

    private int getSummaryViewId() {
        // In group mode the summary line carries the rule text. Otherwise the separate limit-time
        // view does.
        if (mInGroupMode) {
            return R.id.app_summary;
        }
        return R.id.app_limit_time;
    }

    private String getGroupRuleText(GroupInfo groupInfo) {
        int type = groupInfo.getType();
        switch (type) {
            case RULE_TYPE_TIME:
                // The group's time limit is its foreground and background minutes added together
                // before formatting.
                int totalTime = groupInfo.getTime() + groupInfo.getGroupBackgroundTime();
                return mContext.getString(R.string.new_group_time_limit,
                        TimeUtils.formatMinutesText(mContext, totalTime));
            case RULE_TYPE_WHITE_LIST:
                return mContext.getString(R.string.main_setting_whitelist_title);
            case RULE_TYPE_BLACK_LIST:
                return mContext.getString(R.string.web_app_forbid);
            case RULE_TYPE_DEFAULT:
            default:
                return mContext.getString(R.string.new_group_rule_default);
        }
    }

    /**
     * Returns an empty string for an empty name, a package with no mapped group or a null group.
     * Only time and whitelist rules produce text; an empty result makes bindAppSummary skip the
     * row.
     */
    private String getPackageLimitText(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        if (mPackageGroupMap == null) {
            return "";
        }
        if (!mPackageGroupMap.containsKey(packageName)) {
            return "";
        }
        GroupInfo groupInfo = mPackageGroupMap.get(packageName);
        if (groupInfo == null) {
            return "";
        }
        int type = groupInfo.getType();
        switch (type) {
            case RULE_TYPE_TIME:
                return mContext.getString(R.string.new_limited_time_use);
            case RULE_TYPE_WHITE_LIST:
                return mContext.getString(R.string.main_setting_whitelist_title);
            case RULE_TYPE_DEFAULT:
            case RULE_TYPE_BLACK_LIST:
            default:
                return "";
        }
    }

    /**
     * Loads one label per member package through PackageManager. The group filter calls it to
     * match groups by their members' names.
     */
    private List<String> getGroupAppNames(Context context, GroupInfo groupInfo) {
        List<String> packageNames = groupInfo.getPackageNames();
        List<String> appNames = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String packageName : packageNames) {
            String appName = PackageUtils.loadAppLabelByPackage(context, packageName, pm);
            appNames.add(appName);
        }
        return appNames;
    }

    /**
     * Always scans mList, whatever the passed list holds, and appends matches to the passed list.
     * Both sides are lowercased with Locale.ENGLISH, so the query "ma" matches an app named
     * "Maps".
     */
    private List<Object> filterData(List<Object> list, CharSequence constraint) {
        String filterText = constraint.toString().toLowerCase(Locale.ENGLISH);
        AppInfo appInfo;
        for (Object item : mList) {
            if (item instanceof AppInfo) {
                appInfo = (AppInfo) item;
                String name = appInfo.getName().toString().toLowerCase(Locale.ENGLISH);
                if (name.contains(filterText)) {
                    list.add(item);
                }
            } else if (item instanceof GroupInfo) {
                GroupInfo groupInfo = (GroupInfo) item;
                String groupName = groupInfo.getGroupName().toLowerCase(Locale.ENGLISH);
                if (groupName.contains(filterText)) {
                    list.add(item);
                } else {
                    List<String> appNames = getGroupAppNames(mContext, groupInfo);
                    for (String name : appNames) {
                        if (name.toLowerCase(Locale.ENGLISH).contains(filterText)) {
                            list.add(item);
                            break;
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Object> filteredList = new ArrayList<>();
                // An empty query restores the full list.
                if (constraint.toString().isEmpty()) {
                    filteredList.addAll(mList);
                } else {
                    filteredList = filterData(filteredList, constraint);
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread and replaces the shown rows. mList stays unchanged, so the
                // next query again searches everything.
                Object result = filterResults.values;
                if (result instanceof List<?>) {
                    List list = (List) result;
                    replaceData(list);
                }
            }
        };
    }

    /**
     * Gathers the packages marked true, then keeps matching AppInfo items in mList order. Checked
     * packages not in mList are left out, and so are GroupInfo items.
     */
    public List<Object> getCheckedAppInfos() {
        List<Object> checkedList = new ArrayList<>();
        List<String> checkedPackages = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : mCheckedPackages.entrySet()) {
            Boolean isChecked = entry.getValue();
            if (isChecked != null && isChecked) {
                String packageName = entry.getKey();
                checkedPackages.add(packageName);
            }
        }
        for (Object item : mList) {
            if (item instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) item;
                String packageName = appInfo.getPackageName();
                if (checkedPackages.contains(packageName)) {
                    checkedList.add(item);
                }
            }
        }
        return checkedList;
    }

    /**
     * Looks only at the shown rows, not at mList. A row with no recorded state counts as
     * unchecked. With no AppInfo rows the result is true.
     */
    public boolean isAllChecked() {
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            Object item = items.get(i);
            if (item instanceof AppInfo) {
                String packageName = ((AppInfo) item).getPackageName();
                Boolean checkedValue = mCheckedPackages.get(packageName);
                if (checkedValue == null || !checkedValue) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks at every recorded package, including ones hidden by the current filter.
     */
    public boolean hasCheckedItems() {
        for (Map.Entry<String, Boolean> entry : mCheckedPackages.entrySet()) {
            Boolean isChecked = entry.getValue();
            if (isChecked != null && isChecked) {
                return true;
            }
        }
        return false;
    }

    private void onChildCheckedChanged(String packageName, View rootView, AppInfo appInfo,
            int position, CompoundButton compoundButton, boolean isChecked) {
        // The state is recorded and the row restyled only while a listener is set. Without one,
        // the checkbox toggles on screen but mCheckedPackages keeps its old value.
        if (mCheckedChangeListener != null) {
            setPackageChecked(packageName, isChecked);
            CommonUtils.changeTypeToCompoundButton(rootView, isChecked);
            mCheckedChangeListener.onCheckedChanged(compoundButton, appInfo, position, isChecked);
        }
    }

    private void onGroupClick(GroupInfo groupInfo, int position, View view) {
        if (mItemClickListener != null) {
            mItemClickListener.onClick(view, groupInfo, position);
        }
    }

    private void onAppClick(AppInfo appInfo, int position, View view) {
        if (mItemClickListener != null) {
            mItemClickListener.onClick(view, appInfo, position);
        }
    }

    /**
     * Same mapping as getGroupRuleText but returns resource ids for setTextFromRes. Unknown types
     * fall back to the default rule text.
     */
    private int getRuleStringRes(int type) {
        switch (type) {
            case RULE_TYPE_TIME:
                return R.string.new_limited_time_use;
            case RULE_TYPE_WHITE_LIST:
                return R.string.main_setting_whitelist_title;
            case RULE_TYPE_BLACK_LIST:
                return R.string.web_app_forbid;
            case RULE_TYPE_DEFAULT:
            default:
                return R.string.new_group_rule_default;
        }
    }

    public interface ItemCheckedChangeListener {
        void onCheckedChanged(CompoundButton view, Object object, int position, boolean isChecked);
    }

    public interface ItemClickListener {
        void onClick(View view, Object object, int position);
    }
}
