/*
 * Builds a chart legend: the bound device names come first, each with a swatch color from a fixed
 * palette, followed by extra legend names drawn with the fourth emui color for both text and
 * swatch. Even positions get an 8 dp end margin and odd ones an 8 dp start margin.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.appcontext.GlobalContextHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;

import huawei.android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BindDeviceLegendAdapter extends RecyclerView.Adapter<BindDeviceLegendAdapter.LegendViewHolder> {
    private Context context;
    /**
     * Swatch colors for device rows, indexed directly by position, so the device at position 2
     * gets emui_color_4; six entries.
     */
    private static final int[] legendColors = { R.color.emui_color_1, R.color.emui_color_3, R.color.emui_color_4,
        R.color.emui_color_5, R.color.emui_color_6, R.color.emui_color_7};
    /**
     * Both lists start empty and are replaced by copies only when the constructor gets a non-empty
     * list.
     */
    private List<String> bindDeviceNames = new ArrayList<>();
    private List<String> legendNames = new ArrayList<>();

    public BindDeviceLegendAdapter(Context context, List<String> bindDeviceNames, List<String> legendNames) {
        // A null context falls back to the application context, so color lookups still have a
        // context.
        if (context == null) {
            ParentControlLogger.logWarn("BindDeviceLegendViewAdapter", "BindDeviceLegendViewAdapter:context is null");
            this.context = GlobalContextHelper.getAppContext();
        } else {
            this.context = context;
        }
        if (bindDeviceNames != null && !bindDeviceNames.isEmpty()) {
            this.bindDeviceNames = new ArrayList<>(bindDeviceNames);
        }
        if (legendNames != null && !legendNames.isEmpty()) {
            this.legendNames = new ArrayList<>(legendNames);
        }
    }

    @Override
    public int getItemCount() {
        // Device rows and legend-name rows share one index range, devices first.
        return bindDeviceNames.size() + legendNames.size();
    }

    @Override
    public void onBindViewHolder(LegendViewHolder holder, int pos) {
        // 重置默认布局
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (pos % 2 == 0) {
            linearParams.setMarginEnd(DisplayUtils.dp2pxSystem(8));
        } else {
            linearParams.setMarginStart(DisplayUtils.dp2pxSystem(8));
        }
        // Example: with two devices and one legend name, positions 0 and 1 are devices and
        // position 2 shows legendNames[0] in the fourth color.
        boolean noLimit = pos >= bindDeviceNames.size();
        holder.legendLayout.setLayoutParams(linearParams);
        // 设置文字
        String legendName =
            noLimit ? legendNames.get(pos - bindDeviceNames.size()) : bindDeviceNames.get(pos);
        holder.legendName.setText(legendName);
        if (noLimit) {
            holder.legendName.setTextColor(SafeResource.getColor(context,
                R.color.emui_color_fourth));
        } else {
            // Restores the colors captured when the holder was made, undoing the color set for a
            // legend row on an earlier bind.
            holder.legendName.setTextColor(holder.defaultTextColors);
        }
        // 设置颜色,加 R.color.emui_color_fourth
        int color = noLimit ? R.color.emui_color_fourth : legendColors[pos];
        holder.deviceIcon.setBackgroundColor(SafeResource.getColor(context, color));
    }

    @Override
    public LegendViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.remote_legend_view, viewGroup, false);
        return new LegendViewHolder(root);
    }

    static class LegendViewHolder extends RecyclerView.ViewHolder {
        LinearLayout legendLayout;
        ImageView deviceIcon;
        TextView legendName;
        ColorStateList defaultTextColors;

        LegendViewHolder(View itemView) {
            super(itemView);
            legendLayout = itemView.findViewById(R.id.legend_layout);
            deviceIcon = itemView.findViewById(R.id.chart_bottom_device);
            legendName = itemView.findViewById(R.id.legend_name);
            // Captured at creation, before any bind changes the text color, so it holds the
            // layout's own colors.
            defaultTextColors = legendName.getTextColors();
        }
    }
}
