/*
 * Shows daily time rules as cards in a RecyclerView and opens the detail screen for editing when a
 * card is tapped. setRules copies the rules, refreshes the list and then reports count changes to
 * an optional OnCountChangeListener. When the system font scale is not large, each card gets a
 * width and margins computed from the screen width captured in the constructor and from the item
 * count; under a large font scale an alternate layout is used and sizing is left alone. The guide
 * flag set on the adapter is copied into each holder at bind time and forwarded in the detail
 * intent.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.usage.chart.ContractFlagUtils;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.DailyTimeRule;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.TimeUtils;
import com.huawei.parentcontrol.utils.intent.SafeContext;
import com.huawei.parentcontrol.utils.network.NetworkState;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.parentcontrol.utils.ui.ScreenUtils;
import com.huawei.remoteguard.ui.activity.ParentRuleTimeDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * rule time adapter
 */
public class ParentRuleTimeAdapter extends RecyclerView.Adapter<ParentRuleTimeAdapter.RuleViewHolder> {
    private static final String TAG = "ParentRuleTimeAdapter";

    /**
     * Used as the offset from the item count to the last index.
     */
    private static final int ONE_CLICK = 1;

    private Context context;

    private List<DailyTimeRule> mRules = new ArrayList<>(0);

    private int orientation;

    /**
     * Captured once in the constructor; later rotations don't update it.
     */
    private int screenWidth;

    /**
     * Holds the last item count recorded by notifyCountChanged, not a position; -1 means nothing
     * has been recorded yet.
     */
    private int selectedPosition = -1;

    private OnCountChangeListener countListener;

    private boolean isFromGuide = false;

    /**
     * Inner, non-static class so onClick can reach the adapter's context for the network check and
     * the activity start.
     */
    class RuleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View mRootView;

        private TextView mRuleName;

        private TextView mRepeat;

        private TextView mTotalTime;

        private DailyTimeRule mRule;

        /**
         * Per-holder copy of the adapter's flag, refreshed on every bind and sent with the detail
         * intent.
         */
        private boolean isFromGuide = false;

        RuleViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            mRootView.setOnClickListener(this);
            mRuleName = mRootView.findViewById(R.id.tv_rule_name);
            mRepeat = mRootView.findViewById(R.id.tv_rule_repeat);
            mTotalTime = mRootView.findViewById(R.id.tv_rule_totaltime);
            ContractFlagUtils.setTwoOlderDivider(mRootView);
        }

        public View getRootView() {
            return mRootView;
        }

        public void bind(DailyTimeRule rule) {
            if (rule == null) {
                return;
            }
            // The rule is kept so a later click can pass it to the detail screen; a null rule
            // leaves the previous one in place.
            mRule = rule;
            setRuleName(mRule.getRuleName());
            setRepeatText(mRule.getRepeatString(mRootView.getContext()));
            setTotalTime(mRule.getTotalTime());
        }

        public void setFromGuide(boolean isFromGuide) {
            this.isFromGuide = isFromGuide;
        }

        public void setRepeatText(String repeat) {
            if (mRepeat != null) {
                mRepeat.setText(repeat);
            }
        }

        public void setRuleName(String name) {
            if (name == null) {
                return;
            }
            // The preset names workday and weekend are shown as localized strings, and any other
            // name is shown as stored; a null name leaves the old text.
            if ("workday".equals(name)) {
                mRuleName.setText(R.string.work_day);
            } else if ("weekend".equals(name)) {
                mRuleName.setText(R.string.rest_day);
            } else if (mRuleName != null) {
                mRuleName.setText(name);
            } else {
                ParentControlLogger.logError(TAG, "setRuleName error");
            }
        }

        public void setTotalTime(int totalTime) {
            if (mTotalTime != null) {
                mTotalTime.setText(TimeUtils.formatMinutesText(mRootView.getContext(), totalTime));
            }
        }

        @Override
        public void onClick(View view) {
            if (view == null) {
                ParentControlLogger.logWarn(TAG, "onClick -> view is null");
                return;
            }

            // Without a network connection the check shows a toast and the detail screen is not
            // opened.
            if (!NetworkState.getInstance().checkNetworkConnectWithToast(context)) {
                ParentControlLogger.logWarn(TAG, "onClick -> no network connection");
                return;
            }

            Intent intent = new Intent(view.getContext(), ParentRuleTimeDetailActivity.class);
            // Opens the detail screen in modify mode, with the tapped rule and the guide flag as
            // extras.
            intent.putExtra("isModify", true);
            intent.putExtra("mRule", mRule);
            intent.putExtra("isFromGuide", isFromGuide);
            SafeContext.startActivitySafely(context, intent, TAG + ": ParentRuleTimeDetailActivity");
        }
    }

    public ParentRuleTimeAdapter(Context context) {
        if (context != null) {
            this.context = context;
            orientation = context.getResources().getConfiguration().orientation;
            // In portrait the screen width is used; in any other orientation the screen height is
            // used instead.
            screenWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? ScreenUtils.getScreenWidth(this.context)
                : ScreenUtils.getScreenHeight(this.context);
        }
    }

    private void setItemLayoutParams(View itemView, int position) {
        if (itemView == null || itemView.getLayoutParams() == null) {
            ParentControlLogger.logWarn(TAG, "setViewLayoutParams -> itemView or layoutParams is null");
            return;
        }
        int rvPadding = DisplayUtils.dp2px(context, 36);
        int rvMargin = DisplayUtils.dp2px(context, 52);
        // Card width is half of the screen width minus 36 dp for up to two items, or minus 52 dp
        // when there are more. Example: screenWidth 1080 with dp2px giving 108 and 156 yields 486
        // and 462 pixels.
        int twoItemsWidth = (screenWidth - rvPadding) / 2;
        int moreThanTwoItemsWidth = (screenWidth - rvMargin) / 2;
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = getItemCount() > 2 ? moreThanTwoItemsWidth : twoItemsWidth;
        itemView.setLayoutParams(layoutParams);
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            setItemMargins(itemView, (ViewGroup.MarginLayoutParams) layoutParams, position);
        }
    }

    private void setItemMargins(View itemView, ViewGroup.MarginLayoutParams params, int position) {
        // Outer edges get 12 dp and inner edges 6 dp. One item has 12 on both sides; with three
        // items the margins are 12/6, 6/6 and 6/12, so neighbouring cards sit 12 dp apart.
        if (getItemCount() < 2) {
            params.setMarginStart(DisplayUtils.dp2px(context, 12));
            params.setMarginEnd(DisplayUtils.dp2px(context, 12));
        } else if (getItemCount() == 2) {
            if (position == 0) {
                params.setMarginStart(DisplayUtils.dp2px(context, 12));
                params.setMarginEnd(DisplayUtils.dp2px(context, 6));
            } else {
                params.setMarginStart(DisplayUtils.dp2px(context, 6));
                params.setMarginEnd(DisplayUtils.dp2px(context, 12));
            }
        } else {
            if (position == 0) {
                params.setMarginStart(DisplayUtils.dp2px(context, 12));
                params.setMarginEnd(DisplayUtils.dp2px(context, 6));
            } else if (position == getItemCount() - ONE_CLICK) {
                params.setMarginStart(DisplayUtils.dp2px(context, 6));
                params.setMarginEnd(DisplayUtils.dp2px(context, 12));
            } else {
                params.setMarginStart(DisplayUtils.dp2px(context, 6));
                params.setMarginEnd(DisplayUtils.dp2px(context, 6));
            }
        }
        itemView.setLayoutParams(params);
    }

    public DailyTimeRule getRule(int position) {
        // Positions 0 to 6 are read from the list; any other position yields the default rule.
        if (position < 0 || position >= 7) {
            return DailyTimeRule.getDefaultRule();
        }
        return mRules.get(position);
    }

    @Override
    public void onBindViewHolder(RuleViewHolder ruleViewHolder, int position) {
        if (ruleViewHolder == null) {
            ParentControlLogger.logWarn(TAG, "onBindViewHolder -> holder is null");
            return;
        }
        // Under a large font scale the card keeps the size and margins of its own layout.
        if (!CommonUtils.isLargeFontScale()) {
            setItemLayoutParams(ruleViewHolder.getRootView(), position);
        }
        ruleViewHolder.bind(getRule(position));
        // Pushed on every bind so the holder's flag matches the adapter's at bind time.
        ruleViewHolder.setFromGuide(isFromGuide);
    }

    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        if (viewGroup == null) {
            ParentControlLogger.logWarn(TAG, "onCreateViewHolder -> viewGroup is null");
            return null;
        }
        // Uses the same font-scale test as onBindViewHolder, so the chosen layout and the sizing
        // rule agree.
        if (CommonUtils.isLargeFontScale()) {
            view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.parent_item_list_rule_time_older, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.parent_item_list_rule_time, viewGroup, false);
        }
        return new RuleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mRules.size();
    }

    public void setRules(List<DailyTimeRule> rules) {
        // A null list is ignored and the current rules stay.
        if (rules == null) {
            return;
        }
        this.mRules.clear();
        this.mRules.addAll(rules);
        notifyDataSetChanged();
        // Runs after the data is replaced, so getItemCount already returns the new size.
        notifyCountChanged();
    }

    public void setFromGuide(boolean isFromGuide) {
        this.isFromGuide = isFromGuide;
    }

    private void notifyCountChanged() {
        int currentCount = getItemCount();
        // The first count recorded while a listener is set is stored without a callback; later
        // changes call onCountChanged. Example: rules of 2, then 3, then 3 give no call, one call
        // with 3, then nothing. With no listener nothing is recorded.
        if (currentCount != selectedPosition) {
            if (countListener != null) {
                if (selectedPosition != -1) {
                    countListener.onCountChanged(currentCount);
                }
                selectedPosition = currentCount;
            }
        }
    }

    /**
     * If the listener is set only after earlier setRules calls, the next count is still treated as
     * the first one and not reported.
     */
    public void setCountListener(OnCountChangeListener countListener) {
        this.countListener = countListener;
    }

    public interface OnCountChangeListener {
        void onCountChanged(int count);
    }
}
