/*
 * Shows a RecyclerView of convention rules, one card per ConventionRule. Each card has three
 * collapsible nested lists: daily available time, deactivation time sections, and icons of
 * restricted apps. setRules copies the caller's list and triggers a full rebind, and
 * onBindViewHolder passes each rule to its card holder. The holder's refreshData fills the three
 * sections and then loads the parent avatar. Each section keeps its own expanded and disabled
 * flags in the holder; a header click flips the flag and pushes a visible-row limit into that
 * section's nested adapter. The arrow drawables, context and PackageManager are fetched once in
 * the outer adapter and shared by every card and nested holder.
 */
package com.huawei.parentcontrol.ui.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.ConventionRule;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.helper.binding.BindInfosProviderHelper;
import com.huawei.parentcontrol.utils.CeSpDataHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.PackageUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.image.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ConventionListAdapter
 */
public class ConventionListAdapter extends RecyclerView.Adapter<ConventionListAdapter.ConventionViewHolder> {
    /**
     * Used for inflation, resources, preferences and icon loading by the outer adapter and every
     * inner class; it is set once in the constructor.
     */
    private Context context;

    /**
     * The adapter owns this list and never reassigns it: setRules clears and refills it, so the
     * caller's list can change later without affecting the rows shown.
     */
    private List<ConventionRule> ruleList = new ArrayList<ConventionRule>();

    /**
     * Fetched once so that each restricted-app icon bind reuses it instead of asking the context
     * again.
     */
    private PackageManager packageManager;

    /**
     * Shown on a section header while that section is collapsed; its bounds are set in
     * initResources because setCompoundDrawablesRelative draws only drawables that already have
     * bounds.
     */
    private Drawable arrowDownDrawable;

    /**
     * Shown on a section header while that section is expanded and can still be collapsed; headers
     * whose section cannot toggle show no arrow at all.
     */
    private Drawable arrowUpDrawable;

    /**
     * ConventionListAdapter
     *
     * @param context context
     */
    public ConventionListAdapter(Context context) {
        // The context must be assigned before initResources, which reads resources and the
        // PackageManager from it.
        this.context = context;
        initResources();
    }

    /**
     * 获取时间规则实体
     *
     * @param position 条目位置
     */
    private ConventionRule getRule(int position) {
        // Returns null outside 0..size-1 so that onBindViewHolder can skip a stale position
        // instead of throwing IndexOutOfBoundsException.
        if (position >= 0 && position < ruleList.size()) {
            return ruleList.get(position);
        }

        return null;
    }

    /**
     * 初始化缓存资源
     */
    private void initResources() {
        packageManager = context.getPackageManager();

        arrowDownDrawable = context.getDrawable(R.drawable.ic_public_arrow_down);
        if (arrowDownDrawable != null) {
            // Bounds equal the drawable's minimum size: the 1.0f multiply and int cast leave the
            // value unchanged, so a 24 by 24 drawable gets bounds 0,0 to 24,24.
            arrowDownDrawable.setBounds(0, 0, (int) (1.0f * arrowDownDrawable.getMinimumWidth()),
                    (int) (1.0f * arrowDownDrawable.getMinimumHeight()));
        }

        // The up arrow gets the same bounds setup as the down arrow, so both arrows take the same
        // space when a header swaps between them.
        arrowUpDrawable = context.getDrawable(R.drawable.ic_public_arrow_up);
        if (arrowUpDrawable != null) {
            arrowUpDrawable.setBounds(0, 0, (int) (1.0f * arrowUpDrawable.getMinimumWidth()),
                    (int) (1.0f * arrowUpDrawable.getMinimumHeight()));
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows and logs an error if the list is missing, instead of throwing.
        if (ruleList == null) {
            ParentControlLogger.logError("ConventionListAdapter", "data list is null?");
            return 0;
        }

        return ruleList.size();
    }

    @Override
    public void onBindViewHolder(ConventionViewHolder holder, int position) {
        // A null holder or an out-of-range position leaves the row showing whatever it was last
        // bound to.
        if (holder == null) {
            ParentControlLogger.logWarn("ConventionListAdapter", "onBindViewHolder -> holder null.");
            return;
        }
        ConventionRule rule = getRule(position);
        if (rule != null) {
            holder.refreshData(rule);
        }
    }

    @Override
    public ConventionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // still passed so that the card's layout params are resolved against it.
        View v = inflater.inflate(R.layout.layout_convention_item, parent, false);
        return new ConventionViewHolder(v);
    }

