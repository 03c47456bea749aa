/*
 * Shows a list in which AppInfo entries become app rows with an icon, a name and an add or remove
 * button; each item's view type comes from its MultiItemTypeSupport span. allItems keeps a full
 * copy of the data apart from the displayed items, so the Filter always searches the complete list
 * by case-insensitive name and swaps the matches in through replaceData. setDividerStyle compares
 * each row's type with its neighbours to pick dividers and a card background, so consecutive rows
 * of one type form a group. Button clicks go to the ItemActionListener, which must be set before
 * the first click.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.view.decoration.BaseRecyclerAdapter;
import com.huawei.parentcontrol.view.decoration.BaseViewHolder;
import com.huawei.parentcontrol.view.decoration.MultiItemTypeSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 不限额应用展示列表的适配器
 */
public class NoLimitListAdapter extends BaseRecyclerAdapter<Object> implements Filterable {
    private static final String TAG = "NoLimitListAdapter";

    private final Context context;
    private ItemActionListener itemActionListener;
    private MultiItemTypeSupport<Object> multiItem;
    /**
     * volatile because Filter.performFiltering reads it on a worker thread while updateItems may
     * reassign it.
     */
    private volatile List<Object> allItems = new ArrayList<>();

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param multiItem Item绑定的具体数据
     * @param data 列表数据
     */
    public NoLimitListAdapter(Context context, MultiItemTypeSupport<Object> multiItem, List<Object> data) {
        super(context, 0, data);
        this.multiItem = multiItem;
        this.context = context;
        // Seeds the unfiltered snapshot from the base adapter's items, so a filter applied before
        // any updateItems still searches the initial data.
        this.allItems.clear();
        this.allItems.addAll(this.items);
    }

    private void bindAppItem(BaseViewHolder holder, AppInfo info, int position, int type) {
        holder.setImageDrawable(R.id.app_icon, info.getIcon());
        holder.setText(R.id.child_app_name, info.getName());
        String btnDescription;
        Drawable drawable;
        // Type 100 rows get the delete icon and text; any other type gets the add icon and text.
        if (type == 100) {
            btnDescription = SafeResource.getString(this.context, R.string.action_delete);
            drawable = SafeResource.getDrawable(this.context, R.drawable.ic_public_list_remove);
        } else {
            btnDescription = SafeResource.getString(this.context, R.string.add_app);
            drawable = SafeResource.getDrawable(this.context, R.drawable.ic_public_list_add);
        }
        holder.setImage(R.id.list_arrow_action, drawable, btnDescription);
        holder.setVisible(R.id.list_arrow_action, true);
        // The lambda captures info and position from this bind, so the listener receives the
        // values from the most recent bind.
        holder.findView(R.id.list_arrow_action).setOnClickListener(view -> {
            onAppActionClick(info, position, view);
        });
    }

    private void setDividerStyle(BaseViewHolder holder, int position) {
        // Rows of one type form a run. A run's first row gets style 0 and the group divider, rows
        // inside it get 1 and the middle divider, its last row gets 2, and a run of one row gets 3
        // and the group divider. Example with types A, A, A, B (B not 0): rows 0, 1 and 2 get 0, 1
        // and 2, and row 3 gets 3. For the last row nextType is 0, the value getItemViewType gives
        // past the end, so a last row of type 0 is treated as continuing its run.
        int curType = getItemViewType(position);
        int preType = position > 0 ? getItemViewType(position - 1) : curType;
        int nextType = getItemViewType(position + 1);
        if (position == 0 || curType == preType || curType != nextType) {
            holder.setVisible(R.id.parent_group_divider, false);
            if (position == 0 && curType == nextType) {
                holder.setVisible(R.id.parent_group_divider, true);
                holder.setVisible(R.id.parent_middle_divider, false);
                holder.setCardBackground(R.id.parent_recycler_item, R.id.item_app_service_no_limit_type, 0);
            } else if (position == 0 && curType != nextType) {
                holder.setVisible(R.id.parent_group_divider, true);
                holder.setVisible(R.id.parent_middle_divider, false);
                holder.setCardBackground(R.id.parent_recycler_item, R.id.item_app_service_no_limit_type, 3);
            } else if (curType != preType || curType != nextType) {
                if (curType != preType || curType == nextType) {
                    holder.setVisible(R.id.parent_group_divider, true);
                    holder.setVisible(R.id.parent_middle_divider, false);
                    holder.setCardBackground(R.id.parent_recycler_item, R.id.item_app_service_no_limit_type, 3);
                } else {
                    holder.setVisible(R.id.parent_middle_divider, true);
                    holder.setCardBackground(R.id.parent_recycler_item, R.id.item_app_service_no_limit_type, 2);
                }
            } else {
                holder.setVisible(R.id.parent_middle_divider, true);
                holder.setCardBackground(R.id.parent_recycler_item, R.id.item_app_service_no_limit_type, 1);
            }
        } else {
            holder.setVisible(R.id.parent_group_divider, true);
            holder.setVisible(R.id.parent_middle_divider, false);
            holder.setCardBackground(R.id.parent_recycler_item, R.id.item_app_service_no_limit_type, 0);
        }
    }

