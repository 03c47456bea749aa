/*
 * Extends the base adapter so that each position can use its own layout: the view type comes from
 * the type-support object for that item, and the layout to inflate comes from that view type.
 */
package com.huawei.parentcontrol.view.decoration;

import android.content.Context;
import android.view.ViewGroup;

import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.List;

/**
 * Multi Item default implementation.
 */
public abstract class MultiItemBaseRecyclerAdapter<T> extends BaseRecyclerAdapter<T> {
    private final MultiItemTypeSupport<T> typeSupport;

    public MultiItemBaseRecyclerAdapter(Context context, MultiItemTypeSupport<T> typeSupport, List<T> itemDataList) {
        // Layout 0 is passed because onCreateViewHolder is overridden to take the layout from
        // typeSupport.
        super(context, 0, itemDataList);
        this.typeSupport = typeSupport;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layout = typeSupport.getLayoutId(viewType);
        return BaseViewHolder.create(context, layout, viewGroup);
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null) {
            ParentControlLogger.logWarn("MultiItemBaseRecyclerAdapter", "mItemDataList is null");
            return 0;
        }
        // Positions out of range map to type 0.
        if (position < 0 || position >= items.size()) {
            return 0;
        }
        return this.typeSupport.getItemViewType(position, items.get(position));
    }
}
