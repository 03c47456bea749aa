/*
 * Shows browsing history as a flat list in which each WebGroup takes a domain header row followed
 * by its history rows, and lets the user tick domains to add to the blacklist or whitelist.
 * getCount, getItem and getItemViewType all map a flat position to a group by walking mData and
 * summing each group's getItemCount. On every bind, domain rows read the stored restrict type and
 * lock the checkbox of any domain already in the matching list; both lists are loaded once in the
 * constructor. The select, query and add methods work on WebGroup checked flags and skip domains
 * already listed. The add methods write newly chosen domains through BrowserUtils and drop those
 * groups on success. Checkbox and row events are passed on to listeners set by the host.
 */
package com.huawei.parentcontrol.webintercept;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.BrowserUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.CardUtils;
import com.huawei.parentcontrol.webintercept.group.HistoryItem;
import com.huawei.parentcontrol.webintercept.group.WebGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Web history adapter
 *
 */
public class WebHistoryAdapter extends BaseAdapter {
    private static final String TAG = "HistoryAdapter";

    /**
     * Must equal the number of distinct values getItemViewType returns, 0 and 1, so that the list
     * only hands a row a convertView recycled from the same type.
     */
    private static final int TYPE_COUNT = 2;

    private static final int TYPE_DOMAIN_ITEM = 0;

    private static final int TYPE_HISTORY_ITEM = 1;

    private Context mContext;

    /**
     * Groups in display order. Each group's getItemCount covers its header row plus its history
     * rows, as getItem shows. It stays null when the constructor got a null context.
     */
    private List<WebGroup> mData;

    private LayoutInflater mInflater;

    /**
     * Receives checkbox changes and is set through setOnCheckChangedListener. While it is null,
     * changes are dropped.
     */
    private OnCheckChangedListener mCHAG;

    private OnItemClickListener mItemClickListener;

    /**
     * Filled once in the constructor and not updated by the add methods. Both lists stay empty if
     * the context was null.
     */
    private List<String> mNoAccessList = new ArrayList<>(0);

    private List<String> mAllowAccessList = new ArrayList<>(0);