    /**
     * 设置数据
     *
     * @param rules 数据
     */
    public void setRules(List<ConventionRule> rules) {
        // A null argument keeps the current rows and only logs an error, so callers clear the list
        // by passing an empty list, not null.
        if (rules != null) {
            ruleList.clear();
            ruleList.addAll(rules);
            // Full refresh: every visible card rebinds, which rebuilds its three nested adapters
            // and resets each section to expanded.
            notifyDataSetChanged();
        } else {
            ParentControlLogger.logError("ConventionListAdapter", "set data get null list");
        }
    }

    /**
     * One convention card. For each section, the expanded flag means the up arrow shows and all
     * rows are listed, and the disabled flag means the header click is ignored and no arrow shows.
     * The refresh methods reset both flags for each rule, and the click handlers only toggle the
     * expanded flag. The class is non-static, so it can use the outer context and the shared
     * arrows.
     */
    class ConventionViewHolder extends RecyclerView.ViewHolder {
        /**
         * Display familys icon
         */
        private ImageView childIcon;

        private ImageView parentIcon;

        /**
         * available_time
         */
        private TextView availableHeader;

        private TextView availableEmpty;

        private RecyclerView availableList;

        /**
         * Starts true to match the nested adapter's initial limit of -1, which lists every row.
         */
        private boolean availableExpanded = true;

        /**
         * Set to true by refreshAvailableData when the rule has zero or one available-time
         * entries, which makes header clicks no-ops.
         */
        private boolean availableDisabled = false;

        /**
         * deactivation_time
         */
        private TextView deactivationHeader;

        private TextView deactivationEmpty;

        private RecyclerView deactivationList;

        private boolean deactivationExpanded = true;

        /**
         * Set to true by refreshDeactivationData when the rule has zero or one deactivation
         * entries.
         */
        private boolean deactivationDisabled = false;

        /**
         * restrict_app_list
         */
        private TextView restrictHeader;

        private TextView restrictEmpty;

        private RecyclerView restrictList;

        private boolean restrictExpanded = true;

        /**
         * Set to true by refreshRestrictData when there are zero to ten apps, since those fit in
         * the single collapsed row of ten icons.
         */
        private boolean restrictDisabled = false;

        /**
         * watermark image
         */
        private ImageView watermark;

        private TextView createTime;

        ConventionViewHolder(View itemView) {
            super(itemView);

            // The child avatar and watermark are set up here, once per holder, so they stay the
            // same when the holder is recycled for another rule; only the parent icon is reloaded
            // in refreshData.
            childIcon = itemView.findViewById(R.id.icon_child);
            parentIcon = itemView.findViewById(R.id.icon_parent);
            loadAccountIcon();

            availableHeader = itemView.findViewById(R.id.available_time_header);
            availableEmpty = itemView.findViewById(R.id.available_time_empty);
            // The empty placeholder starts hidden; refreshAvailableData shows it when the rule has
            // no entries.
            availableEmpty.setVisibility(View.GONE);
            availableList = itemView.findViewById(R.id.available_time_list_view);
            // Each nested list gets its own layout manager before any adapter is attached, because
            // a RecyclerView with no layout manager lays out nothing.
            availableList.setLayoutManager(new LinearLayoutManager(context));
            bindAvailableHeaderClick();

            deactivationHeader = itemView.findViewById(R.id.deactivation_time_header);
            deactivationEmpty = itemView.findViewById(R.id.deactivation_time_empty);
            deactivationEmpty.setVisibility(View.GONE);
            deactivationList = itemView.findViewById(R.id.deactivation_time_list_view);
            deactivationList.setLayoutManager(new LinearLayoutManager(context));
            // The click listener is bound once here; onDeactivationHeaderClick reads the current
            // flags on each click, so later rebinds need no new listener.
            bindDeactivationHeaderClick();

            restrictHeader = itemView.findViewById(R.id.restrict_app_list_header);
            restrictEmpty = itemView.findViewById(R.id.restrict_app_empty);
            restrictEmpty.setVisibility(View.GONE);
            // The ten columns below match the collapse limit of 10 in onRestrictHeaderClick and
            // the 1..10 disabled range in refreshRestrictData, so a collapsed section shows
            // exactly one full grid row.
            restrictList = itemView.findViewById(R.id.restrict_app_list_view);
            // 设置一行显示10个图标
            restrictList.setLayoutManager(new GridLayoutManager(context, 10));
            bindRestrictHeaderClick();

            watermark = itemView.findViewById(R.id.watermark);
            createTime = itemView.findViewById(R.id.create_time);
            refreshWatermark();
        }