    private void onAppActionClick(AppInfo info, int position, View view) {
        // Called without a null check, so setItemActionListener must run before a button can be
        // tapped.
        this.itemActionListener.onItemAction(view, info, position);
    }

    private void filterApp(List<Object> filteredItems, String keyString, Object item) {
        // Both the key and the name are lowercased with Locale.ENGLISH, so the key "ca" matches a
        // name like "Camera". Items that are not AppInfo never match a non-empty key.
        if (((item instanceof AppInfo) && ((AppInfo) item).getName().toString().toLowerCase(Locale.ENGLISH).contains(keyString))) {
            filteredItems.add(item);
        }
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object item, int position) {
        // The type is read from the displayed items and passed on to choose the row's button.
        int itemType = getItemViewType(position);
        setDividerStyle(baseViewHolder, position);
        if (item instanceof AppInfo) {
            bindAppItem(baseViewHolder, (AppInfo) item, position, itemType);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(this.context, this.multiItem.getViewTypeCount(), parent);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread, and only a List result replaces the shown items.
                Object obj = filterResults.values;
                if (obj instanceof List) {
                    NoLimitListAdapter.this.replaceData((List) obj);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence filterString) {
                List<Object> filteredItems = new ArrayList<>();
                // Reads the full snapshot rather than the shown items, so widening a query brings
                // back rows that an earlier, narrower query removed.
                List<Object> sourceItems = NoLimitListAdapter.this.allItems;
                FilterResults filterResults = new FilterResults();
                // An empty query returns a copy of every item, which restores the unfiltered list.
                if (filterString.toString().isEmpty()) {
                    filteredItems.addAll(sourceItems);
                    filterResults.values = filteredItems;
                } else {
                    String keyString = filterString.toString().toLowerCase(Locale.ENGLISH);
                    for (Object next : sourceItems) {
                        NoLimitListAdapter.this.filterApp(filteredItems, keyString, next);
                    }
                    filterResults.values = filteredItems;
                }
                return filterResults;
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for missing data or an out-of-range position; setDividerStyle gets this value
        // when it looks one past the last row.
        if (this.items == null || this.multiItem == null) {
            ParentControlLogger.logWarn(TAG, "mItemDataList or mMultiItem is null");
            return 0;
        } else if (position >= 0 && position < this.items.size()) {
            return this.multiItem.getItemSpan(position, this.items.get(position));
        } else {
            return 0;
        }
    }

    public List<Object> getItems() {
        // Returns the unfiltered snapshot itself, neither a copy nor the filtered rows.
        return this.allItems == null ? new ArrayList<>() : this.allItems;
    }

    public void setItems(List<Object> dataItems) {
        updateItems(dataItems, true);
    }

    public void updateItems(List<Object> dataItems, boolean isNotify) {
        if (dataItems == null) {
            ParentControlLogger.logWarn(TAG, "setData -> appList is null");
            return;
        }
        // With isNotify false, only the snapshot is refreshed and the shown rows stay as they are.
        // With it true, the shown rows are replaced: an insert of all rows is notified when there
        // was no list before, and a full change otherwise.
        if (isNotify) {
            if (this.items == null) {
                this.items = dataItems;
                notifyItemRangeInserted(0, dataItems.size());
            } else {
                this.items = dataItems;
                notifyDataSetChanged();
            }
        }
        // Copied so the caller's later edits to dataItems do not change what filtering searches.
        this.allItems = new ArrayList<>(dataItems);
    }

    public interface ItemActionListener {
        void onItemAction(View view, Object obj, int i);
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }
}
