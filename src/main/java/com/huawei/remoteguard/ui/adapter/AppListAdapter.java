/*
 * Binds a recycler list that mixes app rows (AppInfo) and group rows (GroupInfo), filling icons,
 * names, rule summaries, card dividers and, in child mode, per-app checkboxes. displayList holds
 * the full unfiltered set: setItemsWithRefresh replaces it, and the Filter from getFilter searches
 * it, then hands the matches to the base adapter through replaceData, so a narrow query never
 * shrinks what the next query searches. convert is the binding entry point: it shapes dividers
 * from neighbouring view types, then dispatches to bindGroupItem or bindAppItem. Checkbox states
 * live in a map keyed by package name, so a recycled row restores its state from the map rather
 * than from the view. Clicks and checks are forwarded to listeners only when those are set.
 */
package com.huawei.remoteguard.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.callback.DrawableResponseListener;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.data.GroupInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.image.GroupBitmapUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.manager.AppInfoManager;
import com.huawei.parentcontrol.view.decoration.BaseViewHolder;
import com.huawei.parentcontrol.view.decoration.MultiItemBaseRecyclerAdapter;
import com.huawei.parentcontrol.view.decoration.MultiItemTypeSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * App List Adapter
 *
 */
public class AppListAdapter extends MultiItemBaseRecyclerAdapter<Object> implements Filterable {
    private static final String TAG = "AppListAdapter";

    /**
     * Switches between the child layout (checkboxes, app_summary as the summary target, plain
     * dividers) and the parent layout (arrow, app_limit_time as the summary target, card-shaped
     * dividers).
     */
    private boolean childMode = false;
    private final Context context;
    private int listType = 0;
    /**
     * Keyed by package name; a package with no entry binds as unchecked.
     */
    private Map<String, Boolean> checkedStates = new HashMap<>();
    /**
     * Maps a package to its group so getAppRuleText can label rows whose view type is not 100, 101
     * or 102.
     */
    private Map<String, GroupInfo> groupsByPackage = new HashMap<>();
    /**
     * Full unfiltered list that the filter searches; setItemsWithRefresh swaps in a new list
     * instead of editing this one, so a filter pass still iterating the old reference is not
     * changed under it.
     */
    private volatile List<Object> displayList = new ArrayList<>();
    /**
     * Group whose member apps get that group's rule text in app_summary when child mode is on.
     */
    private GroupInfo group;

    private OnItemClickListener clickListener;
    private OnItemCheckListener checkListener;

    /**
     * Instantiates a new App list adapter.
     *
     * @param context       the context
     * @param supportAbsMap the support abs map
     * @param datasMap      the datas map
     */
    public AppListAdapter(Context context, MultiItemTypeSupport<Object> supportAbsMap, List<Object> datasMap) {
        super(context, supportAbsMap, datasMap);
        this.context = context;
        // Seeds the search source from the base adapter's items, so filtering before any setItems
        // call still searches the initial data.
        displayList.clear();
        displayList.addAll(items);
    }

    /**
     * Instantiates a new App list adapter.
     *
     * @param context       the context
     * @param supportAbsMap the support abs map
     * @param datasMap      the datas map
     * @param listType      the list type
     */
    public AppListAdapter(Context context, MultiItemTypeSupport<Object> supportAbsMap, List<Object> datasMap, int listType) {
        this(context, supportAbsMap, datasMap);
        // listType 1 makes group rows count services instead of apps.
        this.listType = listType;
    }

