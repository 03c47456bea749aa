/*
 * Shared base for every FAQ row holder. It finds the title, arrow and divider views, and on each
 * bind it pulls the id, title and expand state from a FaqItem. A title click flips the local
 * expanded flag, updates the arrow and divider, calls the subclass hook onExpandChanged, sends a
 * report, and then tells the adapter's ExpandListener with the stored position. The adapter then
 * collapses any other open row. Subclasses only decide what their body view does on expand and
 * collapse.
 */
package com.huawei.parentcontrol.faq;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;

import java.util.Map;

public abstract class FaqBaseHolder extends RecyclerView.ViewHolder {

    /**
     * The adapter implements this callback. It receives the new state and the position that was
     * given through setPosition.
     */
    interface ExpandListener {
        void onExpandChanged(boolean extend, int position);
    }

    private CheckBox arrowView;

    private View divider;

    private ExpandListener expandListener;

    private boolean expanded = false;

    /**
     * The divider shows only when this flag is on and the row is expanded. It starts off, so a
     * subclass must call setDividerEnabled(true) to get it.
     */
    private boolean dividerEnabled = false;

    /**
     * This id comes from FaqItem.getId during bind and is only used in the expand report.
     */
    private int itemId = 0;

    private int position;

    private TextView titleView;

    private View titleLayout;

    public FaqBaseHolder(View itemView) {
        super(itemView);
        if (itemView == null) {
            ParentControlLogger.logWarn("FaqBaseHolder", "itemView is null");
            return;
        }

        // Any of these lookups can give null if the layout lacks the id. Every later use checks
        // for null first.
        titleLayout = itemView.findViewById(R.id.title_layout);

        titleView = itemView.findViewById(R.id.title);
        arrowView = itemView.findViewById(R.id.arrow);
        divider = itemView.findViewById(R.id.divider);
    }

    /**
     * The order here matters. The view and the subclass body change first, then the report goes
     * out, and the adapter hears last, because its collapse of other rows redraws them through
     * notifyItemChanged.
     */
    private void onTitleClick(View v) {
        boolean expandState = !this.expanded;
        this.expanded = expandState;
        updateExpandState(expandState);
        onExpandChanged(expandState);
        reportExpand(expandState);
        notifyExpandListener();
        CommonUtils.changeTypeToRadioButtonState(v, expanded);
    }

    private void reportExpand(boolean isExpand) {
        if (titleLayout == null) {
            ParentControlLogger.logError("FaqBaseHolder", "reportItemClick cannot get some context, please check");
            return;
        }
        // The report carries the row id and the new state as the text "true" or "false".
        Map<String, Object> reportMap = ReporterUtils.buildParam("id", itemId);
        reportMap.put("isExtend", String.valueOf(isExpand));
        ReporterUtils.reportEventWithMap(2767, reportMap);
    }

    private void updateExpandState(boolean isExpand) {
        if (arrowView != null) {
            arrowView.setChecked(isExpand);
        }
        // For example, if dividerEnabled is false, the divider stays hidden even when isExpand is
        // true.
        setDividerVisible(dividerEnabled && isExpand);
    }

    private void setDividerVisible(boolean visible) {
        if (divider == null) {
            return;
        }
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void bindData(FaqItem item) {
        if (item == null) {
            ParentControlLogger.logWarn("FaqBaseHolder", "bindData get null item");
            return;
        }

        this.itemId = item.getId();
        this.setTitle(item.getTitleResId());
        // setExtended runs onExpandChanged before a subclass has set its own content, because
        // subclasses call super.bindData first.
        setExtended(item.isExtended());
        setArrowVisible(item.isArrowVisible());
        if (titleLayout != null) {
            CommonUtils.changeTypeToRadioButtonState(titleLayout, item.isExtended());
            // The click listener is attached again on every bind, so a recycled holder always
            // toggles its current row.
            titleLayout.setOnClickListener(this::onTitleClick);
        } else {
            ParentControlLogger.logWarn("FaqBaseHolder", "get null title layout, did you have the correct view id?");
        }
    }

    protected abstract void onExpandChanged(boolean isExpand);

    /**
     * FaqIntentHolder overrides this to start an activity after the listener call.
     */
    protected void notifyExpandListener() {
        if (expandListener != null) {
            expandListener.onExpandChanged(expanded, position);
        }
    }

    protected void setArrowBackground(int resId) {
        if (arrowView != null) {
            arrowView.setBackgroundResource(resId);
        }
    }

    protected void setArrowVisible(boolean visible) {
        if (arrowView != null) {
            arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike a title click, this only syncs the views with the given state. It neither reports nor
     * tells the adapter.
     */
    protected void setExtended(boolean isExtend) {
        this.expanded = isExtend;
        updateExpandState(isExtend);
        onExpandChanged(this.expanded);
    }

    /**
     * Turning the flag on shows the divider right away only if the row is already expanded.
     * Turning it off always hides it.
     */
    protected void setDividerEnabled(boolean enabled) {
        this.dividerEnabled = enabled;
        if (!enabled) {
            setDividerVisible(false);
            return;
        }
        if (expanded) {
            setDividerVisible(true);
        }
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    protected void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(StringUtils.toTabletResId(resId));
        }
    }
}
