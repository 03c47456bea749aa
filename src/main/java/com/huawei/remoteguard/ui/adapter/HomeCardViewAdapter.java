/*
 * Shows a list of BaseCard objects in a RecyclerView, with each row inflating card_item and
 * holding the card's own view inside its RCardView container. onBindViewHolder checks the holder,
 * the list and the position, then passes the card and the keyword stored by setKeyword to
 * HomeCardViewHolder.bindCard. bindCard sets the container's top margin from the card's load state
 * and picks click handling by card id. It then moves the card's view out of any earlier parent
 * into the container. Returning the position as the view type keeps each holder tied to one slot.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.remoteguard.ui.card.BaseCard;
import com.huawei.remoteguard.ui.customview.RCardView;

import java.util.List;

/**
 * 远程看护首页cardview适配器
 */
public class HomeCardViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = "HomeCardViewAdapter";

    private LayoutInflater inflater;
    /**
     * Kept as the caller's list rather than a copy, so the item count and binding read it
     * directly.
     */
    private List<BaseCard> mCards;
    private Context mContext;
    private String mKeyword;

    /**
     * HomeCardViewAdapter
     *
     * @param context context
     * @param cards cards
     */
    public HomeCardViewAdapter(Context context, List<BaseCard> cards) {
        this.mContext = context;
        this.mCards = cards;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The keyword is only stored and reaches the holders on their next bind, since nothing here
     * refreshes the list.
     */
    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base result is discarded. Returning the position gives each slot its own type, e.g.
        // three cards yield types 0, 1 and 2, so a holder is reused only for the same position.
        super.getItemViewType(position);
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each guard below logs a warning and returns, leaving the holder with whatever it showed
        // before.
        if (holder == null || mCards == null) {
            ParentControlLogger.logWarn(TAG, "onBindViewHolder -> viewholder or mCards null");
            return;
        }

        if (!(holder instanceof HomeCardViewHolder)) {
            ParentControlLogger.logWarn(TAG, "onBindViewHolder -> viewHolder not instanceof HomeCardViewHolder");
            return;
        }

        if (position < 0 || position >= mCards.size()) {
            ParentControlLogger.logWarn(TAG, "onBindViewHolder -> IndexOutOfBound exception");
            return;
        }

        HomeCardViewHolder cardViewHolder = (HomeCardViewHolder) holder;
        BaseCard baseCard = mCards.get(position);
        cardViewHolder.bindCard(baseCard, mKeyword);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If the inflater or parent is missing, this logs and returns null instead of a holder.
        if (inflater == null || parent == null) {
            ParentControlLogger.logError(TAG, "onCreateViewHolder -> ViewGroup or LayoutInflater null");
            return null;
        }

        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's params are resolved.
        View view = inflater.inflate(R.layout.card_item, parent, false);
        return new HomeCardViewHolder(view);
    }

    static class HomeCardViewHolder extends RecyclerView.ViewHolder {
        private RCardView card;

        /**
         * HomeCardViewHolder
         *
         * @param itemView itemView
         */
        public HomeCardViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                card = itemView.findViewById(R.id.card);
            }
        }

        /**
         * bindCard
         *
         * @param baseCard baseCard
         * @param keyword keyword
         */
        public void bindCard(BaseCard baseCard, String keyword) {
            if (baseCard == null) {
                ParentControlLogger.logError(TAG, "bindViewHolder -> card null");
                return;
            }

            boolean loaded = baseCard.isLoaded();

            /*
             *  根据card加载状态,动态设置card顶部的margin:
             *  未加载时为0,加载之后设置为12dp
             */
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Fresh params are built on every bind, so a rebind after the card finishes loading
            // moves it to the new margin.
            params.setMargins(0, loaded ? DisplayUtils.dp2pxSystem(12) : 0, 0, 0);
            card.setLayoutParams(params);


            String cardId = baseCard.getCardId();
            if ("AssistantBindCard".equals(cardId)) {
                card.setBackground(null);
            }
            // These two ids get the animation turned off, and no listener or interception is set
            // here. Every other card intercepts touches and handles its own clicks, with the
            // BaseCard itself as the click listener.
            if ("AppUsageCard".equals(cardId) || "AssistantBindCard".equals(cardId)) {
                card.setClickAnimationEnable(false);
            } else {
                card.setIntercept(true);
                card.setOnClickListener(baseCard);
                card.setClickAnimationEnable(true);
            }

            /*
             *  addView前一定要先将view从原parent中移除,否则会抛异常.
             */
            ViewParent parent = baseCard.getView().getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(baseCard.getView());
            }
            // When the same card is bound to this holder again, the removal above first detaches
            // it from this very container, so it is added once rather than twice.
            card.addView(baseCard.getView());
        }
    }
}
