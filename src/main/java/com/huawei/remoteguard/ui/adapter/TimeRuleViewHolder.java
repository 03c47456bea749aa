package com.huawei.remoteguard.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;

/**
 * the TimeRuleViewHolder
 */
public class TimeRuleViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private TextView timeView;
    private View dividerView;

    TimeRuleViewHolder(View itemView) {
        super(itemView);
        // With a null view all fields stay null.
        if (itemView == null) {
            return;
        }
        nameView = itemView.findViewById(R.id.tv_name);
        timeView = itemView.findViewById(R.id.tv_time);
        dividerView = itemView.findViewById(R.id.rule_divider2);
    }

    /**
     * set name and time
     *
     * @param name name
     * @param time time
     */
    public void setNameAndTime(String name, String time) {
        // If either value is empty both views are cleared, so a recycled holder shows no text
        // from an earlier row.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(time)) {
            nameView.setText("");
            timeView.setText("");
            return;
        }
        nameView.setText(name);
        timeView.setText(time);
    }

    public View getDividerView() {
        return dividerView;
    }
}
