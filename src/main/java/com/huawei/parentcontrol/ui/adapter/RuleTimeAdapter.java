/*
 * Lists daily time rules in a RecyclerView. Each row shows a rule name, the rule's repeat days and
 * its total time, with the minutes formatted for display. setData replaces the backing list and
 * redraws the rows. It reports the row count to an optional listener only when the count differs
 * from the last value reported. A tap on a row opens the rule detail screen with the bound rule.
 */
package com.huawei.parentcontrol.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.ui.activity.RuleTimeDetailActivity;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间规则列表适配器
 */
public class RuleTimeAdapter extends RecyclerView.Adapter<RuleTimeAdapter.RuleTimeViewHolder> {
    /**
     * Owned by the adapter. setData copies entries in and never keeps the caller's list.
     */
    private List<DailyTimeRule> rules = new ArrayList<>(0);

    private OnCountChangedListener countListener;

    /**
     * Starts at -1, which no list size matches, so the first count delivered to a listener is
     * never skipped, even 0.
     */
    private int lastCount = -1;

    /**
     * lastCount is updated only when a listener actually receives the count, so a count computed
     * with no listener is delivered later. A repeat value is skipped: going from 2 rules to 2
     * other rules calls no listener.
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
     * Only positions 0 through 6 are read from the list. Any other position, whether negative or 7
     * and up, returns the default rule.
     */
    public DailyTimeRule getRule(int position) {
        if (position < 7 && position >= 0) {
            return rules.get(position);
        } else {
            return DailyTimeRule.getDefaultRule();
        }
    }

    @Override
    public void onBindViewHolder(RuleTimeViewHolder holder, int position) {
        if (holder == null) {
            ParentControlLogger.error("RuleTimeAdapter", "onBindViewHolder -> holder is null");
            return;
        }
        holder.bind(getRule(position));
    }

    @Override
    public RuleTimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewGroup == null) {
            ParentControlLogger.error("RuleTimeAdapter", "onCreateViewHolder -> viewGroup is null");
            return null;
        }
        View v = null;
        // Under large font scale the "older" layout is inflated. Both layouts get the two-divider
        // setup in the holder constructor.
        if (CommonUtils.isLargeFontScale()) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_list_rule_time_older, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.item_list_rule_time, viewGroup, false);
        }
        return new RuleTimeViewHolder(v);
    }

    public void setData(List<DailyTimeRule> entities) {
        if (entities == null) {
            return;
        }
        rules.clear();
        rules.addAll(entities);
        notifyDataSetChanged();
        notifyCountChanged();
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    /**
     * Non-static inner class, so each holder also holds a reference to its adapter.
     */
    class RuleTimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;

        private TextView nameView;

        private TextView repeatView;

        private TextView totalTimeView;

        private DailyTimeRule rule;

        RuleTimeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            nameView = this.itemView.findViewById(R.id.tv_rule_name);
            repeatView = this.itemView.findViewById(R.id.tv_rule_repeat);
            totalTimeView = this.itemView.findViewById(R.id.tv_rule_totaltime);
            CommonUtils.setTwoOlderDivider(this.itemView);
        }

        /**
         * A null rule returns early and leaves the row showing whatever it last displayed.
         * Recycled holders are not cleared here.
         */
        public void bind(DailyTimeRule rule) {
            if (rule == null) {
                return;
            }
            this.rule = rule;
            // The rule is stored first so onClick sends the same rule whose text is shown.
            setRepeat(this.rule.getRepeatString(itemView.getContext()));
            setRuleName(this.rule.getRuleName());
            setTotalTime(this.rule.getTotalTime());
        }

        /**
         * 设置重复条目
         *
         * @param repeatStr 重复状态字符串
         */
        public void setRepeat(String repeatStr) {
            if (repeatView != null) {
                repeatView.setText(repeatStr);
            }
        }

        /**
         * 设置规则名
         *
         * @param name 规则名
         */
        public void setRuleName(String name) {
            if (name == null) {
                return;
            }
            // The stored names "workday" and "weekend" are replaced by localized labels. Any other
            // non-null name is shown exactly as stored.
            if ("workday".equals(name)) {
                nameView.setText(R.string.work_day);
            } else if ("weekend".equals(name)) {
                nameView.setText(R.string.rest_day);
            } else if (nameView != null) {
                nameView.setText(name);
            } else {
                ParentControlLogger.warn("RuleTimeAdapter", "setRuleName error");
            }
        }

        /**
         * 设置总时量条目
         *
         * @param minute 分钟值
         */
        public void setTotalTime(int minute) {
            if (totalTimeView != null) {
                // TimeUtils builds the text from the raw minute count, using the item's context
                // for resources.
                totalTimeView.setText(TimeUtils.formatMinutesText(itemView.getContext(), minute));
            }
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                ParentControlLogger.error("RuleTimeAdapter", "onClick -> view is null");
                return;
            }
            // The detail screen receives the bound rule under "mRule", with "isModify" set to
            // true.
            Intent intent = new Intent(view.getContext(), RuleTimeDetailActivity.class);
            intent.putExtra("isModify", true);
            intent.putExtra("mRule", rule);
            if (rule != null) {
                ParentControlLogger.debug("RuleTimeAdapter", "OnItemClick -> item=" + rule.toString());
            }
            // A missing detail activity is logged and the tap is dropped.
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                ParentControlLogger.error("RuleTimeAdapter", "RuleTimeDetailActivity Not Found");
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