        /**
         * 获取规则建立时间文本
         *
         * @return 规则建立时间
         */
        private String getEstablishTimeText() {
            // Shows today's date at the time the holder is built, as formatted by CommonUtils, not
            // a time stored in the rule.
            return context.getString(R.string.estabish_time, CommonUtils.getCurrentFormattedDate());
        }

        /**
         * AvailableHeaderClick
         */
        private void bindAvailableHeaderClick() {
            // The listener only forwards to onAvailableHeaderClick, which checks availableDisabled
            // on every click, so binding it once in the constructor stays correct as the flag
            // changes with each rule.
            availableHeader.setOnClickListener((view) -> {
                onAvailableHeaderClick(view);
            });
        }

        /**
         * 根据规则状态显示或隐藏水印
         */
        private void refreshWatermark() {
            // The two checks are independent. The first only hides the views when the child has
            // not received a rule, and the second shows the watermark and establish time when the
            // child has agreed. If the first check hides and the second check applies, the views
            // end up visible; if neither applies, the layout's default visibility stays.
            if (!CommonUtils.isChildReceiveRule(context)) {
                watermark.setVisibility(View.GONE);
                createTime.setVisibility(View.GONE);
            }

            if (CommonUtils.isChildAgreeTimeRule(context)) {
                watermark.setImageResource(R.drawable.ic_convention_watermark);
                // 设置时间规则建立时间
                createTime.setText(getEstablishTimeText());
                watermark.setVisibility(View.VISIBLE);
                createTime.setVisibility(View.VISIBLE);
            }
        }

        /**
         * DeactivationHeaderClick
         */
        private void bindDeactivationHeaderClick() {
            deactivationHeader.setOnClickListener((view) -> {
                onDeactivationHeaderClick(view);
            });
        }

        /**
         * 加载孩子头像
         */
        private void loadAccountIcon() {
            // The child avatar file name is the child user id followed by account_image.png; for
            // example, id 123 gives 123account_image.png. BitmapUtils gets both that name and the
            // URL.
            String iconUrl = CeSpDataHelper.getStudentDisplayUrl(context);
            String childUserId = CeSpDataHelper.getStudentUserId(context);
            String imageName = childUserId + "account_image.png";
            BitmapUtils.loadImg(context, childIcon, imageName, iconUrl);
            // The parent icon starts as the empty-account placeholder until refreshData calls
            // loadParentIcon with the rule's parent uid.
            parentIcon.setImageResource(R.drawable.account_image_null);
        }

        /**
         * RestrictHeaderClick
         */
        private void bindRestrictHeaderClick() {
            restrictHeader.setOnClickListener((view) -> {
                onRestrictHeaderClick(view);
            });
        }

        /**
         * 显示或者隐藏可用时间
         *
         * @param view 当前视图
         */
        private void onAvailableHeaderClick(View view) {
            // A disabled section has no arrow and nothing to collapse, so the click is ignored.
            if (this.availableDisabled) {
                // do nothing
                return;
            }

            // Toggle the flag first, then apply it. Expanded shows the up arrow and lifts the
            // limit with -1; collapsed shows the down arrow and limits the list to its first row.
            this.availableExpanded = !this.availableExpanded;

            if (this.availableExpanded) {
                this.availableHeader.setCompoundDrawablesRelative(null, null, arrowUpDrawable, null);
                // The instanceof check is also false for a null adapter, which is the case when
                // the list had no entries and refreshAvailableData never attached one.
                if (this.availableList.getAdapter() instanceof AvailableTimeListAdapter) {
                    ((AvailableTimeListAdapter) availableList.getAdapter()).setVisibleLimit(-1);
                }
            } else {
                this.availableHeader.setCompoundDrawablesRelative(null, null, arrowDownDrawable, null);
                if (this.availableList.getAdapter() instanceof AvailableTimeListAdapter) {
                    ((AvailableTimeListAdapter) availableList.getAdapter()).setVisibleLimit(1);
                }
            }
        }

