/*
 * Keeps its own copy of the supplied items, inflates one layout for every holder, and passes each
 * bound item with its position to the subclass's convert; replaceData swaps in new contents and
 * chooses between an insert notification and a full refresh.
 */
package com.huawei.parentcontrol.view.decoration;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter that keeps a copy of its items and binds them through a single layout.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "BaseRecyclerAdapter";
    protected final Context context;
    /**
     * Owned copy, so later changes to the caller's list don't show until replaceData.
     */
    protected List<T> items = new ArrayList<>();
    private final int layoutRes;

    /**
     * A null or empty list leaves items empty.
     */
    public BaseRecyclerAdapter(Context context, int layoutRes, List<T> itemDataList) {
        this.context = context;
        this.layoutRes = layoutRes;
        items.clear();
        if (itemDataList != null && itemDataList.size() > 0) {
            items.addAll(itemDataList);
        }

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (items == null) {
            ParentControlLogger.logWarn(TAG, "mItemDataList is null");
            return;
        }
        // Out-of-range positions are skipped without calling convert.
        if (position < 0 || position >= items.size()) {
            ParentControlLogger.logWarn(TAG, "mItemDataList sizo is zero");
            return;
        }
        convert(holder, items.get(position), position);
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return BaseViewHolder.create(context, layoutRes, viewGroup);
    }


    protected final void replaceData(List<T> newData) {
        // Example: going from 0 items to 3 sends an insert for range 0 to 3; going from 3 to 5, or
        // from 0 to 0, sends notifyDataSetChanged.
        boolean animate = items.isEmpty();
        items.clear();
        if (newData != null && newData.size() > 0) {
            items.addAll(newData);
        }

        if (animate && this.items.size() > 0) {
            this.notifyItemRangeInserted(0, this.items.size());
        } else {
            this.notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }


}