    private void loadAppIcon(BaseViewHolder holder, AppInfo appInfo) {
        // Tags the row with the package it now shows, so an icon that arrives later can tell
        // whether the row was recycled for another app.
        holder.itemView.setTag(R.id.app_icon, appInfo.getPackageName());
        Drawable badgedDrawable = appInfo.getIcon();
        if (badgedDrawable != null) {
            holder.setImageDrawable(R.id.app_icon, badgedDrawable);
            return;
        }
        // No cached icon, so it is fetched asynchronously; the result is cached on appInfo, which
        // lets later binds take the fast path above.
        AppInfoManager.getInstance().fetchAppIcon(appInfo.getPackageName(), new DrawableResponseListener() {
            @Override
            public void onError(int errorCode) {
                ParentControlLogger.logWarn(TAG, "loadAppIcon -> errorCode is :" + errorCode);
            }

            @Override
            public void onFinish() {
                ParentControlLogger.logInfo(TAG, "loadAppIcon -> onFinish");
            }

            @Override
            public void onResponse(Drawable drawable) {
                ParentControlLogger.logInfo(TAG, " loadAppIcon -> onResponse");
                // The view is updated only when the context is an Activity, since that is what
                // supplies runOnUiThread; otherwise the icon is only cached.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(() -> {
                        // Example: a row bound to app A requests A's icon, then is rebound to app
                        // B; the tag now reads B, so A's icon is not drawn onto B's row.
                        if (TextUtils.equals(appInfo.getPackageName(),
                                (String) holder.itemView.getTag(R.id.app_icon))) {
                            holder.setImageDrawable(R.id.app_icon, drawable);
                        }
                    });
                }
                // Cached whether or not the row was updated, so the next bind of this app uses the
                // stored drawable.
                appInfo.setIcon(drawable);
            }
        });
    }

    private void bindAppLimitCheckBox(
            BaseViewHolder holder,
            AppInfo appInfo,
            int position,
            String packageName) {
        CheckBox appLimitCheckBox = (CheckBox) holder.findView(R.id.checkbox_app_limit_child);
        final View finalView = holder.findView(R.id.item_app_list_type);
        // Child mode shows a checkbox per app, restored from checkedStates.
        if (childMode) {
            appLimitCheckBox.setVisibility(View.VISIBLE);
            Boolean state = checkedStates.get(packageName);
            boolean isChecked = state != null ? state.booleanValue() : false;
            // The listener is removed before setChecked, so restoring the state of a recycled row
            // does not fire onAppCheckChanged with the previous row's captured package and
            // position.
            appLimitCheckBox.setOnCheckedChangeListener(null);
            appLimitCheckBox.setChecked(isChecked);
            appLimitCheckBox.setOnCheckedChangeListener(
                    (buttonView, isSelected) ->
                            onAppCheckChanged(
                                    packageName, finalView, appInfo, position, buttonView, isSelected));
            // The checkbox takes the arrow's place in child mode.
            holder.findView(R.id.arrow).setVisibility(View.GONE);
            // Gives the row the same checked look as the checkbox.
            CommonUtils.changeTypeToCompoundButton(finalView, isChecked);
        } else {
            appLimitCheckBox.setVisibility(View.GONE);
        }
    }

    private void bindSummaryVisibility(BaseViewHolder holder) {
        // Large font scale hides the arrow and shows the summary pieces of the current mode: the
        // divider and time container for the parent layout, app_summary for the child layout.
        if (CommonUtils.isLargeFontScale()) {
            holder.findView(R.id.arrow).setVisibility(View.GONE);
            if (!childMode) {
                holder.setVisible(R.id.summary_divider, true);
                holder.setVisible(R.id.app_limit_time_container, true);
            } else {
                holder.setVisible(R.id.app_summary, true);
            }
        }
    }

    /**
     * Type 0 and any unknown type give the default rule text, 1 a time limit, 2 the whitelist
     * title, 3 the forbidden text.
     */
    private String getGroupRuleText(GroupInfo groupInfo) {
        switch (groupInfo.getType()) {
            case 0:
                return SafeResource.getString(context, R.string.new_group_rule_default);
            case 1:
                // time-limited group
                return SafeResource.getString(context,
                        R.string.new_group_time_limit,
                        TimeUtils.formatMinutesText(context, groupInfo.getTime() + groupInfo.getGroupBackgroundTime()));
            case 2:
                return SafeResource.getString(context, R.string.main_setting_whitelist_title);
            case 3:
                return SafeResource.getString(context, R.string.web_app_forbid);
            default:
                return SafeResource.getString(context, R.string.new_group_rule_default);
        }
    }

    /**
     * One label per package, in the group's order; duplicate packages give duplicate labels.
     */
    private List<String> getGroupAppNames(Context mContext, GroupInfo mGroupInfo) {
        List<String> packages = mGroupInfo.getPackageNames();
        List<String> names = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        for (String packageName : packages) {
            // Resolves labels through PackageManager on each call, so every filter pass that
            // reaches this line looks labels up again.
            String appName = PackageUtils.loadAppLabelByPackage(mContext, packageName, pm);
            names.add(appName);
        }
        return names;
    }

    /**
     * Returns an empty string when the package is empty, unmapped or mapped to null; only group
     * types 2 and 1 produce text.
     */
    private String getAppRuleText(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        if (groupsByPackage == null || !groupsByPackage.containsKey(packageName)) {
            return "";
        }

        GroupInfo groupInfo = groupsByPackage.get(packageName);
        if (groupInfo == null) {
            return "";
        }
        switch (groupInfo.getType()) {
            case 2:
                return SafeResource.getString(context, R.string.main_setting_whitelist_title);
            case 1:
                return SafeResource.getString(context, R.string.new_limited_time_use);
            default:
                return "";
        }
    }

    /**
     * Case-insensitive substring match, lowercased with the English locale so results do not
     * depend on the device language; objects that are neither AppInfo nor GroupInfo never match.
     */
    private List<Object> filterItems(CharSequence input) {
        List<Object> find = new ArrayList<>();
        String filterString = input.toString().toLowerCase(Locale.ENGLISH);
        // Apps match on their name; groups match on the group name or on any member app's label.
        for (Object listItem : displayList) {
            if (listItem instanceof AppInfo) {
                if (((AppInfo) listItem)
                        .getName()
                        .toString()
                        .toLowerCase(Locale.ENGLISH)
                        .contains(filterString)) {
                    find.add(listItem);
                }
            } else if (listItem instanceof GroupInfo) {
                if (((GroupInfo) listItem)
                        .getGroupName()
                        .toLowerCase(Locale.ENGLISH)
                        .contains(filterString)) {
                    find.add(listItem);
                } else {
                    List<String> names = getGroupAppNames(context, ((GroupInfo) listItem));
                    for (String n : names) {
                        if (n.toLowerCase(Locale.ENGLISH).contains(filterString)) {
                            find.add(listItem);
                            // Stops after the first matching label, so a group is added at most
                            // once.
                            break;
                        }
                    }
                }
            }
        }
        return find;
    }

    private int getSummaryViewId() {
        // The summary for fixed rule types goes to app_summary in child mode and to app_limit_time
        // otherwise.
        return childMode ? R.id.app_summary : R.id.app_limit_time;
    }

    @Override
    public void convert(BaseViewHolder holder, Object data, int position) {
        int viewType = getItemViewType(position);
        // Dividers are set before the content, for both row kinds.
        bindDividers(holder, position);
        // 104 is the group item type
        if (viewType == 104) {
            // Data of the wrong class for its view type is left unbound apart from dividers.
            if (data instanceof GroupInfo) {
                bindGroupItem(holder, (GroupInfo) data, position);
            }
        } else {
            if (data instanceof AppInfo) {
                bindAppItem(holder, (AppInfo) data, position, viewType);
            }
        }
        // Applied after binding so it is the last change made to the row's dividers.
        if (CommonUtils.isLargeFontScale()) {
            CommonUtils.setTwoOlderDivider(holder.itemView);
        }
    }

    private void bindGroupItem(BaseViewHolder holder, GroupInfo groupInfo, int position) {
        List<String> pkgs0 = groupInfo.getPackageNames();
        // Duplicate package names are removed and written back into the GroupInfo itself, so the
        // count, the composite icon and later binds all see unique packages; for example [a, b, a]
        // becomes [a, b] and the summary counts 2.
        List<String> pkgs = pkgs0.stream().distinct().collect(Collectors.toList());
        groupInfo.setPackageNames(pkgs);
        int size = groupInfo.getPackageNames().size();
        // list type 1 lists services instead of apps
        int resId = listType == 1 ? R.plurals.new_group_service_count :
                R.plurals.new_group_app_count;
        holder.setImageDrawable(R.id.app_icon, GroupBitmapUtils.buildGroupBitmapDrawable(context,
                groupInfo.getPackageNames()));
        holder.setTextString(R.id.child_app_name, groupInfo.getGroupName());
        holder.setVisible(R.id.app_summary, true);
        // The count serves both to pick the plural form and as the format argument.
        holder.setTextString(R.id.app_summary, SafeResource.getQuantityString(context,
                resId, size, size));
        holder.setTextString(R.id.app_limit_time, getGroupRuleText(groupInfo));
        // The click reports the position captured at bind time.
        holder.setOnItemClickListener(v -> notifyGroupClick(groupInfo, position, v));

        if (CommonUtils.isLargeFontScale()) {
            holder.setVisible(R.id.three_divider, true);
            holder.setVisible(R.id.app_limit_time_container, true);
            holder.setVisible(R.id.arrow, false);
        }
    }

    private void bindAppItem(BaseViewHolder holder, AppInfo appInfo, int position, int viewType) {
        loadAppIcon(holder, appInfo);
        holder.setText(R.id.child_app_name, appInfo.getName());
        holder.setOnItemClickListener(v -> notifyAppClick(appInfo, position, v));
        String packageName = appInfo.getPackageName();
        bindRuleText(holder, appInfo, viewType, packageName);
        // Apps in the selected group get the group's rule text, written after bindRuleText so it
        // replaces that method's summary.
        if (childMode && group != null) {
            if (CommonUtils.isLargeFontScale()) {
                holder.findView(R.id.app_limit_time_container).setVisibility(View.GONE);
            }
            // The group's package list may be null; such a group adds no text.
            List<String> pkgs = group.getPackageNames();
            if (pkgs != null && pkgs.contains(packageName)) {
                holder.setTextFromRes(R.id.app_summary, getRuleTextRes(group.getType()));
            }
        }
        bindAppLimitCheckBox(holder, appInfo, position, packageName);
    }

    /**
     * Maps a group type to a string resource; 0 and unknown types keep the default. Unlike
     * getGroupRuleText, type 1 gives fixed text with no minutes.
     */
    private int getRuleTextRes(int type) {
        int ruleRes = R.string.new_group_rule_default;
        switch (type) {
            case 0:
                break;
            case 1:
                ruleRes = R.string.new_limited_time_use;
                break;
            case 2:
                ruleRes = R.string.main_setting_whitelist_title;
                break;
            case 3:
                ruleRes = R.string.web_app_forbid;
                break;
        }
        return ruleRes;
    }

    /**
     * Child mode hides the divider above the first row and shows it above every other row, with no
     * group dividers. The parent layout shapes each row as a card piece (0 top, 1 middle, 2
     * bottom, 3 single) by comparing its view type with its neighbours'. Example with types [100,
     * 100, 101, 101]: position 0 matches the next row, so it is a top; position 1 matches the
     * previous row but not the next, so it is a bottom; position 2 differs from the previous row
     * but matches the next, so it is a top with a group divider.
     */
    private void bindDividers(BaseViewHolder holder, int position) {
        if (childMode) {
            if (position == 0) {
                holder.setVisible(R.id.child_divider, false);
            } else {
                holder.setVisible(R.id.child_divider, true);
            }
            holder.setVisible(com.huawei.hms.site.R.id.group_divider, false);
        } else {
            int viewType = getItemViewType(position);
            // The first row counts its own type as the previous type.
            int preViewType = position > 0
                    ? getItemViewType(position - 1) : viewType;
            int nextViewType = getItemViewType(position + 1);
            // card item: 0 top, 1 middle, 2 bottom, 3 single
            if (position != 0 && viewType != preViewType && viewType == nextViewType) {
                holder.setVisible(com.huawei.hms.site.R.id.group_divider, true);
                holder.setVisible(R.id.child_divider, false);
                holder.setCardItem(0);
            } else {
                holder.setVisible(com.huawei.hms.site.R.id.group_divider, false);
                if (position == 0 && (viewType == nextViewType)) {
                    holder.setVisible(com.huawei.hms.site.R.id.group_divider, true);
                    holder.setVisible(R.id.child_divider, false);
                    holder.setCardItem(0);
                } else if (position == 0 && (viewType != nextViewType)) {
                    holder.setVisible(com.huawei.hms.site.R.id.group_divider, true);
                    holder.setVisible(R.id.child_divider, false);
                    holder.setCardItem(3);
                } else if ((viewType == preViewType) && (viewType == nextViewType)) {
                    holder.setVisible(R.id.child_divider, true);
                    holder.setCardItem(1);
                } else if ((viewType == preViewType) && (viewType != nextViewType)) {
                    holder.setVisible(R.id.child_divider, true);
                    holder.setCardItem(2);
                } else {
                    holder.setVisible(com.huawei.hms.site.R.id.group_divider, true);
                    holder.setVisible(R.id.child_divider, false);
                    holder.setCardItem(3);
                }
            }
        }
    }

    private void bindRuleText(BaseViewHolder holder, AppInfo appInfo, int viewType, String packageName) {
        // Outside large font, app_summary is shown only in child mode; large font handles
        // visibility in bindSummaryVisibility.
        if (!CommonUtils.isLargeFontScale()) {
            holder.setVisible(R.id.app_summary, childMode);
        }
        // view types: 100 whitelist, 101 blocked, 102 time-limited
        if (viewType == 100) {
            holder.setTextFromRes(getSummaryViewId(), R.string.main_setting_whitelist_title);
            bindSummaryVisibility(holder);
        } else if (viewType == 101) {
            holder.setTextFromRes(getSummaryViewId(), R.string.web_app_forbid);
            bindSummaryVisibility(holder);
        } else if (viewType == 102) {
            // Shows foreground plus background minutes; for example 60 and 30 format as 90
            // minutes.
            String tTime = TimeUtils.formatMinutesText(context,
                    appInfo.getRestrictedTimeMin() + appInfo.getRestrictedBackgroundTimeMin());
            holder.setTextString(getSummaryViewId(), tTime);
            bindSummaryVisibility(holder);
        } else {
            // Other view types get text only from groupsByPackage, and only in child mode.
            String appRuleText = getAppRuleText(packageName);
            if (childMode && appRuleText.length() != 0) {
                holder.setTextString(R.id.app_summary, getAppRuleText(packageName));
                bindSummaryVisibility(holder);
            }
        }
    }

    private void notifyGroupClick(GroupInfo groupInfo, int position, View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, groupInfo, position);
        }
    }

    private void notifyAppClick(AppInfo appInfo, int position, View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, appInfo, position);
        }
    }

    private void onAppCheckChanged(String packageName, View finalView, AppInfo appInfo,
                                   int position, CompoundButton buttonView, boolean isSelected) {
        // The new state is stored before the listener runs, so a rebind triggered from the
        // callback already restores the new value.
        if (checkListener != null) {
            putCheckedState(packageName, isSelected);
            CommonUtils.changeTypeToCompoundButton(finalView, isSelected);
            checkListener.onItemCheck(buttonView, appInfo, position, isSelected);
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter on each call; the base Filter runs performFiltering off the UI thread and
        // publishResults on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<Object> filterList = new ArrayList<>();
                // An empty query restores a copy of the whole list.
                if (charSequence.toString().isEmpty()) {
                    filterList.addAll(displayList);
                } else {
                    filterList.addAll(filterItems(charSequence));
                }
                FilterResults results = new FilterResults();
                results.values = filterList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the displayed data is replaced; displayList stays whole so the next query
                // searches everything.
                Object result = filterResults.values;
                if (result instanceof List) {
                    List<Object> current = (List<Object>) result;
                    replaceData(current);
                }
            }
        };
    }

    /**
     * Set items
     *
     * @param appList the app list
     */
    public void setItems(List<Object> appList) {
        setItemsWithRefresh(appList, true);
    }

    /**
     * A null list is ignored with a warning. With needRefresh false only the search source
     * changes, and the rows on screen stay as they are until the next filter or refresh.
     */
    public void setItemsWithRefresh(List<Object> appList, boolean needRefresh) {
        if (appList == null) {
            ParentControlLogger.logWarn(TAG, "setData -> appList is null");
            return;
        }
        displayList = new ArrayList<>(appList);
        if (needRefresh) {
            replaceData(appList);
        }
    }

    /**
     * Public so callers can set a state ahead of time; it takes effect at that row's next bind.
     */
    public void putCheckedState(String packageName, boolean state) {
        checkedStates.put(packageName, state);
    }

    public interface OnItemCheckListener {
        /**
         * Invoke when the checked state of item is changed.
         *
         * @param checkBox checkbox view
         * @param data     the data
         * @param position item view position
         * @param isCheck  item check selected
         */
        void onItemCheck(CompoundButton checkBox, Object data, int position, boolean isCheck);
    }

    public interface OnItemClickListener {
        /**
         * Invoke when the item is clicked.
         *
         * @param view     the view
         * @param data     the data
         * @param position the position
         */
        void onItemClick(View view, Object data, int position);
    }

    /**
     * Sets on item click listener.
     *
     * @param itemClickListener the item click listener
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }
}