        /**
         * 显示或者隐藏停用时间
         *
         * @param view 当前视图
         */
        private void onDeactivationHeaderClick(View view) {
            // Mirrors the available-time handler: disabled sections ignore the click, and
            // otherwise the flag toggles between all rows (-1) and one row.
            if (this.deactivationDisabled) {
                // do nothing
                return;
            }

            this.deactivationExpanded = !this.deactivationExpanded;

            if (this.deactivationExpanded) {
                this.deactivationHeader.setCompoundDrawablesRelative(null, null, arrowUpDrawable, null);
                if (this.deactivationList.getAdapter() instanceof DeactivationTimeListAdapter) {
                    ((DeactivationTimeListAdapter) deactivationList.getAdapter()).setVisibleLimit(-1);
                }
            } else {
                this.deactivationHeader.setCompoundDrawablesRelative(null, null, arrowDownDrawable, null);
                if (this.deactivationList.getAdapter() instanceof DeactivationTimeListAdapter) {
                    ((DeactivationTimeListAdapter) deactivationList.getAdapter()).setVisibleLimit(1);
                }
            }
        }

        /**
         * 显示或者隐藏应用限制
         *
         * @param view 当前视图
         */
        private void onRestrictHeaderClick(View view) {
            if (this.restrictDisabled) {
                // do nothing
                return;
            }

            // Same toggle as the time sections, but collapsing keeps 10 icons, one full row of the
            // ten-column grid, instead of one item.
            this.restrictExpanded = !this.restrictExpanded;

            if (this.restrictExpanded) {
                this.restrictHeader.setCompoundDrawablesRelative(null, null, arrowUpDrawable, null);
                if (this.restrictList.getAdapter() instanceof RestrictAppListAdapter) {
                    ((RestrictAppListAdapter) restrictList.getAdapter()).setVisibleLimit(-1);
                }
            } else {
                this.restrictHeader.setCompoundDrawablesRelative(null, null, arrowDownDrawable, null);
                // If the adapter check fails, only the arrow changes and the grid keeps its
                // current rows.
                if (this.restrictList.getAdapter() instanceof RestrictAppListAdapter) {
                    ((RestrictAppListAdapter) restrictList.getAdapter()).setVisibleLimit(10);
                }
            }
        }

        /**
         * @param familyUid 家长uid
         */
        private void loadParentIcon(final String familyUid) {
            // A null or empty uid cannot name a file, so the placeholder image is shown and
            // nothing is loaded.
            if (TextUtils.isEmpty(familyUid)) {
                ParentControlLogger.logError("ConventionListAdapter", "loadParentIcon get invalid uid");
                parentIcon.setImageResource(R.drawable.account_image_null);
                return;
            }

            // 头像文件名使用uid.png
            String fileName = familyUid + ".png";

            // 判断是否对应图片已经缓存
            if (BitmapUtils.isCached(context, fileName)) {
                ParentControlLogger.logDebug("ConventionListAdapter", "try loadParentIcon show bitmap "
                        + "from cache");
                // A cached file is tried first, with an empty URL. Only a true result returns;
                // otherwise the code falls through to the URL lookup below and loads again under
                // the same file name.
                if (BitmapUtils.loadImg(context, parentIcon, fileName, "")) {
                    return;
                }
            }

            // 如果未缓存则尝试下载并缓存
            ParentControlLogger.logError("ConventionListAdapter", "loadParentIcon begin load iconUrl "
                    + "and download bitmap");
            // The icon URL is looked up per uid from the bind info and loaded under the uid.png
            // name that the isCached check above uses.
            String iconUrl = BindInfosProviderHelper.getInstance().getBindIconUrl(context, familyUid);
            BitmapUtils.loadImg(context, parentIcon, fileName, iconUrl);
        }

