/*
 * Lists chart legend names, with each row showing a name and a colour swatch. The constructor
 * copies the names and chooses one of two fixed palettes. onBindViewHolder then alternates an 8 dp
 * end or start margin by position parity and colours the swatch from the chosen palette at that
 * same position.
 */
package com.huawei.remoteguard.ui.adapter;

import android.content.Context;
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

/**
 * 图表图例列表的适配器
 */
public class LegendViewAdapter extends RecyclerView.Adapter<LegendViewAdapter.LegendViewHolder> {
    private static final String TAG = "LegendViewAdapter";

    /**
     * Used when useDarkPalette is true. The position indexes this array directly, so only
     * positions 0 to 5 have a colour.
     */
    private static final int[] primaryColors = {
        R.color.emui_color_1,
        R.color.emui_color_3,
        R.color.emui_color_4,
        R.color.emui_color_5,
        R.color.emui_color_6,
        R.color.emui_color_7,
    };
    /**
     * Used otherwise, and covers only positions 0 and 1.
     */
    private static final int[] secondaryColors = {
        R.color.theme_primary_activate,
        R.color.emui_color_2
    };
    private Context context;
    private List<String> legendNames;
    private boolean useDarkPalette;

    public LegendViewAdapter(Context context, List<String> legendNames, boolean useDarkPalette) {
        // A null context falls back to the application context, so colour lookups in
        // onBindViewHolder still have one.
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "LegendViewAdapter:context is null");
            this.context = GlobalContextHelper.getAppContext();
        } else {
            this.context = context;
        }

        // A null list leaves legendNames empty and the palette flag unset.
        if (legendNames == null) {
            this.legendNames = new ArrayList<>();
            return;
        }

        // An empty list also leaves useDarkPalette false; only a non-empty list sets it. That list
        // is copied, so later changes by the caller do not alter the adapter's count.
        if (legendNames.isEmpty()) {
            this.legendNames = new ArrayList<>();
        } else {
            this.legendNames = new ArrayList<>(legendNames);
            this.useDarkPalette = useDarkPalette;
        }
    }

    @Override
    public void onBindViewHolder(LegendViewHolder viewHolder, int position) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Even positions get the margin at the end and odd ones at the start, e.g. position 0 gets
        // an 8 dp end margin and position 1 an 8 dp start margin.
        if (position % 2 == 0) {
            params.setMarginEnd(DisplayUtils.dp2pxSystem(8));
        } else {
            params.setMarginStart(DisplayUtils.dp2pxSystem(8));
        }
        viewHolder.layout.setLayoutParams(params);

        String name = this.legendNames.get(position);
        viewHolder.nameView.setText(name);
        // Example: with useDarkPalette true, position 2 takes emui_color_4; with it false,
        // position 1 takes emui_color_2.
        int colorId = this.useDarkPalette ? primaryColors[position] : secondaryColors[position];
        viewHolder.icon.setBackgroundColor(SafeResource.getColor(this.context, colorId));
    }

    @Override
    public LegendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_legend_view,
                parent, false);
        return new LegendViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.legendNames.size();
    }

    /**
     * Caches the row container, the swatch and the name view, looked up once per inflated row.
     */
    static class LegendViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        ImageView icon;
        TextView nameView;

        LegendViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.legend_layout);
            icon = itemView.findViewById(R.id.chart_bottom_device);
            nameView = itemView.findViewById(R.id.legend_name);
        }
    }
}