    /**
     * With a null context every field keeps its default: mData stays null, so getCount is 0, and
     * mInflater stays null.
     */
    public WebHistoryAdapter(Context context, List<WebGroup> domainColl) {
        if (context == null) {
            ParentControlLogger.error(TAG, "HistoryAdapter -> context is null");
            return;
        }
        mContext = context;
        mData = domainColl;
        String themeStyle = "androidhwext:style/Theme.Emui";
        // The theme is looked up by name at runtime. getIdentifier returns 0 when no such resource
        // exists.
        int devicePhoneThemeStyle = context.getResources().getIdentifier(themeStyle, null, null);
        Context contextThemeWrapper = new android.view.ContextThemeWrapper(context, devicePhoneThemeStyle);
        mInflater = LayoutInflater.from(contextThemeWrapper);
        mNoAccessList = BrowserUtils.getBlackDomains(context);
        mAllowAccessList = BrowserUtils.getWhiteDomains(context);
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Example: groups with item counts 3 and 2 give 5 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mData != null) {
            for (WebGroup catItemList : mData) {
                count += catItemList.getItemCount();
            }
        }
        return count;
    }

    /**
     * Trace with counts 3 and 2. Position 2 gives offset 2 < 3, so history item 1 of the first
     * group. Position 3 is not below 3, so start becomes 3, offset 0, and the second group is
     * returned. Position 4 gives history item 0 of the second group.
     */
    @Override
    public Object getItem(int position) {
        if (mData == null || position < 0 || position >= getCount()) {
            return null;
        }
        int start = 0;
        for (WebGroup catItemList : mData) {
            int count = catItemList.getItemCount();
            if (position - start == 0) {
                return catItemList;
            }
            if (position - start < count) {
                // the first row of a group is the group itself
                return catItemList.getHistoryItem(position - start - 1);
            }
            start += count;
        }
        return null;
    }

    /**
     * get item view type as TYPE_HISTORY_ITEM or TYPE_DOMAIN_ITEM base on position
     *
     * @param position index
     * @return item view type
     */
    @Override
    public int getItemViewType(int position) {
        if (mData == null) {
            return TYPE_HISTORY_ITEM;
        }
        if (position < 0) {
            return TYPE_HISTORY_ITEM;
        }
        if (position > getCount()) {
            return TYPE_HISTORY_ITEM;
        }
        // A row is a domain row only when it sits exactly at a group's start. A negative offset
        // means the position lay inside an earlier group. With counts 3 and 2, rows 0 and 3 are
        // domain rows and rows 1, 2 and 4 are history rows.
        int start = 0;
        for (WebGroup catItemList : mData) {
            int count = catItemList.getItemCount();
            if (position - start == 0) {
                return TYPE_DOMAIN_ITEM;
            }
            if (position - start < 0) {
                return TYPE_HISTORY_ITEM;
            }
            ParentControlLogger.debug(TAG, "position not in this category");
            start += count;
        }
        return TYPE_HISTORY_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the add methods remove groups.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        if (type == TYPE_DOMAIN_ITEM) {
            return getDomainView(position, convertView, viewGroup);
        } else if (type == TYPE_HISTORY_ITEM) {
            return getHistoryView(position, convertView, viewGroup);
        } else {
            ParentControlLogger.warn(TAG, "getView unkown type");
            return convertView;
        }
    }

    /**
     * whether the position is the last one in the list
     *
     * @param position index
     * @return is item the last one
     */
    private boolean isLastInCategory(int position) {
        // True only for the final row of the whole list, not for the last row of each group, so
        // the divider is hidden on that single row.
        return position == getCount() - 1;
    }

    /**
     * Binds a domain header row: divider, card background, domain text and checkbox state.
     */
    private View getDomainView(int position, View convertView, ViewGroup viewGroup) {
        DomainViewHolder holder;
        View finalDomainView = convertView;
        if (finalDomainView == null) {
            holder = new DomainViewHolder();
            if (CommonUtils.isLargeFontScale()) {
                finalDomainView = mInflater.inflate(R.layout.item_web_history_domain_older, null);
                // older fix
                CommonUtils.showOlderDividers(finalDomainView);
                // older fix end
            } else {
                finalDomainView = mInflater.inflate(R.layout.item_web_history_domain, null);
            }
            holder.itemView = finalDomainView;
            holder.domainText = finalDomainView.findViewById(R.id.web_domain);
            holder.checkBox = finalDomainView.findViewById(R.id.web_check_box);
            holder.divider = finalDomainView.findViewById(R.id.divider_item);
            finalDomainView.setTag(holder);
        } else {
            Object tag = finalDomainView.getTag();
            // A recycled view without a DomainViewHolder tag is returned as it is, unbound.
            if (tag instanceof DomainViewHolder) {
                holder = (DomainViewHolder) tag;
            } else {
                return convertView;
            }
        }
        // divider set visibility
        holder.divider.setVisibility(isLastInCategory(position) ? View.GONE : View.VISIBLE);
        // The card background is computed from the total row count and this row's position.
        CardUtils.setCardBackground(finalDomainView, getCount(), position, R.dimen.one_line_height);
        // TYPE_CATEGORY_ITEM
        if (getItem(position) == null || !(getItem(position) instanceof WebGroup)) {
            ParentControlLogger.error(TAG, "getView --> TYPE_CATEGORY_ITEM getItem(position) is null");
            return finalDomainView;
        }
        WebGroup domainMap = (WebGroup) getItem(position);
        if (domainMap == null || domainMap.getDomain() == null) {
            ParentControlLogger.error(TAG, "getView --> domainMap getDomain failed");
            return finalDomainView;
        }
        holder.domainText.setText(domainMap.getDomain());
        // The position is passed along so that later listeners report the flat row index.
        setCheckBox(holder, domainMap, position);
        return finalDomainView;
    }

    /**
     * Same recycling pattern as getDomainView, for history rows showing a title and a URL.
     */
    private View getHistoryView(int position, View convertView, ViewGroup viewGroup) {
        HistoryViewHolder holder;
        View finalHistoryView = convertView;
        if (finalHistoryView == null) {
            holder = new HistoryViewHolder();
            if (CommonUtils.isLargeFontScale()) {
                finalHistoryView = mInflater.inflate(R.layout.item_web_history_older, null);
                // older fix
                CommonUtils.showOlderDividers(finalHistoryView);
                // older fix end
            } else {
                finalHistoryView = mInflater.inflate(R.layout.item_web_history, null);
            }
            holder.titleText = finalHistoryView.findViewById(R.id.web_title);
            holder.urlText = finalHistoryView.findViewById(R.id.web_history);
            holder.divider = finalHistoryView.findViewById(R.id.divider_item);
            finalHistoryView.setTag(holder);
        } else {
            Object tag = finalHistoryView.getTag();
            if (tag instanceof HistoryViewHolder) {
                holder = (HistoryViewHolder) tag;
            } else {
                return convertView;
            }
        }
        // divider set visibility
        holder.divider.setVisibility(isLastInCategory(position) ? View.GONE : View.VISIBLE);
        // Same card background call as for domain rows, so both row types share one card sequence.
        CardUtils.setCardBackground(finalHistoryView, getCount(), position, R.dimen.one_line_height);
        // TYPE_ITEM
        if (getItem(position) == null || !(getItem(position) instanceof HistoryItem)) {
            ParentControlLogger.error(TAG, "getView --> TYPE_ITEM getItem(position) is null");
            return finalHistoryView;
        }
        // Safe to cast here, because the check above returned early for any other type.
        HistoryItem item = (HistoryItem) getItem(position);
        holder.titleText.setText(item.getTitle());
        holder.urlText.setText(item.getUrl());
        return finalHistoryView;
    }

    /**
     * The stored restrict type is read on each bind, defaulting to 1. Example: with type 2 and the
     * domain already whitelisted, the box is shown checked and disabled and the row takes no
     * clicks. With any other type the list stays empty, so nothing is locked.
     */
    private void setCheckBox(DomainViewHolder holder, WebGroup domainMap, int position) {
        int browserType = Settings.Secure.getInt(mContext.getContentResolver(),
              "parentcontrol_browser_restrict_type", 1);
        List<String> itemList = new ArrayList<>(0);
        if (browserType == 1) {
            itemList = mNoAccessList;
        } else if (browserType == 2) {
            itemList = mAllowAccessList;
        } else {
            ParentControlLogger.error(TAG, "setCheckBox -> browserType: " + browserType);
        }

        CheckBox checkBox = holder.checkBox;
        if (itemList != null && itemList.contains(domainMap.getDomain())) {
            // The listener is cleared before the forced check so that a recycled box does not
            // report the change to a listener bound to another position.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
            // Clearing the row click keeps a listed domain from being toggled through the row.
            holder.itemView.setOnClickListener(null);
        } else {
            // check box listener
            bindCheckBox(domainMap, checkBox, position);
            // item click listener
            holder.itemView.setOnClickListener((View v) -> {
                notifyItemClick(position, v);
            });
        }
    }

    /**
     * Re-enables the box, since a recycled box may have been disabled by the locked branch. The
     * listener is detached before the model's isChecked is restored, so restoring it raises no
     * callback.
     */
    private void bindCheckBox(WebGroup domainMap, CheckBox checkBox, int position) {
        checkBox.setEnabled(true);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(domainMap.isChecked());
        checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            notifyCheckChanged(position, buttonView, isChecked);
        });
    }

    /**
     * True when every group is either checked or already blacklisted, and true for null or empty
     * data. Example: with groups a (checked) and b (unchecked, blacklisted), the result is true.
     */
    public boolean isBlackAllChecked() {
        if (mData != null) {
            for (WebGroup webGroup : mData) {
                if (!webGroup.isChecked() && !mNoAccessList.contains(webGroup.getDomain())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whitelist counterpart of isBlackAllChecked.
     */
    public boolean isWhiteAllChecked() {
        if (mData != null) {
            for (WebGroup webGroup : mData) {
                if (!webGroup.isChecked() && !mAllowAccessList.contains(webGroup.getDomain())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks every group not already blacklisted; the flags of blacklisted groups are left as they
     * are. It then refreshes the rows.
     */
    public void selectAllBlack() {
        for (WebGroup webGroup : mData) {
            if (!mNoAccessList.contains(webGroup.getDomain())) {
                webGroup.setChecked(true);
            }
        }
        notifyDataSetChanged();
    }

    public void selectAllWhite() {
        for (WebGroup webGroup : mData) {
            if (!mAllowAccessList.contains(webGroup.getDomain())) {
                webGroup.setChecked(true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unchecks the same set of groups that selectAllBlack checks.
     */
    public void deselectAllBlack() {
        for (WebGroup webGroup : mData) {
            if (!mNoAccessList.contains(webGroup.getDomain())) {
                webGroup.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    public void deselectAllWhite() {
        for (WebGroup webGroup : mData) {
            if (!mAllowAccessList.contains(webGroup.getDomain())) {
                webGroup.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts checked flags whatever the list membership, so a checked group whose domain is
     * already listed still counts.
     */
    public int getSelectedCount() {
        int count = 0;
        if (mData != null) {
            for (WebGroup webGroup : mData) {
                if (webGroup.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * False for null or empty data. True as soon as one group's domain is missing from the
     * blacklist.
     */
    public boolean hasNonBlacklistedItems() {
        if (mData != null) {
            for (WebGroup webGroup : mData) {
                if (!mNoAccessList.contains(webGroup.getDomain())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasNonWhitelistedItems() {
        if (mData != null) {
            for (WebGroup webGroup : mData) {
                if (!mAllowAccessList.contains(webGroup.getDomain())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards to the registered listener; without one the event is dropped.
     */
    private void notifyCheckChanged(int position, CompoundButton buttonView, boolean isChecked) {
        if (mCHAG != null) {
            mCHAG.onCheckChanged(buttonView, isChecked, position);
        }
    }

    private void notifyItemClick(int position, View view) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, position);
        }
    }

    /**
     * Set listener for check changes
     *
     * @param changedListener OnCheckChangedListener
     */
    public void setOnCheckChangedListener(OnCheckChangedListener changedListener) {
        this.mCHAG = changedListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    /**
     * Collects the checked groups that are not yet whitelisted, writes their domains in one call,
     * and removes them from the list.
     */
    public void addAllSelectedWhiteItems() {
        ParentControlLogger.info(TAG, "addAllSelectedWhiteItems enter.");
        if (mData == null) {
            ParentControlLogger.error(TAG, "addAllSelectedWhiteItems -> mData is null.");
            return;
        }
        int count = mData.size();
        // The set collapses duplicate domains. Two checked groups with the same domain give
        // domainSize 1, yet both go into selectedGroups and are removed together.
        HashSet<String> domainNameList = new HashSet<>(0);
        List<WebGroup> selectedGroups = new ArrayList<>(0);
        // The loop only reads; removal happens after it, through removeAll.
        for (int i = count - 1; i >= 0; i--) {
            WebGroup domainMap = mData.get(i);
            if (domainMap.isChecked()) {
                if (!mAllowAccessList.contains(domainMap.getDomain())) {
                    domainNameList.add(domainMap.getDomain());
                    // The group leaves the list only once the whitelist write succeeds.
                    selectedGroups.add(domainMap);
                }
            }
        }
        int domainSize = domainNameList.size();
        if (domainSize > 0) {
            // On failure no group is removed and no toast is shown, but the refresh at the end
            // still runs.
            boolean isResultSuc = BrowserUtils.addWhitelistDomains(mContext, domainNameList);
            ParentControlLogger.error(TAG, "addAllSelectedWhiteItems -> isResultSuc: " + isResultSuc);
            if (isResultSuc) {
                mData.removeAll(selectedGroups);
                // The toast count is domainSize, the number of distinct domains, not of groups.
                Toast.makeText(mContext, mContext.getResources().getQuantityString(
                      R.plurals.web_add_blacklist_success_new, domainSize, domainSize),
                      Toast.LENGTH_SHORT).show();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Add black items
     */
    public void addAllSelectedBlackItems() {
        // Returns before the refresh when mData is null.
        if (mData == null) {
            return;
        }
        int count = mData.size();
        HashSet<String> domainNameList = new HashSet<>(0);
        List<WebGroup> selectedGroups = new ArrayList<>(0);
        for (int i = count - 1; i >= 0; i--) {
            WebGroup domainMap = mData.get(i);
            if (domainMap.isChecked()) {
                if (!mNoAccessList.contains(domainMap.getDomain())) {
                    domainNameList.add(domainMap.getDomain());
                    selectedGroups.add(domainMap);
                }
            }
        }
        int domainSize = domainNameList.size();
        // Written only when a new domain was selected, and the groups leave the list and the toast
        // shows only when the write reports success.
        if (domainSize > 0 && BrowserUtils.addBlacklistDomains(mContext, domainNameList)) {
            mData.removeAll(selectedGroups);
            // add succeed
            if (CommonUtils.isNewStringEnabled()) {
                Toast.makeText(mContext, mContext.getResources().getQuantityString(
                      R.plurals.web_add_blacklist_success_new, domainSize, domainSize), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, mContext.getResources().getQuantityString(
                      R.plurals.web_add_blacklist_success, domainSize, domainSize), Toast.LENGTH_SHORT).show();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Cached in the row's tag so a recycled history row can skip its view lookups.
     */
    private static class HistoryViewHolder {
        private TextView titleText;

        private TextView urlText;

        private View divider;
    }

    /**
     * Keeps itemView so that setCheckBox can set or clear the row click listener on rebinding.
     */
    private static class DomainViewHolder {
        private View itemView;

        private TextView domainText;

        private CheckBox checkBox;

        private View divider;
    }

    /**
     * Listener for check changes of a domain item
     */
    public interface OnCheckChangedListener {
        /**
         * Call back when the check state of a domain item changes
         *
         * @param buttonView CompoundButton
         * @param isChecked  boolean
         * @param position   int
         */
        void onCheckChanged(CompoundButton buttonView, boolean isChecked, int position);
    }

    /**
     * Listener for clicks on a domain item
     */
    public interface OnItemClickListener {
        /**
         * Call back when a domain item is clicked
         *
         * @param view     View
         * @param position int
         */
        void onItemClick(View view, int position);
    }
}