        /**
        * 刷新数据*
        *
        * @param rule 可用时间规则*
        */
        public void refreshAvailableData(ConventionRule rule) {
             // A null rule leaves the section as it was last bound and only logs a warning.
             if (rule == null) {
                 ParentControlLogger.logWarn("ConventionListAdapter", "refreshAvailableData get null data");
                 return;
             }
             // With a null or empty list, the section is disabled, the placeholder shows, the list
             // is hidden and the arrow is removed; any adapter from an earlier bind stays attached
             // but out of sight.
             if (rule.getAvailableTimeList() == null || rule.getAvailableTimeList().size() == 0) {
                this.availableDisabled = true;
                this.availableEmpty.setVisibility(View.VISIBLE);
                this.availableList.setVisibility(View.GONE);
                this.availableHeader.setCompoundDrawablesRelative(null, null, null, null);
            } else {
                this.availableEmpty.setVisibility(View.GONE);
                this.availableList.setVisibility(View.VISIBLE);
                // A new adapter for each bind starts with visibleLimit -1, so expanded is reset to
                // true to match. A recycled holder therefore never carries a collapsed state over
                // from another rule.
                this.availableList.setAdapter(new AvailableTimeListAdapter(rule.getAvailableTimeList()));
                this.availableExpanded = true;

                // A single entry gives collapsing nothing to hide, so the header is disabled with
                // no arrow. Two or more entries, for example 3, enable toggling and show the up
                // arrow for the expanded state.
                if (rule.getAvailableTimeList().size() == 1) {
                    this.availableDisabled = true;
                    this.availableHeader.setCompoundDrawablesRelative(null, null, null, null);
                } else {
                    this.availableDisabled = false;
                    this.availableHeader.setCompoundDrawablesRelative(null, null, arrowUpDrawable, null);
                }
            }
        }

        /**
         * 刷新数据*
         *
         * @param rule 约定规则*
         */
        public void refreshData(ConventionRule rule) {
            if (rule == null) {
                ParentControlLogger.logWarn("ConventionListAdapter", "refreshData get null data");
                return;
            }

            // Each section refresh rebuilds its own nested adapter. The parent icon is reloaded on
            // every bind because it depends on the rule's parent uid, unlike the child avatar,
            // which is loaded once in the constructor.
            refreshAvailableData(rule);
            refreshDeactivationData(rule);
            refreshRestrictData(rule);
            loadParentIcon(rule.getParentUid());
        }

        /**
         * 刷新数据*
         *
         * @param rule 停用时间规则*
         */
        public void refreshDeactivationData(ConventionRule rule) {
            if (rule == null) {
                ParentControlLogger.logWarn("ConventionListAdapter", "refreshDeactivationData get null " +
                        "data");
                return;
            }
            // Same empty handling as the available section: the section is disabled, the
            // placeholder shows and the list is hidden.
            if (rule.getDeactivationTimeList() == null || rule.getDeactivationTimeList().size() == 0) {
                this.deactivationDisabled = true;
                this.deactivationEmpty.setVisibility(View.VISIBLE);
                this.deactivationList.setVisibility(View.GONE);
                this.deactivationHeader.setCompoundDrawablesRelative(null, null, null, null);
            } else {
                this.deactivationEmpty.setVisibility(View.GONE);
                this.deactivationList.setVisibility(View.VISIBLE);
                // The new adapter lists every row, so deactivationExpanded is reset to true to
                // match it.
                this.deactivationList.setAdapter(new DeactivationTimeListAdapter(rule.getDeactivationTimeList()));
                this.deactivationExpanded = true;

                // Exactly one entry disables toggling, because the collapsed limit would also show
                // one row.
                if (rule.getDeactivationTimeList().size() == 1) {
                    this.deactivationDisabled = true;
                    this.deactivationHeader.setCompoundDrawablesRelative(null, null, null, null);
                } else {
                    this.deactivationDisabled = false;
                    this.deactivationHeader.setCompoundDrawablesRelative(null, null, arrowUpDrawable, null);
                }
            }
        }

