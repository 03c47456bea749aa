/*
 * Adapts a list of FaqItem rows to typed view holders. The type of each item picks the layout and
 * holder, and any unknown type falls back to FaqEmptyHolder. Every bound holder gets the same
 * expandListener. When a user toggles a row, onItemExpandChanged updates the extended flags in the
 * shared items list and redraws the rows it changed, so at most one row stays open after any
 * expand. The items list owns the expand state, so a recycled holder shows the right state when it
 * is bound again. Large-font dividers are set up only when a text row is created.
 */
package com.huawei.parentcontrol.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter<FaqBaseHolder> {

    /**
     * These two divider fields are overwritten by every text row that is created at large font
     * scale, so they only point at the views of the last row inflated.
     */
    private View olderDividerNext;

    private View olderDividerPre;
    private Context context;
    // Defaults to an empty, never-null list.
    private List<FaqItem> items = new ArrayList<>(0);

    /**
     * A single listener instance is handed to every holder in onBindViewHolder. Each holder calls
     * it back with its stored position.
     */
    private FaqBaseHolder.ExpandListener expandListener = this::onItemExpandChanged;

    public FaqAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * An index out of range is logged and returns null. getItemViewType then falls back to the
     * default type, and the holders' bindData methods ignore the null.
     */
    private FaqItem getItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            ParentControlLogger.logError("FaqAdapter", "getItem position out of bounds");
            return null;
        }
        return items.get(position);
    }

    /**
     * A collapse event clears this row's flag. An expand event collapses every other expanded row,
     * then marks this one.
     * For example, with row 2 open, opening row 5 sets row 2 to false and redraws it, then sets
     * row 5 to true.
     */
    private void onItemExpandChanged(boolean isExpand, int position) {
        if (!isExpand) {
            if (position >= 0 && position < items.size()) {
                items.get(position).setExtended(false);
            }
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isExtended() && i != position) {
                FaqItem item = items.get(i);
                item.setExtended(false);
                items.set(i, item);
                notifyItemChanged(i);
            }
        }
        // This bounds check runs after the loop, so an out-of-range position still collapses every
        // open row and only skips marking a new one.
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.get(position).setExtended(true);
        notifyItemChanged(position);
    }

    /**
     * 字体放大文本太长，需要显示两个文本分割线
     *
     * @param tView 文本布局实体。文本被放大之后，需要显示两行
     */
    private void setupOlderDivider(View tView) {
        // At normal font scale nothing is changed, and the dividers keep whatever visibility the
        // layout gives them.
        if (CommonUtils.isLargeFontScale()) {
            // 分割线上
            olderDividerPre = tView.findViewById(R.id.older_divider_faq_pre);
            // 分割线下
            olderDividerNext = tView.findViewById(R.id.older_divider_faq_next);
            olderDividerPre.setVisibility(View.VISIBLE);
            olderDividerNext.setVisibility(View.VISIBLE);
            CommonUtils.setTwoOlderDivider(olderDividerPre);
            CommonUtils.setTwoOlderDivider(olderDividerNext);
        }
    }

    @Override
    public void onBindViewHolder(FaqBaseHolder holder, int position) {
        if (holder == null) {
            ParentControlLogger.logWarn("FaqAdapter", "holder is null");
            return;
        }
        // Binding comes before setPosition, so any listener callback from a later click carries
        // the position of this bind.
        holder.bindData(getItem(position));
        holder.setPosition(position);
        holder.setExpandListener(expandListener);
    }

    @Override
    public FaqBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            ParentControlLogger.logError("FaqAdapter", "onCreateViewHolder but context is null");
        } else {
            View view;
            // view types: 1 text, 2 image, 3 video, 4 intent
            if (viewType == 1) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.faq_item_layout_text, parent, false);
                // Only text rows get the large-font dividers. Image, video and intent rows are
                // inflated as they are.
                setupOlderDivider(view);
                return new FaqTextHolder(view);
            }
            if (viewType == 2) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.faq_item_layout_image, parent, false);
                return new FaqImageHolder(view);
            }
            if (viewType == 3) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.faq_item_layout_video, parent, false);
                return new FaqVideoHolder(view);
            }
            if (viewType == 4) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.faq_item_layout_intent, parent, false);
                return new FaqIntentHolder(context, view);
            }
            // An unknown type drops through to the empty holder below.
            ParentControlLogger.logError("FaqAdapter", "onCreateViewHolder find unkown viewType");
        }
        View view = LayoutInflater.from(context).inflate(
                R.layout.faq_item_layout_empty, parent, false);
        return new FaqEmptyHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            ParentControlLogger.logError("FaqAdapter", "data list is null?");
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        FaqItem item = getItem(position);
        if (item != null) {
            return item.getType();
        }
        ParentControlLogger.logError("FaqAdapter", "getItemViewType return default view type");
        // The default type from the base class is 0, which matches none of the four branches, so
        // onCreateViewHolder builds a FaqEmptyHolder for it.
        return super.getItemViewType(position);
    }

    public void setItems(List<FaqItem> newItems) {
        if (newItems == null) {
            ParentControlLogger.logError("FaqAdapter", "set data get null list");
            return;
        }
        // The entries are copied into the adapter's own list, so later changes to the caller's
        // list have no effect here. A null argument leaves the current rows as they are.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, which stays correct only because setItems replaces the whole
        // list and rows are never moved or inserted one by one.
        return position;
    }
}
