/*
 * Shows a bubble popup of text over a chart and computes where the bubble should sit horizontally.
 * showPopup inflates the layout, stores the bubble view and replaces any showing window. The
 * calculate and measure methods all read that stored bubbleLayout, so showPopup must run before
 * them, except on their early-return paths that come before any bubbleLayout access. The calculate
 * methods also set the arrow's start location and position as a side effect, so the value they
 * return and the arrow state go together.
 */
package com.huawei.parentcontrol.utils.manager;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;

public class PopWindowManager {
    private PopupWindow popupWindow = null;

    private Context context;

    /**
     * Null until the first showPopup call, and replaced by each later call.
     */
    private HwBubbleLayout bubbleLayout;

    public PopWindowManager(Context context) {
        this.context = context;
    }

    /**
     * 计算默认气泡位置
     *
     * @param xPosition 气泡指向的点x坐标，应为点相对于父容器组件的偏移量
     * @param xBias 气泡箭头x坐标点相对于气泡最小位置的偏移量
     * @param entry entry为空时直接返回xBias，否则同时设置箭头起始位置
     * @return 气泡最终的放置位置
     */
    public int calculateBubbleX(int xPosition, int xBias, Entry entry) {
        if (entry == null) {
            return xBias;
        }

        int left = SafeResource.getDimensionPixelSize(context, R.dimen.cs_26_dp);
        // Derived from the bubble's corner radius as 2r(2 − √2). For example, radius 10 gives
        // 2·10·0.586 ≈ 11.7, truncated to 11.
        int arrowHeight = (int) (2.0 * bubbleLayout.getBubbleRadius() * (2 - Math.sqrt(2)));
        float val = entry.getX();
        int x;
        // Entries with an x value above 3 put the arrow at the other end of the bubble, with the
        // two ends mirrored under RTL layout. Entries at 3 or below keep the default start and
        // only shift left by the cs_26_dp dimension.
        if (val > 3) {
            int arrowStart = CommonUtils.isRtlLayout() ? 1 : 2;
            bubbleLayout.setArrowStartLocation(arrowStart);
            x = xBias - xPosition + arrowHeight * 2 - DisplayUtils.dp2px(context, 3);
        } else {
            int arrowStart = CommonUtils.isRtlLayout() ? 2 : 1;
            bubbleLayout.setArrowStartLocation(arrowStart);
            // For example, xBias 100 with left resolving to 52 px gives x = 48.
            x = xBias - left;
        }
        return x;
    }

    /**
     * 计算气泡的最终x坐标
     *
     * @param xPosition 气泡指向的点x坐标，应为点相对于父容器组件的偏移量
     * @param xBias 气泡箭头x坐标点相对于气泡最小位置的偏移量
     * @param entry entry为空时直接返回xBias
     * @param combinedChart 图表，为空时直接返回xBias
     * @return 气泡最终的放置位置
     */
    public int calculateClampedBubbleX(int xPosition, int xBias, Entry entry, CombinedChart combinedChart) {
        if (entry == null || combinedChart == null) {
            return xBias;
        }

        int x = calculateBubbleX(xPosition, xBias, entry);
        int arrowHeight = (int) (2.0 * bubbleLayout.getBubbleRadius() * (2 - Math.sqrt(2)));

        int xRight = SafeResource.getDimensionPixelSize(context, R.dimen.cs_10_dp);

        BarData barData = combinedChart.getBarData();
        // A quarter of the bar width scaled by the chart width. For example, bar width 0.4 on a
        // 1000 px chart gives 100, and half of that is added to the arrow position so it lines up
        // with the bar.
        float barSpaceX = barData.getBarWidth() * combinedChart.getWidth() / 4f;
        // For example, on a 1000 px chart with xPosition 900 and x 150, the sum 1050 ≥ 1000, so x
        // becomes 100. The arrow is moved so it still points at the entry.
        if (xPosition + x >= combinedChart.getWidth()) { // 避免气泡右边超出图边框
            bubbleLayout.setArrowPosition(
                    (int) (xBias - (combinedChart.getWidth() - xPosition) - arrowHeight - xRight + barSpaceX / 2));
            x = combinedChart.getWidth() - xPosition;
        }
        return x;
    }

    /**
     * 计算气泡的最终x坐标
     *
     * @param xPosition 气泡指向的点x坐标，应为点相对于父容器组件的偏移量
     * @param xBias 气泡箭头x坐标点相对于气泡最小位置的偏移量
     * @param combinedChart combinedChart
     * @return 气泡最终的放置位置
     */
    public int calculateChartBubbleX(int xPosition, int xBias, CombinedChart combinedChart) {
        if (combinedChart == null) {
            return xBias;
        }
        int left = SafeResource.getDimensionPixelSize(context, R.dimen.cs_26_dp);
        int x;
        // Same arrow start as calculateBubbleX uses for entries at x ≤ 3: 2 under RTL, 1
        // otherwise.
        if (CommonUtils.isRtlLayout()) {
            bubbleLayout.setArrowStartLocation(2);
        } else {
            bubbleLayout.setArrowStartLocation(1);
        }
        x = xBias - left - DisplayUtils.dp2px(context, 3);
        int arrowHeight = (int) (2.0 * bubbleLayout.getBubbleRadius() * (2 - Math.sqrt(2)));
        int xRight = SafeResource.getDimensionPixelSize(context, R.dimen.cs_10_dp);
        if (xPosition + x >= combinedChart.getWidth()) { // 避免气泡右边超出图边框
            // Unlike calculateClampedBubbleX, no bar-width offset is added here.
            bubbleLayout.setArrowPosition(xBias - (combinedChart.getWidth() - xPosition) - arrowHeight - xRight);
            x = combinedChart.getWidth() - xPosition;
        }
        return x;
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public int measureHeight() {
        // An UNSPECIFIED spec lets the bubble report its natural content size. Each call measures
        // again, so this reflects the text set by the latest showPopup.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bubbleLayout.measure(spec, spec);
        return bubbleLayout.getMeasuredHeight();
    }

    public int measureWidth() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bubbleLayout.measure(spec, spec);
        return bubbleLayout.getMeasuredWidth();
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showPopup(SpannableString content) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popup = inflater.inflate(R.layout.chart_popup_window, null, false);

        // 设置弹窗部件
        bubbleLayout = popup.findViewById(R.id.bubble_layout_popup);
        TextView textView = popup.findViewById(R.id.chart_text_view);
        textView.setText(content);

        // The old window is dismissed before its reference is overwritten; after that it could no
        // longer be dismissed through this manager.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // 设置弹窗
        popupWindow = new PopupWindow(popup, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
    }
}