        /**
         * 刷新数据*
         *
         * @param rule 应用限制规则*
         */
        public void refreshRestrictData(ConventionRule rule) {
            if (rule == null) {
                ParentControlLogger.logWarn("ConventionListAdapter",
                        "refreshRestrictData get null" + "data");
                return;
            }
            // Null or empty app list: the section is disabled, the placeholder shows and the grid
            // is hidden.
            if (rule.getRestrictAppList() == null || rule.getRestrictAppList().size() == 0) {
                this.restrictDisabled = true;
                this.restrictEmpty.setVisibility(View.VISIBLE);
                this.restrictList.setVisibility(View.GONE);
                this.restrictHeader.setCompoundDrawablesRelative(null, null, null, null);
            } else {
                this.restrictEmpty.setVisibility(View.GONE);
                this.restrictList.setVisibility(View.VISIBLE);
                // The new adapter lists every icon, so restrictExpanded is reset to true to match
                // it.
                this.restrictList.setAdapter(new RestrictAppListAdapter(rule.getRestrictAppList()));
                this.restrictExpanded = true;

                // One to ten apps fit in the single collapsed row, so toggling would change
                // nothing and the header is disabled. Eleven or more, for example 14, let the
                // section collapse to its first 10 icons.
                if ((rule.getRestrictAppList().size() >= 1) && (rule.getRestrictAppList().size() <= 10)) {
                    this.restrictDisabled = true;
                    this.restrictHeader.setCompoundDrawablesRelative(null, null, null, null);
                } else {
                    this.restrictDisabled = false;
                    this.restrictHeader.setCompoundDrawablesRelative(null, null, arrowUpDrawable, null);
                }
            }
        }
    }

    /**
     * AvailableTimeListAdapter
     */
    private class AvailableTimeListAdapter extends RecyclerView.Adapter<AvailableTimeViewHolder> {
        /**
         * A copy of the rule's entries. The caller must pass a non-null list; the refresh methods
         * check for null and empty before constructing this adapter.
         */
        private List<DailyTimeRule> rules = new ArrayList<>(0);

        /**
         * -1 means list every row; any other value is returned as-is by getItemCount as the row
         * count.
         */
        private int visibleLimit;

        AvailableTimeListAdapter(List<DailyTimeRule> rules) {
            this.rules.clear();
            this.rules.addAll(rules);

            // Starts at -1 so a new adapter lists every row, matching the holder's expanded flag
            // being reset to true.
            this.visibleLimit = -1;
        }

        @Override
        public void onBindViewHolder(AvailableTimeViewHolder holder, int position) {
            if (holder == null) {
                ParentControlLogger.logWarn("ConventionListAdapter", "AvailableTimeListAdapter" +
                        "#onBindViewHolder -> holder null.");
                return;
            }

            // The bounds check keeps binding within the copied list.
            if (position >= 0 && position < rules.size()) {
                holder.bind(rules.get(position));
            }
        }

