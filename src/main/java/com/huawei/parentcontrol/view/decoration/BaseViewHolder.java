/*
 * Wraps one inflated item view and offers chainable setters that find child views by id and set
 * their text, images, visibility or click listener. setCardBackground styles a grouped card from a
 * position code: 0, 1 and 2 select the top, middle and bottom card drawables, and any other value
 * selects the plain card drawable.
 */
package com.huawei.parentcontrol.view.decoration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;

/**
 * ViewHolder base class.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private View rootView;
    /**
     * -1 means not yet captured. It is read from the card on the first styling call, so the
     * layout's own minimum height can be restored after this holder has been set to 76dp and then
     * rebound.
     */
    private int cardMinHeight = -1;

    public BaseViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself.
     */
    public static BaseViewHolder create(Context context, int layoutId, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BaseViewHolder(context, itemView, parent);
    }

    /**
     * The generic return is cast to the caller's type, so a mismatched type throws
     * ClassCastException where it is used; an id that isn't found gives null.
     */
    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public BaseViewHolder setCardItem(int position) {
        setCardBackground(R.id.recycler_item, R.id.item_app_list_type, position);
        return this;
    }

    /**
     * If the type view is missing, returns without styling the card. Otherwise it gives the type
     * view 12dp left and right margins, provided its params support margins.
     */
    public BaseViewHolder setCardBackground(int layoutId, int typeId, int position) {
        View typeView = findView(typeId);
        if (typeView == null) {
            return this;
        }
        int minHeight = DisplayUtils.dp2px(context, 76);
        ViewGroup.LayoutParams params = typeView.getLayoutParams();
        int bottomPadding = DisplayUtils.dp2px(context, 4);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            int left_right_offset = DisplayUtils.dp2px(context, 12);
            ((ViewGroup.MarginLayoutParams) params).setMargins(left_right_offset, 0, left_right_offset, 0);
        }
        typeView.setLayoutParams(params);

        View cardView = findView(layoutId);
        if (cardView != null) {
            // The layout's own minimum height is kept for the middle and standalone cards.
            if (cardMinHeight < 0) {
                cardMinHeight = cardView.getMinimumHeight();
            }
            // Trace: code 0 gives a 76dp minimum height, 4dp top padding and the top drawable.
            // Code 1 gives the original height, no padding and the middle drawable. Code 2 gives
            // 76dp, 4dp bottom padding and the bottom drawable. Code 5 gives the original height,
            // 4dp top and bottom padding and the plain card drawable.
            if (position == 0) {
                cardView.setMinimumHeight(minHeight);
                cardView.setPadding(0, bottomPadding, 0, 0);
                cardView.setBackgroundResource(R.drawable.card_style_top);
            } else if (position == 1) {
                cardView.setMinimumHeight(cardMinHeight);
                cardView.setPadding(0, 0, 0, 0);
                cardView.setBackgroundResource(R.drawable.card_style_middle);
            } else if (position == 2) {
                cardView.setMinimumHeight(minHeight);
                cardView.setPadding(0, 0, 0, bottomPadding);
                cardView.setBackgroundResource(R.drawable.card_style_bottom);
            } else {
                cardView.setMinimumHeight(cardMinHeight);
                cardView.setPadding(0, bottomPadding, 0, bottomPadding);
                cardView.setBackgroundResource(R.drawable.card_style);
            }
        }
        return this;
    }

    public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
        // The id must exist in the layout; unlike setImage, there is no null check.
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public BaseViewHolder setImage(int viewId, Drawable drawable, String appName) {
        ImageView view = findView(viewId);
        if (view != null) {
            view.setImageDrawable(drawable);
            view.setContentDescription(appName);
        }
        return this;
    }

    /**
     * A null listener disables the root view and returns null instead of the holder, so calls
     * can't be chained after it.
     */
    public BaseViewHolder setOnItemClickListener(View.OnClickListener clickListener) {
        if (clickListener == null) {
            rootView.setEnabled(false);
            return null;
        }
        rootView.setEnabled(true);
        rootView.setOnClickListener(clickListener);
        return this;
    }

    /**
     * The text setters below also require the id to exist in the layout.
     */
    public BaseViewHolder setTextFromRes(int viewId, int textId) {
        TextView view = findView(viewId);
        view.setText(context.getString(textId));
        return this;
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setTextString(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean isVisible) {
        View view = findView(viewId);
        // The group divider is recoloured on every call, before its visibility is set.
        if (viewId == R.id.group_divider && view != null) {
            view.setBackgroundColor(context.getResources().getColor(R.color.emui_color_subbg));
        }
        if (view != null) {
            // GONE rather than INVISIBLE, so hidden views take no layout space.
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        return this;
    }
}
