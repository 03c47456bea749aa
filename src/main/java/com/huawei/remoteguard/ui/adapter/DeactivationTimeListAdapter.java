/*
 * Lists deactivation-time rules, one row each showing the rule's repeat text and its time section
 * text. It uses the same TimeRuleViewHolder and item_agree_time layout as the available-time list
 * and hides the divider of the last row.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.usage.chart.ContractFlagUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DeactivationTimeRule;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DeactivationTimeListAdapter extends RecyclerView.Adapter<TimeRuleViewHolder> {
    /**
     * Filled once by the constructor; stays empty, with context null, when either argument is
     * null.
     */
    private List<DeactivationTimeRule> rules = new ArrayList<>(0);
    private Context context;

    public DeactivationTimeListAdapter(Context context, List<DeactivationTimeRule> dataList) {
        if (context == null || dataList == null) {
            ParentControlLogger.logWarn("DeactivationTimeListAdapter", "context is null or datalist is null");
            return;
        }
        rules.addAll(dataList);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (null == rules ? 0 : rules.size());
    }

    @Override
    public void onBindViewHolder(TimeRuleViewHolder holder, int position) {
        if (null == rules || holder == null) {
            ParentControlLogger.logError("DeactivationTimeListAdapter", "DeactivationTimeHolder onBindViewHolder -> null");
            return;
        }
        // Both texts come from the rule itself, formatted with the stored context.
        if (position >= 0 && position < rules.size()) {
            holder.setNameAndTime(rules.get(position).getRepeatString(context),
                rules.get(position).getSectionString(context));
        }

        // Only the last row hides its divider, so a single-rule list shows none.
        if (position == (rules.size() - 1)) {
            holder.getDividerView().setVisibility(View.GONE);
        } else {
            holder.getDividerView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public TimeRuleViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View root = LayoutInflater.from(context).inflate(R.layout.item_agree_time, viewGroup, false);
        // For large font scales the row root goes through ContractFlagUtils.setTwoOlderDivider
        // once, at creation.
        if (CommonUtils.isLargeFontScale()) {
            ContractFlagUtils.setTwoOlderDivider(root);
        }
        return new TimeRuleViewHolder(root);
    }
}
