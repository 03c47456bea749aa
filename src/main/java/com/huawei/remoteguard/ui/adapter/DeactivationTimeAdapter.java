/*
 * Lists deactivation time rules, showing each rule's section text as the title and its repeat text
 * as the summary; tapping a row opens the detail screen to edit that rule. setRules replaces the
 * whole list, refreshes it, then reports the item count to an optional listener only when the
 * count differs from the last one reported. Rows use a larger-text layout when the font scale is
 * large.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.usage.chart.ContractFlagUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.remoteguard.ui.activity.ParentDeactivationTimeDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * the adapter of DeactivationTime list
 */
public class DeactivationTimeAdapter extends RecyclerView.Adapter<DeactivationTimeAdapter.ViewHolder> {
    /**
     * The adapter's own list; setRules copies into it, so later changes to the caller's list do
     * not reach the rows.
     */
    private List<DeactivationTimeRule> rules = new ArrayList<>(0);
    /**
     * Starts at -1 so the first report is made even for an empty list: a count of 0 differs from
     * -1 and is reported.
     */
    private int lastCount = -1;
    private OnCountChangedListener dataCountListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (viewGroup == null) {
            ParentControlLogger.logWarn("ParentDeactivationTimeAdapter",
                    "onCreateViewHolder -> viewGroup is null");
            return null;
        }
        View itemView;
        // Large font scale uses the older-style layout, with its double divider set right after
        // inflation.
        if (ContractFlagUtils.isFontScaleLarge()) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_list_parent_deactivation_time_older,
                            viewGroup, false);
            ContractFlagUtils.setTwoOlderDivider(itemView);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_list_parent_deactivation_time,
                            viewGroup, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        if (holder == null) {
            ParentControlLogger.logWarn("ParentDeactivationTimeAdapter",
                    "onBindViewHolder -> holder is null");
            return;
        }
        // getRule never returns null; an out-of-range position binds the empty rule.
        holder.bindRule(getRule(i));
    }

    /**
     * set data
     *
     * @param dataList the data list
     */
    public void setRules(List<DeactivationTimeRule> dataList) {
        if (dataList == null) {
            ParentControlLogger.logWarn("ParentDeactivationTimeAdapter", "setData -> dataList is null");
            return;
        }
        // The list is cleared and refilled in place, then both notifications are sent.
        rules.clear();
        rules.addAll(dataList);
        notifyDataSetChanged();
        notifyCountChanged();
    }

    private void notifyCountChanged() {
        final int count = getItemCount();
        // An unchanged count is not reported again; replacing 3 rules with 3 others refreshes the
        // rows but not the listener. lastCount moves on only when a listener received the value.
        if (count != lastCount && dataCountListener != null) {
            dataCountListener.onCountChanged(count);
            lastCount = count;
        }
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;
        private TextView titleView;
        private TextView summaryView;
        private DeactivationTimeRule rule;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The holder is its own click listener; onClick reads the rule stored at the latest
            // bind, so a recycled holder opens the rule it now shows.
            this.itemView.setOnClickListener(this);
            titleView = this.itemView.findViewById(R.id.tv_title);
            summaryView = this.itemView.findViewById(R.id.tv_summary);
            // Lays out both texts by the locale's direction rather than by their content.
            titleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            summaryView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }

        private void bindRule(DeactivationTimeRule rule) {
            if (rule == null) {
                ParentControlLogger.logWarn("ParentDeactivationTimeAdapter",
                        "setData -> get null params");
                return;
            }
            // Stored for onClick.
            this.rule = rule;
            setSectionText(rule.getSectionString(itemView.getContext()));
            setRepeatText(rule.getRepeatString(itemView.getContext()));
        }

        private void setRepeatText(String repeatStr) {
            if (summaryView != null) {
                summaryView.setText(repeatStr);
            }
        }

        private void setSectionText(String sectionStr) {
            if (titleView != null) {
                titleView.setText(sectionStr);
            }
        }

        /**
         * call back on item click
         * start DeactivationTimeDetailActivity with item data
         * @param view the view
         */
        @Override
        public void onClick(View view) {
            if (view == null) {
                ParentControlLogger.logWarn("ParentDeactivationTimeAdapter",
                        "onClick -> view is null");
                return;
            }
            Intent intent = new Intent(view.getContext(), ParentDeactivationTimeDetailActivity.class);
            // isModify true opens the detail screen as an edit of an existing rule, passed under
            // the key mRule.
            intent.putExtra("isModify", true);
            intent.putExtra("mRule", rule);
            if (rule != null) {
                ParentControlLogger.logInfo("ParentDeactivationTimeAdapter", "OnItemClick -> item=" + rule.toString());
            }
            // A failed start is logged, not thrown, so a tap never crashes the list.
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ParentControlLogger.logWarn("ParentDeactivationTimeAdapter",
                        "DeactivationTimeDetailActivity Not Found");
            } catch (AndroidRuntimeException ex) {
                ParentControlLogger.logWarn("ParentDeactivationTimeAdapter", "AndroidRuntimeException");
            }
        }
    }

    /**
     * get the rule at a position
     *
     * @param position the position
     * @return the rule, or an empty rule if the position is out of range
     */
    public DeactivationTimeRule getRule(int position) {
        // Out-of-range positions, negative ones included, give the empty rule instead of throwing.
        if (position < 0 || position >= getItemCount()) {
            return DeactivationTimeRule.getEmptyRule();
        }
        return rules.get(position);
    }


    /**
     * interface OnCountChangedListener
     */
    public interface OnCountChangedListener {
        /**
         * on item count changed
         *
         * @param size item count
         */
        void onCountChanged(int size);
    }
}
