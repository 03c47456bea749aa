/*
 * Lists deactivation time rules in a RecyclerView, one row per rule, with the rule's time section
 * as the title and its repeat days as the summary. setData replaces the whole backing list and
 * redraws the rows. It then reports the new row count to an optional listener, which hears only
 * real changes. Each row holder keeps the rule it last bound, and a tap opens the detail screen
 * with that rule.
 */
package com.huawei.parentcontrol.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.ui.activity.DeactivationTimeDetailActivity;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 停用规则时间列表适配器
 */
public class DeactivationTimeAdapter extends RecyclerView.Adapter<DeactivationTimeAdapter.DeactivationTimeViewHolder> {
    /**
     * Owned by the adapter. setData copies items in and does not keep the caller's list, so later
     * changes to that list do not reach the adapter.
     */
    private List<DeactivationTimeRule> rules = new ArrayList<>(0);

    private OnCountChangedListener countListener;

    /**
     * Starts at -1, which no list size can equal, so the first count seen with a listener set is
     * always reported, even 0.
     */
    private int lastCount = -1;

    /**
     * lastCount moves only when a listener receives the value, so a count produced before a
     * listener is registered is reported on the next setData that finds one. Equal counts are
     * dropped: replacing 3 rules with 3 other rules redraws the rows but does not call the
     * listener.
     */
    private void notifyCountChanged() {
        int count = getItemCount();
        if (count != lastCount) {
            if (countListener != null) {
                countListener.onCountChanged(count);
                lastCount = count;
            }
        }
    }

    /**
     * Out-of-range positions, including any position on an empty list, return the empty rule
     * instead of reading the list, so callers need not check the size first.
     */
    public DeactivationTimeRule getRule(int position) {
        if (position >= 0 && position < getItemCount()) {
            return rules.get(position);
        } else {
            return DeactivationTimeRule.getEmptyRule();
        }
    }

    @Override
    public void onBindViewHolder(DeactivationTimeViewHolder holder, int position) {
        if (holder == null) {
            ParentControlLogger.error("DeactivationTimeAdapter", "onBindViewHolder -> holder is null");
            return;
        }
        holder.bind(getRule(position));
    }

    @Override
    public DeactivationTimeViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        if (group == null) {
            ParentControlLogger.error("DeactivationTimeAdapter", "onCreateViewHolder -> viewGroup is null");
            return null;
        }
        View v;
        // Under large font scale the "older" layout is used, and it also needs its two dividers
        // set up. The standard layout skips that step.
        if (CommonUtils.isLargeFontScale()) {
            v = LayoutInflater.from(group.getContext())
                .inflate(R.layout.item_list_deactivation_time_older, group, false);
            CommonUtils.setTwoOlderDivider(v);
        } else {
            v = LayoutInflater.from(group.getContext()).inflate(R.layout.item_list_deactivation_time, group, false);
        }
        return new DeactivationTimeViewHolder(v);
    }

    public void setData(List<DeactivationTimeRule> dataList) {
        if (dataList == null) {
            ParentControlLogger.error("DeactivationTimeAdapter", "setData -> dataList is null");
            return;
        }
        this.rules.clear();
        this.rules.addAll(dataList);
        // The list is already replaced before either notification, so a count listener that reads
        // getRule or getItemCount sees the new data.
        notifyDataSetChanged();
        notifyCountChanged();
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    public void setOnCountChangedListener(OnCountChangedListener countListener) {
        this.countListener = countListener;
    }

    static class DeactivationTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;

        private TextView titleView;

        private TextView summaryView;

        private DeactivationTimeRule rule;

        DeactivationTimeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            titleView = this.itemView.findViewById(R.id.tv_title);
            summaryView = this.itemView.findViewById(R.id.tv_summary);
            // Text direction follows the default locale at the time the holder is built. Holders
            // made before a locale change keep the old direction until they are recreated.
            titleView.setTextDirection(
                    TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
                            ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
            summaryView.setTextDirection(
                    TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
                            ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }

        /**
         * Stores the rule for onClick. The title and summary strings are built by the rule itself
         * from the item view's context.
         */
        private void bind(DeactivationTimeRule rule) {
            if (rule == null) {
                ParentControlLogger.error("DeactivationTimeAdapter", "setData -> get null params");
                return;
            }
            this.rule = rule;
            setTitle(rule.getSectionString(itemView.getContext()));
            setSummary(rule.getRepeatString(itemView.getContext()));
        }

        private void setSummary(String text) {
            if (summaryView != null) {
                summaryView.setText(text);
            }
        }

        private void setTitle(String text) {
            if (titleView != null) {
                titleView.setText(text);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                ParentControlLogger.error("DeactivationTimeAdapter", "onClick -> view is null");
                return;
            }
            // The detail screen receives the bound rule under "mRule", with "isModify" set to
            // true.
            Intent intent = new Intent(view.getContext(), DeactivationTimeDetailActivity.class);
            intent.putExtra("isModify", true);
            intent.putExtra("mRule", rule);
            if (rule != null) {
                ParentControlLogger.debug("DeactivationTimeAdapter", "OnItemClick -> item=" + rule.toString());
            }
            // A missing detail activity is logged and the tap is dropped, so the list keeps
            // running.
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                ParentControlLogger.error("DeactivationTimeAdapter", "DeactivationTimeDetailActivity Not Found");
            }
        }
    }

    /**
     * 规则数变化回调
     */
    public interface OnCountChangedListener {
        /**
         * call when counter changed
         *
         * @param count rules counter
         */
        void onCountChanged(int count);
    }
}