        @Override
        public AvailableTimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_convention_item_available_time, viewGroup, false);
            return new AvailableTimeViewHolder(view);
        }

        public void setVisibleLimit(int visibleLimit) {
            this.visibleLimit = visibleLimit;
            // notifyDataSetChanged makes RecyclerView call getItemCount again, so the new limit
            // takes effect at once.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (this.rules == null) {
                return 0;
            }

            // Example: 3 rules with limit 1 give 1 row, and the same rules with limit -1 give 3
            // rows.
            if (this.visibleLimit == -1) {
                return this.rules.size();
            } else {
                return this.visibleLimit;
            }
        }
    }

    /**
     * DeactivationTimeListAdapter
     */
    private class DeactivationTimeListAdapter extends RecyclerView.Adapter<DeactivationTimeViewHolder> {
        /**
         * A copy of the deactivation entries; the same non-null precondition applies as for the
         * available-time adapter.
         */
        private List<DeactivationTimeRule> rules = new ArrayList<>(0);

        /**
         * Same meaning as in the available-time adapter: -1 lists all rows, and any other value is
         * the row count.
         */
        private int visibleLimit;

        DeactivationTimeListAdapter(List<DeactivationTimeRule> rules) {
            this.rules.clear();
            this.rules.addAll(rules);

            this.visibleLimit = -1;
        }

        @Override
        public void onBindViewHolder(DeactivationTimeViewHolder holder, int position) {
            if (holder == null) {
                ParentControlLogger.logWarn("ConventionListAdapter", "DeactivationTimeListAdapter" +
                        "#onBindViewHolder -> holder null.");
                return;
            }

            // Rows are bound only for positions inside the copied list.
            if (position >= 0 && position < rules.size()) {
                holder.bind(rules.get(position));
            }
        }

        @Override
        public DeactivationTimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_convention_item_deactivation_time, viewGroup, false);
            return new DeactivationTimeViewHolder(view);
        }

        public void setVisibleLimit(int visibleLimit) {
            this.visibleLimit = visibleLimit;
            // Requests a full rebind so that getItemCount is read again with the new limit.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (this.rules == null) {
                return 0;
            }

            // Example: 4 sections with limit 1 give 1 row; with limit -1 they give 4.
            if (this.visibleLimit == -1) {
                return this.rules.size();
            } else {
                return this.visibleLimit;
            }
        }
    }

    /**
     * AvailableTimeViewHolder
     */
    private class AvailableTimeViewHolder extends RecyclerView.ViewHolder {
        private TextView repeatText;

        private TextView timeText;

        AvailableTimeViewHolder(View itemView) {
            super(itemView);

            repeatText = itemView.findViewById(R.id.tv_repeat);
            timeText = itemView.findViewById(R.id.tv_time);
        }

        /**
         * @param rule 可用时间规则
         */
        void bind(DailyTimeRule rule) {
            // The repeat text comes from the rule, and its total time is turned into display text
            // by TimeUtils.formatMinutesText.
            repeatText.setText(rule.getRepeatString(context));
            timeText.setText(TimeUtils.formatMinutesText(context, rule.getTotalTime()));
        }
    }

    /**
     * DeactivationTimeViewHolder
     */
    private class DeactivationTimeViewHolder extends RecyclerView.ViewHolder {
        private TextView repeatText;

        private TextView timeText;

        /**
         * Uses the same tv_repeat and tv_time view ids as the available-time row, but inflated
         * from the deactivation layout.
         */
        DeactivationTimeViewHolder(View itemView) {
            super(itemView);

            repeatText = itemView.findViewById(R.id.tv_repeat);
            timeText = itemView.findViewById(R.id.tv_time);
        }

        void bind(DeactivationTimeRule rule) {
            repeatText.setText(rule.getRepeatString(context));
            // Deactivation rows show the rule's section string rather than a formatted total
            // duration.
            timeText.setText(rule.getSectionString(context));
        }
    }

    /**
     * RestrictAppListAdapter
     */
    private class RestrictAppListAdapter extends RecyclerView.Adapter<RestrictAppViewHolder> {
        /**
         * Only package names are stored; each icon is looked up when its row is bound.
         */
        private List<String> packageNames = new ArrayList<>(0);

        private int visibleLimit;

        RestrictAppListAdapter(List<String> packages) {
            this.packageNames.clear();
            this.packageNames.addAll(packages);

            // Starts at -1 so that all icons show, matching the holder's expanded flag being reset
            // to true.
            this.visibleLimit = -1;
        }

        @Override
        public void onBindViewHolder(RestrictAppViewHolder holder, int position) {
            if (holder == null) {
                ParentControlLogger.logWarn("ConventionListAdapter", "RestrictAppListAdapter" +
                        "#onBindViewHolder -> holder null.");
                return;
            }

            // Icons are bound only for positions inside the copied package list.
            if (position >= 0 && position < packageNames.size()) {
                holder.bindIcon(packageNames.get(position));
            }
        }

        @Override
        public RestrictAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_convention_item_restrict_app, viewGroup, false);
            return new RestrictAppViewHolder(view);
        }

        public void setVisibleLimit(int visibleLimit) {
            this.visibleLimit = visibleLimit;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (this.packageNames == null) {
                return 0;
            }

            // Example: 14 packages with limit 10 give 10 icons, one grid row; with limit -1 they
            // give all 14.
            if (this.visibleLimit == -1) {
                return this.packageNames.size();
            } else {
                return this.visibleLimit;
            }
        }
    }

    /**
     * RestrictAppViewHolder
     */
    private class RestrictAppViewHolder extends RecyclerView.ViewHolder {
        private ImageView appIcon;

        RestrictAppViewHolder(View itemView) {
            super(itemView);

            appIcon = itemView.findViewById(R.id.app_icon);
        }

        void bindIcon(String packageName) {
            // The icon is looked up for each bind through the PackageManager shared by the outer
            // adapter.
            appIcon.setImageDrawable(PackageUtils.loadAppIconByPackage(context, packageName,
                    packageManager));
        }
    }
}
